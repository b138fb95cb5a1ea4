/*
 * Drives the scanning screen's capture modes (single page, dual page split at the spine, burst and
 * auto timer), plus the torch, a failed capture, the tilt level and the camera permission prompt.
 * Before each test, a 640x480 JPEG is written to the cache and given to StubCamera, which is then
 * installed. Captured pages are checked by decoding their stored files and comparing sampled
 * pixels with the two colours, allowing for JPEG loss. scan grants the camera permission, starts
 * the activity for the test's book and waits until it has a camera. waitFor and settle advance the
 * main looper in 20 ms steps with short sleeps so background capture work can finish. After each
 * test the CameraX provider is shut down.
 */
package com.calranor.scanner.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.calranor.scanner.R
import com.calranor.scanner.host.StubCamera
import com.calranor.scanner.util.DataManager
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/**
 * Job 5: the stand-in camera sees a 640x480 JPEG, light red left half and dark blue right half.
 */
@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val dm = DataManager(context)
    /**
     * JUnit builds a new instance for each test, so each test stores pages into its own new book.
     */
    private val book = dm.createBook("Book", "")

    @Before
    fun camera() {
        // The light colour fills the picture, then the dark colour covers columns 320 to 639, so
        // each half is 320 px wide.
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
            eraseColor(LIGHT)
            Canvas(this).drawRect(320f, 0f, 640f, 480f, Paint().apply { color = DARK })
        }
        val file = File(context.cacheDir, "seen.jpg")
        // Quality 95 keeps the halves close to their colours, within the 12-per-channel tolerance
        // of assertColor.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The picture is set before install.
        StubCamera.picture = file
        StubCamera.install()
    }

    /** CameraX keeps one provider per process; the next test's application needs a new one. */
    @After
    fun shutdown() {
        // Waits up to 10 seconds for the shutdown to complete. A longer wait ends in a
        // TimeoutException that fails the test.
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
    }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 1000 rounds, so at most 20 seconds of looper time.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Two seconds of main looper time, about three burst intervals, for work in flight to end. */
    private fun settle() = repeat(100) {
        // Unlike waitFor, this always runs all 100 rounds, whatever has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }

    private fun scan(): ScanActivity {
        // The permission is granted before the activity is created, so it goes straight to binding
        // the camera.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(context, ScanActivity::class.java).putExtra("extra_book_id", book.id)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        // A non-null camera means binding has finished and the shutter can capture.
        waitFor { activity.camera != null }
        return activity
    }

    private fun pages() = dm.getPages(book.id)

    private fun assertColor(expected: Int, bitmap: Bitmap, x: Int, y: Int) {
        val actual = bitmap.getPixel(x, y)
        // Compares red, green and blue by shifting 16, 8 and 0 bits and masking the low byte,
        // ignoring alpha. For example, expected red 230 against decoded 221 differs by 9 and
        // passes.
        for (shift in intArrayOf(16, 8, 0)) {
            assertTrue(abs((expected shr shift and 0xFF) - (actual shr shift and 0xFF)) <= 12)
        }
    }

    @Test
    fun singlePageStoresThePicture() {
        val activity = scan()
        activity.binding.btnShutter.performClick()
        // Waits for both the stored page and the badge count, so the UI has also been updated
        // after the save.
        waitFor { pages().size == 1 && activity.binding.tvScannedBadge.text == "1" }

        val original = BitmapFactory.decodeFile(pages()[0].originalImagePath)
        assertEquals(640, original.width)
        // (100,240) is in the light half and (540,240) in the dark half, away from the edge where
        // JPEG blurs the colours.
        assertColor(LIGHT, original, 100, 240)
        assertColor(DARK, original, 540, 240)
        assertTrue(File(pages()[0].processedImagePath).isFile)
        assertTrue(activity.binding.ivLastScanned.drawable != null)
    }

    @Test
    fun dualPageSplitsAtTheSpine() {
        val activity = scan()
        activity.binding.chipDualPage.performClick()
        // Choosing dual page changes the hint text.
        assertEquals(context.getString(R.string.dual_page_hint), activity.binding.tvScanHint.text)
        activity.binding.btnShutter.performClick()
        // One press of the shutter yields two pages.
        waitFor { pages().size == 2 }

        // Sorting by pageIndex puts the left half first. Each half is 320 px wide, and x = 160 is
        // the middle of each half.
        val (left, right) = pages().sortedBy { it.pageIndex }.map { BitmapFactory.decodeFile(it.originalImagePath) }
        assertEquals(320, left.width)
        assertColor(LIGHT, left, 160, 240)
        assertColor(DARK, right, 160, 240)
    }

    @Test
    fun burstRepeatsUntilTappedAgain() {
        val activity = scan()
        activity.binding.chipBurst.performClick()
        activity.binding.btnShutter.performClick()
        // Burst keeps capturing without further presses. The second press below stops it.
        waitFor { pages().size >= 3 }
        activity.binding.btnShutter.performClick()

        // The first settle lets any capture already in flight land. Equal counts after the second
        // settle show that no more pictures come.
        settle()
        val stopped = pages().size
        settle()
        assertEquals(stopped, pages().size)

        // Stopped and started again while the first picture is in flight: both pictures arrive,
        // then the next interval brings one picture, not one for each.
        repeat(3) { activity.binding.btnShutter.performClick() }
        waitFor { pages().size == stopped + 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScanActivity.BURST_INTERVAL_MS))
        activity.binding.btnShutter.performClick()
        settle()
        // The first start and the restart give 2 pictures, and the one interval gives 1. A
        // separate timer for each start would have added more.
        assertEquals(stopped + 3, pages().size)
    }

    @Test
    fun autoTimerCountsDownThenCaptures() {
        val activity = scan()
        activity.binding.chipAutoTimer.performClick()
        activity.binding.btnShutter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.tvTimerCountdown.visibility)
        // The countdown starts at 3 and drops by one for each second of looper time, with no page
        // stored before it ends.
        assertEquals("3", activity.binding.tvTimerCountdown.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("2", activity.binding.tvTimerCountdown.text)
        assertTrue(pages().isEmpty())

        waitFor { pages().size == 1 }
        activity.binding.btnShutter.performClick()
        // The press after the capture is expected to leave the countdown hidden at once, without
        // idling.
        assertEquals(View.GONE, activity.binding.tvTimerCountdown.visibility)
    }

    @Test
    fun flashSwitchesTheTorch() {
        val activity = scan()
        activity.binding.btnFlash.performClick()
        waitFor { StubCamera.torchOn }
        // The content description names the next action, so with the torch on it offers to turn it
        // off.
        assertEquals(context.getString(R.string.action_torch_off), activity.binding.btnFlash.contentDescription)

        activity.binding.btnFlash.performClick()
        waitFor { !StubCamera.torchOn }
        assertEquals(context.getString(R.string.action_torch_on), activity.binding.btnFlash.contentDescription)
    }

    @Test
    fun failedCaptureSaysSo() {
        // With no picture set, the capture is expected to fail, show an error toast and store no
        // page.
        StubCamera.picture = null
        val activity = scan()
        activity.binding.btnShutter.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Capture error") == true }
        assertTrue(pages().isEmpty())
    }

    @Test
    fun levelAsksToHoldSteadyWhileTilted() {
        val sensors = context.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added before the activity starts, so the activity can find it.
        shadowOf(sensors).addSensor(accelerometer)
        val activity = scan()
        activity.binding.btnLevel.performClick()
        assertTrue(activity.binding.spineGuideView.showLevel)

        // A reading with sideways force 3 while tilted asks the user to hold steady. A nearly flat
        // reading then hides the hint.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(3f, 0f, 9f)).build())
        assertEquals(context.getString(R.string.steady_hint), activity.binding.tvScanHint.text)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0.2f, 9.8f)).build())
        assertEquals(View.GONE, activity.binding.tvScanHint.visibility)
    }

    @Test
    fun refusedPermissionOffersToAskAgain() {
        val intent = Intent(context, ScanActivity::class.java).putExtra("extra_book_id", book.id)
        // The permission is not granted, so setup is expected to request the camera permission.
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())

        // The denial is delivered by calling onRequestPermissionsResult directly with the recorded
        // request code.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        // findViewsWithText searches the whole window for the message. Finding any view means it
        // is shown, and no camera may be bound.
        activity.window.decorView.findViewsWithText(
            found, context.getString(R.string.permission_camera_required), View.FIND_VIEWS_WITH_TEXT
        )
        assertFalse(found.isEmpty())
        assertTrue(activity.camera == null)

        found.clear()
        activity.window.decorView.findViewsWithText(found, context.getString(R.string.permission_grant), View.FIND_VIEWS_WITH_TEXT)
        // single fails unless exactly one view shows the grant text. Clicking it must record a new
        // permission request object.
        found.single().performClick()
        assertNotSame(request, shadowOf(activity).lastRequestedPermission)
    }

    private companion object {
        /**
         * Shared by the picture built in camera() and the colour checks on the stored pages.
         */
        val LIGHT = Color.rgb(230, 150, 150)
        val DARK = Color.rgb(40, 40, 120)
    }
}
