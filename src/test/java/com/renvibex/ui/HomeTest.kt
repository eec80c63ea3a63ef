/*
 * Robolectric Compose tests of the home screen: paging the grid, category tabs, D-pad focus,
 * search by text, history and voice, filters and their chips, a failed load, the offline state,
 * the update prompt and the drawer's links. HomeUiTest gives every subclass a hook that writes
 * Preferences before the app starts, plus polling helpers that drive the test main clock.
 * UpToDateTest and DrawerTest use that hook to start with their own user key and torrent switch.
 * Tests that use the grid first answer the update prompt (Отмена, Пропустить or Скачать), then
 * wait on visible texts rather than on fixed delays.
 */
package com.renvibex.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import com.renvibex.AppUiTest
import com.renvibex.Preferences
import com.renvibex.TestEnv
import com.renvibex.TorrentService
import com.renvibex.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/**
 * Base for home tests: subclasses override settings, and the tests poll the screen through shows
 * and until.
 */
abstract class HomeUiTest : AppUiTest() {
    /** Settings stored before the app starts. */
    open fun settings(preferences: Preferences) {}

    /**
     * JUnit applies a rule with a lower order as an outer one, so this before() runs ahead of
     * every rule with a higher order.
     */
    @get:Rule(order = -2)
    val before = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // A fresh Preferences on the application context is handed to the subclass hook, which
            // does nothing unless overridden.
            settings(Preferences(context))
        }
    }

    /**
     * Matches substrings over all nodes and returns a Boolean instead of asserting, so it can sit
     * inside until loops; no match gives false.
     */
    fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun until(condition: () -> Boolean) {
        // Checks first, so a condition that already holds returns without moving the clock;
        // otherwise each of the 150 rounds advances virtual time by 100 ms, which is 15 s in all,
        // and sleeps 20 ms of real time.
        repeat(150) { if (condition()) return; rule.mainClock.advanceTimeBy(100); rule.waitForIdle(); Thread.sleep(20) }
        // The failure message lists the texts on screen, to show what was there instead.
        throw AssertionError("never came true; on screen: ${screenTexts()}")
    }

    /** The untitled clear button next to this text (a chip's or the search history's). */
    fun clearNextTo(text: String) = rule.onNode(hasClickAction() and hasAnySibling(hasText(text)) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick().also { rule.mainClock.advanceTimeBy(500) }

    /** Home with both pages of "Главная" loaded, the second as the end of the grid shows. */
    fun home() {
        // Dismisses the update prompt, which otherwise covers the grid.
        click("Отмена")
        waitFor("Северный рейс")
        // onNode needs exactly one match, so the grid must be the only node that scrolls to an
        // index.
        val grid = rule.onNode(hasScrollToIndexAction())
        // Each round swipes up and gives the load a second of virtual time, until the title that
        // only the end of the grid shows appears.
        until { grid.performTouchInput { swipeUp() }; rule.mainClock.advanceTimeBy(1000); shows("Вечер с друзьями") }
        // Swipes back until the top title is on screen again, so that tests start from the top of
        // a grid that has both pages.
        until { grid.performTouchInput { swipeDown() }; rule.mainClock.advanceTimeBy(1000); shows("Тихая гавань") }
    }
}

