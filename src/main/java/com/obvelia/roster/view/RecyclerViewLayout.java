/*
 * Vertical list paired with a LoadingView that reports loading and emptiness. setAdapter moves a
 * single data observer to the new adapter, and that observer shows the empty hint whenever the
 * adapter reports zero items. startLoading(true) shows the progress bar only while the list is
 * empty, and startLoading(false) hides it and sets the hint from the item count. A change in the
 * layout's size makes the adapter rebind its rows.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class RecyclerViewLayout extends RelativeLayout {

    @Bind(R.id.recycler_view)
    RecyclerView mList;

    @Bind(R.id.loadingView)
    LoadingView mLoadingView;

    /**
     * A single observer instance lets setAdapter unregister exactly what it registered.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {

        // Reads the adapter through mList, so it does nothing while no adapter is set. It only
        // toggles the hint and leaves the progress bar as startLoading left it.
        private void handleChange() {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter != null) {
                mLoadingView.getEmptyHint().setVisibility(adapter.getItemCount() > 0 ? GONE : VISIBLE);
            }
        }

        // Item-range changes and moves are not overridden, so they leave the hint as it is.
        @Override
        public void onChanged() {
            handleChange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            handleChange();

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            handleChange();
        }
    };

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_view_layout, this);
        ButterKnife.bind(this, view);
        // Fixed vertical orientation, not reversed.
        mList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when width or height changed: 1080x1920 becoming 1920x1080 qualifies,
                // a move at the same size does not.
                if ((right - left) != (oldRight - oldLeft) || ((top - bottom) != (oldTop - oldBottom))) {
                    // A zero width or height, as on a collapsed layout, triggers no rebind.
                    if (Math.abs(right - left) != 0 && Math.abs(bottom - top) != 0) {
                        RecyclerView.Adapter adapter = mList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void setEmptyTextHint(String hint) {
        mLoadingView.getEmptyHint().setText(hint);
    }

    public RecyclerView.Adapter getAdapter() {
        return mList.getAdapter();
    }

    public RecyclerView getList() {
        return mList;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is read through mList, so this must run before it is replaced.
        // Unregistering first also avoids registering the same observer twice when the same
        // adapter is set again, which would throw IllegalStateException.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mObserver);
        }
        mList.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Clears any progress and sets the hint from the new adapter's count; a null adapter shows
        // the hint.
        startLoading(false);
    }

    public void startLoading(boolean isLoading) {
        RecyclerView.Adapter adapter = getAdapter();
        if (isLoading) {
            // When items are already shown, a reload keeps the list visible and shows no progress.
            // INVISIBLE keeps the hint's space in the layout while the progress bar shows.
            if (adapter == null || adapter.getItemCount() == 0) {
                mLoadingView.getProgressBar().setVisibility(VISIBLE);
                mLoadingView.getEmptyHint().setVisibility(INVISIBLE);
            }
        } else {
            mLoadingView.getProgressBar().setVisibility(GONE);
            // For example, an adapter with 3 items gives progress GONE and hint GONE, and an empty
            // one gives hint VISIBLE.
            mLoadingView.getEmptyHint().setVisibility((adapter == null || adapter.getItemCount() == 0) ? VISIBLE : GONE);
        }
    }
}
