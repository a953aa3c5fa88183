/*
 * Signs the user in through ADAL when the activity is created and stores the returned access token
 * as the session key. It then asks the manager for the user's details, and the reply arrives on
 * the event bus in getUserDetailsResponseEvent. A successful reply opens AcMain, and a failed one
 * shows the unknown-user text. onActivityResult must forward results to the auth context so the
 * interactive sign-in can finish. The buttons reopen AcStart, sign out first, or wipe all settings
 * and restart registration after confirmation.
 */
package com.obvelia.roster.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.GetUserDetailsResponseEvent;
import com.obvelia.roster.helpers.InMemoryCacheStore;
import com.obvelia.roster.model.LoginResult;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.UserInfo;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import retrofit2.Call;

public class AcExternalSignIn extends BaseLoadActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.unknownUserLayout)
    LinearLayout mUnknownUserLayout;
    @Bind(R.id.unknownUserText)
    TextView mUnknownUserText;


    private AuthenticationContext mAuthContext;

    /**
     * Keeps the pending request so that a second getUserDetails cancels the earlier one.
     */
    private Call<LoginResult> mGetUserDetailsResponseCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_externalsignin);
        ButterKnife.bind(this);
        mToolbar.setBackgroundResource(R.color.rosterBlueColor);

        setSupportActionBar(mToolbar);
        configureToolbar();

        String userHint = "";


        // With an empty userHint and extraQP, the extra query passed to ADAL is exactly "nux=1&".
        String extraQP = "";
        //Sign in user

        showProgress(getString(R.string.signing_in));

        try {
            // Authority validation is turned off, and the in-memory cache is emptied so a token
            // cached from an earlier sign-in cannot be reused silently.
            mAuthContext = new AuthenticationContext(AcExternalSignIn.this, GApp.instance.getSettings().getAuthority(), false, InMemoryCacheStore.getInstance());
            mAuthContext.getCache().removeAll();

            // The correlation id is applied only when it is non-blank. A malformed UUID throws and
            // is handled by the catch below.
            if (GApp.instance.getSettings().getCorrelationId() != null && GApp.instance.getSettings().getCorrelationId().trim().length() != 0)
                mAuthContext.setRequestCorrelationId(UUID.fromString(GApp.instance.getSettings().getCorrelationId()));

            // acquireToken may open an interactive sign-in, and its result only comes back once
            // onActivityResult forwards to mAuthContext.
            mAuthContext.acquireToken(AcExternalSignIn.this, GApp.instance.getSettings().getResourceId(), GApp.instance.getSettings().getClientId(),
                    GApp.instance.getSettings().getRedirectURI(), userHint, "nux=1&" + extraQP, new AuthenticationCallback<AuthenticationResult>() {
                        @Override
                        public void onError(Exception exc) {
                            showToast("Failed to get token. " + exc.getMessage());
                            hideProgress();
                        }

                        @Override
                        public void onSuccess(AuthenticationResult result) {
                            // A null result or an empty token takes no action here.
                            if (result != null && !result.getAccessToken().isEmpty()) {
                                String accessToken = result.getAccessToken();

                                UserInfo userInfo = result.getUserInfo();

                                LoginResult loginRes = new LoginResult();
                                loginRes.sessionKey = accessToken;

                                // Stores the token as the session key under the token's user id,
                                // with an empty second argument, before the details request is
                                // sent.
                                GApp.instance.getSettings().setUser(userInfo.getUserId(), "", loginRes);

                                // The details reply does not come back here; it arrives through
                                // the subscriber method.
                                getUserDetails();
                            }
                        }
                    });
        } catch (Exception ex) {
            hideProgress();
            showToast("Exception caught. " + ex.getMessage());
            // auth wasn't sucessful
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.loginBtn)
    public void loginClick() {
        Intent intent = new Intent(AcExternalSignIn.this, AcStart.class);
        startActivity(intent);
    }

    @OnClick(R.id.signOutbtn)
    public void signOutClick() {
        // Signing out clears the stored user before AcStart opens.
        GApp.instance.getSettings().signOut();
        Intent intent = new Intent(AcExternalSignIn.this, AcStart.class);
        startActivity(intent);
    }



    @OnClick(R.id.resetBtn)
    public void actionClick() {
        resetWithConfirmation();
    }

    private final void resetWithConfirmation(){
        final AlertDialog.Builder alertDialog =  new AlertDialog.Builder(AcExternalSignIn.this);

        alertDialog.setTitle(R.string.reset_device_registration);
        alertDialog.setMessage(R.string.reset_confirmation);
        alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GApp.instance.getSettings().clearAll();
                // finishAffinity closes this task's activities. The task-clearing flags start
                // AcRegistration fresh, and NO_HISTORY keeps it off the back stack.
                ActivityCompat.finishAffinity(AcExternalSignIn.this);
                Intent intent = new Intent(AcExternalSignIn.this, AcRegistration.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        alertDialog.create().show();
    }

    private void getUserDetails() {
        if (mGetUserDetailsResponseCall != null)
            mGetUserDetailsResponseCall.cancel();

        // The manager starts the request, and its reply is posted as a GetUserDetailsResponseEvent
        // rather than returned from this call.
        mGetUserDetailsResponseCall = getManager().getUserDetails();
    }

    /**
     * Event bus subscriber for the user details response.
     */
    @Subscribe
    public void getUserDetailsResponseEvent(GetUserDetailsResponseEvent event) {

        // Progress is hidden on both outcomes.
        hideProgress();
        if (event.isSuccess()) {
            // The full user details replace the partial user stored from the token. finish then
            // keeps back navigation from returning to sign-in.
            GApp.instance.getSettings().setUser(event.getResult());
            Intent intent = new Intent(this, AcMain.class);
            startActivity(intent);
            finish();
        } else {
            mUnknownUserText.setVisibility(View.VISIBLE);

            showToast(event.getError());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, ADAL's callback would not fire after the interactive sign-in.
        mAuthContext.onActivityResult(requestCode, resultCode, data);
    }
}
