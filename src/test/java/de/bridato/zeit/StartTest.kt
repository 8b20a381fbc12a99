package de.bridato.zeit

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val regel = createEmptyComposeRule()

    @Test fun ohneServerStartetDieEinrichtung() {
        SDAbzug.eingefrorenBei = 0.0
        ActivityScenario.launch(MainActivity::class.java).use {
            regel.onNodeWithText("Willkommen").assertExists()
            regel.onNodeWithText("Verbinden").assertExists()
        }
    }
}
