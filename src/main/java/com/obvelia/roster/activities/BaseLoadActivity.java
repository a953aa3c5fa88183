/*
 * Base activity sharing toolbar setup, a lazily created LoadManager, one progress dialog, centred
 * toasts and an orientation test. It is registered on the app bus from onResume until onPause, so
 * subscriber methods in subclasses receive events only while it is resumed.
 */
package com.obvelia.roster.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelia.roster.GApp;
import com.obvelia.roster.LoadManager;
import com.obvelia.roster.R;

public abstract class BaseLoadActivity extends AppCompatActivity  {

    private LoadManager mLoadManager;

    protected void configureToolbar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_toolbar);
        getSupportActionBar().setLogo(R.drawable.logo2_small);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    protected LoadManager getManager() {
        // Created on first use, then reused for the life of the activity.
        if (mLoadManager == null) {
            mLoadManager = new LoadManager();
        }
        return mLoadManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GApp.instance.getBus().register(this);
    }

    @Override
    protected void onPause() {
        GApp.instance.getBus().unregister(this);
        super.onPause();
    }

    protected boolean isLandscape() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // A square display counts as landscape; 1080 x 1920 gives false and 1920 x 1080 gives
        // true.
        return displayMetrics.widthPixels >= displayMetrics.heightPixels;
    }

    private ProgressDialog mDialog;

    protected void showProgress() {
        showProgress(getString(R.string.loading));
    }

    protected void showProgress(String text) {
        // A new dialog is made only when none is showing, so a call while one is up keeps the old
        // text. A dialog that exists but is no longer showing is dismissed and replaced.
        if (mDialog == null || !mDialog.isShowing()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = ProgressDialog.show(this, null, text);
        }
    }

    protected void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Clearing the field lets the next showProgress build a fresh dialog.
        mDialog = null;
    }

    protected void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // Centres the first TextView inside the toast's default view, where the toast has one.
        for (int i = 0; toast.getView() instanceof ViewGroup && i < ((ViewGroup)toast.getView()).getChildCount(); i++) {
            View view = ((ViewGroup)toast.getView()).getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setGravity(Gravity.CENTER);
                break;
            }
        }
        toast.show();
    }
}
