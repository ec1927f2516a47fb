// Stand-in for the wearable support library's watch face service (no registry serves it under
// this name): only the members that MyWatchFace calls or overrides.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

/** The watch face service. */
public abstract class c extends WallpaperService {

    public abstract c.a b();

    /** The watch face engine: it keeps the style and the ambient mode that the system reports. */
    public class a extends WallpaperService.Engine {
        private WatchFaceStyle style;
        private boolean ambient;

        /** Keeps the style that the face asks for. */
        public void a(WatchFaceStyle style) {
            this.style = style;
        }

        /** The system's call when the watch enters or leaves ambient mode. */
        public void a(boolean inAmbientMode) {
            // In this stub c() changes only if an override calls super; the library records the
            // mode before invoking this callback.
            ambient = inAmbientMode;
        }

        /** True while the watch is in ambient mode. */
        public boolean c() {
            return ambient;
        }

        /** The screen's properties. */
        public void a(Bundle properties) {
        }

        /** The once-a-minute time tick. */
        public void b() {
        }

        /** A tap on the screen. */
        public void a(int tapType, int x, int y, long eventTime) {
        }
    }
}
