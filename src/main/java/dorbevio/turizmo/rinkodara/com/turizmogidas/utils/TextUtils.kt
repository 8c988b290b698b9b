/*
 * Builds two line-aligned strings for an opening-hours table: Roman day labels or ranges, and the
 * matching hours text. formatToPairString lists days 1–7, may fold days 2–5 into day 1, and merges
 * neighbours with equal data. It then writes one line per remaining item to each builder, so line
 * N of both strings describes the same row.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.Context

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime

fun WorkTime.formatToPairString(context: Context) : Pair<String, String> {
    val days = mutableListOf(
        CalendarItem(1, null, `1`),
        CalendarItem(2, null, `2`),
        CalendarItem(3, null, `3`),
        CalendarItem(4, null, `4`),
        CalendarItem(5, null, `5`),
        CalendarItem(6, null, `6`),
        CalendarItem(7, null, `7`)
    )

    // When the flag is 1, day 1 stands for I - V. Removal runs from the highest index down so the
    // earlier indices stay valid.
    if (wd_time_same == 1) {
        days.first().copyUntil = 5
        days.removeAt(4)
        days.removeAt(3)
        days.removeAt(2)
        days.removeAt(1)
    }

    mergeEqualDays(days)

    val daysFormatted = StringBuilder()
    val worktimeFormatted = StringBuilder()
    days.forEach {
        daysFormatted.append(toRoman(it.day))
        if (it.copyUntil != null) {
            val until = toRoman(it.copyUntil!!)
            daysFormatted.append(" - $until")
        }
        daysFormatted.append("\n")
        // A day without data gets empty hours
        worktimeFormatted.append(it.data?.format(context).orEmpty() + "\n")
    }

    return Pair(
        daysFormatted.toString().trim(),
        worktimeFormatted.toString().trim()
    )
}

private fun mergeEqualDays(days: MutableList<CalendarItem>) {
    repeat(days.size) {
        // Example: if days 6 and 7 hold equal data, item 6 gets copyUntil 7 and item 7 is dropped,
        // giving "VI - VII". After each removal the recursion rescans from the start, and the
        // index guard stops the outer loop once the list has shrunk.
        if (it < (days.size - 1) && days[it].data == days[it + 1].data) {
            days[it].copyUntil = days[it + 1].day
            days.removeAt(it + 1)
            mergeEqualDays(days)
        }
    }
}

private fun WorkTime.Day.format(context: Context): String {
    val formatted = StringBuilder()

    formatted.append(
        if (day_off == 1) context.getString(R.string.day_off)
        else if (worktime_from.isNullOrBlank()) ""
        else "$worktime_from - $worktime_to"
    )

    if (!lunch_break_from.isNullOrBlank()) {
        formatted.append(" " + context.getString(R.string.lunch_time, lunch_break_from, lunch_break_to))
    }

    return formatted.toString()
}

/**
 * Any value outside 1–6 maps to "VII".
 */
private fun toRoman(day: Int) = when (day) {
    1 -> "I"
    2 -> "II"
    3 -> "III"
    4 -> "IV"
    5 -> "V"
    6 -> "VI"
    else -> "VII"
}
