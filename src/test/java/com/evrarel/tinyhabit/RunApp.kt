/*
 * Starts the stub server on port 18080, opens the main screen with the privacy answer left open,
 * and lets a second of posted work run. It then prints the visible view tree and saves a PNG of
 * the window's decor view. dump must run before the bitmap is drawn, because it is what clears the
 * animations that would otherwise be caught mid-way. The finally block stops the server even when
 * a step throws, so the port is free for the next run.
 */
package com.evrarel.tinyhabit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/** The app's start under Robolectric (the README's start command): stub server, launcher, splash, main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun start() {
        val server = StubServer.start(18080)
        try {
            val main = AppDriver.startMain(agreePrivacy = false)
            AppDriver.idle(1000)
            val root = main.window.decorView
            println("Screen: ${main.javaClass.simpleName}")
            dump(root, "")
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${File("target/main-screen.png").absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun dump(view: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Robolectric draws no frames, so the list's entry animation would never end: settle it for the picture.
        view.clearAnimation()
        if (view is ViewGroup) view.layoutAnimation = null
        // A view without an id, or with an id that has no resource entry name, prints an empty id.
        val id = if (view.id > 0) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
