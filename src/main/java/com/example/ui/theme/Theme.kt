/*
 * Builds the app's Material 3 theme from three string settings: a color name, a font name and a
 * size name. MyApplicationTheme picks one of eight fixed color schemes using the color name and a
 * light/dark flag. It then asks getTypography for a type scale, which resolves the font name
 * through getFontFamily and scales every text style by one size factor. All name matching ignores
 * case, and an unrecognized name falls back to the blue scheme, the Vazir family or unscaled
 * sizes. The font families and color schemes are top-level values that every call shares.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.R

/**
 * Lists four weights that all point at the same vazir resource file, so Normal, Medium, SemiBold
 * and Bold requests each resolve to that one file. The resource fonts use the async loading
 * strategy, and the device sans-serif entry at Normal weight is what Compose can draw with while
 * they load.
 */
val VazirFontFamily = FontFamily(
    Font(R.font.vazir, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.vazir, FontWeight.Medium, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.vazir, FontWeight.SemiBold, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.vazir, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.Async),
    Font(DeviceFontFamilyName("sans-serif"), FontWeight.Normal)
)

/**
 * Same layout as VazirFontFamily over the sahel resource. The weights listed here should stay in
 * step with those getTypography requests: Normal, Medium, SemiBold and Bold.
 */
val SahelFontFamily = FontFamily(
    Font(R.font.sahel, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.sahel, FontWeight.Medium, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.sahel, FontWeight.SemiBold, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.sahel, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.Async),
    Font(DeviceFontFamilyName("sans-serif"), FontWeight.Normal)
)

/**
 * Same layout again over the gandom resource, with the same sans-serif fallback as the last entry.
 */
val GandomFontFamily = FontFamily(
    Font(R.font.gandom, FontWeight.Normal, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.gandom, FontWeight.Medium, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.gandom, FontWeight.SemiBold, loadingStrategy = FontLoadingStrategy.Async),
    Font(R.font.gandom, FontWeight.Bold, loadingStrategy = FontLoadingStrategy.Async),
    Font(DeviceFontFamilyName("sans-serif"), FontWeight.Normal)
)

/**
 * Only the primary, secondary, background and surface roles and their on-colors are set.
 * lightColorScheme fills every other role, such as tertiary and error, with library defaults, so
 * those roles look the same in every light scheme here.
 */
val BlueLightColorScheme = lightColorScheme(
    primary = Color(0xFF0288D1),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE1F5FE),
    onPrimaryContainer = Color(0xFF01579B),
    secondary = Color(0xFF0097A7),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE0F7FA),
    onSecondaryContainer = Color(0xFF006064),
    background = Color(0xFFF9FBFD),
    onBackground = Color(0xFF1A1C1E),
    surface = Color.White,
    onSurface = Color(0xFF1A1C1E)
)

/**
 * Dark counterpart of the blue scheme, used when darkTheme is true and themeColor is blue or
 * unrecognized; unset roles take the darkColorScheme defaults.
 */
val BlueDarkColorScheme = darkColorScheme(
    primary = Color(0xFF81D4FA),
    onPrimary = Color(0xFF00354E),
    primaryContainer = Color(0xFF004D70),
    onPrimaryContainer = Color(0xFFE1F5FE),
    secondary = Color(0xFF80DEEA),
    onSecondary = Color(0xFF00363D),
    secondaryContainer = Color(0xFF004F59),
    onSecondaryContainer = Color(0xFFE0F7FA),
    background = Color(0xFF111416),
    onBackground = Color(0xFFE2E2E5),
    surface = Color(0xFF111416),
    onSurface = Color(0xFFE2E2E5)
)

/**
 * Light crimson scheme, chosen for "crimson" in any letter case when darkTheme is false.
 */
val CrimsonLightColorScheme = lightColorScheme(
    primary = Color(0xFF8D021F),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFEBEE),
    onPrimaryContainer = Color(0xFF5A000E),
    secondary = Color(0xFFC2185B),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFCE4EC),
    onSecondaryContainer = Color(0xFF4A001C),
    background = Color(0xFFFFFBFB),
    onBackground = Color(0xFF201A1A),
    surface = Color.White,
    onSurface = Color(0xFF201A1A)
)

