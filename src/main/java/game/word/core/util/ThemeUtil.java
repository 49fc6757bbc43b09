package game.word.core.util;

import android.app.Activity;

import com.pelvito.shadow.R;

public class ThemeUtil {

    /**
     * Sets the translucent dialog theme; call before super.onCreate.
     */
    public static void applyTheme(Activity activity) {
        // Views already built keep the old theme.
        activity.setTheme(R.style.DialogTheme);
    }
}
