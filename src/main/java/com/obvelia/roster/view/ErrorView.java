/*
 * Shows a validation message on an EditText that is hidden except while a non-empty error is set.
 * When an error is set, the field also takes focus.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obvelia.roster.R;

public class ErrorView extends RelativeLayout{
	private EditText mEditError;

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);


		LayoutInflater.from(context).inflate(R.layout.error_view, this);

		mEditError = (EditText) findViewById(R.id.editError);

		// Starts hidden with no error.
		setError(null);

	}

	public void setError(String error) {
		mEditError.setError(error);
		// Null or "" gives GONE, which removes the field from the layout so it takes no space.
		mEditError.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(error)) {
			mEditError.requestFocus();
		}
	}

}