class HomeTest : HomeUiTest() {
    @Test
    fun theGridPagesAndATabShowsItsCategory() {
        home()
        // Switching the tab to Сериалы must drop the first title of Главная while keeping Тихая
        // гавань.
        click("Сериалы")
        until { !shows("Северный рейс") }
        waitFor("Тихая гавань")
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theDpadMovesOnFromTheMenuButton() {
        click("Отмена")
        waitFor("Северный рейс")
        // RequestFocus puts focus on the menu button without a touch, as a remote's focus would.
        val menu = waitFor("Меню").apply { performSemanticsAction(SemanticsActions.RequestFocus) }
        menu.assertIsFocused()
        menu.performKeyInput { pressKey(Key.DirectionRight) }
        // Gives the focus move time to settle before checking that the button has lost it.
        rule.mainClock.advanceTimeBy(500)
        menu.assertIsNotFocused()
    }

    @Test
    fun searchByTextHistoryAndVoice() {
        home()
        click("Сериалы")
        until { !shows("Северный рейс") }
        click("Поиск")
        // The search field is the only node that takes text here.
        rule.onNode(hasSetTextAction()).performTextInput("северный")
        click("Искать")
        // back on "Главная", with only the query's movies
        waitFor("Северный рейс 2")
        // Only the query's movies stay, so Тихая гавань has to leave the grid.
        until { !shows("Тихая гавань") }
        clearNextTo("северный") // the search chip reloads everything
        waitFor("Тихая гавань")
        click("Поиск")
        // Picking the stored query from the history runs the same search again.
        click("северный") // from the history
        until { !shows("Тихая гавань") }
        click("Поиск")
        // The untitled button beside the history heading clears the history, and with it the
        // heading.
        clearNextTo("История поисковых запросов")
        until { !shows("История поисковых запросов") }
        // The microphone permission and a resolvable RecognitionService make speech recognition
        // available to the app.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "voice"; name = "voice.Service" } })
        click("Голосовой ввод")
        // Hands the latest recognizer the result "океаны", as if it had been spoken.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("океаны")) })
        click("Искать")
        until { !shows("Северный рейс") }
        waitFor("Океаны Земли")
    }

    @Test
    fun aFilterNarrowsTheGridAndItsChipClearsIt() {
        home()
        click("Фильтр")
        // The field keeps only three characters, so "7.95" becomes "7.9", which the chip then
        // shows as "по рейтингу (7.9)".
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("7.95") // min rating, 3 characters at most
        click("Применить")
        until { !shows("Северный рейс") }
        waitFor("Тихая гавань")
        waitFor("Океаны Земли")
        // Clearing the rating chip brings back the movies the filter had hidden.
        clearNextTo("по рейтингу (7.9)")
        waitFor("Северный рейс")
    }

    @Test
    fun aFailedLoadShowsItsMessage() {
        home()
        click("Фильтр")
        // The first text field is the year.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("19x") // a year the server rejects
        click("Применить")
        // Polls the latest toast, since the error is shown as a toast and not as a screen node.
        until { ShadowToast.getTextOfLatestToast() == "Произошла ошибка при загрузке" }
    }

    @Test
    fun offlineHomeLeadsToDownloads() {
        home()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // A null active network and onLost on every registered callback tell the app that the
        // connection has gone.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        waitFor("Вы оффлайн!")
        click("Открыть загрузки")
        waitFor("Нет загрузок")
    }

    @Test
    fun skippingAnUpdateKeepsItFromShowingAgain() {
        click("Пропустить")
        // Skipping stores that version as checked.
        assertEquals(20600, Preferences(app).lastCheckedUpdateVersion)
        // a new Home, after a section that clears the back stack, checks again
        click("Меню"); click("Коллекции"); click("Меню"); click("Видео")
        waitFor("Северный рейс")
        // Three seconds of virtual time let a new check run; a fixed wait is used because the test
        // checks for an absence.
        repeat(30) { rule.mainClock.advanceTimeBy(100); rule.waitForIdle(); Thread.sleep(50) }
        assertTrue(!shows("Доступно обновление"))
    }

    @Test
    fun theUpdateIsDownloadedAndHandedToTheInstaller() {
        TestEnv.start(app) // FileProvider's roots of this app
        click("Скачать")
        waitFor("Обновление загружено!")
        // peek leaves the recorded start in place; nextStartedActivity below consumes it.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer gets a content URI through the app's FileProvider instead of a file path.
        assertEquals("content://com.renvibex.provider/update/update.apk", intent.dataString)
        // The downloaded update file must not be empty.
        assertTrue(Utils.getUpdateFile(app).length() > 0)
    }
}

class UpToDateTest : HomeUiTest() {
    /**
     * Writes the user key before launch, so the About screen checks the update under that account.
     */
    override fun settings(preferences: Preferences) {
        preferences.userKey = "up-to-date-key" // the stand-in's account on this very release
    }

    @Test
    fun aboutSaysTheInstalledVersionIsTheLatest() {
        click("Меню"); click("О приложении"); click("Проверить обновления")
        waitFor("Установлена последняя версия!")
    }
}

/**
 * Starts with a free user's key and the torrent main switch on.
 */
class DrawerTest : HomeUiTest() {
    override fun settings(preferences: Preferences) {
        preferences.userKey = "free-user-key"
        preferences.torrentMainSwitchEnabled = true
    }

    @Test
    fun linksAndTheTorrentClientSwitch() {
        click("Отмена")
        click("Меню"); click("Ответы на вопросы")
        // nextStartedActivity consumes each recorded start, so every assertion sees the link the
        // last click opened.
        assertEquals("https://app.example/faq.html", shadowOf(app).nextStartedActivity.dataString)
        click("Меню"); click("Убрать рекламу")
        assertEquals("https://main.service.example/pro/?from=app&user_id=8", shadowOf(app).nextStartedActivity.dataString)
        // Понятно closes the information dialog about the torrent client.
        click("Меню"); click("О торрент-клиенте"); click("Понятно")
        // The torrent client switch is the only toggleable node; clicking it must record a start
        // of TorrentService.
        rule.onNode(isToggleable()).performClick()
        assertEquals(TorrentService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
