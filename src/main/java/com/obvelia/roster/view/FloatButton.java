/*
 * Inflates the float_button layout into itself and hands out its single image view, through which
 * callers set the picture; it keeps no other state.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvelia.roster.R;

public class FloatButton extends RelativeLayout {
    private ImageView mImageView;

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.float_button, this);
        mImageView = (ImageView) findViewById(R.id.image);
    }

    public ImageView getImageView(){
        return mImageView;
    }
}
