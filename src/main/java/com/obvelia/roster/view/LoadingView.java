/*
 * Placeholder over a list that holds a progress bar and an empty-list hint. ButterKnife binds both
 * after inflation and getters expose them. It keeps no state: RecyclerViewLayout sets both views'
 * visibility and the hint text.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class LoadingView extends RelativeLayout {

    @Bind(R.id.status)
    ProgressBar mProgressBar;

    @Bind(R.id.txtEmptyHint)
    TextView mTxtEmptyHint;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.loading_view, this);
        // Binding must follow inflation, since the fields are looked up among the inflated
        // children.
        ButterKnife.bind(this, view);
    }

    public ProgressBar getProgressBar(){
        return mProgressBar;
    }

    public TextView getEmptyHint(){
        return mTxtEmptyHint;
    }
}
