// The host's start, standing in for a phone's launcher: it is no part of the app. It resolves the
// app's MAIN/LAUNCHER activity from the manifest, starts it in Robolectric with the stand-in camera
// plugged in, and writes a PNG of the screen.
//   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
//       [-Dscanner.camera.picture=<jpeg the camera sees>] [-Dscanner.screenshot=<png path>]
package com.calranor.scanner.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StubCamera.install()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("The manifest names no MAIN/LAUNCHER activity")
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File(System.getProperty("scanner.screenshot") ?: "target/screen.png").absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${intent.component!!.className}; screen written to $file")
    }
}
