package com.calranor.scanner.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calranor.scanner.R
import com.calranor.scanner.databinding.ActivityScanBinding
import com.calranor.scanner.model.FilterType
import com.calranor.scanner.model.ScanMode
import com.calranor.scanner.util.DataManager
import com.calranor.scanner.util.ImageProcessor
import com.calranor.scanner.util.LocaleHelper
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Scans pages into one book with the back camera. Every captured picture is stored through
 * DataManager as an original and a MAGIC-filtered page; dual page mode stores two pages per
 * picture. Burst and auto timer keep capturing until the shutter is tapped again or the mode
 * changes.
 */
class ScanActivity : AppCompatActivity(), SensorEventListener {

    lateinit var binding: ActivityScanBinding
    lateinit var dataManager: DataManager

    /** The bound back camera, null until CameraX has bound it. */
    var camera: Camera? = null
    private var imageCapture: ImageCapture? = null

    /** Pictures are decoded, split, filtered and stored here, one at a time and in order. */
    private val captureExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    private var sensorManager: SensorManager? = null

    private var bookId = ""
    private var scanMode = ScanMode.SINGLE_PAGE
    private var scannedCount = 0

    /** True while burst or auto timer captures repeat. */
    private var autoCapturing = false
    private var countdown = 0
    private var tilted = false

