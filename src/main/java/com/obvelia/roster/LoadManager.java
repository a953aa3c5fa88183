/*
 * Issues the app's REST calls through Retrofit and reports outcomes on the application event bus
 * instead of returning data. Each public method builds a Call, enqueues it and returns it so the
 * caller can cancel it. Most callbacks post a response event carrying either the Retrofit Response
 * or, on a transport failure, the error text, and a failure on a cancelled call posts nothing.
 * Eight of the ten public calls go through the lazily built shared WebServices, whose client adds
 * the stored session key and handles 401 replies in LoadManagerBase. register and login build
 * one-off clients with Basic credentials instead, and loginRetry is the synchronous re-login that
 * the base class's 401 handling invokes.
 */
package com.obvelia.roster;

import com.obvelia.roster.bus.BookingChangedResponseEvent;
import com.obvelia.roster.bus.BookingTypeResponseEvent;
import com.obvelia.roster.bus.GetUserDetailsResponseEvent;
import com.obvelia.roster.bus.LoginResponseEvent;
import com.obvelia.roster.bus.MenuItemResponseEvent;
import com.obvelia.roster.bus.MessageChangedResponseEvent;
import com.obvelia.roster.bus.MessagesUnreadCountResponseEvent;
import com.obvelia.roster.bus.RegisterResponseEvent;
import com.obvelia.roster.bus.ResultDisplayEvent;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingTypeResponse;
import com.obvelia.roster.model.ItemActionType;
import com.obvelia.roster.model.LoginResult;
import com.obvelia.roster.model.MenuListResponse;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessagesUnreadCountResponse;
import com.obvelia.roster.model.RegisterResult;
import com.obvelia.roster.model.RequestResultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadManager extends LoadManagerBase
{
    /**
     * Holds HTTP status 403 (Forbidden) under a public name.
     */
    public static final int CONFIRM_RESPONSE = 403;

    /**
     * Built on the first getWebServices call and reused afterwards, so the base URL and shared
     * client are taken at that moment; a later change to the base URL setting does not reach it.
     */
    private WebServices mWebServices;

    public WebServices getWebServices()
    {
        if(mWebServices == null)
            mWebServices = createRetrofit().create(WebServices.class);

        return mWebServices;
    }

    /**
     * Sends the registration number to the server named by the register_url resource rather than
     * the configured base URL. Null credentials with useToken false make getBasicCredentials fall
     * back to the stored user name and password, so a Basic header is added only when both are
     * stored.
     */
    public Call<RegisterResult> register(String registrationNumber)
    {
        Call<RegisterResult> response = createRetrofit(GApp.instance.getResources().getString(R.string.register_url), false, null, null)
                .create(WebServices.class)
                .register(registrationNumber);

        response.enqueue(new Callback<RegisterResult>()
        {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response)
            {
                // Posted for every HTTP status, including error replies; subscribers have to check
                // the Response themselves.
                GApp.instance.getBus().post(new RegisterResponseEvent(response));
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t)
            {
                // A cancelled call also lands in onFailure, and this check keeps cancellations
                // from being reported as errors. When the IOException came from the client
                // interceptor, the message is the localized network_error text.
                if(!call.isCanceled())
                    GApp.instance.getBus().post(new RegisterResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    /**
     * Synchronous re-login called by LoadManagerBase's 401 handling while it holds both
     * authorization locks. It uses a separate client with Basic credentials, so the request does
     * not pass back through that 401 interceptor. Only a non-null body is stored through setUser
     * (Retrofit gives null for non-2xx replies), any exception is caught and ignored, and the
     * caller then decides by isRegistered.
     */
    @Override
    protected void loginRetry(String userName, String userPassword)
    {
        try
        {
            LoginResult loginRes = null;

            // The settings flag picks the endpoint: login_old gets the credentials only through
            // the Basic header, while login also receives "password" and the credentials as
            // arguments.
            if (!GApp.instance.getSettings().useOauthAuthentication())
            {
                Response<LoginResult> response = createRetrofit(getBaseUrl(), false, userName, userPassword)
                        .create(WebServices.class)
                        .login_old()
                        .execute();

                loginRes = response.body();
            }
            else
            {
                Response<LoginResult> response = createRetrofit(getBaseUrl(), false, userName, userPassword)
                        .create(WebServices.class)
                        .login("password", userName, userPassword)
                        .execute();

                loginRes = response.body();
            }

            if (loginRes != null)
                GApp.instance.getSettings().setUser(userName, userPassword, loginRes);
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Asynchronous counterpart of loginRetry with the same endpoint choice. It does not store the
     * result itself and only posts a LoginResponseEvent.
     */
    public Call<LoginResult> login(String userName, String userPassword)
    {
        Call<LoginResult> response;

        if (!GApp.instance.getSettings().useOauthAuthentication())
        {
            response = createRetrofit(getBaseUrl(), false, userName, userPassword)
                    .create(WebServices.class)
                    .login_old();
        }
        else
        {
            response = createRetrofit(getBaseUrl(), false, userName, userPassword)
                    .create(WebServices.class)
                    .login("password", userName, userPassword);
        }

        response.enqueue(new Callback<LoginResult>()
        {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response)
            {
                GApp.instance.getBus().post(new LoginResponseEvent(response));
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t)
            {
                if (!call.isCanceled())
                    GApp.instance.getBus().post(new LoginResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    /**
     * Uses the shared token client, so the Bearer session key is attached and a 401 reply may
     * trigger a re-login and a resend before this callback runs. The same holds for every method
     * below that uses getWebServices.
     */
    public Call<LoginResult> getUserDetails()
    {
        Call<LoginResult> response = getWebServices().getUserDetails();

        response.enqueue(new Callback<LoginResult>()
        {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response)
            {
                GApp.instance.getBus().post(new GetUserDetailsResponseEvent(response));
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t)
            {
                if (!call.isCanceled())
                    GApp.instance.getBus().post(new GetUserDetailsResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    /**
     * isCreate is passed straight to the bookingTypes endpoint.
     */
    public Call<BookingTypeResponse> getBookingTypes(boolean isCreate)
    {
        Call<BookingTypeResponse> response = getWebServices().bookingTypes(isCreate);

        response.enqueue(new Callback<BookingTypeResponse>()
        {
            @Override
            public void onResponse(Call<BookingTypeResponse> call, Response<BookingTypeResponse> response)
            {
                GApp.instance.getBus().post(new BookingTypeResponseEvent(response));
            }

            @Override
            public void onFailure(Call<BookingTypeResponse> call, Throwable t)
            {
                if (!call.isCanceled())
                    GApp.instance.getBus().post(new BookingTypeResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    public Call<MenuListResponse> menu()
    {
        // Same pattern as getUserDetails; the reply or error text arrives as a
        // MenuItemResponseEvent.
        Call<MenuListResponse> response = getWebServices().menu();

        response.enqueue(new Callback<MenuListResponse>()
        {
            @Override
            public void onResponse(Call<MenuListResponse> call, Response<MenuListResponse> response)
            {
                GApp.instance.getBus().post(new MenuItemResponseEvent(response));
            }

            @Override
            public void onFailure(Call<MenuListResponse> call, Throwable t)
            {
                if (!call.isCanceled())
                    GApp.instance.getBus().post(new MenuItemResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    public Call<MessagesUnreadCountResponse> unreadCount()
    {
        // Same pattern; the count arrives in the Response carried by
        // MessagesUnreadCountResponseEvent.
        Call<MessagesUnreadCountResponse> response = getWebServices().countUnread();

        response.enqueue(new Callback<MessagesUnreadCountResponse>()
        {
            @Override
            public void onResponse(Call<MessagesUnreadCountResponse> call, Response<MessagesUnreadCountResponse> response)
            {
                GApp.instance.getBus().post(new MessagesUnreadCountResponseEvent(response));
            }

            @Override
            public void onFailure(Call<MessagesUnreadCountResponse> call, Throwable t)
            {
                if (!call.isCanceled())
                    GApp.instance.getBus().post(new MessagesUnreadCountResponseEvent(t.getLocalizedMessage()));
            }
        });

        return response;
    }

    /**
     * Deletes a booking by its type value and id. item must be non-null with a non-null
     * bookingType, otherwise an exception is thrown before any request is made. item is captured
     * so every event names the booking it concerns.
     */
    public Call<RequestResultResponse> bookingDelete(final Booking item) {
        Call<RequestResultResponse> response = getWebServices().bookingDelete(item.bookingType.getValue(), item.id);

        response.enqueue(new Callback<RequestResultResponse>()
        {
            @Override
            public void onResponse(Call<RequestResultResponse> call, Response<RequestResultResponse> response)
            {
                // On a 2xx reply the change event gets an empty message, and a ResultDisplayEvent
                // with flag false shows the server's message, or an empty string when the body is
                // null. A non-2xx reply posts only the change event with the Response and no
                // display event.
                if (response.isSuccessful()) {
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, ""));
                    GApp.instance.getBus().post(new ResultDisplayEvent((response.body() != null) ? response.body().message : "", false));
                }
                else
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, response));

            }

            @Override
            public void onFailure(Call<RequestResultResponse> call, Throwable t)
            {
                // A transport failure posts two events: a display event with flag true, then the
                // change event with the same text.
                if (!call.isCanceled()) {
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                    GApp.instance.getBus().post(new BookingChangedResponseEvent(item, ItemActionType.Deleted, t.getLocalizedMessage()));
                }
            }
        });

        return response;
    }

    /**
     * Unlike bookingDelete, any HTTP reply, successful or not, is posted as a single
     * MessageChangedResponseEvent carrying the Response. Only transport failures also post a
     * ResultDisplayEvent.
     */
    public Call<RequestResultResponse> messageDelete(final Message item) {
        Call<RequestResultResponse> response = getWebServices().deleteMessage(item.id);

        response.enqueue(new Callback<RequestResultResponse>()
        {
            @Override
            public void onResponse(Call<RequestResultResponse> call, Response<RequestResultResponse> response)
            {
                GApp.instance.getBus().post(new MessageChangedResponseEvent(item, ItemActionType.Deleted, response));
            }

            @Override
            public void onFailure(Call<RequestResultResponse> call, Throwable t)
            {
                if (!call.isCanceled()) {
                    GApp.instance.getBus().post(new ResultDisplayEvent(t.getLocalizedMessage(), true));
                    GApp.instance.getBus().post(new MessageChangedResponseEvent(item, ItemActionType.Deleted, t.getLocalizedMessage()));
                }
            }
        });

        return response;
    }

    /**
     * Marks a message read. enqueue requires a callback, so empty handlers are passed and no event
     * is posted either way; the returned Call is the only handle on the request.
     */
    public Call<String> messageSetRead(int id) {
        Call<String> response = getWebServices().messageSetRead(id);

        response.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
            }
        });

        return response;
    }

    /**
     * Same fire-and-forget pattern as messageSetRead, calling the messageSetAcknowledged endpoint.
     */
    public Call<String> messageSetAcknowledged(int id) {
        Call<String> response = getWebServices().messageSetAcknowledged(id);

        response.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
            }
        });

        return response;
    }
}
