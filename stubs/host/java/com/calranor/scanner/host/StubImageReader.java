// Stand-in for the device camera's output into an ImageReader (the camera HAL filling its
// buffers): a frame posted here becomes the reader's next image, and that image's single plane
// holds the JPEG bytes the camera saw. Built on Robolectric's ShadowImageReader, whose images
// carry the count of frames posted so far as their timestamp.
package com.calranor.scanner.host;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ImageReader.class, isInAndroidSdk = false)
public class StubImageReader extends ShadowImageReader {

    private static final Map<Surface, StubImageReader> BY_SURFACE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<Long, byte[]> frames = new ConcurrentHashMap<>();
    private long posted;

    @Override
    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        BY_SURFACE.put(surface, this);
        return surface;
    }

    /** Whether surface is an ImageReader's rather than a preview's. */
    static boolean owns(Surface surface) {
        return BY_SURFACE.containsKey(surface);
    }

    /** Posts one frame holding jpeg to the ImageReader of surface; returns the frame's timestamp. */
    static long post(Surface surface, byte[] jpeg) {
        StubImageReader reader = BY_SURFACE.get(surface);
        synchronized (reader) {
            long timestamp = ++reader.posted;
            reader.frames.put(timestamp, jpeg);
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
            return timestamp;
        }
    }

    /** An image of a StubImageReader: one plane with the JPEG bytes of its frame. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class StubSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Image image;

        @Implementation
        protected Image.Plane[] getPlanes() {
            ImageReader owner = ReflectionHelpers.getField(image, "this$0");
            StubImageReader reader = Shadow.extract(owner);
            ByteBuffer buffer = ByteBuffer.wrap(reader.frames.get(image.getTimestamp()));
            return new Image.Plane[] {
                new Image.Plane() {
                    @Override
                    public int getRowStride() {
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }
                }
            };
        }
    }
}
