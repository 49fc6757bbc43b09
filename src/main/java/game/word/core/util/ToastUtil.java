package game.word.core.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastUtil {

    private static final long MIN_INTERVAL_MS = 500;

    /**
     * Starting one interval back lets the very first call pass even at uptime 0.
     */
    private static long lastEnabled = -MIN_INTERVAL_MS;

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Guards against double taps: false while the last call that returned true was less than
     * half a second ago. A clock that went back (a restarted host) counts as time passed.
     */
    public static boolean isEnabled() {
        long now = SystemClock.uptimeMillis();
        // E.g. last 1000 and now 1400 is blocked; now 1500 passes.
        if (now >= lastEnabled && now - lastEnabled < MIN_INTERVAL_MS) {
            return false;
        }
        lastEnabled = now;
        return true;
    }
}
