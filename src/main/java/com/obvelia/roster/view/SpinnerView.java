/*
 * Form row pairing a caption with a Spinner, or with a plain text view when the simpleText XML
 * attribute is true, plus an ErrorView for validation messages. Tapping the row opens the spinner
 * as if the spinner itself were tapped. The nested adapter uses this app's row layouts and calls a
 * hook after each row is filled, for subclasses to extend.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;

public class SpinnerView extends RelativeLayout implements ErrorInterface {

	private TextView mTitle;

	private Spinner mSpinner;

	private TextView mSimpleText;

	private ErrorView mErrorView;

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.spinner, this);

		mSpinner = (Spinner) view.findViewById(R.id.spinner);
		mTitle = (TextView) view.findViewById(R.id.title);
		mSimpleText = (TextView) view.findViewById(R.id.simpleText);
		mErrorView = (ErrorView) view.findViewById(R.id.errorView);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards row taps so the drop-down opens from anywhere on the row.
				mSpinner.performClick();
			}
		});

		//Load XML property
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerView, 0, 0);

		try {
			String title = a.getString(R.styleable.SpinnerView_caption);
			if (!TextUtils.isEmpty(title)) {
				mTitle.setText(title);
			}

			// Defaults to false, which keeps the spinner; true swaps it for the static text.
			boolean simpleText = a.getBoolean(R.styleable.SpinnerView_simpleText, false);

			if (simpleText) {
				mSimpleText.setVisibility(View.VISIBLE);
				// GONE rather than INVISIBLE, so the text takes the spinner's place.
				mSpinner.setVisibility(View.GONE);
			}
		} finally {
			a.recycle();
		}

		// Five getDPI() units, truncated to int: a value of 2.5 gives 12.
		mSpinner.setDropDownVerticalOffset((int) (GApp.instance.getDPI() * 5));
	}

	@Override
	public void setError(String error) {
		// Delegates to the ErrorView, which hides itself again for null or "".
		mErrorView.setError(error);
	}

	public void setSimpleText(String simpleText){
		// The text shows only when simpleText was set in XML.
		mSimpleText.setText(simpleText);
	}

	public Spinner getSpinner(){
		return mSpinner;
	}

	public static class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {
		public SpinnerArrayAdapter(Context context) {
			// Closed-spinner rows use spinner_selected_item, and ArrayAdapter writes each item's
			// text into android.R.id.text1.
			super(context, R.layout.spinner_selected_item, android.R.id.text1);
			init();
		}

		private void init() {
			// Rows in the open list use a separate layout.
			setDropDownViewResource(R.layout.spinner_dropdown_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getView(position, convertView, parent);
			// ArrayAdapter has already filled in the text, so the hook can restyle or replace it.
			// The row may be a recycled view.
			onBindItem(position, rowView);
			return rowView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View rowView = super.getDropDownView(position, convertView, parent);
			onBindDropdownItem(position, rowView);
			return rowView;
		}

		/**
		 * Both hooks do nothing by default; subclasses override only the one they need.
		 */
		public void onBindItem(int position, View rowView) {

		}

		public void onBindDropdownItem(int position, View rowView) {

		}


	}
}
