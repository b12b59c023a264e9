package com.example.ui.util

import java.util.Calendar
import java.util.Locale

/**
 * Gregorian to Persian (Jalali) conversion by day count, with the 33-year cycle of Jalali leap years.
 */
object PersianCalendarHelper {

    val MONTH_NAMES = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    // Days before each Gregorian month in a common year.
    private val DAYS_BEFORE_MONTH = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

    fun getMonthName(month: Int): String = MONTH_NAMES[month - 1]

    /** Today's Jalali year, month and day. */
    fun getCurrentPersianDate(): Triple<Int, Int, Int> {
        val cal = Calendar.getInstance()
        return getPersianDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    /** gm is 1-based. */
    fun getPersianDate(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
        // Leap days up to this date count the current year's Feb 29 only once February is over.
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
            gd + DAYS_BEFORE_MONTH[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        return if (days < 186) {
            Triple(jy, 1 + days / 31, 1 + days % 31)
        } else {
            Triple(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
        }
    }

    /** day is java.util.Calendar's DAY_OF_WEEK. */
    fun getPersianDayOfWeek(day: Int): String = when (day) {
        Calendar.SATURDAY -> "شنبه"
        Calendar.SUNDAY -> "یکشنبه"
        Calendar.MONDAY -> "دوشنبه"
        Calendar.TUESDAY -> "سه‌شنبه"
        Calendar.WEDNESDAY -> "چهارشنبه"
        Calendar.THURSDAY -> "پنجشنبه"
        else -> "جمعه"
    }

    fun toPersianDigits(text: String): String =
        text.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

    fun toPersianDigits(number: Int): String = toPersianDigits(number.toString())

    fun toPersianDigits(number: Long): String = toPersianDigits(number.toString())

    /** Today as yyyy/MM/dd in Persian digits. */
    fun getCurrentPersianDateString(): String {
        val (y, m, d) = getCurrentPersianDate()
        return toPersianDigits(String.format(Locale.US, "%04d/%02d/%02d", y, m, d))
    }
}
