// Stand-in for the device display's compositor, which gives a SurfaceView its surface: once the
// view asks for a fixed size, the holder reports the surface changed to that size, as the window
// manager does. The camera preview (PreviewView) waits for this before it hands the camera a
// surface; Robolectric's own holder never reports and has no surface.
package com.calranor.scanner.host;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(value = SurfaceView.class, isInAndroidSdk = false)
public class StubSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        /** Valid for as long as the view lives; nothing draws into it. */
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setFixedSize(int width, int height) {
            new Handler(Looper.getMainLooper())
                    .post(() -> emitSurfaceChanged(PixelFormat.RGBA_8888, width, height));
        }
    }
}
