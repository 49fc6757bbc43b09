/*
 * Shows the splash layout for one second per visit and then replaces itself with MainActivity.
 * onResume starts a fresh daemon Timer whose task, after 1000 ms, starts MainActivity with a fade
 * and finishes this screen. onPause cancels that timer, so leaving early launches nothing and
 * coming back restarts the full second.
 */
package com.pelvito.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.pelvito.shadow.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    public Timer splashTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onPause() {
        splashTimer.cancel();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        startSplashTimer();
    }

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();
    }

    public final void startSplashTimer(){
        splashTimer = new Timer(true);

        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the launch is posted to the UI
                // thread.
                runOnUiThread(() -> launch());
            }

            private void launch() {
                openMainActivity();
            }
        }, 1000L);
    }
}
