/*
 * Compose UI tests, run under Robolectric, for the profile and settings screens and for the
 * favourites, history, collection and cast screens. The private AppUiTest extensions give the
 * tests their verbs: opening drawer entries, going back, pressing nodes through semantics, waiting
 * for text to vanish, confirming clear dialogs and reading the selected movie id. Every test first
 * dismisses a dialog with "Отмена", then drives the screens by their visible texts. Results are
 * checked in Preferences, through the repository, and in the activities, services and toasts
 * Robolectric records.
 */
package com.renvibex.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.renvibex.AppUiTest
import com.renvibex.AppViewModel
import com.renvibex.Preferences
import com.renvibex.dto.MovieDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Moving the main clock by a second lets the screen change after Back finish before the next
 * lookup.
 */
private fun AppUiTest.back() {
    rule.activity.onBackPressedDispatcher.onBackPressed()
    rule.mainClock.advanceTimeBy(1_000)
}

/** A drawer entry, with the drawer opened as often as the last screen left it closed. */
private fun AppUiTest.open(entry: String) {
    // Loops until the entry shows, pressing "Меню" after each failed lookup; the loop has no limit
    // of its own.
    while (!runCatching { waitFor(entry).assertIsDisplayed() }.isSuccess) click("Меню")
    click(entry)
    rule.mainClock.advanceTimeBy(1_000) // the screen left behind is gone
}

private fun AppUiTest.gone(text: String) {
    // The deadline is wall time, while each round moves the test clock by 100 ms; when it passes,
    // check throws IllegalStateException naming the text.
    val deadline = System.currentTimeMillis() + 15_000
    while (rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) {
        check(System.currentTimeMillis() < deadline) { "'$text' stayed" }
        rule.mainClock.advanceTimeBy(100)
    }
}

/** Clicks it wherever the screen is scrolled (scrolling animates, and the clock is stopped). */
private fun AppUiTest.tap(node: SemanticsNodeInteraction) {
    // The OnClick action runs without touch input, so the node need not be inside the visible
    // area.
    node.performSemanticsAction(SemanticsActions.OnClick)
    rule.mainClock.advanceTimeBy(500)
}

/** The trash icon, then the confirm button of the dialog it opens. */
private fun AppUiTest.clear(icon: String) {
    click(icon)
    // Waiting for "Отмена" means the dialog is open before "Очистить" is pressed; onNode needs
    // exactly one match.
    waitFor("Отмена")
    rule.onNode(hasText("Очистить")).performClick()
}

/**
 * The AppViewModel comes from the activity's store, the one the screens share; the result is null
 * while no movie is selected.
 */
private val AppUiTest.selected get() = ViewModelProvider(rule.activity)[AppViewModel::class.java].selectedMovie.value?.id

/** Profile (`s`): sign-in, sign-up, the settings and the requests. TOKEN9USER is a stand-in account. */
class ProfileTest : AppUiTest() {
    /**
     * The getter builds a new Preferences on every access.
     */
    private val prefs get() = Preferences(app)

    /**
     * Nothing here waits for the sign-in result; each caller waits for the text it expects.
     */
    private fun signIn(token: String) {
        click("Отмена") // the update the stand-in offers
        open("Настройки")
        click("Войти")
        waitFor("API-токен").performTextInput(token)
        click("Готово")
    }

    @Test
    fun aValidTokenSignsInLoadsTheUserAndSyncsSubscriptionsAndTheTopBarSignsOut() {
        signIn("TOKEN9USER")
        waitFor("Пользователь Токена")
        waitFor("EMAIL: -")
        back()
        open("Подписки")
        waitFor("Лесные друзья") // the account's subscription on the server
        back()
        open("Настройки")
        click("Выйти")
        waitFor("Вы не вошли в аккаунт")
        assertNull(prefs.userKey)
    }

