package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

/**
 * Properties `1` to `7` are backtick names so they can match numeric keys, and all are nullable.
 */
data class WorkTime(
        val wd_time_same: Int?,
        val `1`: X1?,
        val `2`: X1?,
        val `3`: X1?,
        val `4`: X1?,
        val `5`: X1?,
        val `6`: X1?,
        val `7`: X1?
) {
    data class X1(
            val day_off: Int?,
            val lunch_break_from: String?,
            val lunch_break_to: String?,
            val worktime_from: String?,
            val worktime_to: String?
    )
}
