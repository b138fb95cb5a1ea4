// Stand-in for the device camera's capture pipeline (what the camera HAL does with a capture
// session's requests). Robolectric's session takes requests but never answers them; here every
// request is answered with a capture result, and a still capture into an ImageReader also gets a
// frame holding the JPEG bytes of StubCamera's picture. With no picture, or one that cannot be
// read, a still capture fails the way a camera error does.
package com.calranor.scanner.host;

import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.view.Surface;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class StubCaptureSession extends ShadowCameraCaptureSessionImpl {

    /** Preview frames get timestamps far from the ImageReader frame counts they must not match. */
    private static final AtomicLong PREVIEW_CLOCK = new AtomicLong(1_000_000_000L);
    private static final AtomicLong FRAME_NUMBER = new AtomicLong();
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    @RealObject private CameraCaptureSessionImpl session;

    /** A repeating request (the preview) is answered once; its FLASH_MODE is the torch. */
    @Override
    @Implementation
    protected int setSingleRepeatingRequest(
            CaptureRequest request, Executor executor, CaptureCallback callback) {
        Integer flash = request.get(CaptureRequest.FLASH_MODE);
        StubCamera.setTorchOn(flash != null && flash == CaptureRequest.FLASH_MODE_TORCH);
        int sequence = SEQUENCE.incrementAndGet();
        executor.execute(() -> complete(request, callback, PREVIEW_CLOCK.incrementAndGet(), sequence));
        return sequence;
    }

    @Implementation
    protected int captureBurstRequests(
            List<CaptureRequest> requests, Executor executor, CaptureCallback callback) {
        int sequence = SEQUENCE.incrementAndGet();
        executor.execute(() -> {
            for (CaptureRequest request : requests) {
                capture(request, callback, sequence);
            }
        });
        return sequence;
    }

    private void capture(CaptureRequest request, CaptureCallback callback, int sequence) {
        long timestamp = PREVIEW_CLOCK.incrementAndGet();
        for (Surface target : request.getTargets()) {
            if (!StubImageReader.owns(target)) {
                continue;
            }
            byte[] jpeg = readPicture();
            if (jpeg == null) {
                callback.onCaptureFailed(session, request, new CaptureFailure(request,
                        CaptureFailure.REASON_ERROR, false, sequence, FRAME_NUMBER.incrementAndGet(), null));
                return;
            }
            timestamp = StubImageReader.post(target, jpeg);
        }
        complete(request, callback, timestamp, sequence);
    }

    private static byte[] readPicture() {
        File picture = StubCamera.getPicture();
        try {
            return picture == null ? null : Files.readAllBytes(picture.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * CameraX pairs an image with the result whose SENSOR_TIMESTAMP equals the image's timestamp,
     * finds its own request through the result, and waits for FLASH_MODE_TORCH in a result before
     * it reports the torch switched on.
     */
    private void complete(CaptureRequest request, CaptureCallback callback, long timestamp, int sequence) {
        long frameNumber = FRAME_NUMBER.incrementAndGet();
        Integer flash = request.get(CaptureRequest.FLASH_MODE);
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.FLASH_MODE, flash == null ? CaptureResult.FLASH_MODE_OFF : flash)
                .setSequenceId(sequence)
                .build();
        ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
        callback.onCaptureStarted(session, request, timestamp, frameNumber);
        callback.onCaptureCompleted(session, request, result);
    }
}
