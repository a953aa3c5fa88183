package com.obvelia.roster.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obvelia.roster.GApp;
import com.obvelia.roster.R;
import com.obvelia.roster.adjustment.ShiftAdjustmentCreateFragment;
import com.obvelia.roster.balances.LeaveBalanceFragment;
import com.obvelia.roster.booking.BookingFragment;
import com.obvelia.roster.booking.BookingItemFragment;
import com.obvelia.roster.booking.BookingParameters;
import com.obvelia.roster.booking.CalendarFragment;
import com.obvelia.roster.booking.ScaleBookingCreateFragment;
import com.obvelia.roster.bus.MenuItemResponseEvent;
import com.obvelia.roster.bus.MessageChangedResponseEvent;
import com.obvelia.roster.bus.MessageShowFolderEvent;
import com.obvelia.roster.bus.MessagesUnreadCountResponseEvent;
import com.obvelia.roster.bus.RedirectLoginEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.bus.ScaleBookingCreateEvent;
import com.obvelia.roster.bus.UserSettingsResponseEvent;
import com.obvelia.roster.fragments.BaseFragment;
import com.obvelia.roster.gcm.FcmHelper;
import com.obvelia.roster.gcm.GcmIntentService;
import com.obvelia.roster.messages.MessageListFragment;
import com.obvelia.roster.model.BookingTypeResponse;
import com.obvelia.roster.model.MenuItem;
import com.obvelia.roster.model.MenuListResponse;
import com.obvelia.roster.model.MessageType;
import com.obvelia.roster.model.MessagesUnreadCountResponse;
import com.obvelia.roster.model.UserSettings;
import com.obvelia.roster.model.db.DbMenuItemType;
import com.obvelia.roster.utils.CalendarUtils;
import com.obvelia.roster.utils.ThreadPool;
import com.obvelia.roster.view.RecyclerViewLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcMain extends BaseLoadActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Long extra that identifies one push. It is compared with sPushDateHandled so the same push
     * opens the inbox only once.
     */
    public static final String PARAM_DATE = "date";
    /**
     * Boolean extra asking to open the received-messages folder on start or on a new intent.
     */
    public static final String PARAM_SHOW_INBOX = "show_inbox";
    ImageView header_icon;
    TextView header_title1;
    TextView header_title2;

    /**
     * Static so it outlives recreation of this activity within the process. It starts at 0, so a
     * show_inbox intent with no date (read as 0) is ignored until another date has been handled.
     */
    private static long sPushDateHandled;

    @Bind(R.id.list)
    RecyclerViewLayout mList;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.drawer_layout)
    DrawerLayout drawer;

    @Bind(R.id.nav_view)
    NavigationView navigationView;


    private ActionBarDrawerToggle mToggle;
    private Call<MenuListResponse> mMenuListResponseCall;
    private Call<BookingTypeResponse> mBookingTypeResponseCall;
    private Call<MessagesUnreadCountResponse> mUnreadCountResponseCall;
    /**
     * Null means the count is unknown or the last request failed; the badge then stays hidden.
     */
    private Integer mUnreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The drawer header views are looked up through header view 0 instead of being bound with
        // @Bind.
        header_icon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.header_icon);
        header_title1 = (TextView) navigationView.getHeaderView(0).findViewById(R.id.header_title1);
        header_title2 = (TextView) navigationView.getHeaderView(0).findViewById(R.id.header_title2);
        setSupportActionBar(mToolbar);




        mToggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(mToggle);
        mToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        configureToolbar();
        // Booking types are requested here and again on every resume; each call cancels the one
        // before.
        initBackgroundProcess();

        // Every push or pop of a page hides the keyboard and rebuilds the toolbar for the page now
        // on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                {
                    // Hide the soft keyboard when the page changes
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                updateTitle();


            }
        });

        // FCM registration runs on the app thread pool, off the UI thread.
        GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {
            @Override
            public void run() {

                    new FcmHelper().register();

            }
        });
        // Runs after the back stack listener is registered, so opening the inbox from a push also
        // updates the toolbar.
        readParameters();

    }

    /**
     * No current fragment means the menu is showing: it gets the custom toolbar and a fresh unread
     * count. On a page the navigation icon acts as back. Whatever the branch, removeLeftMenu runs
     * last, so the drawer ends up locked closed with its indicator off.
     */
    private void updateTitle() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            // show the custom toolbar on the main screen
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_toolbar);
            loadUnreadCount();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).updateToolbar();
        }
        if (fragment != null) {
            mToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToggle.setToolbarNavigationClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }
            );
        } else  {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mToggle.setDrawerIndicatorEnabled(true);
            mToggle.setToolbarNavigationClickListener(
                    null
            );
        }
        removeLeftMenu();
    }

    /**
     * Detaches the toggle from drawer events and locks the drawer, so a swipe cannot open it.
     */
    private void removeLeftMenu() {
        // disable left menu
        drawer.setDrawerListener(null);
        mToggle.setDrawerIndicatorEnabled(false);
        ((DrawerLayout)findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void onBackPressed() {
        // Order matters here: an open drawer is closed first, then the current page may consume
        // back, and only then is the default used (pop the back stack or finish).
        boolean isBackPressed = false;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // close pages

            Fragment fragment = getCurrentFragment();

            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment)fragment;
                isBackPressed = baseFragment.onBackPressed();
            }
            if (isBackPressed) {
                // the fragment handled the back press itself
                return;
            } else {
                super.onBackPressed();
            }
        }
        // User settings are fetched again after each back press the page did not consume.
        setUserSettings();
    }

    /**
     * Scans from the end because the list may hold null entries; the last non-null entry is taken
     * as the visible page. Returns null when the list is null or empty, which callers treat as the
     * menu screen.
     */
    private Fragment getCurrentFragment() {
        Fragment fragment = null;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (int index = fragmentList.size() - 1; index >= 0; index--) {
                if (fragmentList.get(index) != null) {
                    fragment = fragmentList.get(index);
                    break;
                }
            }
        }
        return fragment;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The user is now inside the app, so the message notification is cleared.
        GcmIntentService.removeMessageNotification();
        header_title1.setText(GApp.instance.getSettings().getUserName());
        header_title2.setText(GApp.instance.getSettings().getUserDisplayName());
        updateTitle();
        // Without a session key, nothing is loaded and the user is sent to the login flow.
        if (TextUtils.isEmpty(GApp.instance.getSettings().getSessionKey())) {
            onRedirectLoginEvent(new RedirectLoginEvent());
        } else {
            // The menu is requested only when the list is empty, so returning to this screen keeps
            // the rows already shown.
            if (mList.getAdapter() == null || mList.getAdapter().getItemCount() == 0) {
                loadMenu();
            }
            initBackgroundProcess();
            loadUnreadCount();
            setUserSettings();
        }
    }

    @Override
    protected void onPause() {
        // Cancels requests before pausing, so their results are not handled while paused.
        clean();
        super.onPause();
    }

    /**
     * Each call is cancelled and then set to null, so the next load starts a new one.
     */
    private void clean() {
        if (mUnreadCountResponseCall != null) {
            mUnreadCountResponseCall.cancel();
            mUnreadCountResponseCall = null;
        }
        if (mMenuListResponseCall != null) {
            mMenuListResponseCall.cancel();
            mMenuListResponseCall = null;
        }

        if (mBookingTypeResponseCall!= null) {
            mBookingTypeResponseCall.cancel();
            mBookingTypeResponseCall = null;
        }

    }

    /**
     * Cancels any earlier request, leaving only the newest running.
     */
    private void loadUnreadCount() {
        if (mUnreadCountResponseCall != null) {
            mUnreadCountResponseCall.cancel();
        }
        mUnreadCountResponseCall = getManager().unreadCount();
    }

    /**
     * Starts the network request and, while the list is empty, fills it from the active menu rows
     * stored in the database. The menu can then appear before the server answers.
     */
    private void loadMenu() {
        if (mMenuListResponseCall != null ) {
            mMenuListResponseCall.cancel();
        }
        mMenuListResponseCall = getManager().menu();

        MenuAdapter menuListAdapter = (MenuAdapter) mList.getAdapter();
        if (menuListAdapter == null || menuListAdapter.getItemCount() == 0) {
            GApp.instance.getThreadPool().execute(new ThreadPool.RunnablePool() {

                @Override
                public void run() {
                    final List<MenuItem> items = new ArrayList<MenuItem>();
                    for (DbMenuItemType item : DbMenuItemType.loadActive()) {
                        MenuItem menuItem = new MenuItem();
                        menuItem.displayName = item.displayName;
                        menuItem.menuName = item.menuName;
                        menuItem.IsActive = item.isActive;
                        menuItem.id = item.menuItemId;
                        items.add(menuItem);
                    }
                    // Nothing is posted when the activity is finishing or no rows are stored.
                    if (!isFinishing() && !items.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    // refresh
                                    MenuAdapter menuListAdapter = (MenuAdapter) mList.getAdapter();
                                    // Checked again on the UI thread: if the server reply filled
                                    // the list in the meantime, it must not be overwritten by the
                                    // stored rows.
                                    if (menuListAdapter == null || menuListAdapter.getItemCount() == 0) {
                                        setMenuItems(items);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Subscribe
    public void onMessagesUnreadCountEvent(final MessagesUnreadCountResponseEvent event) {
        // Moved to the UI thread because the bus may deliver this event from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.isSuccess() && event.getResult() != null) {
                    mUnreadCount = event.getResult().unreadCount;
                } else {
                    mUnreadCount = null;
                }
                MenuAdapter menuListAdapter = (MenuAdapter) mList.getAdapter();
                if (menuListAdapter != null) {
                    menuListAdapter.updateUnreadCount();
                }
                // A new message shows its text in a snackbar and clears the notification, since
                // the user is already in the app.
                if (event.newMessage) {
                    if (!TextUtils.isEmpty(event.text)) {
                        GApp.instance.getBus().post(new ResultDisplayEvent(event.text, false));
                    }
                    GcmIntentService.removeMessageNotification();
                }
            }
        });
    }

    @Subscribe
    public void onMenuEvent(MenuItemResponseEvent event) {
        List<MenuItem> items;
        MenuAdapter menuListAdapter = (MenuAdapter) mList.getAdapter();
        // A failed request counts as an empty list.
        if (event.isSuccess()) {
            items = event.getResult();

        } else {
            items = new ArrayList<MenuItem>();
        }
        // An empty result replaces the list only when nothing is shown yet, so a failed or empty
        // reply does not wipe out rows already shown.
        if (!items.isEmpty() || menuListAdapter == null || menuListAdapter.getItemCount() <= 0) {
            setMenuItems(items);
        }
    }

    /**
     * Keeps only active items and drops SCALELEAVE, checked against both names ignoring case. An
     * existing adapter is reused rather than replaced.
     */
    private void setMenuItems(List<MenuItem> items) {
        final List<MenuItem> menuItems = new ArrayList<>();
        for (MenuItem menuItem : items) {
            if (menuItem.IsActive && !MenuItem.Types.ScaleBookings.equalsIgnoreCase(menuItem.displayName)
                    && !MenuItem.Types.ScaleBookings.equalsIgnoreCase(menuItem.menuName)) {
                menuItems.add(menuItem);
            }
        }
        MenuAdapter menuListAdapter = (MenuAdapter) mList.getAdapter();
        if (menuListAdapter != null) {
            menuListAdapter.setItems(menuItems);
        } else {
            mList.setAdapter(new MenuAdapter(menuItems));
        }
    }

    /**
     * Each row's icon and click action are chosen by getMenuName. Names that match no branch get a
     * row with a title but no icon and no click action.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {


        private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

        public MenuAdapter(List<MenuItem> menuItems) {
            this.mMenuItems = menuItems;
        }

        public void setItems(List<MenuItem> items) {
            mMenuItems = items;
            notifyDataSetChanged();
        }

        /**
         * menuName takes precedence; displayName is used when menuName is null or empty.
         */
        private String getMenuName(MenuItem menuItem) {
            return TextUtils.isEmpty(menuItem.menuName) ? menuItem.displayName : menuItem.menuName;
        }

        /**
         * Returns the first item whose name matches, ignoring case, or null if none does.
         */
        private MenuItem getMenuItemByType(String type) {
            for (MenuItem menuItem : mMenuItems) {
                String menuName = getMenuName(menuItem);
                if (type.equalsIgnoreCase(menuName)) {
                    return menuItem;
                }
            }
            return null;
        }

        /**
         * Rebinds only the MESSAGES row. When there is no such item, indexOf(null) gives -1 and
         * nothing is refreshed.
         */
        private void updateUnreadCount() {
            MenuItem messages = getMenuItemByType(MenuItem.Types.Messages);
            int position = mMenuItems.indexOf(messages);
            if (position >= 0) {
                if (mList.getList().getAdapter() != null && position <
                        mList.getList().getAdapter().getItemCount())
                mList.getList().getAdapter().notifyItemChanged(position);
            }
        }


        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MenuViewHolder(LayoutInflater.from(AcMain.this).inflate(R.layout.menu_list_item, null));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
            // Holders are recycled, so badge, icon, click listener and tint are reset before each
            // bind. Otherwise a row could keep the previous row's state.
            final MenuItem menuItem = mMenuItems.get(i);
            menuViewHolder.title.setText(menuItem.displayName);
            menuViewHolder.count.setVisibility(View.GONE);
            menuViewHolder.image.setImageDrawable(null);
            menuViewHolder.itemView.setOnClickListener(null);
            menuViewHolder.image.setColorFilter(getResources().getColor(R.color.darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);

            String menuName = getMenuName(menuItem);
            if (MenuItem.Types.Bookings.equalsIgnoreCase(menuName)) {

                menuViewHolder.image.setImageResource(R.drawable.ic_bookings);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Range is the current month: the day is set to 1, one month is added,
                        // then one day is taken away. For example, on 14 March this gives 1 March
                        // to 31 March; in February it gives the 28th or 29th as the end.
                        final BookingFragment bookingFragment = new BookingFragment();
                        BookingParameters parameters = new BookingParameters();
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        calendar = CalendarUtils.setStartDay(calendar);
                        calendar.set(Calendar.DATE, 1);
                        parameters.bookingStartDate = calendar.getTime();
                        calendar.add(Calendar.MONTH, 1);
                        calendar = CalendarUtils.setEndDay(calendar);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        parameters.bookingEndDate = calendar.getTime();
                        parameters.showHeader = false;
                        parameters.showSearch = true;
                        parameters.title = menuItem.displayName;
                        bookingFragment.serializeParameters(parameters);
                        // Every page replaces the container and is added to the back stack, so
                        // back returns to the menu.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, bookingFragment)
                                .addToBackStack(null).commit();
                    }
                });
            } else if (MenuItem.Types.LeaveBalances.equalsIgnoreCase(menuName)) {

                // "BALANCES" and "Leave Balances" open the same page; the same holds for the two
                // shift adjustment names below.
                menuViewHolder.image.setImageResource(R.drawable.ic_leave_balance);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, LeaveBalanceFragment.createFragment(menuItem.displayName))
                                .addToBackStack(null).commit();
                    }
                });
            } else if (MenuItem.Types.LeaveBalancesOLD.equalsIgnoreCase(menuName)) {

                menuViewHolder.image.setImageResource(R.drawable.ic_leave_balance);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, LeaveBalanceFragment.createFragment(menuItem.displayName))
                                .addToBackStack(null).commit();
                    }
                });
            } else if (MenuItem.Types.ShiftAdjustments.equalsIgnoreCase(menuName)) {

                menuViewHolder.image.setImageResource(R.drawable.ic_shift_adjustment);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShiftAdjustmentCreateFragment shiftAdjustmentFragment = ShiftAdjustmentCreateFragment.createFragment(menuItem.displayName);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, shiftAdjustmentFragment)
                                .addToBackStack(null).commit();
                    }
                });

            } else if (MenuItem.Types.ShiftAdjustmentsOLD.equalsIgnoreCase(menuName)) {

                menuViewHolder.image.setImageResource(R.drawable.ic_shift_adjustment);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShiftAdjustmentCreateFragment shiftAdjustmentFragment = ShiftAdjustmentCreateFragment.createFragment(menuItem.displayName);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, shiftAdjustmentFragment)
                                .addToBackStack(null).commit();
                    }
                });

            } else if (MenuItem.Types.Calendar.equalsIgnoreCase(menuName)) {

                menuViewHolder.image.setImageResource(R.drawable.ic_calendar);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CalendarFragment calendarFragment = new CalendarFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, calendarFragment)
                                .addToBackStack(null).commit();
                    }
                });

            } else if (MenuItem.Types.Messages.equalsIgnoreCase(menuName)) {
                // The badge shows only for a count above zero. Counts over 99 are capped in the
                // text, so 150 shows "99+".
                if (mUnreadCount != null && mUnreadCount > 0) {
                    menuViewHolder.count.setVisibility(View.VISIBLE);
                    menuViewHolder.count.setText(mUnreadCount > 99 ? "99+" : String.valueOf(mUnreadCount));
                }
                menuViewHolder.image.setImageResource(R.drawable.ic_messages);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MessageListFragment messageListFragment = new MessageListFragment();
                        // The tag lets this page be found by name in the fragment manager.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, messageListFragment, "messageListFragment")
                                .addToBackStack(null).commit();
                    }
                });

            } else if (MenuItem.Types.Settings.equals(menuName)) {
                // The settings and sign-out names are compared with equals, so each of them
                // matches only its exact spelling.
                menuViewHolder.image.setImageResource(R.drawable.ic_settings);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSettings();
                    }
                });
            } else if (MenuItem.Types.SettingsOLD.equals(menuName)) {
                menuViewHolder.image.setImageResource(R.drawable.ic_settings);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSettings();
                    }
                });
            } else if (MenuItem.Types.SignOut.equals(menuName)) {
                // Same tint as set at the top of the bind.
                menuViewHolder.image.setColorFilter(getResources().getColor(R.color.darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
                menuViewHolder.image.setImageResource(R.drawable.ic_lock);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signOutWithConfirmation();
                    }
                });
            } else if (MenuItem.Types.SignOutOLD.equals(menuName)) {
                menuViewHolder.image.setColorFilter(getResources().getColor(R.color.darkGrey), android.graphics.PorterDuff.Mode.SRC_ATOP);
                menuViewHolder.image.setImageResource(R.drawable.ic_lock);
                menuViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signOutWithConfirmation();
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return mMenuItems.size();
        }


    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public TextView count;

        public MenuViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            count = (TextView) itemView.findViewById(R.id.count);

        }
    }

    private void initBackgroundProcess() {
        if (mBookingTypeResponseCall != null) {
            mBookingTypeResponseCall.cancel();
            mBookingTypeResponseCall = null;
        }
        mBookingTypeResponseCall = getManager().getBookingTypes(false);
    }



    /**
     * Drawer items open settings or ask to sign out. The drawer is closed afterwards, and
     * returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            startSettings();
        }  else if (id == R.id.nav_logout) {
            signOutWithConfirmation();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void startSettings() {
        startActivity(new Intent(this, AcSettings.class));
    }

    /**
     * Signs out only after the user confirms; the session is cleared before the redirect to login.
     */
    private final void signOutWithConfirmation() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sign_out);
        builder.setMessage(R.string.sign_out_confirmation);
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GApp.instance.getSettings().signOut();
                onRedirectLoginEvent(new RedirectLoginEvent());
            }
        });

        builder.create().show();


    }

    @Subscribe
    public void onResultDisplayEvent(ResultDisplayEvent resultDisplayEvent) {
        if (!TextUtils.isEmpty(resultDisplayEvent.value)) {
            // Removes literal backslash-r sequences and turns literal backslash-n into real line
            // breaks. For example, the text Line1\nLine2 shows on two lines.
            String text = resultDisplayEvent.value.replace("\\r", "");
            text = text.replaceAll("\\\\n", "\n");
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.notificationParent), text, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Allows up to 20 lines so long server messages are not cut short; errors are shown in
            // red.
            textView.setMaxLines(20);
            if (resultDisplayEvent.isError) {
                textView.setTextColor(Color.RED);
            }
            snackbar.show();
        }
    }


    @Subscribe
    public void showMessageFolder(MessageShowFolderEvent messageShowFolderEvent) {
        // pop pages until the message list is on top
        Fragment fragment;
        // Pops pages synchronously, one at a time, until the message list is on top or no page is
        // left.
        do {
            fragment = getCurrentFragment();
            if (fragment == null || fragment instanceof MessageListFragment) {
                break;
            }
            getSupportFragmentManager().popBackStackImmediate();
        } while (true);
        fragment =getCurrentFragment();
        // An open list only switches folder; otherwise a new list page is pushed.
        if (fragment instanceof MessageListFragment) {
            ((MessageListFragment)fragment).setMessageType(messageShowFolderEvent.messageType);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MessageListFragment()).addToBackStack(null).commit();
        }
    }

    @Subscribe
    public void showScaleBooking(ScaleBookingCreateEvent scaleBookingCreateEvent) {
        // pop booking item pages from the top
        Fragment fragment;
        // Pops only booking item pages from the top; back then returns to whatever page was below
        // them.
        do {
            fragment = getCurrentFragment();
            if (fragment == null || !(fragment instanceof BookingItemFragment)) {
                break;
            }
            getSupportFragmentManager().popBackStackImmediate();
        } while (true);
        final ScaleBookingCreateFragment bookingFragment = new ScaleBookingCreateFragment();
        bookingFragment.serializeParameters(scaleBookingCreateEvent.bookingParameters);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, bookingFragment)
                .addToBackStack(null).commit();
    }


    @Subscribe
    public void onRedirectLoginEvent(RedirectLoginEvent redirectLoginEvent) {
        // Closes every activity of this task. CLEAR_TASK starts the auth screen in an empty task,
        // and NO_HISTORY keeps it out of history once the user leaves it.
        ActivityCompat.finishAffinity(this);
        Intent intent = new Intent(this, GApp.instance.getNextAuthorizationScreen());
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar is rebuilt because the page or menu state decides its content.
        updateTitle();
    }

    @Subscribe
    public void onItemChangedResponse(MessageChangedResponseEvent messageChangedResponseEvent) {
        // Any message change can alter the unread count, so the badge is reloaded.
        loadUnreadCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored with setIntent so readParameters reads the extras of the new intent.
        setIntent(intent);
        readParameters();
    }

    private void readParameters() {
        // Needs show_inbox set and a date that differs from the last one handled.
        if (getIntent().getBooleanExtra(PARAM_SHOW_INBOX, false) && sPushDateHandled != getIntent().getLongExtra(PARAM_DATE, 0)) {
            sPushDateHandled = getIntent().getLongExtra(PARAM_DATE, 0);
            // Removed so that a later read of this same intent does not open the inbox again.
            getIntent().removeExtra(PARAM_SHOW_INBOX);
            showMessageFolder(new MessageShowFolderEvent(MessageType.RECEIVED));
        }
    }

    /**
     * Failures are ignored here; only successful or error responses go on to
     * onUserSettingsResponseEvent.
     */
    public void setUserSettings() {
        Call<UserSettings> userSettingsCall = getManager().getWebServices().getUserSettings();
        userSettingsCall.enqueue(new Callback<UserSettings>() {
            @Override
            public void onResponse(Call<UserSettings> call, Response<UserSettings> response) {
                // A reply that comes after the menu has closed (back pressed) shows nothing.
                if (!isFinishing())
                    onUserSettingsResponseEvent(new UserSettingsResponseEvent(response));
            }

            @Override
            public void onFailure(Call<UserSettings> call, Throwable t) {}
        });
    }

    private void onUserSettingsResponseEvent(UserSettingsResponseEvent event) {
        if (event.isSuccess()) {
            String storedMessage = GApp.instance.getSettings().getLoginMessage();
            UserSettings userSettings = event.getResult();
            // The message is shown when its text differs from the stored one or it has not yet
            // been acknowledged. It is then stored along with the other settings.
            if (!TextUtils.equals(userSettings.LoginMessage, storedMessage) || !userSettings.loginMessageAcknowledged) {
                showLoginMessageTitle(userSettings.LoginMessage, "Service Message", userSettings.loginMessageAcknowledged);
            }
            GApp.instance.getSettings().setUserSettings(userSettings);
        } else {
            // A 404 is passed over silently; any other error is shown as a toast.
            if (event.getErrorCode() != 404) {
                showToast(event.getError());
            }
        }
    }

    /**
     * The button label depends on the acknowledged flag. Acknowledgement is sent to the server
     * only when it has not been given yet.
     */
    protected void showLoginMessageTitle(final String msg, final String title, final boolean acknowledged) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(acknowledged ? R.string.confirm : R.string.acknowledge, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!acknowledged) {
                            setLoginMessageAcknowledged();
                        }
                    }
                })
                .setIcon(R.drawable.logo2_small)
                .show();
    }

    /**
     * Tells the server the login message was read; the reply is not used.
     */
    private void setLoginMessageAcknowledged() {
        Call<String> acknowledgeCall = getManager().getWebServices().loginMessageAcknowledge();
        acknowledgeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }




}
