/*
 * Adds handling for create requests that return ConfirmationData. A success posts the server
 * messages and leaves the screen. The confirm response code asks the user before the subclass
 * continues in handleOnItemCreatedNext. Any other failure shows the error text in an alert.
 */
package com.obvelia.roster.fragments;

import android.text.TextUtils;

import com.obvelia.roster.GApp;
import com.obvelia.roster.LoadManager;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.model.ConfirmationData;

import java.io.IOException;

import retrofit2.Response;

public class BaseFragmentConfirmData extends BaseFragment {

    /**
     * Parses the error body into ConfirmationData; if reading the body fails with an IOException,
     * an empty ConfirmationData is returned so the caller still gets an object.
     */
    private ConfirmationData readErrorConfirmationData(Response<ConfirmationData> response) {
        ConfirmationData confirmationData;
        try {
            confirmationData = ConfirmationData.parseFromString(response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
            confirmationData = new ConfirmationData();
        }

        return confirmationData;
    }

    protected void handleOnItemCreated(final Object item, final Response<ConfirmationData> response) {
        hideProgress();
        // The posted text is the body's combined messages, or an empty string when the body is
        // null.
        if (response.isSuccessful()) {
            GApp.instance.getBus().post(new ResultDisplayEvent(response.body() != null ?
                    response.body().getAllMessages() : "", false));
        } else {
            final ConfirmationData confirmationData = readErrorConfirmationData(response);
            // 403 means the server asks the user to confirm before continuing.
            if (response.code() == LoadManager.CONFIRM_RESPONSE) {
                // The item, response and parsed data are captured and passed on only if the user
                // taps confirm; cancel just closes the dialog.
                showConfirmation(getString(R.string.confirmation), confirmationData.getAllMessages(),
                        getString(R.string.confirm), null, new Runnable() {
                            @Override
                            public void run() {
                                handleOnItemCreatedNext(item, response, confirmationData);
                            }
                        });
            } else {
                String msg = confirmationData.getAllMessages();
                // Falls back to the HTTP status message when the error body carried no messages.
                if (TextUtils.isEmpty(msg)) {
                    msg = response.message();
                }
                showAlert(msg);
            }
        }
        // Only a successful response pops the back stack; failures and pending confirmations keep
        // the screen open.
        if (response.isSuccessful()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Empty hook that runs after the user confirms; subclasses override it to act on the
     * confirmation.
     */
    protected void handleOnItemCreatedNext(Object item, Response<ConfirmationData> response,
                                           ConfirmationData confirmationData) {

    }
}
