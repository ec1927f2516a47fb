// Stand-in for the wearable support library's canvas watch face service (no registry serves it
// under this name): only the members that MyWatchFace calls or overrides.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/** The canvas watch face service. */
public abstract class a extends c {

    public abstract a_2 a();

    /** The canvas engine: it draws the face on the surface that the system hands in. */
    public class a_2 extends c.a {
        private SurfaceHolder holder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        /** Redraws now on the surface; where the holder gives no canvas, nothing is drawn. */
        public void a() {
            // This stub draws at once on the caller's thread; the library's canvas engine, when
            // invalidated, draws on a later frame.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                a(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /** The face's drawing. */
        public void a(Canvas canvas, Rect bounds) {
        }
    }
}
