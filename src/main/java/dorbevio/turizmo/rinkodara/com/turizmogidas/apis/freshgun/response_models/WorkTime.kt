/*
 * Response model for work times: an Int wd_time_same plus an optional Day for each key 1 to 7,
 * each Day holding work hours, lunch-break times and a day_off value.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

data class WorkTime(
        val wd_time_same: Int?,
        val `1`: Day?,
        val `2`: Day?,
        val `3`: Day?,
        val `4`: Day?,
        val `5`: Day?,
        val `6`: Day?,
        val `7`: Day?
) {
    data class Day(
            val day_off: Int?,
            val lunch_break_from: String?,
            val lunch_break_to: String?,
            val worktime_from: String?,
            val worktime_to: String?
    )
}