/**
 * Unlike the blue dark scheme, onPrimary and onSecondary stay white here.
 */
val CrimsonDarkColorScheme = darkColorScheme(
    primary = Color(0xFFEF9A9A),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF5A000E),
    onPrimaryContainer = Color(0xFFFFEBEE),
    secondary = Color(0xFFF48FB1),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF4A001C),
    onSecondaryContainer = Color(0xFFFCE4EC),
    background = Color(0xFF1A1111),
    onBackground = Color(0xFFECE0E0),
    surface = Color(0xFF1A1111),
    onSurface = Color(0xFFECE0E0)
)

/**
 * Light cream scheme, selected by the "cream" branch of MyApplicationTheme.
 */
val CreamLightColorScheme = lightColorScheme(
    primary = Color(0xFF795548),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFFDD0),
    onPrimaryContainer = Color(0xFF3E2723),
    secondary = Color(0xFF8D6E63),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFAF0E6),
    onSecondaryContainer = Color(0xFF2D1500),
    background = Color(0xFFFDFBF7),
    onBackground = Color(0xFF231B15),
    surface = Color.White,
    onSurface = Color(0xFF231B15)
)

/**
 * In this dark scheme, onPrimaryContainer and onSecondaryContainer share one color value.
 */
val CreamDarkColorScheme = darkColorScheme(
    primary = Color(0xFFD7CCC8),
    onPrimary = Color(0xFF3E2723),
    primaryContainer = Color(0xFF4E3629),
    onPrimaryContainer = Color(0xFFD7CCC8),
    secondary = Color(0xFFBCAAA4),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF3E2723),
    onSecondaryContainer = Color(0xFFD7CCC8),
    background = Color(0xFF221F1C),
    onBackground = Color(0xFFEFEBE9),
    surface = Color(0xFF221F1C),
    onSurface = Color(0xFFEFEBE9)
)

/**
 * Light green scheme, selected by the "green" branch of MyApplicationTheme.
 */
val GreenLightColorScheme = lightColorScheme(
    primary = Color(0xFF2E7D32),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F5E9),
    onPrimaryContainer = Color(0xFF003300),
    secondary = Color(0xFF388E3C),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFC8E6C9),
    onSecondaryContainer = Color(0xFF002200),
    background = Color(0xFFF6FBF6),
    onBackground = Color(0xFF181C18),
    surface = Color.White,
    onSurface = Color(0xFF181C18)
)

/**
 * As in the crimson dark scheme, onPrimary and onSecondary are white.
 */
val GreenDarkColorScheme = darkColorScheme(
    primary = Color(0xFF81C784),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF003300),
    onPrimaryContainer = Color(0xFFE8F5E9),
    secondary = Color(0xFFA5D6A7),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF002200),
    onSecondaryContainer = Color(0xFFC8E6C9),
    background = Color(0xFF101410),
    onBackground = Color(0xFFE1E4E1),
    surface = Color(0xFF101410),
    onSurface = Color(0xFFE1E4E1)
)

/**
 * Maps a font setting name to one of the shared families. "sahel" and "gandom" select their
 * families, and any other string gives VazirFontFamily.
 */
fun getFontFamily(fontFamilyName: String): FontFamily {
    // Robolectric cannot load the bundled fonts, so fall back to the default family
    if (Build.FINGERPRINT == "robolectric") {
        // Because this check runs before the name lookup, every name yields the platform default
        // family under that test runner.
        return FontFamily.Default
    }
    // Kotlin's lowercase() is locale-invariant, so "Sahel" and "SAHEL" match the same way whatever
    // the device language is.
    return when (fontFamilyName.lowercase()) {
        "sahel" -> SahelFontFamily
        "gandom" -> GandomFontFamily
        else -> VazirFontFamily
    }
}

/**
 * Builds the full Material 3 type scale from one family and one size factor. The fontSize and
 * lineHeight of every style are multiplied by the same factor, so their ratio is kept.
 */
