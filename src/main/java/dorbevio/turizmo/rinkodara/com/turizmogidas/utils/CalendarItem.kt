/*
 * One table row: a day number, the optional last day of a merged range, and that day's hours.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime

data class CalendarItem(
    val day: Int,
    var copyUntil: Int?,
    val data: WorkTime.Day?
)
