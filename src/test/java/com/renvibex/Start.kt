package com.renvibex

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (tools/start.sh runs it; not part of the test suite):
 * MainActivity under Robolectric against the stand-in server, the texts on screen printed and
 * the screen written to target/screen.png once it has settled.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    init {
        StubServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The splash and progress indicators animate for ever: the clock moves by hand.
        rule.mainClock.autoAdvance = false
        var texts = emptyList<String>()
        var stableSince = System.currentTimeMillis()
        val deadline = stableSince + 30_000
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - stableSince < 3_000) {
            rule.mainClock.advanceTimeBy(500)
            Thread.sleep(200)
            val now = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }
            if (now != texts) stableSince = System.currentTimeMillis()
            texts = now
        }
        println("== texts on screen ==\n" + texts.joinToString("\n"))
        val png = File("target/screen.png")
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen: ${png.absolutePath}")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
