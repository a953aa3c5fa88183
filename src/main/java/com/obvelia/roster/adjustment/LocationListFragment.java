/*
 * Final wizard step: lists the locations for the rota chosen earlier. serializeParameters stores
 * the ids both in fields and in the fragment arguments, and onCreate restores them from the
 * arguments. load, run on each resume by the base class, asks the web services for the rota's
 * locations and hands the outcome to setList. load and clean each cancel the previous request
 * first, so at most one is held.
 */
package com.obvelia.roster.adjustment;

import android.os.Bundle;

import com.obvelia.roster.model.Location;
import com.obvelia.roster.model.LocationsResponse;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationListFragment extends DestinationBaseFragment<Location> {

    private int mEmployeeId;
    private int mRotaId;
    private int mRotaGroupId;

    private Call<LocationsResponse> mLocationsResponseCall;

    public LocationListFragment() {
    }

    /**
     * load() uses the fields set here, which onCreate reads back from the bundle.
     */
    public void serializeParameters(int employeeId, int rotaId, int rotaGroupId) {
        // Fields are set here as well as in the bundle, so a fragment built with this method has
        // its ids before onCreate runs.
        mEmployeeId = employeeId;
        mRotaGroupId = rotaGroupId;
        mRotaId = rotaId;

        Bundle b = new Bundle();
        b.putSerializable(PARAM_EMPLOYEE_ID, employeeId);
        b.putSerializable(PARAM_ROTA_ID, rotaId);
        b.putSerializable(PARAM_ROTA_GROUP_ID, rotaGroupId);
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates has only its arguments.
        mEmployeeId = getArguments().getInt(PARAM_EMPLOYEE_ID);
        mRotaId = getArguments().getInt(PARAM_ROTA_ID);
        mRotaGroupId = getArguments().getInt(PARAM_ROTA_GROUP_ID);
    }

    @Override
    protected void clean() {
        super.clean();
        if (mLocationsResponseCall != null) {
            mLocationsResponseCall.cancel();
            mLocationsResponseCall = null;
        }
    }

    @Override
    protected void load() {
        // A reload cancels the previous request before starting a new one.
        if (mLocationsResponseCall != null) {
            mLocationsResponseCall.cancel();
            mLocationsResponseCall = null;
        }
        mLocationsResponseCall = getManager().getWebServices().locations(mRotaId);
        mLocationsResponseCall.enqueue(new Callback<LocationsResponse>() {
            @Override
            public void onResponse(Call<LocationsResponse> call, final Response<LocationsResponse> response) {
                // The result is applied through mHandler rather than inside the callback. A
                // response that is not successful goes to setList as an error with its HTTP
                // message; otherwise its body becomes the list.
                LocationListFragment.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setList(!response.isSuccessful(), response.message(), response.body());
                        disableRefreshing();
                    }
                });
            }

            @Override
            public void onFailure(Call<LocationsResponse> call, final Throwable t) {
                // A cancelled call also ends here; skipping it keeps clean and reloads from
                // showing an error.
                if (!call.isCanceled()) {
                    LocationListFragment.this.mHandler.post(new Runnable() {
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
    protected void onBindViewHolder(DestinationViewHolder holder, int position) {
        holder.title.setText(mItems.get(position).name);
    }

}
