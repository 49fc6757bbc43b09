package support.base.app;

import android.app.Activity;

/**
 * The base of the shop screen.
 */
public class BaseActivity extends Activity {
}
