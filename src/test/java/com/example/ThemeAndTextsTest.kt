/*
 * Robolectric checks of theming and text lookup. One composition renders three MyApplicationTheme
 * calls and records each resulting MaterialTheme colour scheme. The test then confirms that each
 * bundled font resource loads. Typography is compared against scaled sizes, and the Translations
 * table is probed for known keys, a missing key and its list of languages.
 */
package com.example

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import com.example.ui.theme.BlueDarkColorScheme
import com.example.ui.theme.CreamLightColorScheme
import com.example.ui.theme.GreenDarkColorScheme
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.getTypography
import com.example.ui.util.Translations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeAndTextsTest {
    @Test
    fun themePicksTheSchemeByNameAndDarkFlag() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val seen = mutableMapOf<String, ColorScheme>()
        activity.setContent {
            // "Green" in capitals is expected to pick the green dark scheme, so the name match
            // ignores case.
            MyApplicationTheme(darkTheme = true, themeColor = "Green") { seen["green"] = MaterialTheme.colorScheme }
            MyApplicationTheme(darkTheme = false, themeColor = "cream") { seen["cream"] = MaterialTheme.colorScheme }
            // A name with no scheme of its own is expected to fall back to the blue dark scheme.
            MyApplicationTheme(darkTheme = true, themeColor = "purple") { seen["other"] = MaterialTheme.colorScheme }
        }
        // Runs the pending composition, so all three lambdas have recorded their schemes before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GreenDarkColorScheme.primary, seen["green"]!!.primary)
        assertEquals(CreamLightColorScheme.primary, seen["cream"]!!.primary)
        assertEquals(BlueDarkColorScheme.primary, seen["other"]!!.primary)
        for (font in listOf(R.font.vazir, R.font.sahel, R.font.gandom)) assertNotNull(ResourcesCompat.getFont(activity, font))
    }

    @Test
    fun typographyScalesSizesAndLineHeights() {
        // small scales by 0.85: body size 16 becomes 13.6 sp and line height 24 becomes 20.4 sp.
        assertEquals((16 * 0.85f).sp, getTypography("vazir", "small").bodyLarge.fontSize)
        assertEquals((24 * 0.85f).sp, getTypography("vazir", "small").bodyLarge.lineHeight)
        // LARGE in capitals still scales by 1.15, so displayLarge goes from 57 to about 65.55 sp.
        assertEquals((57 * 1.15f).sp, getTypography("sahel", "LARGE").displayLarge.fontSize)
        // medium and an empty size both leave the body at 16 sp, whatever the font.
        assertEquals(16.sp, getTypography("gandom", "medium").bodyLarge.fontSize)
        assertEquals(16.sp, getTypography("vazir", "").bodyLarge.fontSize)
    }

    @Test
    fun translationsGivePersianTextOrTheKey() {
        assertEquals("جیب من", Translations.get("app_title"))
        assertEquals("تنظیمات", Translations.get("settings"))
        // An unknown key comes back unchanged.
        assertEquals("no_such_key", Translations.get("no_such_key"))
        // Persian is the only language offered.
        assertEquals(listOf("fa" to "فارسی"), Translations.getLanguages())
    }
}
