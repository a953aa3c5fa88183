/*
 * Labeled text-entry row. It inflates body_edit into itself, keeps its title and edit field, and
 * sends taps on the whole row to the edit field with the keyboard shown. Any edit clears an error
 * shown on the field. setError shows the error and also moves focus to the field when the message
 * is non-empty.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;

public class BodyEditView extends RelativeLayout implements ErrorInterface{
	private TextView mTitle;

	private EditText mEdText;

	public BodyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.body_edit, this);

		mTitle = (TextView) findViewById(R.id.title);

		mEdText = (EditText) findViewById(R.id.edText);

		// Taps anywhere on the row, not only on the field itself, focus the field first and then
		// ask GApp for the keyboard.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEdText.requestFocus();
				GApp.instance.showKeyboard(mEdText);
			}
		});

		mEdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the text removes the current error marker, so a message from
				// setError lasts only until the user edits.
				mEdText.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void setTitle(String title){
		mTitle.setText(title);
	}

	public TextView getTitleView(){
		return mTitle;
	}

	public EditText getEditText(){
		return mEdText;
	}

	@Override
	public void setError(String error) {
		getEditText().setError(error);
		// Null or "" clears the marker without taking focus.
		if (!TextUtils.isEmpty(error)){
			getEditText().requestFocus();
		}
	}
}