    @Test
    fun aMalformedTokenIsRefusedAndSignUpOpensTheLinkOfItsQr() {
        signIn("test-user-key") // A-Z and 0-9 only
        waitFor("Вы ввели некорректный токен")
        assertNull(prefs.userKey)
        click("Понятно")
        // A local function, so the dialog can be opened again after the package manager starts
        // checking activities.
        fun openLink() {
            click("Регистрация")
            val qr = waitFor("QR Code")
            // The image comes later, first over the whole dialog with the buttons squeezed to
            // nothing, then at its own size: a press before that would miss or be cancelled.
            val link = waitFor("Открыть ссылку")
            // takeIf turns false into null, so await keeps polling until both nodes have a height.
            await("the QR code's image above the link") { listOf(qr, link).all { it.fetchSemanticsNode().size.height > 0 }.takeIf { it } }
            tap("Открыть ссылку")
        }
        openLink()
        // nextStartedActivity takes the intent the link press started.
        assertTrue(shadowOf(rule.activity).nextStartedActivity.dataString!!.startsWith("https://main.service.example/register/"))
        // Where no app opens web links, the press says so instead of failing
        shadowOf(app).checkActivities(true)
        openLink()
        assertEquals("Не удалось открыть ссылку", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aStoredKeyWhoseUserIsNotLoadedStillOffersSignOut() {
        click("Отмена")
        prefs.userKey = "TOKEN9USER"
        open("Настройки")
        waitFor("Ваш API-токен: TOKEN9USER")
        click("Выйти из аккаунта")
        waitFor("Вы не вошли в аккаунт")
        assertNull(prefs.userKey)
    }

    @Test
    fun settingsWriteTheirPreferencesAndTheTorrentSwitchAsksFirstAndStopsTheClient() {
        click("Отмена")
        open("Настройки")
        // The switches are picked by their order on the screen, so a switch added above one of
        // them shifts the indices used below.
        val switches = rule.onAllNodes(isToggleable())
        tap(switches[1]) // Детское устройство
        assertTrue(prefs.hideNSFW)
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("1990")
        assertEquals(1990, prefs.minYear)
        tap("Сервер 1")
        click("Сервер 2")
        assertEquals(29, prefs.preferredTvServerId)
        tap(switches[4])
        // Until the dialog is confirmed, the preference stays false.
        assertFalse(prefs.torrentMainSwitchEnabled)
        waitFor("Разрешить торрент-клиент?")
        tap(rule.onNode(hasText("Разрешить")))
        assertTrue(prefs.torrentMainSwitchEnabled)
        switches[5].assertIsEnabled()
        // Clearing the recorded services makes nextStartedService below the one started by turning
        // the switch off.
        shadowOf(app).clearStartedServices()
        tap(switches[4])
        assertFalse(prefs.torrentMainSwitchEnabled)
        switches[5].assertIsNotEnabled()
        assertEquals("com.renvibex.ACTION_STOP_TORRENT", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun aRequestAddedShowsInTheListAndOpensItsMovie() {
        signIn("TOKEN9USER")
        // The nanoTime suffix makes the text unique, so looking it up later matches only this
        // request.
        val text = "Тихая гавань ${System.nanoTime()}" // the server links it to the movie
        tap("Добавить запрос")
        waitFor("Запрос").performTextInput(text)
        click("Отправить")
        click("Понятно")
        back()
        open("Настройки") // the list loads with the screen
        tap(text)
        waitFor("Следователь возвращается в родной портовый город.")
        assertEquals("1002", selected)
    }
}

/** Favourites, history, collections and cast. */
class ListsTest : AppUiTest() {
    private val repository get() = app.mainRepository

    @Test
    fun aFavouriteShowsUnderTheTabOfItsTypeAndClearEmptiesIt() {
        // The favourite goes in through the repository before any screen opens, into list index 1,
        // which the test expects under "Буду смотреть" and not "Смотрел".
        runBlocking { repository.favoriteMovie(MovieDto("1006", "Океаны Земли"), Preferences(app).listFavoriteId[1]) }
        click("Отмена")
        open("Закладки")
        click("Буду смотреть")
        waitFor("Океаны Земли")
        click("Смотрел")
        gone("Океаны Земли")
        click("Буду смотреть")
        waitFor("Океаны Земли")
        clear("Очистить закладки")
        gone("Океаны Земли")
    }

    @Test
    fun aWatchedMovieShowsInHistoryAndClearEmptiesIt() {
        runBlocking {
            repository.cacheMovie(MovieDto("1003", "Звёздный путь домой"))
            repository.markAsWatched("1003", null)
        }
        click("Отмена")
        open("История")
        waitFor("Звёздный путь домой")
        clear("Очистить историю")
        gone("Звёздный путь домой")
    }

    @Test
    fun aCollectionOpensUnderItsWholeTitleWithItsMovies() {
        click("Отмена")
        open("Коллекции")
        click("Лучшее о путешествиях")
        waitFor("Звёздный путь домой")
        // The extra second lets the screen change finish before checking that the title shows.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNode(hasText("Лучшее о путешествиях")).assertIsDisplayed() // the title with its spaces
        // The movie card is pressed by its rating text, so that text must be unique on the screen.
        click("5.9")
        waitFor("Астронавт ищет дорогу к Земле.")
        assertEquals("1003", selected)
    }

    @Test
    fun aCastPageShowsThePersonAndRowsByRoleWhoseCardsSelectTheMovie() {
        click("Отмена")
        // The movie is opened from its rating on the first screen, then the cast member from its
        // page.
        click("8.1")
        tap("Анна Берг")
        waitFor("Место рождения: Хельсинки")
        waitFor("Актёр")
        rule.mainClock.advanceTimeBy(1_000)
        click("7.4")
        waitFor("Экипаж грузового судна идёт через льды к далёкому посёлку.")
        assertEquals("1001", selected)
    }
}
