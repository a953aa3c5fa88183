/*
 * Shows the splash layout for SPLASH_DELAY milliseconds, two seconds, then opens the screen that
 * GApp.instance.getNextAuthorizationScreen returns and finishes itself. The jump is posted on each
 * resume and removed on pause, so leaving stops it and returning restarts the full wait.
 */
package com.obvelia.roster.activities;

import android.content.Intent;
import android.os.Bundle;

import com.badoo.mobile.util.WeakHandler;
import com.obvelia.roster.GApp;
import com.obvelia.roster.R;

public class AcSplash extends BaseLoadActivity {
    private final static int SPLASH_DELAY = 2000;

    private WeakHandler mHandler = new WeakHandler();

    private final Runnable mNextActivityRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(AcSplash.this, GApp.instance.getNextAuthorizationScreen()));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_splash);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mNextActivityRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a repeat resume from queuing the jump twice.
        mHandler.removeCallbacks(mNextActivityRunnable);
        mHandler.postDelayed(mNextActivityRunnable, SPLASH_DELAY);
    }
}
