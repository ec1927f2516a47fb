/*
 * Holds a started MyWatchFace, its engine and the bitmap that stands for the screen, and gives the
 * tests the calls the system would make. start must come first: it fixes clock and battery,
 * creates the service and hands the engine a surface holder that draws into the bitmap. After
 * that, setVisible, idle and tapDate drive the engine, while frames counts every finished draw.
 * Run as a test itself, the class renders the face in three states to PNG files.
 */
package com.torbezo.classical2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.a;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The watch: does the system's part for MyWatchFace under Robolectric. It binds the face, asks it
 * for an engine, hands that a 320x320 screen, and reports visibility, ambient mode and taps.
 * {@code mvn -B test -Dtest=Watch} starts the face and writes three pictures of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Watch {
    /**
     * The tests' centre and radius of 160 follow from this size.
     */
    static final int SIZE = 320;

    /** The watch's screen. */
    final Bitmap screen = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    /** How many frames the face has posted to the screen. */
    int frames;
    /**
     * Also the Context the tests read colours and strings from.
     */
    MyWatchFace face;
    /**
     * Cast to the canvas engine type so tests can call its a(...) and b() methods directly.
     */
    a.a_2 engine;

    /**
     * Every lockCanvas wraps the same bitmap, so each frame paints over the last and whatever the
     * face does not repaint stays; posting only counts the frame. Callback, sizing and format
     * calls are ignored, and getSurface gives null.
     */
    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public Canvas lockCanvas() { return new Canvas(screen); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, SIZE, SIZE); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    };

    /** Sets the clock and the battery that the device holds, then starts the face on the screen. */
    Watch start(long nowMillis, int batteryLevel) {
        // The clock is set before the face starts so its first draw already uses this time.
        SystemClock.setCurrentTimeMillis(nowMillis);
        // Sticky, so the face gets this level even if it registers for battery changes after the
        // send; a scale of 100 makes the level a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        // setupService creates the service and calls its onCreate.
        face = Robolectric.setupService(MyWatchFace.class);
        engine = (a.a_2) face.onCreateEngine();
        // Until this call the engine has no holder to draw on.
        engine.onCreate(holder);
        return this;
    }

    /** Shows or hides the face as the framework does: Robolectric attaches no window. */
    void setVisible(boolean visible) {
        // WallpaperService.Engine.isVisible() reads mReportedVisible, so the field is set before
        // the callback to make isVisible() agree with it.
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Runs what is due on the main looper: the face's tick and the broadcasts sent. */
    void idle() {
        // Runs only tasks due at the current looper time; the clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A completed tap (type 2) at the centre of the date as the face drew it last. */
    void tapDate() {
        float x = ReflectionHelpers.getField(engine, "dayX");
        float y = ReflectionHelpers.getField(engine, "dayY");
        // dayX and dayY are floats, rounded here to whole pixels.
        engine.a(2, Math.round(x), Math.round(y), SystemClock.uptimeMillis());
    }

    void save(String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }

    @Test
    public void run() throws IOException {
        // Uses the real current time, so the pictures differ from run to run.
        start(System.currentTimeMillis(), 80);
        setVisible(true);
        idle();
        save("target/face.png");
        // No idle runs between the tap and the save, so the picture shows what the tap itself
        // drew.
        tapDate();
        save("target/face-battery.png");
        // Ambient with no properties bundle, so not low-bit.
        engine.a(true);
        save("target/face-ambient.png");
    }
}
