/*
 * Checkbox row with a caption. It inflates check_view, binds the title and checkbox, takes the
 * caption from the XML caption attribute and toggles the checkbox when any part of the row is
 * tapped.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.R;

public class CheckView extends RelativeLayout {
    @Bind(R.id.title)
    TextView mTitle;

    @Bind(R.id.checkBox)
    CheckBox mCheckBox;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout and returns this, so the bind call finds
        // the views among this view's children.
        View view = LayoutInflater.from(context).inflate(R.layout.check_view, this);
        ButterKnife.bind(this, view);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckView, 0, 0);

        try {
            String title = a.getString(R.styleable.CheckView_caption);
            // An absent or empty caption keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
            }

        } finally {
            // recycle sits in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state each tap, true to false and back; setChecked also fires the
                // checkbox's change listener if one is set.
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
    }


    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public TextView getTitleView(){
        return mTitle;
    }
}
