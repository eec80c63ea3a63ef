package com.renvibex

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (tools/start.sh runs it; not part of the test suite):
 * MainActivity under Robolectric against the stand-in server, the texts on screen printed and
 * the screen written to target/screen.png once it has settled.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppUiTest() {
    @Test
    fun start() {
        var texts = emptyList<String>()
        var stableSince = System.currentTimeMillis()
        val deadline = stableSince + 30_000
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - stableSince < 3_000) {
            rule.mainClock.advanceTimeBy(500)
            Thread.sleep(200)
            val now = screenTexts()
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
}
