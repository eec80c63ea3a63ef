package com.renvibex

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app as a user meets it: MainActivity against the stand-in server. The splash and progress
 * indicators animate for ever, so the test clock moves by hand while waiting. The network is
 * online and the statics of an earlier test are dropped before the activity starts (TestEnv.start).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppUiTest {
    init {
        StubServer.start()
    }

    @get:Rule(order = -2)
    val online = object : ExternalResource() {
        override fun before() = TestEnv.start(ApplicationProvider.getApplicationContext())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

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

    /** The texts and content descriptions on screen, dialogs included, in tree order. */
    fun screenTexts(): List<String> =
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap { texts(it) }
}
