package com.obvelia.roster.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.RegisterResponseEvent;
import com.obvelia.roster.model.RegisterResult;
import com.squareup.otto.Subscribe;

import retrofit2.Call;

/**
 * Device registration screen. register() sends the access code through the manager, and the
 * result comes back as a RegisterResponseEvent on the bus. On success the registration is stored
 * and the next authorization screen opens.
 */
public class AcRegistration extends BaseLoadActivity {
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.edAccessCode) EditText mEdAccessCode;
    @Bind(R.id.btnRegister) Button mBtnRegister;

    private Call<RegisterResult> mCallRegisterResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_registration);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        configureToolbar();
    }

    @OnEditorAction(R.id.edAccessCode)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits the code.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            register();
            return true;
        }
        return false;
    }

    /**
     * Dismisses the progress dialog and cancels any pending register call.
     */
    private void clean() {
        hideProgress();
        if (mCallRegisterResult != null) {
            mCallRegisterResult.cancel();
            mCallRegisterResult = null;
        }
    }

    @Override
    protected void onPause() {
        // Cancel before super.onPause() unregisters from the bus, so no call is left waiting
        // while paused.
        clean();
        super.onPause();
    }

    @OnClick(R.id.btnRegister)
    public void register() {
        // Drops any earlier attempt so only one register call is in flight.
        clean();
        GApp.instance.hideKeyboard(getWindow().getDecorView().getWindowToken());

        final String accessCode = mEdAccessCode.getText().toString().trim();
        if (TextUtils.isEmpty(accessCode)) {
            mEdAccessCode.setError(getString(R.string.invalid_access_code));
            mEdAccessCode.requestFocus();
            return;
        }

        showProgress(getString(R.string.registering));
        mCallRegisterResult = getManager().register(accessCode);
    }

    @Subscribe
    public void registerResponseEvent(RegisterResponseEvent event) {
        clean();
        if (event.isSuccess() && event.getResult() != null) {
            GApp.instance.getSettings().setRegistration(event.getResult());
            startActivity(new Intent(this, GApp.instance.getNextAuthorizationScreen()));
            finish();
        } else {
            // A successful response without a body is treated as a code that was not accepted.
            String error = event.getError();
            showToast(TextUtils.isEmpty(error) ? getString(R.string.invalid_access_code) : error);
        }
    }
}
