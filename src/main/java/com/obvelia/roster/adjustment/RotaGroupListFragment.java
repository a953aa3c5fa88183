/*
 * Fetches the rota groups for one employee and rota from the web service and shows each group's
 * name as a row title in the inherited list. serializeParameters puts both ids into the arguments,
 * onCreate reads them back, load starts the request and clean cancels it. At most one request is
 * held at a time, and its outcome is posted through mHandler to setList and disableRefreshing.
 */
package com.obvelia.roster.adjustment;

import android.os.Bundle;

import com.obvelia.roster.model.RotaGroup;
import com.obvelia.roster.model.RotaGroupsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RotaGroupListFragment extends DestinationBaseFragment<RotaGroup> {

    private int mEmployeeId;
    private int mRotaId;

    private Call<RotaGroupsResponse> mRotaGroupsResponseCall;

    /**
     * Must run before the fragment is created, because onCreate takes both ids from these
     * arguments and overwrites the fields.
     */
    public void serializeParameters(int employeeId,int rotaId){
        mEmployeeId = employeeId;
        mRotaId = rotaId;
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EMPLOYEE_ID,employeeId);
        args.putSerializable(PARAM_ROTA_ID,rotaId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates has only its arguments.
        mEmployeeId = getArguments().getInt(PARAM_EMPLOYEE_ID);
        mRotaId = getArguments().getInt(PARAM_ROTA_ID);
    }

    @Override
    protected void clean() {
        super.clean();
        // Cancelling makes the pending call end in onFailure with isCanceled true, which is
        // ignored, so nothing is delivered after cleanup.
        if (mRotaGroupsResponseCall != null)
        {
            mRotaGroupsResponseCall.cancel();
            mRotaGroupsResponseCall = null;
        }
    }

    @Override
    protected void load() {
        // A refresh drops the earlier request so that its failure, now a cancellation, cannot
        // reach the list after the new call starts.
        if (mRotaGroupsResponseCall != null)
        {
            mRotaGroupsResponseCall.cancel();
            mRotaGroupsResponseCall = null;
        }
        mRotaGroupsResponseCall = getManager().getWebServices().rotagroups(mEmployeeId, mRotaId);
        mRotaGroupsResponseCall.enqueue(new Callback<RotaGroupsResponse>() {
            @Override
            public void onResponse(Call<RotaGroupsResponse> call, final Response<RotaGroupsResponse> response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any unsuccessful HTTP status is passed as the failure flag, with the
                        // status message and a body that may be null.
                        setList(!response.isSuccessful(), response.message(), response.body());
                        disableRefreshing();
                    }
                });
            }

            @Override
            public void onFailure(Call<RotaGroupsResponse> call, final Throwable t) {
                // Cancellations come from load or clean and are not shown as errors.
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
        holder.title.setText(mItems.get(position).name);
    }

}
