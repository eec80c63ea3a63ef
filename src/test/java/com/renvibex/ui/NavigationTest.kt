/*
 * Robolectric tests of app-level navigation: the start on Home, a card opening details, every
 * drawer section showing its own screen, and the torrent client starting at launch only under both
 * settings.
 */
package com.renvibex.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.renvibex.App
import com.renvibex.AppUiTest
import com.renvibex.AppViewModel
import com.renvibex.MainActivity
import com.renvibex.Preferences
import com.renvibex.TorrentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Returns false instead of throwing when the node isn't displayed.
 */
private fun SemanticsNodeInteraction.isDisplayedNow() = runCatching { assertIsDisplayed() }.isSuccess

class NavigationTest : AppUiTest() {
    @Test
    fun startsOnHomeWithTheServersMoviesAndACardOpensItsDetails() {
        waitFor("Северный рейс")
        click("Отмена") // the update the stand-in offers
        click("8.1") // its card
        waitFor("Следователь возвращается в родной портовый город.")
        // The card's click also sets the selected movie in the activity's view model.
        assertEquals("1002", ViewModelProvider(rule.activity)[AppViewModel::class.java].selectedMovie.value?.id)
    }

    @Test
    fun theDrawerOpensEachSection() {
        click("Отмена")
        // A section without a drawer goes back to Home; TV channels and collections have their own.
        listOf(
            "История" to "Очистить историю", "Закладки" to "Очистить закладки",
            "Плейлист" to "Очистить плейлист", "Загрузки" to "Нет загрузок",
            "Настройки" to "Детское устройство", "О приложении" to "Проверить",
            "Подписки" to "необходимо войти", "Коллекции" to "Лучшее о путешествиях", "ТВ-Каналы" to "Общие",
        ).forEach { (entry, marker) ->
            // the menu button toggles the drawer, whose state the last visit may have left open
            while (!waitFor(entry).isDisplayedNow()) click("Меню")
            // Each entry must open a screen that shows its marker text.
            click(entry)
            waitFor(marker)
            // Подписки shows a dialog about signing in, which Отмена closes; the other sections
            // are left with Back.
            if (entry == "Подписки") click("Отмена")
            else if (entry != "Коллекции") rule.activity.onBackPressedDispatcher.onBackPressed()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class TorrentClientAtLaunchTest {
    @Test
    fun theClientStartsAtLaunchOnlyWhenBothSettingsAreOn() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val preferences = Preferences(app)
        preferences.torrentMainSwitchEnabled = true
        shadowOf(app).clearStartedServices()
        // With only the main switch on, launching must start no service.
        ActivityScenario.launch(MainActivity::class.java)
        assertNull(shadowOf(app).nextStartedService)
        preferences.torrentStartOnAppStart = true
        // Clearing the recorded starts makes the next check see only the second launch.
        shadowOf(app).clearStartedServices()
        ActivityScenario.launch(MainActivity::class.java)
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