    companion object {
        const val EXTRA_BOOK_ID = "extra_book_id"
        private const val REQUEST_CAMERA = 10
        const val BURST_INTERVAL_MS = 700L
        private const val TIMER_SECONDS = 3
        /** Tilt in degrees beyond which the level counts the phone as not flat. */
        private const val LEVEL_TOLERANCE = 5f
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bookId = intent.getStringExtra(EXTRA_BOOK_ID) ?: ""
        if (bookId.isEmpty()) {
            finish()
            return
        }

        dataManager = DataManager(this)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?

        setupListeners()
        updateHint()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            requestCameraPermission()
        }
    }

    override fun onResume() {
        super.onResume()
        if (binding.spineGuideView.showLevel) registerAccelerometer()
    }

    /** Repeated captures stop when the screen is left; the shutter starts them again. */
    override fun onPause() {
        super.onPause()
        stopAutoCapture()
        sensorManager?.unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        captureExecutor.shutdown()
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnDone.setOnClickListener { finish() }

        binding.btnShutter.setOnClickListener { onShutter() }

        binding.chipGroupModes.setOnCheckedStateChangeListener { _, checkedIds ->
            scanMode = when {
                checkedIds.contains(R.id.chipDualPage) -> ScanMode.DUAL_PAGE
                checkedIds.contains(R.id.chipBurst) -> ScanMode.BURST_RAPID
                checkedIds.contains(R.id.chipAutoTimer) -> ScanMode.AUTO_TIMER
                else -> ScanMode.SINGLE_PAGE
            }
            stopAutoCapture()
            binding.spineGuideView.showSpine = scanMode == ScanMode.DUAL_PAGE
            updateHint()
        }

        binding.btnFlash.setOnClickListener {
            val cam = camera ?: return@setOnClickListener
            cam.cameraControl.enableTorch(cam.cameraInfo.torchState.value != TorchState.ON)
        }

        binding.btnGrid.setOnClickListener {
            binding.spineGuideView.showGrid = !binding.spineGuideView.showGrid
        }

        binding.btnLevel.setOnClickListener {
            val show = !binding.spineGuideView.showLevel
            binding.spineGuideView.showLevel = show
            if (show) {
                registerAccelerometer()
            } else {
                sensorManager?.unregisterListener(this)
                tilted = false
                updateHint()
            }
        }
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            // Stays up until the user asks again; a second refusal shows it once more.
            Snackbar.make(binding.root, R.string.permission_camera_required, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.permission_grant) { requestCameraPermission() }
                .show()
        }
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            // The activity may have closed while CameraX was starting.
            if (isDestroyed) return@addListener
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val capture = ImageCapture.Builder().build()
                provider.unbindAll()
                val cam = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                imageCapture = capture
                camera = cam
                // The button shows the torch as the camera reports it, also after a failed switch.
                cam.cameraInfo.torchState.observe(this) { state -> updateFlashButton(state == TorchState.ON) }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "Camera error: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** The icon shows the torch's state, the description what a tap does. */
    private fun updateFlashButton(torchOn: Boolean) {
        binding.btnFlash.setImageResource(if (torchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
        binding.btnFlash.contentDescription =
            getString(if (torchOn) R.string.action_torch_off else R.string.action_torch_on)
    }

    /** Does nothing until the camera is bound. */
    private fun onShutter() {
        if (imageCapture == null) return
        when (scanMode) {
            ScanMode.SINGLE_PAGE, ScanMode.DUAL_PAGE -> capturePage(scanMode)
            ScanMode.BURST_RAPID, ScanMode.AUTO_TIMER -> {
                if (autoCapturing) {
                    stopAutoCapture()
                } else {
                    autoCapturing = true
                    if (scanMode == ScanMode.BURST_RAPID) capturePage(scanMode) else startCountdown()
                }
            }
        }
    }

    private fun startCountdown() {
        countdown = TIMER_SECONDS
        binding.tvTimerCountdown.visibility = View.VISIBLE
        handler.removeCallbacks(countdownTick)
        handler.post(countdownTick)
    }

    private val countdownTick = object : Runnable {
        override fun run() {
            if (!autoCapturing) return
            if (countdown > 0) {
                binding.tvTimerCountdown.text = getString(R.string.timer_countdown, countdown)
                countdown--
                handler.postDelayed(this, 1000L)
            } else {
                binding.tvTimerCountdown.visibility = View.GONE
                capturePage(ScanMode.AUTO_TIMER)
            }
        }
    }

    private val burstNext = Runnable {
        if (autoCapturing && scanMode == ScanMode.BURST_RAPID) capturePage(ScanMode.BURST_RAPID)
    }

    private fun stopAutoCapture() {
        autoCapturing = false
        handler.removeCallbacks(countdownTick)
        handler.removeCallbacks(burstNext)
        binding.tvTimerCountdown.visibility = View.GONE
    }

    /**
     * Takes one picture. The next burst capture or countdown is started only once this picture
     * has arrived, so captures never overlap; a failed capture ends the repetition. Callbacks run
     * on the main thread, the decoding and storing on captureExecutor, which is gone once the
     * screen is destroyed.
     */
    private fun capturePage(mode: ScanMode) {
        val capture = imageCapture ?: return
        capture.takePicture(ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                continueAutoCapture(mode)
                if (captureExecutor.isShutdown) {
                    image.close()
                    return
                }
                captureExecutor.execute {
                    val rotation = image.imageInfo.rotationDegrees
                    val picture = image.toBitmap()
                    image.close()
                    val original = if (rotation != 0) ImageProcessor.rotateBitmap(picture, rotation.toFloat()) else picture
                    savePages(original, mode)
                }
            }

            override fun onError(exception: ImageCaptureException) {
                stopAutoCapture()
                Toast.makeText(this@ScanActivity, "Capture error: ${exception.message}", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun continueAutoCapture(mode: ScanMode) {
        if (!autoCapturing || mode != scanMode) return
        if (mode == ScanMode.BURST_RAPID) {
            handler.removeCallbacks(burstNext)
            handler.postDelayed(burstNext, BURST_INTERVAL_MS)
        } else startCountdown()
    }

    /** Runs on captureExecutor. Dual page pictures are cut at the spine into left, then right. */
    private fun savePages(original: Bitmap, mode: ScanMode) {
        val parts = if (mode == ScanMode.DUAL_PAGE) {
            val half = original.width / 2
            listOf(
                Bitmap.createBitmap(original, 0, 0, half, original.height),
                Bitmap.createBitmap(original, half, 0, original.width - half, original.height)
            )
        } else {
            listOf(original)
        }
        for (part in parts) {
            val processed = ImageProcessor.applyFilter(part, FilterType.MAGIC)
            dataManager.addPage(bookId, part, processed)
            runOnUiThread { showScanned(processed) }
        }
    }

    private fun showScanned(page: Bitmap) {
        scannedCount++
        binding.tvScannedBadge.text = getString(R.string.scanned_pages_counter, scannedCount)
        binding.layoutThumbnail.visibility = View.VISIBLE
        binding.ivLastScanned.setImageBitmap(page)
    }

    private fun updateHint() {
        val hint = when {
            tilted -> R.string.steady_hint
            scanMode == ScanMode.DUAL_PAGE -> R.string.dual_page_hint
            else -> null
        }
        if (hint == null) {
            binding.tvScanHint.visibility = View.GONE
        } else {
            binding.tvScanHint.setText(hint)
            binding.tvScanHint.visibility = View.VISIBLE
        }
    }

    private fun registerAccelerometer() {
        val sm = sensorManager ?: return
        sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sm.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    /**
     * Gravity along the device's axes gives the tilt: with the phone flat over the book it points
     * straight through the screen and both angles are 0.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val tiltX = Math.toDegrees(atan2(x, z).toDouble()).toFloat()
        val tiltY = Math.toDegrees(atan2(y, z).toDouble()).toFloat()
        binding.spineGuideView.setTilt(tiltX, tiltY)
        val nowTilted = abs(tiltX) > LEVEL_TOLERANCE || abs(tiltY) > LEVEL_TOLERANCE
        if (nowTilted != tilted) {
            tilted = nowTilted
            updateHint()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
