package com.renvibex

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The app as a user meets it: MainActivity against the stand-in server. The splash and progress
 * indicators animate for ever, so the test clock moves by hand while waiting. The network is
 * online and the statics of an earlier test are dropped before the activity starts (TestEnv.start).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
abstract class AppUiTest(effectContext: CoroutineContext = EmptyCoroutineContext) {
    init {
        StubServer.start()
    }

    @get:Rule(order = -2)
    val online = object : ExternalResource() {
        override fun before() = TestEnv.start(ApplicationProvider.getApplicationContext())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(effectContext)

    val app get() = rule.activity.application as App

    @Before
    fun manualClock() {
        rule.mainClock.autoAdvance = false
    }

    /** The first node whose text or content description holds this, once it shows. */
    fun waitFor(text: String): SemanticsNodeInteraction {
        val nodes = { rule.onAllNodes(hasText(text, substring = true) or hasContentDescription(text, substring = true)) }
        val deadline = System.currentTimeMillis() + 15_000
        while (nodes().fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < deadline) { "'$text' never showed; on screen: ${screenTexts()}" }
            rule.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        return nodes()[0]
    }

    fun click(text: String) {
        waitFor(text).performClick()
        rule.mainClock.advanceTimeBy(500)
    }

    fun <T : Any> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "no $what; on screen: ${screenTexts()}" }
            rule.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
    }

    /** Waits until the navigation's last destination is [route]. */
    fun route(route: String) = await(route) {
        ShadowLog.getLogsForTag("AppNavigation").lastOrNull()?.msg?.takeIf { it == "Destination changed: $route" }
    }

    /** The first WebView in [view]'s tree. */
    fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    /** The view models of the navigation's screens by their keys (Player2's, the web player's history). */
    fun screenModels(): Map<String, ViewModel> {
        val store = rule.activity.viewModelStore
        val nav = store.keys().map { store[it]!! }.first { it.javaClass.simpleName == "NavControllerViewModel" }
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        return stores.values.flatMap { s -> (s as ViewModelStore).keys().map { it to s[it]!! } }.toMap()
    }

    /**
     * Scrolls the [index]th text or icon showing [text] into view, then presses it left of its centre (its centre may
     * be another button; the voices' and episodes' buttons take presses, not click actions).
     */
    fun tap(text: String, index: Int = 0) {
        val shows = hasText(text, substring = true) or hasContentDescription(text, substring = true)
        await("'$text' #$index") { rule.onAllNodes(shows).fetchSemanticsNodes().getOrNull(index) }
        val node = { rule.onAllNodes(shows)[index] }
        val screen = rule.onAllNodes(isRoot())[0].fetchSemanticsNode().boundsInRoot
        repeat(20) {
            val bounds = node().fetchSemanticsNode().run { Rect(positionInRoot, size.toSize()) } // unclipped
            val dx = if (bounds.left < 0 || bounds.right > screen.right) bounds.center.x - screen.center.x else 0f
            val dy = if (bounds.top < 0 || bounds.bottom > screen.bottom) bounds.center.y - screen.center.y + 1 else 0f
            if (dx != 0f || dy != 0f) rule.onAllNodes(hasScrollAction() and hasAnyDescendant(shows)).fetchSemanticsNodes().indices.forEach {
                rule.onAllNodes(hasScrollAction() and hasAnyDescendant(shows))[it].performSemanticsAction(SemanticsActions.ScrollBy) { by -> by(dx, dy) }
                rule.mainClock.advanceTimeBy(500)
            }
        }
        rule.mainClock.advanceTimeBy(1000) // the scroll settles, or the press would only stop it
        node().performTouchInput { click(Offset(width / 4f, centerY)) }
        rule.mainClock.advanceTimeBy(500)
    }

    /** The texts and content descriptions on screen, dialogs included, in tree order. */
    fun screenTexts(): List<String> =
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap { texts(it) }
}
