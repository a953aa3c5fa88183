/*
 * Clickable row that shows a title, a text line falling back to the none string, and an ErrorView.
 * It chooses nothing itself: taps go to the Listener's onOpen, and the caller supplies the
 * displayed text through setText.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelia.roster.R;

import org.apache.commons.lang3.StringUtils;

public class UserSelectorView  extends RelativeLayout implements ErrorInterface{

	private TextView txtContacts;
	private TextView txtTitle;

	private ErrorView mErrorView;

	private  Listener mListener;

	public UserSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.user_selector, this);

		txtContacts = (TextView) findViewById(R.id.txtContacts);
		txtTitle = (TextView) findViewById(R.id.title);
		mErrorView = (ErrorView) findViewById(R.id.errorView);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (mListener != null) // notify listener the selector was clicked
					mListener.onOpen();
			}
		});

		// Shows the none string until real text is set.
		setText("");
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setHint(@StringRes int res) {
		txtTitle.setText(res);
	}

	public void setText(String text) {
		txtContacts.setText(text);
		// StringUtils.isEmpty covers both null and "", and either is replaced by R.string.none.
		if (StringUtils.isEmpty(text))
			txtContacts.setText(R.string.none);
	}

	@Override
	public void setError(String error) {
		// Null or "" hides the ErrorView again.
		mErrorView.setError(error);
	}

	public interface Listener {
		void onOpen();
	}
}
