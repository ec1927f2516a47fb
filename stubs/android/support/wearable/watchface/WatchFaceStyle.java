// Stand-in for the wearable support library's watch face style (no registry serves it under these
// names): the style that a face asks of the system, and its builder.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final Service service;
    private final int[] values;
    private final boolean[] flags;

    private WatchFaceStyle(Service service, int[] values, boolean[] flags) {
        this.service = service;
        this.values = values;
        this.flags = flags;
    }

    /** The builder: each setter keeps its value and returns the builder. */
    public static class a {
        private final Service service;
        private final int[] values = new int[6];
        private final boolean[] flags = new boolean[2];

        public a(Service service) {
            this.service = service;
        }

        public a a(int value) {
            values[0] = value;
            return this;
        }

        public a b(int value) {
            values[1] = value;
            return this;
        }

        public a c(int value) {
            values[2] = value;
            return this;
        }

        public a d(int value) {
            values[3] = value;
            return this;
        }

        public a e(int value) {
            values[4] = value;
            return this;
        }

        public a f(int value) {
            values[5] = value;
            return this;
        }

        public a a(boolean flag) {
            flags[0] = flag;
            return this;
        }

        public a b(boolean flag) {
            flags[1] = flag;
            return this;
        }

        public WatchFaceStyle a() {
            return new WatchFaceStyle(service, values.clone(), flags.clone());
        }
    }
}
