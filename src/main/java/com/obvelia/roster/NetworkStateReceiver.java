/*
 * On each broadcast it receives, it re-reads network availability from the application, logs it
 * and posts a NetworkConnectionChangedEvent with that value; the intent's contents are never
 * inspected.
 */
package com.obvelia.roster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvelia.roster.bus.NetworkConnectionChangedEvent;
import com.noveogroup.android.log.Log;

public class NetworkStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        boolean isNetworkAvailable = GApp.instance.isNetworkAvailable();

        Log.i("NETWORK is " + (isNetworkAvailable ? "CONNECTED" : "DISCONNECTED"));

        GApp.instance.getBus().post(new NetworkConnectionChangedEvent(isNetworkAvailable));
    }
}
