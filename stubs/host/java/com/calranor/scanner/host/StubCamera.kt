// Stand-in for the device camera, which these machines lack: a back camera plugged into the host's
// camera service (Robolectric's ShadowCameraManager). What it sees is the JPEG file `picture`;
// StubCaptureSession and StubImageReader hand those bytes to CameraX as its captures.
package com.calranor.scanner.host

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

object StubCamera {

    /** The JPEG the camera sees; null makes every still capture fail as a camera error does. */
    @JvmStatic
    var picture: File? = System.getProperty("scanner.camera.picture")?.let { File(it) }

    /** The torch lamp, as the newest repeating request set it (FLASH_MODE_TORCH). */
    @JvmStatic
    @Volatile
    var torchOn = false

    /**
     * Adds camera "0" facing back: a LIMITED device without rotation, with a flash unit, whose JPEG
     * and preview streams are 640x480 (a picture of another size still arrives whole). The stream
     * map takes the HAL's format codes.
     */
    @JvmStatic
    fun install() {
        torchOn = false
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadow.set(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
        )
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        val size = Size(640, 480)
        val streams = StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(HAL_PIXEL_FORMAT_BLOB, size)
            .addOutputSize(HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED, size)
            .build()
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams)
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        shadowOf(manager).addCamera("0", characteristics)
    }

    private const val HAL_PIXEL_FORMAT_BLOB = 0x21
    private const val HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22
}