fun getTypography(fontFamilyName: String, fontSizeName: String): Typography {
    // Resolving the family once here means the test fallback and the Vazir default from
    // getFontFamily apply to every style below.
    val fontFamily = getFontFamily(fontFamilyName)
    // Only small and large change the scale; medium and any other name keep 1.0. Example: small
    // turns displayLarge 57sp/64sp into 48.45sp/54.4sp, and large turns bodyLarge 16sp/24sp into
    // 18.4sp/27.6sp.
    val sizeMultiplier = when (fontSizeName.lowercase()) {
        "small" -> 0.85f
        "large" -> 1.15f
        else -> 1.0f
    }

    // Weights follow a fixed pattern per group: display and body use Normal, headline uses
    // SemiBold, title uses Bold and label uses Medium. Each of these is one of the weights
    // declared in the font families above.
    return Typography(
        displayLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (57 * sizeMultiplier).sp,
            lineHeight = (64 * sizeMultiplier).sp
        ),
        displayMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (45 * sizeMultiplier).sp,
            lineHeight = (52 * sizeMultiplier).sp
        ),
        displaySmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (36 * sizeMultiplier).sp,
            lineHeight = (44 * sizeMultiplier).sp
        ),
        headlineLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = (32 * sizeMultiplier).sp,
            lineHeight = (40 * sizeMultiplier).sp
        ),
        headlineMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = (28 * sizeMultiplier).sp,
            lineHeight = (36 * sizeMultiplier).sp
        ),
        headlineSmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = (24 * sizeMultiplier).sp,
            lineHeight = (32 * sizeMultiplier).sp
        ),
        titleLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = (22 * sizeMultiplier).sp,
            lineHeight = (28 * sizeMultiplier).sp
        ),
        titleMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = (16 * sizeMultiplier).sp,
            lineHeight = (24 * sizeMultiplier).sp
        ),
        titleSmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = (14 * sizeMultiplier).sp,
            lineHeight = (20 * sizeMultiplier).sp
        ),
        bodyLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (16 * sizeMultiplier).sp,
            lineHeight = (24 * sizeMultiplier).sp
        ),
        bodyMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (14 * sizeMultiplier).sp,
            lineHeight = (20 * sizeMultiplier).sp
        ),
        bodySmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = (12 * sizeMultiplier).sp,
            lineHeight = (16 * sizeMultiplier).sp
        ),
        labelLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Medium,
            fontSize = (14 * sizeMultiplier).sp,
            lineHeight = (20 * sizeMultiplier).sp
        ),
        labelMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Medium,
            fontSize = (12 * sizeMultiplier).sp,
            lineHeight = (16 * sizeMultiplier).sp
        ),
        labelSmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Medium,
            fontSize = (11 * sizeMultiplier).sp,
            lineHeight = (16 * sizeMultiplier).sp
        )
    )
}

/**
 * The defaults give the blue scheme, Vazir and unscaled text. darkTheme follows the system
 * dark-mode setting unless a caller passes a value.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    themeColor: String = "blue",
    fontFamily: String = "vazir",
    fontSize: String = "medium",
    content: @Composable () -> Unit
) {
    // Matches the color name ignoring case. Each known name picks its own dark or light scheme,
    // and anything else, blue included, lands in the else branch.
    val colorScheme = when (themeColor.lowercase()) {
        "cream" -> {
            if (darkTheme) {
                CreamDarkColorScheme
            } else {
                CreamLightColorScheme
            }
        }
        "green" -> {
            if (darkTheme) {
                GreenDarkColorScheme
            } else {
                GreenLightColorScheme
            }
        }
        "crimson" -> {
            if (darkTheme) {
                CrimsonDarkColorScheme
            } else {
                CrimsonLightColorScheme
            }
        }
        else -> {
            // The blue schemes have no named case of their own, so an unknown color name still
            // gets a complete scheme instead of failing.
            if (darkTheme) {
                BlueDarkColorScheme
            } else {
                BlueLightColorScheme
            }
        }
    }

    // Font and size names pass through unchanged; their fallbacks happen inside getFontFamily and
    // getTypography, not here.
    val typography = getTypography(fontFamily, fontSize)

    // MaterialTheme provides these values to content, so composables inside read them through
    // MaterialTheme.colorScheme and MaterialTheme.typography. Shapes keep the library defaults
    // because none are passed.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
