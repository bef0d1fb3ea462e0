/*
 * Launches MainActivity from the package's launch intent, with native graphics on a fixed
 * phone-sized screen. It prints the current destination's resource name and every visible text,
 * then draws the decor view into a bitmap and writes it to a PNG under target.
 */
package com.melmeza.nectar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app as a phone would (README: mvn test -Dtest=StartApp), against the
 * server stand-in, prints the texts the first screen shows and saves a screenshot of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        // !! fails if the package declares no launcher activity.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup().get()
        idle()
        println("Nectar is running against the server stand-in at ${server.url}")
        println("Screen: ${resources(navController(activity).currentDestination?.id)}")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }

        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on the decor view having
        // been laid out at the configured screen size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Null when no destination is current, which prints as null.
     */
    private fun resources(id: Int?) = id?.let { app.resources.getResourceEntryName(it) }

    /**
     * Walks the tree depth first and skips any subtree that is not shown. A TextView's text wins
     * over its content description, and content descriptions are printed in brackets.
     */
    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view.contentDescription?.isNotBlank() == true -> listOf("[${view.contentDescription}]")
        else -> emptyList()
    }
}
