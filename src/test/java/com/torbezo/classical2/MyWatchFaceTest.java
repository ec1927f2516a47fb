/*
 * Checks MyWatchFace through a Watch that plays the system's part. Each test sets the device clock
 * and battery, starts the face on a 320x320 bitmap, then reads back pixels, frame counts and the
 * engine's private fields through reflection. Pixel checks name a point by clock angle and a
 * fraction of the 160 px radius around the centre (160,160), as the face draws it. Time moves only
 * when a test moves it: the main looper is idled or advanced by hand, and SystemClock supplies the
 * time the face reads.
 */
package com.torbezo.classical2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes Robolectric's Canvas really rasterize into the bitmap, so getPixel
 * returns the colours the face drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWatchFaceTest {
    /** Wednesday, 16 December 2026, at 10:08:37 in the default time zone. */
    private static final long TEN_PAST_TEN = at(16, 10, 8, 37);
    /** Where the hands stand then, in degrees clockwise from 12 o'clock. */
    private static final double HOUR = (10 + 8.6167 / 60) * 30, MINUTE = 8.6167 * 6, SECOND = 37 * 6;

    /**
     * JUnit builds a new test instance per test method, so each test gets its own Watch; nothing
     * is started until show or start runs.
     */
    private final Watch watch = new Watch();

    @Test
    public void theSystemFindsTheWatchFace() {
        // A wallpaper service in the watch-face category is what the wearable system looks for
        // when it lists faces.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE)
                .addCategory("com.google.android.wearable.watchface.category.WATCH_FACE");
        // GET_META_DATA is what fills serviceInfo.metaData; without it the containsKey check below
        // would meet null.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);

        // Exactly one match is required, so a second service declared with the same filter fails
        // here.
        assertEquals(1, found.size());
        ServiceInfo service = found.get(0).serviceInfo;
        assertEquals(MyWatchFace.class.getName(), service.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);
        assertTrue(service.metaData.containsKey(WallpaperService.SERVICE_META_DATA));
    }

    @Test
    public void drawsTheTicksAndHandsAtTheTime() {
        show(TEN_PAST_TEN, 80);

        // Ticks sit at 30° steps near the rim; for tick 3 the point is (304,160), since x = 160 +
        // sin 90° × 160 × 0.9.
        for (int tick = 0; tick < 12; tick++) {
            assertTrue("tick " + tick, shows(R.color.analog_ticks, tick * 30, 0.9));
        }
        // Each hand must show analog_hands2 exactly near the centre and analog_hands4, possibly
        // anti-aliased, further out; HOUR comes to about 304.3° and MINUTE to about 51.7°.
        assertEquals(color(R.color.analog_hands2), pixel(HOUR, 0.3));
        assertTrue(shows(R.color.analog_hands4, HOUR, 0.4));
        assertEquals(color(R.color.analog_hands2), pixel(MINUTE, 0.5));
        assertTrue(shows(R.color.analog_hands4, MINUTE, 0.7));
        // SECOND is 222°, so the second hand is sought toward the lower left at 0.85 of the
        // radius.
        assertTrue(shows(R.color.analog_hands, SECOND, 0.85));
        // Opposite the minute hand at half radius the dial must be bare, so no hand reaches that
        // far behind the centre; 270° is clear of all three hands at 10:08:37.
        assertEquals(Color.BLACK, pixel(MINUTE + 180, 0.5));
        assertEquals(Color.BLACK, pixel(270, 0.6));
    }

    @Test
    public void putsTheDateAwayFromTheHands() {
        // At noon both hands point up, so the date must sit 80 px below the centre.
        show(at(16, 12, 0, 0), 80);
        assertDate(160, 240, R.string.wednesday);

        // At 15:30 the hands point right and down, so the date must move above the centre; the new
        // time reaches the face only through the work idle() runs.
        SystemClock.setCurrentTimeMillis(at(19, 15, 30, 0));
        watch.idle();
        assertDate(160, 80, R.string.saturday);
    }

    @Test
    public void aTapOnTheDateTogglesTheBatteryGauge() {
        show(at(16, 12, 0, 0), 45);
        // At level 45 of 100 the fill ends 1.1 px left of the date's centre, 24 px below it.
        watch.tapDate();
        // The pixels are read straight after each tap with no idle, so a tap must redraw the
        // screen itself.
        assertEquals(color(R.color.battery), watch.screen.getPixel(156, 264));
        assertEquals(Color.BLACK, watch.screen.getPixel(164, 264));

        watch.tapDate();
        assertEquals(Color.BLACK, watch.screen.getPixel(156, 264));

        // Neither a tap far from the date nor a type-0 event on it may bring the gauge back.
        watch.engine.a(2, 10, 10, 0);
        watch.engine.a(0, 160, 240, 0);
        assertEquals(Color.BLACK, watch.screen.getPixel(156, 264));
    }

    @Test
    public void ambientDropsTicksAndSecondsAndTurnsWhite() {
        show(TEN_PAST_TEN, 80);
        // The low-bit property is sent before ambient starts; it is what makes the face drop
        // anti-aliasing there, as the second watch below shows.
        Bundle lowBit = new Bundle();
        lowBit.putBoolean("low_bit_ambient", true);
        watch.engine.a(lowBit);
        watch.engine.a(true);

        // The ticks must vanish entirely, not just change colour.
        for (int tick = 0; tick < 12; tick++) {
            assertEquals("tick " + tick, Color.BLACK, pixel(tick * 30, 0.9));
        }
        assertFalse(shows(R.color.analog_hands, SECOND, 0.85));
        assertEquals(Color.WHITE, pixel(HOUR, 0.3));
        assertTrue(anyNearDate(Color.WHITE));
        // The date must be white, with no analog_text2 anywhere within 30 px of its centre.
        assertFalse(anyNearDate(color(R.color.analog_text2)));
        assertFalse(paint(watch, "secondHandPaint").isAntiAlias());
        assertFalse(paint(watch, "dateTextPaint").isAntiAlias());

        // Leaving ambient restores anti-aliasing even though the low-bit property is still set.
        watch.engine.a(false);
        assertTrue(paint(watch, "secondHandPaint").isAntiAlias());

        // A screen with no low-bit property keeps anti-aliasing in ambient.
        Watch other = new Watch().start(TEN_PAST_TEN, 80);
        other.engine.a(new Bundle());
        other.engine.a(true);
        assertTrue(paint(other, "secondHandPaint").isAntiAlias());
    }

    @Test
    public void theTimerRunsOnlyWhileVisibleAndInteractive() {
        show(TEN_PAST_TEN, 80);
        // In interactive mode at least one frame per second is expected.
        int before = watch.frames;
        passSeconds(3);
        assertTrue(watch.frames - before >= 3);

        // In ambient the per-second timer must stop; only the time tick b() draws, exactly one
        // frame per call.
        watch.engine.a(true);
        assertNoFramesFor(3);
        before = watch.frames;
        watch.engine.b();
        assertEquals(before + 1, watch.frames);
        assertNoFramesFor(3);

        watch.engine.a(false);
        // Interactive but hidden still draws nothing, so the timer depends on visibility as well.
        watch.setVisible(false);
        assertNoFramesFor(3);

        watch.setVisible(true);
        // After onDestroy nothing draws even while visible, so destroying must cancel pending
        // redraws.
        watch.engine.onDestroy();
        assertNoFramesFor(3);
    }

    @Test
    public void aTimeZoneBroadcastMovesTheHourHandWhileVisible() {
        long noonUtc = 1797422400000L; // 2026-12-16T12:00:00Z
        show(noonUtc, 80);

        // Kathmandu is UTC+5:45, so noon UTC is 17:45 there and Calendar.HOUR gives 5; the
        // engine's hour field must hold that 12-hour value.
        zoneChangesTo("Asia/Kathmandu");
        assertEquals(hourIn("Asia/Kathmandu", noonUtc), (int) ReflectionHelpers.getField(watch.engine, "hour"));

        // While hidden, a New York broadcast (07:00, hour 7) must leave hour at 5, even after a
        // forced redraw through a().
        watch.setVisible(false);
        zoneChangesTo("America/New_York");
        watch.engine.a();
        assertEquals(hourIn("Asia/Kathmandu", noonUtc), (int) ReflectionHelpers.getField(watch.engine, "hour"));
    }

    private void show(long nowMillis, int batteryLevel) {
        // Idling after showing puts the first frame on screen before any pixel is read.
        watch.start(nowMillis, batteryLevel);
        watch.setVisible(true);
        watch.idle();
    }

    private void passSeconds(int seconds) {
        // Advances the paused main looper's clock, running each task that falls due, so timer
        // callbacks fire as they would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertNoFramesFor(int seconds) {
        int before = watch.frames;
        passSeconds(seconds);
        assertEquals(before, watch.frames);
    }

    private void zoneChangesTo(String zone) {
        // The time-zone extra carries the zone ID; delivery goes through the main looper, so the
        // second of idling lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone));
        passSeconds(1);
    }

    private void assertDate(float x, float y, int weekday) {
        // dayX and dayY are the date's centre as last drawn, compared within 0.01 px.
        assertEquals(x, (float) ReflectionHelpers.getField(watch.engine, "dayX"), 0.01f);
        assertEquals(y, (float) ReflectionHelpers.getField(watch.engine, "dayY"), 0.01f);
        assertEquals(watch.face.getString(weekday), ReflectionHelpers.getField(watch.engine, "dayName"));
        assertTrue(anyNearDate(color(R.color.analog_text2)));
    }

    private static Paint paint(Watch on, String name) {
        return ReflectionHelpers.getField(on.engine, name);
    }

    private int color(int id) {
        return watch.face.getColor(id);
    }

    /** The pixel at an angle clockwise from 12 o'clock and a fraction of the radius. */
    private int pixel(double degrees, double radius) {
        return watch.screen.getPixel(x(degrees, radius), y(degrees, radius));
    }

    /** Whether a colour shows within two pixels of that point. */
    private boolean shows(int colorId, double degrees, double radius) {
        int x = x(degrees, radius), y = y(degrees, radius);
        // A 5x5 box, since anti-aliasing can shift an edge by a pixel or two.
        return anyIn(color(colorId), x - 2, y - 2, x + 2, y + 2);
    }

    private static int x(double degrees, double radius) {
        // Screen x grows right from column 160; 90° at 0.5 gives 240.
        return (int) Math.round(160 + Math.sin(Math.toRadians(degrees)) * 160 * radius);
    }

    private static int y(double degrees, double radius) {
        // Screen y grows downward, so the cosine is subtracted; 0° at 0.5 gives 80 and 180° gives
        // 240.
        return (int) Math.round(160 - Math.cos(Math.toRadians(degrees)) * 160 * radius);
    }

    private boolean anyNearDate(int color) {
        int x = Math.round((float) ReflectionHelpers.getField(watch.engine, "dayX"));
        int y = Math.round((float) ReflectionHelpers.getField(watch.engine, "dayY"));
        // A 61x61 box around the date's centre.
        return anyIn(color, x - 30, y - 30, x + 30, y + 30);
    }

    /** Whether a pixel in the box shows the colour, whole or faded over the black dial. */
    private boolean anyIn(int color, int left, int top, int right, int bottom) {
        // A pixel matches when its brightest channel is 60–105% of the target's brightest and
        // every channel is within 24 of the target scaled by that share. Target (200,100,0) and
        // pixel (150,76,0): share 0.75, expected (150,75,0), so it matches. For a black target the
        // share is infinite or NaN and nothing matches.
        int strongest = Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                int p = watch.screen.getPixel(x, y);
                float share = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) / (float) strongest;
                if (share > 0.6f && share < 1.05f
                        && Math.abs(Color.red(p) - share * Color.red(color)) < 24
                        && Math.abs(Color.green(p) - share * Color.green(color)) < 24
                        && Math.abs(Color.blue(p) - share * Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long at(int day, int hour, int minute, int second) {
        // Uses the default time zone, so the instant varies with the zone the tests run in while
        // the weekday and wall-clock time do not; clear() zeroes the milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    private static int hourIn(String zone, long millis) {
        // Calendar.HOUR runs 0 to 11, so 17:45 gives 5.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR);
    }
}
