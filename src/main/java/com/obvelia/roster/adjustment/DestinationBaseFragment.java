/*
 * Base for one step of the destination wizard. A subclass loads its items in load, which runs on
 * every resume, and passes them to setList, which fills the list through the private adapter. Each
 * row is bound by the subclass and, when tapped, posts a DestinationItemSelectedEvent carrying
 * that row's item on the app bus. A failed load posts a ResultDisplayEvent instead, and an empty
 * list posts the selection event with null.
 */
package com.obvelia.roster.adjustment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.fragments.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class DestinationBaseFragment<T> extends BaseListFragment {

    protected static final String PARAM_EMPLOYEE_ID = "employee_id";
    protected static final String PARAM_ROTA_ID = "rota_id";
    protected static final String PARAM_ROTA_GROUP_ID = "rota_group_id";

    protected List<T> mItems;

    /**
     * Starts empty so mItems is not null before the first successful load.
     */
    public DestinationBaseFragment() {
        mItems = new ArrayList<>();
    }

    protected void setList(boolean isError, String errorMessage, List<T> list) {
        // On error mItems is left as it was, so rows from an earlier load stay on screen.
        if (isError) {
            GApp.instance.getBus().post(new ResultDisplayEvent(errorMessage, true));
            return;
        }

        mItems = list;
        // The adapter is created once; later lists reuse it and only trigger a redraw.
        if (mList.getAdapter() == null) {
            mList.setAdapter(new MyAdapter());
        } else {
            ((MyAdapter) mList.getAdapter()).notifyDataSetChanged();
        }
        // an empty list means there is nothing to choose at this step
        if (mItems.isEmpty()) {
            GApp.instance.getBus().post(new DestinationItemSelectedEvent(null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    protected abstract void onBindViewHolder(DestinationViewHolder holder, int position);


    private class MyAdapter extends RecyclerView.Adapter<DestinationViewHolder> {
        @Override
        public DestinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DestinationViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.adjustment_type, null));
        }

        @Override
        public void onBindViewHolder(DestinationViewHolder holder, final int position) {
            // The subclass fills the row's title; this class only adds the tap handling.
            DestinationBaseFragment.this.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GApp.instance.getBus().post(new DestinationItemSelectedEvent(mItems.get(position)));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    public static class DestinationViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public DestinationViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }

}
