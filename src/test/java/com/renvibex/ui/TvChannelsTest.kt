package com.renvibex.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click as tap
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.renvibex.AppUiTest
import com.renvibex.Preferences
import com.renvibex.ui.screens.nativeplayer.NativePlayerViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TvChannelsTest : AppUiTest() {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences = Preferences(context)

    init {
        preferences.userKey = "test-user-key" // signed in: its tv_token is tvtok7
        preferences.preferredTvServerId = 29 // "Сервер 2" chosen in the Profile
    }

    private fun <T : Any> until(what: () -> T?): T = await("the awaited state", what)

    private fun openTv() {
        click("Отмена")
        while (runCatching { waitFor("ТВ-Каналы").assertIsDisplayed() }.isFailure) click("Меню")
        click("ТВ-Каналы")
        waitFor("Первый тестовый")
    }

    private fun channels() = screenTexts().filter { it in listOf("Первый тестовый", "Внешний канал", "Отключённый", "Кино ТВ", "Мульт") }

    /** The URL the native player handed ExoPlayer (the player is the callback it put on the surface), once [ok]. */
    private fun stream(ok: (String) -> Boolean): String = until {
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        runCatching {
            val callback = shadowOf(views(rule.activity.window.decorView).filterIsInstance<SurfaceView>().single()).fakeSurfaceHolder.callbacks.single()
            val player = callback.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(callback) as Player
            player.currentMediaItem!!.localConfiguration!!.uri.toString()
        }.getOrNull()?.takeIf(ok)
    }

    private fun tapPlayer() = rule.onRoot().performTouchInput { tap(percentOffset(0.5f, 0.2f)) } // shows the controls

    @Test
    fun tabsPinsPlayersHiddenCategoriesAndSearch() {
        openTv()
        assertEquals(listOf("Первый тестовый", "Внешний канал", "Отключённый"), channels())
        click("Кино")
        waitFor("Кино ТВ")
        assertEquals(listOf("Кино ТВ"), channels())
        click("Общие")
        waitFor("Первый тестовый")
        rule.onAllNodes(hasContentDescription("Закрепить"))[2].performClick()
        waitFor("Открепить")
        assertEquals(listOf("Отключённый", "Первый тестовый", "Внешний канал"), channels())
        assertEquals(setOf(103), preferences.pinnedTvChannelIds)

        click("Отключённый")
        assertEquals("Данный канал временно недоступен", ShadowToast.getTextOfLatestToast())
        fun chooser() = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        click("Внешний канал")
        assertEquals("application/x-mpegURL" to "https://stream.service.example/tv/102/index.m3u8", chooser().let { it.type to it.dataString })
        // with the external player for all channels, the placeholders get the preferred server and the token
        preferences.externalTvPlayerForAll = true
        click("Первый тестовый")
        assertEquals("https://tv2.service.example/tv/101/index.m3u8?token=tvtok7", chooser().dataString)
        preferences.externalTvPlayerForAll = false

        click("Фильтр")
        click("Отображаемые категории")
        rule.onNode(hasText("Кино") and hasAnyAncestor(isDialog())).performClick()
        click("Ок")
        click("Применить")
        until { Unit.takeIf { "Кино" !in screenTexts() } }
        assertEquals(listOf("Общие", "Детские"), screenTexts().filter { it in listOf("Общие", "Кино", "Детские") })
        assertEquals(setOf(2), preferences.hiddenTvCategories)

        click("Поиск")
        waitFor("Введите запрос").performTextInput("мульт")
        click("Искать")
        until { channels().takeIf { it == listOf("Мульт") } }
        click("Мульт") // a search result plays too
        stream { it == "https://tv2.service.example/tv/301/index.m3u8?token=tvtok7" }
    }

    @Test
    fun theNativePlayerRewindsToAProgrammeHidesItsControlsAndSwitchesChannels() {
        openTv()
        click("Первый тестовый")
        stream { it == "https://tv2.service.example/tv/101/index.m3u8?token=tvtok7" }
        // pausing a timeshift channel pauses the broadcast: it goes on from where it stopped
        tapPlayer()
        click("Поставить на паузу")
        Thread.sleep(2000)
        click("Продолжить")
        val resumed = stream { "&utc=" in it }.substringAfter("&utc=").toLong()
        assertTrue("$resumed", System.currentTimeMillis() / 1000 - resumed in 2..4)

        val past = runBlocking { app.mainRepository.getFullTvChannel(1, 101) }!!.pastTvProgram.first()
        until { rule.onAllNodes(hasText(past.title)).fetchSemanticsNodes().firstOrNull() }
        rule.onAllNodes(hasText(past.title))[0].performClick()
        val utc = stream { "&utc=" in it && !it.endsWith("=$resumed") }.substringAfter("&utc=").toLong()
        assertTrue("$utc", utc - past.start.time / 1000 in 0..2)

        // the controls hide 5 s after they were shown (the clock the app compares is the real one)
        Thread.sleep(5000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until { screenTexts().takeIf { it.isEmpty() } }
        // a double tap on the left half rewinds and raises the rewind-back icon (decorative, no description), which its timer takes down
        val model = screenModels().values.filterIsInstance<NativePlayerViewModel>().single()
        val tapped = System.currentTimeMillis()
        rule.onRoot().performTouchInput { doubleClick(percentOffset(0.25f, 0.2f)) }
        assertTrue(model.showRewindIconBack.longValue >= tapped)
        until { Unit.takeIf { model.showRewindIconBack.longValue == 0L } }
        tapPlayer()
        click("Следующий канал")
        stream { it == "https://stream.service.example/tv/102/index.m3u8" }

        // the channel strip at the bottom opens, and choosing a channel there plays it
        tapPlayer()
        waitFor("Отключённый").performTouchInput { tap(topCenter + Offset(0f, 10f)) }
        until { rule.onAllNodes(hasContentDescription("Отключённый") and hasClickAction()).fetchSemanticsNodes().firstOrNull() }
        rule.onNode(hasContentDescription("Отключённый") and hasClickAction()).performClick()
        stream { it == "https://tv2.service.example/tv/103/index.m3u8?token=tvtok7" }
        // the stand-in has it offline: the player's error shows as a toast (its clock moved on by hand)
        until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowToast.getTextOfLatestToast()?.takeIf { it == "ERROR_CODE_IO_BAD_HTTP_STATUS" }
        }
        assertEquals(1, ShadowToast.shownToastCount())

        // with the controls shown, Back first hides them and the player stays (route k); the next Back leaves it
        tapPlayer()
        waitFor("Поставить на паузу")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        until { screenTexts().takeIf { it.isEmpty() } }
        route("k")
        rule.activity.onBackPressedDispatcher.onBackPressed()
        route("j")
    }
}
