/*
 * Builds the Retrofit and OkHttp clients the network layer uses and the authorization headers they
 * attach. A shared client, created once in the constructor, adds the stored session key as a
 * Bearer header. On a 401 reply it resets the key, calls the overridable loginRetry with the
 * stored credentials and resends the request once, or else calls DbUtil.clearAllTables and posts
 * RedirectLoginEvent. Clients built by createRetrofit(url, ...) add Basic or Bearer credentials
 * but have no 401 handling. Two static locks serialize the re-login, and other requests on the
 * shared client wait until it finishes.
 */
package com.obvelia.roster;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Base64;

import com.obvelia.roster.bus.RedirectLoginEvent;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.ConfirmationData;
import com.obvelia.roster.model.db.DbUtil;
import com.obvelia.roster.utils.GsonDateAdapter;
import com.obvelia.roster.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoadManagerBase
{
    /**
     * Taken first by a thread that got a 401, so only one thread at a time runs the reset and
     * re-login sequence.
     */
    private static final Object AUTHORIZATION_LOCK = new Object();
    /**
     * Held during the re-login itself, and every request on the shared client briefly enters it
     * before sending, so new requests wait until it is over. It is only ever taken after
     * AUTHORIZATION_LOCK, which keeps the two locks in a single acquisition order.
     */
    private static final Object AUTHORIZATION_LOCK2 = new Object();

    /**
     * Fixed pool of three threads. Because core size equals max size, the zero keep-alive has no
     * effect, and the unbounded queue makes extra tasks wait instead of being rejected.
     */
    private final Executor mThreadExecutor = new ThreadPoolExecutor(3, 3, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private HttpLoggingInterceptor mLogging = new HttpLoggingInterceptor();
    /**
     * The shared token client, built once in the constructor and handed to every createRetrofit()
     * call.
     */
    private OkHttpClient mClient;

    public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS";

    /**
     * Returns a new instance on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps digits and symbols independent of the device locale.
     */
    private static SimpleDateFormat getDateFormat()
    {
        return new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
    }

    /**
     * Same pattern with the time zone fixed to GMT, so times are read and written in UTC rather
     * than in the device's zone.
     */
    public static SimpleDateFormat getDateFormatWithGmt()
    {
        SimpleDateFormat result = getDateFormat();
        result.setTimeZone(TimeZone.getTimeZone("GMT"));
        return result;
    }

    /**
     * Custom adapters are registered for ConfirmationData, Date and BookingItemType, and other
     * types use Gson's default reflective mapping. A new Gson is built for every Retrofit builder.
     */
    private static Gson getGson()
    {
        return new GsonBuilder()
                .registerTypeAdapter(ConfirmationData.class, new GsonConfirmationDataAdapter())
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .registerTypeAdapter(BookingItemType.class, new GsonBookingItemTypeAdapter())
                .create();
    }

    public LoadManagerBase()
    {
        // Request bodies and responses carry passwords and session keys, so only request lines are logged
        mLogging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        mClient = createClient();
    }

    protected String getBaseUrl()
    {
        // The settings value wins, and a null or empty setting falls back to the server_url
        // resource.
        String result = GApp.instance.getSettings().getBaseUrl();

        if(TextUtils.isEmpty(result))
            result = GApp.instance.getString(R.string.server_url);

        return result;
    }

    /**
     * Returns the Authorization header value, or null when no credentials are available so that no
     * header is added. With useToken it is "Bearer " plus the session key. Otherwise it is Basic,
     * and an empty userName makes both the name and the password come from settings, even when a
     * password was passed. For example, "ann" and "pw" become "ann:pw", which is sent as "Basic
     * YW5uOnB3"; NO_WRAP keeps the value on one header line.
     */
    private String getBasicCredentials(boolean useToken, String userName, String userPassword)
    {
        String result = null;

        if(useToken)
        {
            String token = GApp.instance.getSettings().getSessionKey();

            if(!TextUtils.isEmpty(token))
                result = "Bearer "+token;
        }
        else
        {
            String un = userName;

            String up = userPassword;

            // Fall back to the stored credentials when none are given
            if(TextUtils.isEmpty(userName))
            {
                un = GApp.instance.getSettings().getUserName();
                up = GApp.instance.getSettings().getUserPassword();
            }

            if(!TextUtils.isEmpty(un) && !TextUtils.isEmpty(up))
            {
                String credentials = un + ":" + up;

                result = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
            }
        }

        return result;
    }

    private OkHttpClient.Builder createOKHttpClientBuilder()
    {
        // No idle connections are kept: OkHttp 3.14 would hand a connection whose call was cancelled
        // just after connecting to the next call, which then retries on its closed socket forever.
        return new OkHttpClient.Builder()
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .sslSocketFactory(HttpUtils.getTrustedSSLSocketFactory())
            .addInterceptor(mLogging);
    }

    /**
     * Tag handed to TrafficStats so socket traffic from these requests is counted under one id.
     */
    private static final int THREAD_ID = 1010101;

    /**
     * Builds a new client on each call with a fixed credential mode. Unlike the shared client it
     * has no 401 handling, which lets loginRetry log in while the shared client's interceptor
     * holds the locks.
     */
    private OkHttpClient getClient(final boolean useToken, final String userName, final String userPassword)
    {
        return createOKHttpClientBuilder()
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request request = createRequest(chain);

                        // Tags sockets opened on this thread so Android's traffic statistics
                        // attribute them to THREAD_ID.
                        TrafficStats.setThreadStatsTag(THREAD_ID);

                        try
                        {
                            return chain.proceed(request);
                        }
                        catch(IOException ex)
                        {
                            ex.printStackTrace();
                            // Rewrapped so callers' onFailure gets the localized network_error
                            // text from getLocalizedMessage, while the original exception is kept
                            // as the cause.
                            throw new IOException(GApp.instance.getString(R.string.network_error), ex);
                        }
                    }

                    private Request createRequest(Chain chain)
                    {
                        // Credentials are read on each request, so the values in settings at send
                        // time are the ones used.
                        String basicCredentials = getBasicCredentials(useToken, userName, userPassword);

                        if(TextUtils.isEmpty(basicCredentials))
                            return chain.request();

                        return
                                chain.request()
                                        .newBuilder()
                                        .addHeader("Authorization", basicCredentials)
                                        .build();
                    }
                })
                .build();
    }

    private OkHttpClient getClient()
    {
        return mClient;
    }

    /**
     * Hook for the 401 handling below. This base version does nothing, so without an override
     * isRegistered alone decides whether the request is resent.
     */
    protected void loginRetry(String userName, String userPassword)
    {
    }

    private Retrofit.Builder createRetrofitBuilder()
    {
        return
            new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(getGson()));
    }

    /**
     * Each call builds a new Retrofit instance on the shared client with the base URL current at
     * that moment.
     */
    protected Retrofit createRetrofit()
    {
        return createRetrofitBuilder()
                .baseUrl(getBaseUrl())
                .client(getClient())
                .build();
    }

    /**
     * Variant with an explicit base URL and credential mode, used for registration and login.
     */
    protected Retrofit createRetrofit(String url, boolean useToken, final String userName, final String userPassword)
    {
        return createRetrofitBuilder()
                .baseUrl(url)
                .client(getClient(useToken, userName, userPassword))
                .build();
    }

    /**
     * Called once from the constructor to build the shared client whose interceptor adds the
     * session key and handles 401 replies.
     */
    private OkHttpClient createClient()
    {
        return createOKHttpClientBuilder()
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        // Waits while another request is re-authorizing
                        synchronized (AUTHORIZATION_LOCK2)
                        {
                        }

                        TrafficStats.setThreadStatsTag(THREAD_ID);

                        // Built after the wait on AUTHORIZATION_LOCK2, so the header carries any
                        // key stored by a re-login that has just finished.
                        Request request = createRequest(chain);
                        Response response;

                        try
                        {
                            response = chain.proceed(request);
                        } catch (IOException ex)
                        {
                            ex.printStackTrace();
                            throw new IOException(GApp.instance.getString(R.string.network_error), ex);
                        }

                        // Only a 401 triggers recovery; any other status, including 403, goes
                        // straight back to the caller.
                        if (response.code() == 401)
                        {
                            // Threads that got a 401 at the same time take turns here, and each
                            // one repeats the reset and login with the stored credentials.
                            synchronized (AUTHORIZATION_LOCK)
                            {
                                synchronized (AUTHORIZATION_LOCK2)
                                {
                                // Recovery runs only while isRegistered holds; otherwise the 401
                                // response is returned unchanged.
                                if (GApp.instance.getSettings().isRegistered())
                                {
                                    GApp.instance.getSettings().resetSessionKey();

                                    String userName = GApp.instance.getSettings().getUserName();
                                    String userPassword = GApp.instance.getSettings().getUserPassword();

                                    // Re-login needs a stored name and password and the autologin
                                    // setting. If any of them is missing, the database is cleared
                                    // and a redirect is posted.
                                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword) && GApp.instance.getSettings().isAutologin())
                                    {
                                        try
                                        {
                                            // Exceptions from an override are ignored, and the
                                            // isRegistered check below decides the outcome.
                                            loginRetry(userName, userPassword);
                                        } catch (Throwable ignored)
                                        {
                                        }

                                        if (GApp.instance.getSettings().isRegistered())
                                        {
                                            // Rebuilding the request reads the session key just
                                            // stored by loginRetry. The 401 response is closed so
                                            // its connection is released before proceed runs
                                            // again. A second 401 is returned without another
                                            // attempt.
                                            request = createRequest(chain);
                                            response.close();

                                            try
                                            {
                                                response = chain.proceed(request);
                                            }
                                            catch (IOException ex)
                                            {
                                                ex.printStackTrace();
                                                throw new IOException(GApp.instance.getString(R.string.network_error), ex);
                                            }
                                        } else
                                        {
                                            // The 401 response is still returned to the caller
                                            // after the tables are cleared and the redirect event
                                            // is posted.
                                            DbUtil.clearAllTables();

                                            GApp.instance.getBus().post(new RedirectLoginEvent());
                                        }
                                    } else
                                    {
                                        DbUtil.clearAllTables();

                                        GApp.instance.getBus().post(new RedirectLoginEvent());
                                    }
                                }
                            }
                            }
                        }

                        return response;
                    }

                    private Request createRequest(Chain chain)
                    {
                        // Always token mode, so the shared client never sends Basic credentials.
                        String basicCredentials = getBasicCredentials(true, null, null);

                        if(TextUtils.isEmpty(basicCredentials))
                            return chain.request();

                        return
                                chain.request()

                                        .newBuilder()
                                        .addHeader("Authorization", basicCredentials)
                                        .build();
                    }
                })
                .build();
    }
}
