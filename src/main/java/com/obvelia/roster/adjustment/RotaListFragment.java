/*
 * Fetches the rotas for one employee and lists their names, with the same argument, load and
 * cancel flow as the rota group list. A successful but empty result, or an unsuccessful HTTP
 * response, shows a caution alert and pops the back stack, so the user leaves this screen rather
 * than seeing an empty or error list. Only a network failure that was not cancelled is passed to
 * setList as an error. Every posted outcome also calls disableRefreshing.
 */
package com.obvelia.roster.adjustment;

import android.os.Bundle;

import com.obvelia.roster.R;
import com.obvelia.roster.model.RequestMessage;
import com.obvelia.roster.model.Rota;
import com.obvelia.roster.model.RotasResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RotaListFragment extends DestinationBaseFragment<Rota> {

    private int mEmployeeId;

    private Call<RotasResponse> mRotasResponseCall;

    /**
     * Must run before the fragment is created, because onCreate reads the id from these arguments.
     */
    public void serializeParameters(int employeeId){
        mEmployeeId = employeeId;
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EMPLOYEE_ID,employeeId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates has only its arguments.
        mEmployeeId = getArguments().getInt(PARAM_EMPLOYEE_ID);
    }

    @Override
    protected void clean() {
        super.clean();
        // Cancelling routes the pending call to onFailure as cancelled, where it is skipped.
        if (mRotasResponseCall != null)
        {
            mRotasResponseCall.cancel();
            mRotasResponseCall = null;
        }
    }

    @Override
    protected void load() {
        // Only the newest request may report; the replaced one is cancelled and its failure is
        // ignored.
        if (mRotasResponseCall != null)
        {
            mRotasResponseCall.cancel();
            mRotasResponseCall = null;
        }
        mRotasResponseCall = getManager().getWebServices().rotas(mEmployeeId);
        mRotasResponseCall.enqueue(new Callback<RotasResponse>() {
            @Override
            public void onResponse(Call<RotasResponse> call, final Response<RotasResponse> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(response.isSuccessful()) {
                            // For example, a successful response with zero rotas shows the
                            // NoRotaUsers alert and closes the screen instead of listing nothing.
                            if (response.body().size() > 0) {
                                setList(false, response.message(), response.body());
                            } else {
                                showAlertCustomTitle(getString(R.string.NoRotaUsers), getString(R.string.Caution));
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }else{
                            // The alert text comes from the error body, not from the HTTP status
                            // message.
                            showAlertCustomTitle(RequestMessage.getMessageFromErrorBody(response),getString(R.string.Caution));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        // Runs on every path, including after the pop, so the refresh indicator
                        // stops either way.
                        disableRefreshing();
                    }
                });
            }

            @Override
            public void onFailure(Call<RotasResponse> call, final Throwable t) {
                // Cancellations from load or clean are not errors and show nothing.
                if(!call.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setList(true, t.getLocalizedMessage(), null);
                            disableRefreshing();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onBindViewHolder(DestinationBaseFragment.DestinationViewHolder holder, int position) {
        // The row shows only the rota's name.
        holder.title.setText(mItems.get(position).name);
    }

}
