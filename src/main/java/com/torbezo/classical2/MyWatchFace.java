/*
 * Draws an analog watch face on a canvas: hour and minute hands, plus a second hand and twelve
 * ticks while interactive, and the weekday and date placed on whichever side of the dial the hands
 * leave free. The engine derives every size from the dial radius on its first draw. Each later
 * frame reads the current time, turns it into angles and draws with one of two paint sets, chosen
 * by the result of c(). While the engine is visible and c() is false, a Handler posts one message
 * per whole second, and each message calls onTick, which calls a() and schedules the next one. A
 * tap of type 2 inside the date's circle toggles an alternate layout that lifts the text and adds
 * a battery gauge filled from the sticky battery broadcast.
 */
package com.torbezo.classical2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.support.wearable.watchface.c;
import android.text.format.Time;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Analog watch face with hour, minute and second hands, hour ticks, the weekday and date, and a
 * battery gauge that is toggled by tapping the date.
 */
public class MyWatchFace extends android.support.wearable.watchface.a {
        /**
         * One second in milliseconds; onTick uses it to delay each message until the next whole
         * second.
         */
        private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Registering a null receiver returns the last sticky battery intent without subscribing, and
     * level is divided by scale, so level 45 with scale 100 gives 0.45. The draw method calls this
     * on every frame that shows the battery gauge.
     */
    private float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return level / (float)scale;
    }


    /**
     * Each of the three factory methods returns a fresh AnalogEngine from newEngine.
     */
    @Override
    public c.a b() {
        return this.newEngine();
    }

    @Override
    public a_2 a() {
        return this.newEngine();
    }

    public AnalogEngine newEngine() {
        return new AnalogEngine();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return this.newEngine();
    }


    /**
     * Holds all layout, paint and time state for one face. Sizes are derived once from the bounds
     * in the draw method. Angles, the date position and the tap target are recomputed each frame
     * and shared between drawing and tap handling through fields.
     */
    private class AnalogEngine extends a_2 {
        /**
         * The only message code UpdateHandler acts on; restartTimer and onTick both clear and post
         * messages under it.
         */
        static final int MSG_UPDATE_TIME = 0;

        /**
         * Centre of the bounds, set in the first draw; every hand, tick and date position is an
         * offset from here.
         */
        float centerX;
        float centerY;

        /**
         * Carries tick messages back to this engine through a weak reference, so queued messages
         * do not keep the engine reachable.
         */
        private final Handler handler = new UpdateHandler(this);

        /**
         * Paints for interactive frames; the ambient paints below are the set used when
         * interactive is false. All are built in onCreate and get their stroke widths and text
         * sizes in the first draw.
         */
        Paint centerDotPaint;
        Paint secondHandPaint;
        Paint hourHandPaint;
        Paint minuteHandPaint;
        Paint accentHandPaint;

        Paint ambientSecondPaint;
        Paint ambientHourPaint;
        Paint ambientMinutePaint;
        Paint ambientCenterPaint;

        Paint tickPaint;

        Paint dateTextPaint;
        Paint dayTextPaint;
        Paint ambientDateTextPaint;
        Paint ambientDayTextPaint;

        Paint batteryOutlinePaint;
        Paint ambientBatteryOutlinePaint;
        Paint batteryFillPaint;
        Paint ambientBatteryFillPaint;


        /**
         * Reused for every frame: setToNow refreshes it, and both the time zone receiver and
         * onVisibilityChanged reset its zone with clear before refreshing.
         */
        Time time;

        /**
         * scale is radius/160 and sizes strokes and text, so on a 160-pixel radius a thick stroke
         * is 6.5 pixels; detailScale is radius/450 and only nudges the text baselines.
         */
        float scale;
        float detailScale;
        float radius;
        float hubRadius;
        float capRadius;

        float thinStroke;
        float thickStroke;
        float midStroke;

        float smallTextSize;
        float largeTextSize;

        /**
         * Hand segment ends as distances from the centre: each hand has a thin stem out to
         * stemLength, a thick body from there to its full length, and an accent stripe between its
         * accent start and end.
         */
        float hourLength;
        float secondLength;
        float stemLength;
        float minuteLength;
        float hourAccentEnd;
        float minuteAccentEnd;
        float minuteAccentStart;
        float hourAccentStart;

        /**
         * Ticks sit at twelve fixed angles: tickSin and tickCos are filled in onCreate, the
         * endpoint arrays in the first draw, and tickIndex is only a shared loop counter.
         */
        float tickInnerRadius;
        float tickOuterRadius;
        float tickAngle;
        float tickInnerX[];
        float tickInnerY[];
        float tickOuterX[];
        float tickOuterY[];
        float tickSin[];
        float tickCos[];
        int tickIndex;

        /**
         * Date placement relative to the centre; the Alt offsets apply when showAlternate is set,
         * lifting the text to leave room for the battery gauge.
         */
        float dayRadius;
        float dateOffset;
        float dateOffsetAlt;
        float dayOffset;
        float dayOffsetAlt;

        /**
         * The tap target is a circle of tapRadius around the date anchor; comparing against the
         * squared radius avoids a square root per tap, and tapDx and tapDy hold the last tap's
         * offset.
         */
        float tapRadius;
        float tapRadiusSquared;
        float tapDx;
        float tapDy;

        /**
         * Anchor of the date block, recomputed each frame from lastAngle and read by the tap
         * handler; the dateLine and dayLine values are baseline offsets added to dayY.
         */
        float dayX;
        float dayY;
        float dateLineY;
        float dateLineYAlt;
        float dayLineY;
        float dayLineYAlt;

        /**
         * Battery geometry in a frame centred on the date anchor. batteryHeight is the horizontal
         * length and batteryWidth the vertical thickness, so the gauge lies on its side with the
         * cap on the right.
         */
        float batteryWidth;
        float batteryHeight;
        float batteryCapWidth;
        float batteryCapHeight;

        /**
         * Edges with y pointing up, so batteryTop is positive; the Body, Cap and Inner values turn
         * them into screen rows below the anchor by subtracting them from batteryOffset.
         */
        float batteryLeft;
        float batteryTop;
        float batteryRight;
        float batteryBottom;

        float batteryBodyTop;
        float batteryBodyBottom;
        float batteryInnerTop;
        float batteryInnerBottom;

        float batteryStroke;
        float batteryTick;
        float batteryOffset;

        float batteryCapTop;
        float batteryCapBottom;
        float batteryCapLeft;
        float batteryCapRight;
        float batteryCapHalf;
        float batteryCapNegHalf;

        /**
         * Fill area inset by 1.5 ticks from each edge; batteryLevelX is the fill's right edge for
         * the current charge.
         */
        float batteryFillTop;
        float batteryFillBottom;
        float batteryFillLeft;
        float batteryFillRight;
        float batteryFillWidth;
        float batteryLevelX;


        /**
         * Stays true until the first draw has derived all sizes from the bounds; after that the
         * layout block is skipped.
         */
        boolean needsLayout = true;


        /**
         * inAmbientMode mirrors the last value passed to a(boolean), so a repeated call with the
         * same value changes nothing. interactive is refreshed from c() each frame, and
         * showAlternate is toggled by taps.
         */
        boolean inAmbientMode;
        boolean interactive;
        boolean timeZoneRegistered = false;
        boolean lowBitAmbient;
        boolean showAlternate = false;

        /**
         * Per-frame time values; angles are in radians, clockwise from twelve o'clock.
         */
        int second;
        int hour;
        float hourAngle;
        float minuteAngle;
        float secondAngle;
        float fractionalMinute;
        float hourSin;
        float hourCos;
        float minuteSin;
        float minuteCos;

        /**
         * Working angles for choosing the side of the dial that shows the date. lastAngle keeps
         * its value between frames, so a frame where neither hand falls in the tested range leaves
         * the date where it was.
         */
        float meanAngle;
        float lowAngle;
        float highAngle;
        float midAngle;
        float lastAngle = 0;

        int weekDay;
        String dayName;


        /**
         * Resets the reused Time to the zone named in the broadcast and refreshes it, so the next
         * frame draws local time in that zone.
         */
        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                time.clear(intent.getStringExtra("time-zone"));
                time.setToNow();
            }
        };

        /**
         * The flag turns this into a no-op when already registered, and unregisterTimeZoneReceiver
         * into a no-op when not, because unregistering a receiver that is not registered throws
         * IllegalArgumentException.
         */
        private void registerTimeZoneReceiver() {
            if (timeZoneRegistered) {
                return;
            }
            timeZoneRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            MyWatchFace.this.registerReceiver(timeZoneReceiver, filter);
        }

        private void unregisterTimeZoneReceiver() {
            if (!timeZoneRegistered) {
                return;
            }
            timeZoneRegistered = false;
            MyWatchFace.this.unregisterReceiver(timeZoneReceiver);
        }

        /**
         * Removing pending messages first keeps at most one chain of ticks alive; without it, each
         * visibility or mode change would start another chain and ticks would pile up. The first
         * message is sent at once, and onTick aligns the rest to whole seconds.
         */
        private void restartTimer() {
            handler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerRun()) {
                handler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Ticks run only while the surface is visible and c() returns false; in any other state
         * restartTimer leaves no message pending.
         */
        private boolean shouldTimerRun() {
            return isVisible() && !c();
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        private void onTick() {
            // a() runs on every tick. The next message is then delayed to the next whole second:
            // when the clock's millisecond part is 250, the delay is 1000 - 250 = 750 ms, so the
            // second hand moves on second boundaries.
            a();
            if (shouldTimerRun()) {
                long timeMs = System.currentTimeMillis();
                long delayMs = ONE_SECOND_MILLIS - (timeMs % ONE_SECOND_MILLIS);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
            }
        }

                /**
                 * dayX and dayY come from the most recent frame, so the tap target follows the
                 * date around the dial. With radius 160 the target radius is 48 pixels, so a tap
                 * 30 pixels right of and 30 below the anchor gives 900 + 900 = 1800, which is at
                 * most 2304, and toggles the layout. a() is called for every event, whether or not
                 * it toggled.
                 */
                @Override
                public void a(int tapType, int x, int y, long eventTime) {
                    // A completed tap on the date toggles the battery view.
                    if (tapType == 2) {
                            tapDx = x - dayX;
                            tapDy = y - dayY;
                            if( ((tapDx*tapDx) + (tapDy*tapDy)) <= tapRadiusSquared){
                                showAlternate = !showAlternate;
                            }
                    }
                    a();
                }


        /**
         * Draws one frame. The first call derives the layout; every call then reads the time and
         * places the date. It paints ticks, date text, the optional battery gauge, the minute
         * hand, the hour hand and the centre caps in that order, so later items cover earlier
         * ones.
         */
        @Override
        public void a(Canvas canvas, Rect bounds) {
            if (needsLayout) {
                // The radius is the smaller half-dimension, so the dial fits a non-square surface;
                // with 320×320 bounds the centre is (160, 160), the radius 160, scale 1 and
                // detailScale about 0.356.
                centerX = bounds.width() * 0.5f;
                centerY = bounds.height() * 0.5f;
                radius = Math.min(centerX, centerY);
                scale = radius / 160;
                detailScale = radius / 450;

                tickOuterRadius = radius * 0.94f;
                tickInnerRadius = radius * 0.86f;


                secondLength = radius * 0.90f;
                stemLength = radius * 0.22f;
                hourLength = radius * 0.48f;
                minuteLength = radius * 0.78f;
                hourAccentStart = radius * 0.355f;
                hourAccentEnd = radius * 0.45499998f;
                minuteAccentStart = radius * 0.655f;
                minuteAccentEnd = radius * 0.755f;

                dayRadius = radius * 0.5f;
                dateOffset = radius * -0.055f;
                dateOffsetAlt = radius * -0.128f;
                dayOffset = radius * 0.095f;
                dayOffsetAlt = radius * 0.022f;

                hubRadius = radius * (1f / 60f);
                capRadius = radius * 0.050f;
                thinStroke = 1.5f * scale;
                thickStroke = 6.5f * scale;
                midStroke = 5.5f * scale;
                largeTextSize = 30 * scale;
                smallTextSize = 12 * scale;

                secondHandPaint.setStrokeWidth(thinStroke);
                hourHandPaint.setStrokeWidth(thickStroke);
                minuteHandPaint.setStrokeWidth(midStroke);
                accentHandPaint.setStrokeWidth(thinStroke);

                ambientSecondPaint.setStrokeWidth(thinStroke);
                ambientHourPaint.setStrokeWidth(thickStroke);
                ambientMinutePaint.setStrokeWidth(midStroke);
                ambientCenterPaint.setStrokeWidth(thinStroke);

                tickPaint.setStrokeWidth(1.5f * scale);

                dateTextPaint.setTextSize(largeTextSize);
                dayTextPaint.setTextSize(smallTextSize);

                ambientDateTextPaint.setTextSize(largeTextSize);
                ambientDayTextPaint.setTextSize(smallTextSize);


                // date text
                dateLineY = dateOffset + (30f * detailScale);
                // With radius 160 the date baselines come to about 1.9 and -9.8 pixels below dayY
                // and the weekday baselines to 19.5 and 7.8, so the alternate layout moves both
                // lines about 11.7 pixels up.
                dateLineYAlt = dateOffsetAlt + (30f * detailScale);
                dayLineY = dayOffset + (12f * detailScale);
                dayLineYAlt = dayOffsetAlt + (12f * detailScale);



                // battery
                batteryCapWidth = radius * 0.018f;
                batteryCapHeight = radius * 0.04f;
                batteryTick = radius * 0.008f;

                batteryWidth = radius * 0.080f;
                batteryHeight = radius * 0.160f;
                batteryOffset = radius * 0.149f;
                batteryStroke = 1.2800001f * scale;

                batteryOutlinePaint.setStrokeWidth(batteryStroke);
                ambientBatteryOutlinePaint.setStrokeWidth(batteryStroke);

                batteryLeft = -batteryHeight/2;
                batteryTop = batteryWidth/2;
                batteryRight = batteryHeight/2;
                batteryBottom = -batteryWidth/2;

                // Insets the fill by 1.5 × batteryTick on every side so it sits inside the stroked
                // outline; with radius 160 that is 1.92 pixels, giving a fill from -10.88 to 10.88
                // and a width of 21.76.
                batteryFillLeft   = batteryLeft + batteryTick*1.5f;
                batteryFillTop    = batteryTop - batteryTick*1.5f;
                batteryFillRight  = batteryRight - batteryTick*1.5f;
                batteryFillBottom = batteryBottom + batteryTick*1.5f;
                batteryFillWidth  = batteryFillRight - batteryFillLeft;


                // The cap starts at the body's right edge, extends batteryCapWidth further right
                // and is centred vertically on the body.
                batteryCapLeft = batteryRight;
                batteryCapHalf = batteryCapHeight/2;
                batteryCapRight = batteryCapLeft + batteryCapWidth;
                batteryCapNegHalf = -batteryCapHeight/2;

                // Converting to screen rows with radius 160: an offset of 23.84 and a half
                // thickness of 6.4 give body rows 17.44 to 30.24, cap rows 20.64 to 27.04 and fill
                // rows 19.36 to 28.32 below dayY.
                batteryBodyTop = batteryOffset-batteryTop;
                batteryBodyBottom = batteryOffset - batteryBottom;
                batteryCapTop = batteryOffset -batteryCapHalf;
                batteryCapBottom = batteryOffset-batteryCapNegHalf;

                batteryInnerTop = batteryOffset - batteryFillTop;
                batteryInnerBottom = batteryOffset - batteryFillBottom;

                // tap
                tapRadius = radius * 0.3f;
                tapRadiusSquared = tapRadius*tapRadius;

                // x adds the sine and y subtracts the cosine because canvas y grows downward, so
                // index 0 points straight up and index 3 (sine 1, cosine about 0) lands one radius
                // right of centerX.
                for (tickIndex = 0; tickIndex < 12; tickIndex++) {

                    tickInnerX[tickIndex] = centerX + ((tickSin[tickIndex]) * tickInnerRadius);
                    tickInnerY[tickIndex] = centerY - ((tickCos[tickIndex]) * tickInnerRadius);
                    tickOuterX[tickIndex] = centerX + ((tickSin[tickIndex]) * tickOuterRadius);
                    tickOuterY[tickIndex] = centerY - ((tickCos[tickIndex]) * tickOuterRadius);


                }

                // Cleared here, so every later frame reuses the sizes derived from the first
                // bounds.
                needsLayout = false;
            }

            // Chooses the paint set for the whole frame; when false, neither ticks nor the second
            // hand are drawn.
            interactive = !c();

            time.setToNow();
            second = time.second;
            // Each unit is 0.10471976 radians, so 15 seconds gives about 1.5708, a quarter turn to
            // three o'clock. The minute angle includes the seconds, so the minute hand creeps
            // within the minute.
            secondAngle = second * 0.10471976f;
            fractionalMinute = time.minute + (second * (1f / 60f));
            minuteAngle = fractionalMinute * 0.10471976f;

            hour = time.hour;
            // Folds the 24-hour value so the hour angle stays within one turn; at 14:30:00 hour
            // becomes 2, fractionalMinute is 30, and hourAngle = (2 + 0.5) × 0.5235988 ≈ 1.309.
            if (hour >= 12) hour -= 12;

            hourAngle = (hour + (fractionalMinute * (1f / 60f))) * 0.5235988f;
            hourSin = (float) Math.sin(hourAngle);
            hourCos = (float) Math.cos(hourAngle);
            minuteSin = (float) Math.sin(minuteAngle);
            minuteCos = (float) Math.cos(minuteAngle);
            meanAngle = (hourAngle + minuteAngle)*0.5f;

            // Builds a half-turn window with the mean angle at one end: below a quarter turn the
            // window runs forward from the mean; otherwise it ends at the mean.
            if(meanAngle < (Math.PI*0.5f)){
                lowAngle = meanAngle;
                highAngle = meanAngle + ((float) Math.PI);
            }
            else{
                lowAngle = meanAngle - ((float) Math.PI);
                highAngle = meanAngle;
            }

            // Put the date on the side away from the hands, snapped to a quarter turn.
            midAngle = (lowAngle + highAngle)*0.5f;
            // A hand in the first half of the window sends the date to highAngle, and a hand in
            // the second half sends it to lowAngle. The second test runs later, so it wins when
            // both match. At 10:10:00 the hour angle is about 5.323 and the minute angle 1.047, so
            // the mean is 3.185, the window runs from 0.044 to 3.185 and mid is 1.614. The minute
            // hand falls in the first half, and lastAngle becomes 3.185.
            if( (lowAngle <= hourAngle && hourAngle < midAngle) || (lowAngle <= minuteAngle && minuteAngle < midAngle) ){
                lastAngle = highAngle;
            }
            if( (midAngle <= hourAngle && hourAngle <= highAngle) || (midAngle <= minuteAngle && minuteAngle <= highAngle) ){
                lastAngle = lowAngle;
            }

            // Multiplying by 0.63661975 counts quarter turns, and rounding snaps to the nearest
            // one. In the 10:10 example, 3.185 × 0.6366 ≈ 2.03 rounds to 2, giving π, so dayX
            // stays at centerX and dayY sits dayRadius below the centre.
            lastAngle = ((float)Math.PI * 0.5f) * Math.round(0.63661975f * lastAngle);

            dayX = centerX +  ((float) Math.sin(lastAngle))*dayRadius;
            dayY = centerY -  ((float) Math.cos(lastAngle))*dayRadius;

            if (interactive) {
                canvas.drawColor(Color.BLACK);
            } else {
                canvas.drawColor(Color.BLACK);
            }

            // Draw the ticks.
            if (interactive) {
                for (tickIndex = 0; tickIndex < 12; tickIndex++) {


                    canvas.drawLine(tickInnerX[tickIndex], tickInnerY[tickIndex], tickOuterX[tickIndex], tickOuterY[tickIndex], tickPaint);
                }
            }

            // Maps the weekday to its string resource for this frame.
            weekDay = time.weekDay;
            switch(weekDay){
                case Time.SUNDAY:
                    dayName = getString(R.string.sunday);
                    break;
                case Time.MONDAY:
                    dayName = getString(R.string.monday);
                    break;
                case Time.TUESDAY:
                    dayName = getString(R.string.tuesday);
                    break;
                case Time.WEDNESDAY:
                    dayName = getString(R.string.wednesday);
                    break;
                case Time.THURSDAY:
                    dayName = getString(R.string.thursday);
                    break;
                case Time.FRIDAY:
                    dayName = getString(R.string.friday);
                    break;
                case Time.SATURDAY:
                    dayName = getString(R.string.saturday);
                    break;

            }


            // Date and weekday are centred on dayX by the CENTER alignment set in onCreate; only
            // the baseline offsets differ between layouts, and only the paints differ between
            // modes.
            if(interactive){
                if(showAlternate){
                    canvas.drawText(dayName, dayX, dayY + dayLineYAlt, dayTextPaint);
                    canvas.drawText(Integer.toString(time.monthDay), dayX, dayY + dateLineYAlt, dateTextPaint);
                }
                else {
                    canvas.drawText(dayName, dayX, dayY + dayLineY, dayTextPaint);
                    canvas.drawText(Integer.toString(time.monthDay), dayX, dayY + dateLineY, dateTextPaint);
                }
            }else{
                if(showAlternate){
                    canvas.drawText(dayName, dayX, dayY + dayLineYAlt, ambientDayTextPaint);
                    canvas.drawText(Integer.toString(time.monthDay), dayX, dayY + dateLineYAlt, ambientDateTextPaint);
                }
                else {
                    canvas.drawText(dayName, dayX, dayY + dayLineY, ambientDayTextPaint);
                    canvas.drawText(Integer.toString(time.monthDay), dayX, dayY + dateLineY, ambientDateTextPaint);
                }
            }
            if(showAlternate) {


                    // The charge fraction scales across the fill width: at 0.5 with radius 160,
                    // -10.88 + 0.5 × 21.76 = 0, so the fill ends at the anchor's x.
                    batteryLevelX = batteryFillLeft + (MyWatchFace.this.getBatteryLevel()*batteryFillWidth);
                if(interactive) {
                    // battery
                    canvas.drawRect(dayX + batteryLeft, dayY + batteryBodyTop, dayX + batteryRight, dayY + batteryBodyBottom, batteryOutlinePaint);

                    canvas.drawRect(dayX + batteryCapLeft, dayY + batteryCapTop, dayX + batteryCapRight, dayY + batteryCapBottom, batteryFillPaint);

                    canvas.drawRect(dayX + batteryFillLeft, dayY + batteryInnerTop, dayX + batteryLevelX, dayY + batteryInnerBottom, batteryFillPaint);
                }
                else{
                    // battery
                    canvas.drawRect(dayX + batteryLeft, dayY + batteryBodyTop, dayX + batteryRight, dayY + batteryBodyBottom, ambientBatteryOutlinePaint);

                    canvas.drawRect(dayX + batteryCapLeft, dayY + batteryCapTop, dayX + batteryCapRight, dayY + batteryCapBottom, ambientBatteryFillPaint);

                    canvas.drawRect(dayX + batteryFillLeft, dayY + batteryInnerTop, dayX + batteryLevelX, dayY + batteryInnerBottom, ambientBatteryFillPaint);
                }

            }


            if(interactive){
                // Only interactive frames draw the second hand, as one thin line out to
                // secondLength.
                canvas.drawLine(centerX, centerY, centerX + ((float) Math.sin(secondAngle)) * secondLength, centerY - ((float) Math.cos(secondAngle)) * secondLength, secondHandPaint);
                // Each hand is built from three segments. A thin stem runs out to
                // stemLength, the thick body starts where the stem ends, and an accent
                // stripe is laid over the body.
                canvas.drawLine(centerX, centerY, centerX + (minuteSin * stemLength), centerY - (minuteCos * stemLength), secondHandPaint);
                canvas.drawLine(centerX +  (minuteSin * stemLength), centerY - (minuteCos * stemLength), centerX + (minuteSin * minuteLength), centerY - (minuteCos * minuteLength), minuteHandPaint);
                canvas.drawLine(centerX +  (minuteSin * minuteAccentStart), centerY - (minuteCos * minuteAccentStart), centerX + (minuteSin * minuteAccentEnd), centerY - (minuteCos * minuteAccentEnd), accentHandPaint);

            }else{
                // Without a second hand, the stem uses the white ambientSecondPaint and the accent
                // is drawn in black with ambientCenterPaint, so it shows as a gap in the white
                // body.
                canvas.drawLine(centerX, centerY, centerX + (minuteSin * stemLength), centerY - (minuteCos * stemLength), ambientSecondPaint);
                canvas.drawLine(centerX +  (minuteSin * stemLength), centerY - (minuteCos * stemLength), centerX + (minuteSin * minuteLength), centerY - (minuteCos * minuteLength), ambientMinutePaint);
                canvas.drawLine(centerX +  (minuteSin * minuteAccentStart), centerY - (minuteCos * minuteAccentStart), centerX + (minuteSin * minuteAccentEnd), centerY - (minuteCos * minuteAccentEnd), ambientCenterPaint);

            }
            // The hour hand is drawn after the minute hand, so it lies on top where they cross.
            if(interactive){
                canvas.drawLine(centerX, centerY, centerX + (hourSin * stemLength), centerY - (hourCos * stemLength), secondHandPaint);
                canvas.drawLine(centerX +  (hourSin * stemLength), centerY - (hourCos * stemLength), centerX + (hourSin * hourLength), centerY - (hourCos * hourLength), hourHandPaint);
                canvas.drawLine(centerX +  (hourSin * hourAccentStart), centerY - (hourCos * hourAccentStart), centerX + (hourSin * hourAccentEnd), centerY - (hourCos * hourAccentEnd), accentHandPaint);
            }else{
                canvas.drawLine(centerX, centerY, centerX + (hourSin * stemLength), centerY - (hourCos * stemLength), ambientSecondPaint);
                canvas.drawLine(centerX +  (hourSin * stemLength), centerY - (hourCos * stemLength), centerX + (hourSin * hourLength), centerY - (hourCos * hourLength), ambientHourPaint);
                canvas.drawLine(centerX +  (hourSin * hourAccentStart), centerY - (hourCos * hourAccentStart), centerX + (hourSin * hourAccentEnd), centerY - (hourCos * hourAccentEnd), ambientCenterPaint);

            }

            // Caps come last so they cover the hands' inner ends: a capRadius disc in hand colour,
            // then a smaller black hub of radius/60 on top.
            if (interactive) {
                canvas.drawCircle(centerX, centerY, capRadius, secondHandPaint);
                canvas.drawCircle(centerX, centerY, hubRadius, centerDotPaint);
            }else {
                canvas.drawCircle(centerX, centerY, capRadius, ambientSecondPaint);
                canvas.drawCircle(centerX, centerY, hubRadius, ambientCenterPaint);
            }
        }

        @Override
        public void a(Bundle properties){
            super.a(properties);
            lowBitAmbient = properties.getBoolean(
                    "low_bit_ambient", false);

        }

        @Override
        public void a(boolean inAmbientMode) {
            super.a(inAmbientMode);
            // Acts only when the value changes. With lowBitAmbient set, every paint loses
            // anti-aliasing while inAmbientMode is true and regains it when false; otherwise the
            // paints keep the anti-aliasing set in onCreate. restartTimer runs on every call,
            // because shouldTimerRun depends on c().
            if( this.inAmbientMode != inAmbientMode) {
                this.inAmbientMode = inAmbientMode;
                if (lowBitAmbient) {
                    centerDotPaint.setAntiAlias(!inAmbientMode);
                    secondHandPaint.setAntiAlias(!inAmbientMode);
                    hourHandPaint.setAntiAlias(!inAmbientMode);
                    minuteHandPaint.setAntiAlias(!inAmbientMode);
                    accentHandPaint.setAntiAlias(!inAmbientMode);
                    ambientSecondPaint.setAntiAlias(!inAmbientMode);
                    ambientHourPaint.setAntiAlias(!inAmbientMode);
                    ambientMinutePaint.setAntiAlias(!inAmbientMode);
                    ambientCenterPaint.setAntiAlias(!inAmbientMode);
                    tickPaint.setAntiAlias(!inAmbientMode);
                    dateTextPaint.setAntiAlias(!inAmbientMode);
                    dayTextPaint.setAntiAlias(!inAmbientMode);
                    ambientDateTextPaint.setAntiAlias(!inAmbientMode);
                    ambientDayTextPaint.setAntiAlias(!inAmbientMode);
                    batteryOutlinePaint.setAntiAlias(!inAmbientMode);
                    ambientBatteryOutlinePaint.setAntiAlias(!inAmbientMode);
                    batteryFillPaint.setAntiAlias(!inAmbientMode);
                    ambientBatteryFillPaint.setAntiAlias(!inAmbientMode);




                }
                a();
            }
            restartTimer();
        }

        @Override
        public void b() {
            super.b();
            a();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            a(new WatchFaceStyle.a(MyWatchFace.this)
                    .f(1)
                    .e(3)
                    .a(1)
                    .d(1)
                    .c(1)
                    .b(0)
                    .a(false)
                    .b(true)
                    .a());

            // Builds every paint the draw method uses; the first draw sets stroke widths on them,
            // so this must run before any frame.
            Resources resources = MyWatchFace.this.getResources();

            centerDotPaint = new Paint();
            centerDotPaint.setColor(Color.BLACK);
            centerDotPaint.setAntiAlias(true);



            secondHandPaint = new Paint();
            secondHandPaint.setColor(resources.getColor(R.color.analog_hands));
            secondHandPaint.setAntiAlias(true);
            // Butt caps end each line exactly at its endpoint, so a hand's stem, body and accent
            // meet without overhang.
            secondHandPaint.setStrokeCap(Paint.Cap.BUTT);

            hourHandPaint = new Paint();
            hourHandPaint.setColor(resources.getColor(R.color.analog_hands2));
            hourHandPaint.setAntiAlias(true);
            hourHandPaint.setStrokeCap(Paint.Cap.BUTT);

            minuteHandPaint = new Paint();
            minuteHandPaint.setColor(resources.getColor(R.color.analog_hands2));
            minuteHandPaint.setAntiAlias(true);
            minuteHandPaint.setStrokeCap(Paint.Cap.BUTT);

            accentHandPaint = new Paint();
            accentHandPaint.setColor(resources.getColor(R.color.analog_hands4));
            accentHandPaint.setAntiAlias(true);
            accentHandPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientSecondPaint = new Paint();
            ambientSecondPaint.setColor(Color.WHITE);
            ambientSecondPaint.setAntiAlias(true);
            ambientSecondPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientHourPaint = new Paint();
            ambientHourPaint.setColor(Color.WHITE);
            ambientHourPaint.setAntiAlias(true);
            ambientHourPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientMinutePaint = new Paint();
            ambientMinutePaint.setColor(Color.WHITE);
            ambientMinutePaint.setAntiAlias(true);
            ambientMinutePaint.setStrokeCap(Paint.Cap.BUTT);

            ambientCenterPaint = new Paint();
            ambientCenterPaint.setColor(Color.BLACK);
            ambientCenterPaint.setAntiAlias(true);
            ambientCenterPaint.setStrokeCap(Paint.Cap.BUTT);

            tickPaint = new Paint();
            tickPaint.setColor(resources.getColor(R.color.analog_ticks));
            tickPaint.setAntiAlias(true);
            tickPaint.setStrokeCap(Paint.Cap.BUTT);


            dateTextPaint = new Paint();
            // Centre alignment lets drawText take dayX as the middle of the text rather than its
            // left edge.
            dateTextPaint.setTextAlign(Paint.Align.CENTER);
            dateTextPaint.setColor(resources.getColor(R.color.analog_text2));
            dateTextPaint.setAntiAlias(true);


            dayTextPaint = new Paint();
            dayTextPaint.setTextAlign(Paint.Align.CENTER);
            dayTextPaint.setColor(resources.getColor(R.color.analog_text2));
            dayTextPaint.setAntiAlias(true);

            ambientDateTextPaint = new Paint();
            ambientDateTextPaint.setTextAlign(Paint.Align.CENTER);
            ambientDateTextPaint.setColor(Color.WHITE);
            ambientDateTextPaint.setAntiAlias(true);


            ambientDayTextPaint = new Paint();
            ambientDayTextPaint.setTextAlign(Paint.Align.CENTER);
            ambientDayTextPaint.setColor(Color.WHITE);
            ambientDayTextPaint.setAntiAlias(true);

            batteryOutlinePaint = new Paint();
            batteryOutlinePaint.setColor( resources.getColor(R.color.battery) );
            batteryOutlinePaint.setStyle(Paint.Style.STROKE);
            batteryOutlinePaint.setAntiAlias(true);

            ambientBatteryOutlinePaint = new Paint();
            ambientBatteryOutlinePaint.setColor( Color.WHITE);
            ambientBatteryOutlinePaint.setStyle(Paint.Style.STROKE);
            ambientBatteryOutlinePaint.setAntiAlias(true);


            batteryFillPaint = new Paint();
            batteryFillPaint.setColor(resources.getColor(R.color.battery));
            batteryFillPaint.setAntiAlias(true);

            ambientBatteryFillPaint = new Paint();
            ambientBatteryFillPaint.setColor( Color.WHITE);
            ambientBatteryFillPaint.setAntiAlias(true);



            time = new Time();

            tickSin = new float[12];
            tickCos = new float[12];

            // Tick angles are multiples of 0.5235988 radians, so index 3 is about 1.5708 and index
            // 6 about 3.1416. Only the sine and cosine are kept, and the endpoint arrays are
            // filled once the radius is known.
            for (tickIndex = 0; tickIndex < 12; tickIndex++) {

                tickAngle = tickIndex * 0.5235988f;
                tickSin[tickIndex] = (float)Math.sin(tickAngle);
                tickCos[tickIndex] = (float)Math.cos(tickAngle);

            }
            tickInnerX = new float[12];
            tickInnerY = new float[12];
            tickOuterX = new float[12];
            tickOuterY = new float[12];

        }

        @Override
        public void onDestroy() {
            // Drops any pending tick so no message reaches the engine after it is destroyed.
            handler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Registers for zone changes while visible and reloads the default zone, since no
            // broadcast arrives while the receiver is unregistered. restartTimer then starts ticks
            // when visible, or only clears them when hidden.
            if (visible) {
                registerTimeZoneReceiver();
                // Update time zone in case it changed while we weren't visible.
                time.clear(TimeZone.getDefault().getID());
                time.setToNow();
            } else {
                unregisterTimeZoneReceiver();
            }
            restartTimer();
        }
    }


    /**
     * Static, so it holds no implicit reference to the engine; the weak reference lets messages
     * for a collected engine be dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<AnalogEngine> reference;

        public UpdateHandler(AnalogEngine reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            AnalogEngine engine = this.reference.get();
            // Messages that arrive after the engine is gone are ignored; an MSG_UPDATE_TIME
            // message calls onTick, which posts the next one.
            if(engine != null) {
                switch(message.what) {
                    case AnalogEngine.MSG_UPDATE_TIME:
                        engine.onTick();
                    default:
                }
            }
        }
    }

}
