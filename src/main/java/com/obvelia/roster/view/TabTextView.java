package com.obvelia.roster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelia.roster.R;

/**
 * Tab with an icon, a caption and a selection indicator. Callers set the icon and the text, and
 * show the indicator on the active tab.
 */
public class TabTextView extends RelativeLayout {
    private ImageView mImageView;
    private TextView mTitle;
    private View mSelectedView;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.tab_text_view, this);
        mImageView = (ImageView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.title);
        mSelectedView = findViewById(R.id.selected);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public View getSelectedView() {
        return mSelectedView;
    }
}
