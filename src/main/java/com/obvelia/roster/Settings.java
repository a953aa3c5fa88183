/*
 * Typed wrapper over one private SharedPreferences file. Each getter reads a key with a fixed
 * default, and each setter writes through apply(), which updates memory at once and saves to disk
 * in the background. Registration keys are written by setRegistration, user keys by setUser and
 * user-settings keys by setUserSettings; the push state has its own setters. signOut removes only
 * the user and user-settings keys, while clearAll empties the file. GApp uses the base URL,
 * resource id and session key to pick the next sign-in screen.
 */
package com.obvelia.roster;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvelia.roster.model.LoginResult;
import com.obvelia.roster.model.RegisterResult;
import com.obvelia.roster.model.UserSettings;

/**
 * Stored settings: the device registration, the signed-in user, the user settings from the server
 * and the push state. Kept in SharedPreferences, which may be used from any thread.
 */
public class Settings
{
    /**
     * Name of the preferences file; with a different name, existing installs would read an empty
     * file and every getter would return its default.
     */
    private static final String PREFERENCES_NAME = "settings";

    // Registration
    private static final String BASE_URL = "baseUrl";
    /**
     * The key strings are the stored names, so changing one makes existing installs fall back to
     * that getter's default.
     */
    private static final String SERVICE_NAME = "serviceName";
    private static final String AUTO_LOGIN = "autoLogin";
    private static final String USE_OAUTH = "useOAUTH";
    private static final String CLIENT_ID = "idaClientID";
    private static final String AUTHORITY = "idaAuthority";
    private static final String RESOURCE_ID = "idaResourceId";
    private static final String REDIRECT_URI = "idaRedirectURI";
    private static final String CORRELATION_ID = "correlationId";

    // User
    private static final String SESSION_KEY = "sessionKey";
    private static final String USER_NAME = "userName";
    private static final String USER_PASSWORD = "userPassword";
    private static final String EMPLOYEE_ID = "employeeId";
    private static final String USER_DISPLAY_NAME = "userDisplayName";

    // User settings
    private static final String LOGIN_MESSAGE = "loginMessage";
    private static final String EMPLOYEE_IS_ANNUALISED_HOURS = "employeeIsAnnualisedHours";
    private static final String DISPLAY_DAY_VIEW_VEHICLE = "displayDayViewVehicle";

    // Push
    private static final String ALLOW_PUSH_NOTIFICATIONS = "allowPushNotifications";
    private static final String FCM_TOKEN = "fcmToken";
    private static final String GCM_TOKEN = "gcmToken";
    /**
     * Stored here, so a pending re-registration survives the process being killed.
     */
    private static final String UPDATE_DEVICE_REGISTRATION_REQUIRED = "updateDeviceRegistrationRequired";

    private final SharedPreferences mPreferences;

