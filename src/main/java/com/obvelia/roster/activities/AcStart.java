/*
 * Entry screen with no layout. It starts ProcessingService, then opens AcExternalSignIn when a
 * resource id is stored, otherwise AcMain for an authorised user or AcSplash for anyone else, and
 * finishes so it does not stay in the back stack.
 */
package com.obvelia.roster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvelia.roster.GApp;
import com.obvelia.roster.services.ProcessingService;

public class AcStart extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        startService(new Intent(this, ProcessingService.class));

        Class<?> startActivityClass = AcSplash.class;
        if (GApp.instance.getSettings().getResourceId().length() > 0){
            startActivityClass = AcExternalSignIn.class;
        } else {
            if (GApp.instance.isUserAuthorised()){
                startActivityClass = AcMain.class;
            }
        }

        startActivity(new Intent(this, startActivityClass));
        finish();
    }
}
