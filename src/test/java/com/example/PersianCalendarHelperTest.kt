/*
 * Plain JUnit checks of PersianCalendarHelper. They cover Gregorian-to-Jalali conversion at a year
 * start, a leap-year end, a late-year date and a date in 2000. They also check weekday and month
 * names at both ends of their range, and digit conversion that keeps signs and separators.
 */
package com.example

import com.example.ui.util.PersianCalendarHelper
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PersianCalendarHelperTest {
    @Test
    fun convertsGregorianDatesAcrossYearsAndLeapYears() {
        assertEquals(Triple(1405, 1, 1), PersianCalendarHelper.getPersianDate(2026, 3, 21))
        assertEquals(Triple(1405, 9, 25), PersianCalendarHelper.getPersianDate(2026, 12, 16))
        // 1403 is a leap year: Esfand has a 30th day.
        assertEquals(Triple(1403, 12, 30), PersianCalendarHelper.getPersianDate(2025, 3, 20))
        // The next day opens 1404, so the year boundary falls right after Esfand 30.
        assertEquals(Triple(1404, 1, 1), PersianCalendarHelper.getPersianDate(2025, 3, 21))
        // January comes before the leap day, so this takes the gm <= 2 path, where the current
        // year's February 29 is not yet counted.
        assertEquals(Triple(1378, 10, 11), PersianCalendarHelper.getPersianDate(2000, 1, 1))
    }

    @Test
    fun namesWeekdaysAndMonths() {
        assertEquals("جمعه", PersianCalendarHelper.getPersianDayOfWeek(Calendar.FRIDAY))
        assertEquals("شنبه", PersianCalendarHelper.getPersianDayOfWeek(Calendar.SATURDAY))
        assertEquals("فروردین", PersianCalendarHelper.getMonthName(1))
        assertEquals("اسفند", PersianCalendarHelper.getMonthName(12))
    }

    @Test
    fun writesPersianDigitsAndKeepsOtherCharacters() {
        assertEquals("۱۴۰۵/۰۹/۲۵", PersianCalendarHelper.toPersianDigits("1405/09/25"))
        // The minus sign passes through; only 0 to 9 are mapped.
        assertEquals("-۱۲۰", PersianCalendarHelper.toPersianDigits(-120L))
        assertEquals("۷", PersianCalendarHelper.toPersianDigits(7))
        // Today's date is checked by shape only: 4, 2 and 2 Persian digits.
        assertTrue(Regex("[۰-۹]{4}/[۰-۹]{2}/[۰-۹]{2}").matches(PersianCalendarHelper.getCurrentPersianDateString()))
    }
}
