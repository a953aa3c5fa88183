/*
 * Shows the app version, the current service name and a push-notification toggle whose changes are
 * saved to settings as soon as they happen. The toolbar gets a custom title and an up arrow that
 * acts as back. After confirmation, the reset button clears all settings, closes the task's
 * activities and restarts at registration.
 */
package com.obvelia.roster.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.view.CheckView;

public class AcSettings extends BaseLoadActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.versionText)
    TextView mVersionText;
    @Bind(R.id.serviceText)
    TextView mServiceText;
    @Bind(R.id.chkNotifications)
    CheckView mChkNotifications;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_settings);
        ButterKnife.bind(this);


        // The version shown is a fixed string and is not read from the package.
        mVersionText.setText("1.0.9");


        String serviceName = GApp.instance.getSettings().getServiceName();

        // A null or empty service name is shown as blank text.
        if (TextUtils.isEmpty(serviceName))
            mServiceText.setText("");
        else
            mServiceText.setText(serviceName);


        mChkNotifications.getTitleView().setText(R.string.notifications);
        // The saved state is applied before the listener is attached, so the initial setChecked
        // does not write back to settings.
        mChkNotifications.getCheckBox().setChecked(GApp.instance.getSettings().isAllowPushNotifications());
        mChkNotifications.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GApp.instance.getSettings().setAllowPushNotifications(isChecked);
            }
        });


        mToolbar.setBackgroundResource(R.color.rosterBlueColor);

        setSupportActionBar(mToolbar);
        configureToolbar();


        // Relies on configureToolbar having installed a custom action bar view that contains
        // R.id.title, so this must follow that call.
        TextView txtTitle = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.title);
        txtTitle.setText(R.string.settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.resetBtn)
    public void actionClick() {
        resetWithConfirmation();
    }

    /**
     * Follows the same flow as the reset in AcExternalSignIn: No only dismisses, while Yes clears
     * every setting and opens AcRegistration in a cleared task.
     */
    private final void resetWithConfirmation(){
        final AlertDialog.Builder alertDialog =  new AlertDialog.Builder(AcSettings.this);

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
                ActivityCompat.finishAffinity(AcSettings.this);
                Intent intent = new Intent(AcSettings.this, AcRegistration.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        alertDialog.create().show();
    }


}
