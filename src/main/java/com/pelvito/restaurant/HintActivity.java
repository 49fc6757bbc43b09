/*
 * Shows a hint text passed in the launching intent; a tap anywhere on the layout finishes the
 * activity.
 */
package com.pelvito.restaurant;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvito.shadow.R;

/**
 * Shows the current level's hint; a tap or Back closes it.
 */
public class HintActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);

        TextView hintText = (TextView) findViewById(R.id.hint_text);
        // The text arrives under the "HintIntentKey" extra. Without that extra, setText gets null
        // and the view stays empty.
        hintText.setText(getIntent().getStringExtra("HintIntentKey"));
        findViewById(R.id.hint_layout).setOnClickListener(view -> finish());
    }
}