    public Settings(Context context)
    {
        // Context returns the same SharedPreferences instance for the same name within the
        // process, so every Settings object sees the same values.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration returned for an access code. The base URL always ends with "/", as
     * Retrofit requires.
     */
    public void setRegistration(RegisterResult result)
    {
        // A null or blank url becomes empty, which getNextAuthorizationScreen treats as not
        // registered. Example: " host/api " is trimmed to "host/api" and stored as "host/api/".
        String url = result.url == null ? "" : result.url.trim();

        if(url.length() > 0 && !url.endsWith("/"))
            url += "/";

        // All registration keys go into one editor and are applied together. putString with null
        // removes the key, so a null idaResourceId makes getResourceId return "".
        mPreferences.edit()
                .putString(BASE_URL, url)
                .putString(SERVICE_NAME, result.name)
                .putBoolean(AUTO_LOGIN, result.autoLogin)
                .putBoolean(USE_OAUTH, result.useOAUTH)
                .putString(CLIENT_ID, result.idaClientID)
                .putString(AUTHORITY, result.idaAuthority)
                .putString(RESOURCE_ID, result.idaResourceId)
                .putString(REDIRECT_URI, result.idaRedirectURI)
                .apply();
    }

    /**
     * Empty until a registration is stored.
     */
    public String getBaseUrl()
    {
        return mPreferences.getString(BASE_URL, "");
    }

    public String getServiceName()
    {
        return mPreferences.getString(SERVICE_NAME, "");
    }

    public boolean isAutologin()
    {
        return mPreferences.getBoolean(AUTO_LOGIN, false);
    }

    public boolean useOauthAuthentication()
    {
        return mPreferences.getBoolean(USE_OAUTH, false);
    }

    public String getClientId()
    {
        // Unlike the base URL and resource id, the OAuth values default to null, so callers have
        // to check for null.
        return mPreferences.getString(CLIENT_ID, null);
    }

    public String getAuthority()
    {
        return mPreferences.getString(AUTHORITY, null);
    }

    /**
     * Never null. A non-empty value selects the external sign-in.
     */
    public String getResourceId()
    {
        return mPreferences.getString(RESOURCE_ID, "");
    }

    public String getRedirectURI()
    {
        return mPreferences.getString(REDIRECT_URI, null);
    }

    public String getCorrelationId()
    {
        return mPreferences.getString(CORRELATION_ID, null);
    }

    /**
     * Stores the user's credentials and the login result, session key included.
     */
    public void setUser(String userName, String password, LoginResult result)
    {
        // result must not be null here, unlike in the one-argument overload. A null sessionKey
        // removes the stored key, which makes isRegistered return false.
        mPreferences.edit()
                .putString(USER_NAME, userName)
                .putString(USER_PASSWORD, password)
                .putString(SESSION_KEY, result.sessionKey)
                .putInt(EMPLOYEE_ID, result.employeeId)
                .putString(USER_DISPLAY_NAME, result.userDisplayName)
                .apply();
    }

    /**
     * Replaces the user details. The stored session key is kept when the result has none.
     */
    public void setUser(LoginResult result)
    {
        if(result == null)
            return;

        // The username and password are left as stored.
        SharedPreferences.Editor editor = mPreferences.edit()
                .putInt(EMPLOYEE_ID, result.employeeId)
                .putString(USER_DISPLAY_NAME, result.userDisplayName);

        if(!TextUtils.isEmpty(result.sessionKey))
            editor.putString(SESSION_KEY, result.sessionKey);

        editor.apply();
    }

    public String getSessionKey()
    {
        // Empty rather than null when absent, so isRegistered can test it with TextUtils.isEmpty.
        return mPreferences.getString(SESSION_KEY, "");
    }

    public void resetSessionKey()
    {
        // Removes only the key. The username and password remain, unlike after signOut.
        mPreferences.edit().remove(SESSION_KEY).apply();
    }

    /**
     * True while a session key is stored.
     */
    public boolean isRegistered()
    {
        // This tests the session key, not the device registration: a registered device without a
        // session key returns false.
        return !TextUtils.isEmpty(getSessionKey());
    }

    public String getUserName()
    {
        return mPreferences.getString(USER_NAME, null);
    }

    public String getUserPassword()
    {
        return mPreferences.getString(USER_PASSWORD, null);
    }

    /**
     * 0 means no employee.
     */
    public int getEmployeeId()
    {
        return mPreferences.getInt(EMPLOYEE_ID, 0);
    }

    public String getUserDisplayName()
    {
        return mPreferences.getString(USER_DISPLAY_NAME, null);
    }

    public void setUserSettings(UserSettings userSettings)
    {
        // userSettings must not be null. Boolean.TRUE.equals turns a null DisplayDayViewVehicle
        // into false.
        mPreferences.edit()
                .putString(LOGIN_MESSAGE, userSettings.LoginMessage)
                .putBoolean(EMPLOYEE_IS_ANNUALISED_HOURS, userSettings.EmployeeIsAnnualisedHours)
                .putBoolean(DISPLAY_DAY_VIEW_VEHICLE, Boolean.TRUE.equals(userSettings.DisplayDayViewVehicle))
                .apply();
    }

    public String getLoginMessage()
    {
        return mPreferences.getString(LOGIN_MESSAGE, null);
    }

    public boolean getEmployeeIsAnnualisedHours()
    {
        return mPreferences.getBoolean(EMPLOYEE_IS_ANNUALISED_HOURS, false);
    }

    public boolean getDisplayDayViewVehicle()
    {
        return mPreferences.getBoolean(DISPLAY_DAY_VIEW_VEHICLE, false);
    }

    public boolean isAllowPushNotifications()
    {
        // Defaults to true, so push stays allowed until it is turned off.
        return mPreferences.getBoolean(ALLOW_PUSH_NOTIFICATIONS, true);
    }

    public void setAllowPushNotifications(boolean allow)
    {
        mPreferences.edit().putBoolean(ALLOW_PUSH_NOTIFICATIONS, allow).apply();
    }

    public String getFcmToken()
    {
        return mPreferences.getString(FCM_TOKEN, null);
    }

    public void setFcmToken(String token)
    {
        // Passing null removes the stored token.
        mPreferences.edit().putString(FCM_TOKEN, token).apply();
    }

    /**
     * Token left by older versions of the app. Nothing writes it any more.
     */
    public String getGcmToken()
    {
        return mPreferences.getString(GCM_TOKEN, null);
    }

    public boolean getUpdateDeviceRegistrationRequired()
    {
        return mPreferences.getBoolean(UPDATE_DEVICE_REGISTRATION_REQUIRED, false);
    }

    public void setUpdateDeviceRegistrationRequired(boolean required)
    {
        mPreferences.edit().putBoolean(UPDATE_DEVICE_REGISTRATION_REQUIRED, required).apply();
    }

    /**
     * Forgets the user and the user settings. The registration and the push state stay.
     */
    public void signOut()
    {
        // The registration, push flag and tokens stay, so getNextAuthorizationScreen sends the
        // user to sign-in rather than registration.
        mPreferences.edit()
                .remove(SESSION_KEY)
                .remove(USER_NAME)
                .remove(USER_PASSWORD)
                .remove(EMPLOYEE_ID)
                .remove(USER_DISPLAY_NAME)
                .remove(LOGIN_MESSAGE)
                .remove(EMPLOYEE_IS_ANNUALISED_HOURS)
                .remove(DISPLAY_DAY_VIEW_VEHICLE)
                .apply();
    }

    /**
     * Forgets everything, the registration included.
     */
    public void clearAll()
    {
        // Afterwards getBaseUrl returns empty, so getNextAuthorizationScreen routes to
        // registration again, and the push flag returns to its default of true.
        mPreferences.edit().clear().apply();
    }
}
