/*
 * Runs the username-and-password sign-in screen. login checks both fields, shows a progress dialog
 * and keeps the Call from the load manager. The outcome arrives as a LoginResponseEvent on the
 * bus, which the base activity attaches this screen to only while it is resumed. Success saves the
 * credentials and result in settings and replaces the screen with AcMain; failure shows the error
 * as a toast. clean hides the dialog and cancels any pending call, and it runs before each
 * attempt, on each result and on pause.
 */
package com.obvelia.roster.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.LoginResponseEvent;
import com.obvelia.roster.model.LoginResult;
import com.microsoft.aad.adal.AuthenticationContext;
import com.squareup.otto.Subscribe;

import retrofit2.Call;

public class AcSignIn extends BaseLoadActivity {
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.edUsername) EditText mEdUsername;
    @Bind(R.id.edPassword) EditText mEdPassword;
    @Bind(R.id.btnLogin) Button mBtnLogin;
    @Bind(R.id.logo) ImageView logo;

    private Call<LoginResult> mCallLoginResult;
    private AuthenticationContext authenticationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_sign_in);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        configureToolbar();
        configureView();
    }

    private void configureView() {
        // Only phones change the logo: it is hidden in landscape and shown otherwise, while
        // tablets keep the layout's own setting.
        if (!GApp.instance.isTablet()) {
            logo.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configureView();
    }

    @OnClick(R.id.settings)
    void onSettingsClick() {
        Intent intent = new Intent(this, AcSettings.class);
        startActivity(intent);
    }

    @OnEditorAction(R.id.edPassword)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done starts a sign-in and is consumed; other actions return false and get default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login();
            return true;
        }
        return false;
    }

    private void clean() {
        hideProgress();
        if (mCallLoginResult != null) {
            mCallLoginResult.cancel();
            mCallLoginResult = null;
        }
    }

    @Override
    protected void onPause() {
        // Cleaning before super.onPause cancels a pending login before the base unregisters this
        // screen from the bus.
        clean();
        super.onPause();
    }

    @OnClick(R.id.btnLogin)
    public void login() {
        // A new attempt first cancels any earlier call, so only one request is held at a time.
        clean();
        GApp.instance.hideKeyboard(getWindow().getDecorView().getWindowToken());

        // Surrounding spaces are dropped, so "  bob " is sent as "bob" and a blank entry is
        // rejected.
        final String username = mEdUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            mEdUsername.setError(getString(R.string.invalid_username));
            mEdUsername.requestFocus();
            return;
        }

        // A password made only of spaces counts as empty; the one sent is kept as typed.
        final String password = mEdPassword.getText().toString();
        if (TextUtils.isEmpty(password.trim())) {
            mEdPassword.setError(getString(R.string.invalid_password));
            mEdPassword.requestFocus();
            return;
        }

        showProgress(getString(R.string.signing_in));
        // The Call is kept so clean can cancel it; the result comes through loginResponseEvent.
        mCallLoginResult = getManager().login(username, password);
    }

    @Subscribe
    public void loginResponseEvent(LoginResponseEvent event) {
        clean();
        if (event.isSuccess()) {
            GApp.instance.getSettings().setUser(mEdUsername.getText().toString().trim(),
                    mEdPassword.getText().toString().trim(), event.getResult());
            // Finishing after starting AcMain removes sign-in from the back stack.
            startActivity(new Intent(this, AcMain.class));
            finish();
        } else {
            showToast(event.getError());
        }
    }

    @OnTextChanged(R.id.edUsername)
    public void onUserNameChanged (final CharSequence s) {
        // Any edit clears an error set by a failed check.
        mEdUsername.setError(null);
    }

    @OnTextChanged(R.id.edPassword)
    public void onPasswordChanged (final CharSequence s) {
        mEdPassword.setError(null);
    }

}
