/*
 * Hosts the app's one screen. It gets the FinanceViewModel scoped to this activity. Its Compose
 * content collects the view model's dark flag, colour, font family and font size into state, so a
 * change to any of them recomposes MyApplicationTheme. Inside that theme it shows the translated
 * title.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.util.Translations
import com.example.ui.viewmodel.FinanceViewModel

class MainActivity : ComponentActivity() {
    /**
     * Public, so AppTest can drive the same ViewModel instance that this activity created.
     */
    val viewModel: FinanceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val darkTheme by viewModel.isDarkTheme.collectAsState()
            val themeColor by viewModel.themeColor.collectAsState()
            val fontFamily by viewModel.fontFamily.collectAsState()
            val fontSize by viewModel.fontSize.collectAsState()
            MyApplicationTheme(darkTheme, themeColor, fontFamily, fontSize) {
                Text(Translations.get("app_title"))
            }
        }
    }
}
