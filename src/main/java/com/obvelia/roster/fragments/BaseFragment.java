/*
 * Base for screen fragments: each one joins the app-wide event bus in onCreate and leaves it in
 * onDestroy, and can use shared helpers for one progress dialog, confirmation and error dialogs,
 * toasts, hiding the keyboard and a custom toolbar title. A flag that is set in onResume and
 * cleared in onPause tells subclasses whether they are in the foreground when a bus event arrives.
 * The root view, the lazily built LoadManager and the progress dialog are fields that subclasses
 * and these helpers share. Subclasses may override onBackPressed, updateToolbar and clean; clean
 * runs in onDestroy before the bus registration is removed.
 */
package com.obvelia.roster.fragments;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.obvelia.roster.GApp;
import com.obvelia.roster.LoadManager;
import com.obvelia.roster.R;
import com.obvelia.roster.bus.BaseResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.utils.CalendarUtils;
import com.obvelia.roster.view.ErrorInterface;

public abstract class BaseFragment extends Fragment {

    public static final String PARAM_TITLE = "title";

    /**
     * Set through setView; subclasses such as BaseListFragment keep it across onCreateView calls
     * so the layout is inflated only once.
     */
    protected View mRootView;

    protected final WeakHandler mHandler = new WeakHandler();
    protected final CalendarUtils mCalendarUtils = new CalendarUtils();
    
    /**
     * The single progress dialog for this fragment, or null when none is up; showProgress and
     * hideProgress both check it.
     */
    private ProgressDialog mDialog;
    private LoadManager mLoadManager;

    /**
     * True only between onResume and onPause; subclasses read it through isCanHandleEvents.
     */
    private boolean mCanHandleEvents;

    /**
     * Runs from onDestroy; overrides that add cleanup should call super so the progress dialog is
     * still dismissed.
     */
    protected void clean() {
        hideProgress();
    }

    /**
     * True means the fragment handled Back itself; the default false means it did not consume the
     * press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Cleanup runs first, then the bus registration made in onCreate is undone.
        clean();
        GApp.instance.getBus().unregister(this);
        super.onDestroy();
    }

    protected void setView(View root) {
        this.mRootView = root;
        if (mRootView != null) {
            // Consume clicks on the root view so they do not reach views underneath.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * A dialog is created only when none is showing, so repeated calls do not stack dialogs; a
     * stale dialog that is no longer showing is dismissed before it is replaced.
     */
    protected void showProgress() {
        if (mDialog == null || !mDialog.isShowing()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading));
        }
    }

    protected void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cleared in every case, so the next showProgress starts fresh.
        mDialog = null;
    }

    /**
     * Built on first use and then reused for the rest of the fragment's life.
     */
    protected LoadManager getManager() {
        if (mLoadManager == null) {
            mLoadManager = new LoadManager();
        }

        return mLoadManager;
    }

    public void updateToolbar() {

    }

    /**
     * Only failed events produce a toast; null and successful events are ignored.
     */
    protected void displayOnError(BaseResponseEvent event) {
        if (event != null && !event.isSuccess()) {
            showToast(event.getError());
        }
    }

    @SuppressWarnings("NullArgumentToVariableArgMethod")
    protected void setCustomTitle(String value) {
        // Requires the host to be an AppCompatActivity with a support action bar, and the
        // custom_toolbar layout must contain a TextView with the id title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setCustomView(R.layout.custom_toolbar);
        ((TextView) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.title)).setText(value);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Short form that uses the default Yes and No button labels.
     */
    protected void showConfirmation(String title, String text, final Runnable onOk) {
        showConfirmation(title, text, null, null, onOk);
    }

    protected void showConfirmation(String title, String text,
                                    String okText, String cancelText, final Runnable onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        // Null or empty labels fall back to the platform yes and no strings.
        builder.setNegativeButton(
                TextUtils.isEmpty(cancelText) ? getString(android.R.string.no) : cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                TextUtils.isEmpty(okText) ? getString(android.R.string.yes) : okText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before onOk runs, so the callback can open
                        // another dialog or leave the screen.
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mCanHandleEvents = true;
    }

    @Override
    public void onPause() {
        this.mCanHandleEvents = false;
        super.onPause();
    }

    protected boolean isCanHandleEvents() {
        return mCanHandleEvents;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this is paired with unregister in onDestroy, events can arrive while the
        // fragment is paused; isCanHandleEvents lets subclasses filter those out.
        GApp.instance.getBus().register(this);
    }

    /**
     * Hides any progress dialog, then shows the throwable's localized message in an alert.
     */
    protected void handleOnItemCreatedError(Throwable t) {
        hideProgress();
        showAlert(t.getLocalizedMessage());
    }

    protected void showError(View view, String message) {
        // An EditText or ErrorInterface view shows the error inline; any other view, null
        // included, falls back to a ResultDisplayEvent posted with the error flag set.
        if (view instanceof EditText) {
            ((EditText) view).setError(message);
        } else if (view instanceof ErrorInterface) {
            ((ErrorInterface) view).setError(message);
        } else {
            GApp.instance.getBus().post(new ResultDisplayEvent(message, true));
        }
    }

    protected void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        // Centers the first TextView found in the toast's view, where the toast has one.
        for (int i = 0; toast.getView() instanceof ViewGroup && i < ((ViewGroup) toast.getView()).getChildCount(); i++) {
            View child = ((ViewGroup) toast.getView()).getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setGravity(Gravity.CENTER);
                break;
            }
        }
        toast.show();
    }

    /**
     * The title is fixed as Error, and the single button only closes the dialog.
     */
    protected void showAlert(String msg) {
        new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Same as showAlert, but the caller supplies the title.
     */
    protected void showAlertCustomTitle(String msg, String title) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }
}
