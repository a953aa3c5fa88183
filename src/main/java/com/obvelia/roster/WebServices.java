/*
 * Declares the roster server's HTTP API as a Retrofit interface, in which each method maps to one
 * relative endpoint and returns a Call that the caller must execute or enqueue. Device
 * registration and login come first, and their results feed the session used by the later calls.
 * Most list endpoints page in the same way with startRowIndex, maximumRows and orderBy. Boxed
 * parameters (Integer, Boolean, String, date objects) are left out of the query when null, while
 * primitive int and boolean values are always sent.
 */
package com.obvelia.roster;

import com.obvelia.roster.model.Adjustment;
import com.obvelia.roster.model.AdjustmentTypesResponse;
import com.obvelia.roster.model.Balance;
import com.obvelia.roster.model.BalancesMenuResponse;
import com.obvelia.roster.model.Booking;
import com.obvelia.roster.model.BookingCodesResponse;
import com.obvelia.roster.model.BookingItemType;
import com.obvelia.roster.model.BookingTypeResponse;
import com.obvelia.roster.model.BookingsResponse;
import com.obvelia.roster.model.ConfirmationData;
import com.obvelia.roster.model.Employee;
import com.obvelia.roster.model.EmployeesResponse;
import com.obvelia.roster.model.LocationsResponse;
import com.obvelia.roster.model.LoginResult;
import com.obvelia.roster.model.MenuListResponse;
import com.obvelia.roster.model.Message;
import com.obvelia.roster.model.MessagesResponse;
import com.obvelia.roster.model.MessagesUnreadCountResponse;
import com.obvelia.roster.model.QueryDateFormat;
import com.obvelia.roster.model.RegisterResult;
import com.obvelia.roster.model.RequestResultResponse;
import com.obvelia.roster.model.RotaGroupsResponse;
import com.obvelia.roster.model.RotasResponse;
import com.obvelia.roster.model.ScaleBlockItemResponse;
import com.obvelia.roster.model.ScaleTypeResponse;
import com.obvelia.roster.model.ScheduleResult;
import com.obvelia.roster.model.UserSearchResponse;
import com.obvelia.roster.model.UserSettings;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebServices {

    /**
     * Sits outside the api/v2 prefix and sends the access code as a query value, for example
     * api/device/register?accessCode=ABC.
     */
    @GET("api/device/register")
    Call<RegisterResult> register(@Query("accessCode") String accessCode);

    /**
     * Form encoding sends the three fields as an application/x-www-form-urlencoded body, in the
     * form grant_type=...&username=...&password=..., instead of in the URL.
     */
    @FormUrlEncoded
    @POST("api/v2/login")
    Call<LoginResult> login(@Field("grant_type") String grantType, @Field("username") String userName, @Field("password") String password);

    /**
     * Shares its path with login but uses GET with no parameters.
     */
    @GET("api/v2/login")
    Call<LoginResult> login_old();

    /**
     * Posts with no body, and the reply is read as a plain String, so a converter able to produce
     * String must be installed.
     */
    @POST("api/v2/loginMessageAcknowledge")
    Call<String> loginMessageAcknowledge();

    /**
     * deviceType=1 is fixed in the path, and Retrofit appends registrationId after it, giving
     * "?deviceType=1&registrationId=...".
     */
    @POST("api/v2/deregisterdevice?deviceType=1")
    Call<String> deregisterDevice(@Query("registrationId") String registrationId);

    /**
     * Mirrors deregisterDevice, with the same fixed deviceType and the registration id appended as
     * a query value.
     */
    @POST("api/v2/registerdevice?deviceType=1")
    Call<String> registerDevice(@Query("registrationId") String registrationId);

    @GET("api/v2/balancesmenu")
    Call<BalancesMenuResponse> balancesmenu();

    /**
     * The menuId is expected to come from an entry returned by balancesmenu.
     */
    @GET("api/v2/balanceinfo")
    Call<Balance> balanceinfo(@Query("menuId") int menuId);

    @GET("api/v2/menu")
    Call<MenuListResponse> menu();

    /**
     * The rota hierarchy is read in three steps: the employee's rotas, then the groups of a chosen
     * rota, then that rota's locations.
     */
    @GET("api/v2/location/rotas")
    Call<RotasResponse> rotas(@Query("employeeId") int employeeId);

    @GET("api/v2/location/rotagroups")
    Call<RotaGroupsResponse> rotagroups(@Query("employeeId") int employeeId, @Query("rotaId") int rotaId);

    /**
     * The rota id here is a path segment, so rotaId 7 gives api/v2/location/locations/7.
     */
    @GET("api/v2/location/locations/{rotaId}")
    Call<LocationsResponse> locations(@Path("rotaId") int rotaId);

    /**
     * Forces a JSON Content-Type header even though a GET carries no body.
     */
    @GET("api/v2/getUserDetails")
    @Headers({"Content-Type: application/json"})
    Call<LoginResult> getUserDetails();


    @GET("api/v2/userSettings")
    Call<UserSettings> getUserSettings();

    /**
     * A null rotaId, rotagroupId, locationId, type, date or code is omitted, so only the filters
     * that are given narrow the result. Paging and orderBy are primitives and always present.
     */
    @GET("api/v2/employee/{employeeId}/bookings")
    Call<BookingsResponse> bookings(
            @Path("employeeId") int employeeId,
            @Query("rotaId") Integer rotaId,
            @Query("rotagroupId") Integer rotagroupId,
            @Query("locationId") Integer locationId,
            @Query("type") BookingItemType type,
            @Query("bookingStartDate") QueryDateFormat bookingStartDate,
            @Query("bookingEndDate") QueryDateFormat bookingEndDate,
            @Query("bookingCode") String bookingCode,
            @Query("bookingSubCode") String bookingSubCode,
            @Query("startRowIndex") int startRowIndex,
            @Query("maximumRows") int maximumRows,
            @Query("orderBy") int orderBy,
            @Query("includeOvertime") boolean includeOvertime
    );

    /**
     * Differs from employees only by the searchText filter, and allEmps is always sent.
     */
    @GET("api/v2/employee/search")
    Call<EmployeesResponse> employeeSearch(
            @Query("searchText") String searchText,
            @Query("startRowIndex") int startRowIndex,
            @Query("maximumRows") int maximumRows,
            @Query("orderBy") int orderBy,
            @Query("allEmps") boolean allEmps
    );

    @GET("api/v2/employees")
    Call<EmployeesResponse> employees(
            @Query("startRowIndex") int startRowIndex,
            @Query("maximumRows") int maximumRows,
            @Query("orderBy") int orderBy,
            @Query("allEmps") boolean allEmps
    );


    @GET("api/v2/employee/{id}")
    Call<Employee> employeeById(@Path("id") int id);

    @GET("api/v2/messages/countUnread")
    Call<MessagesUnreadCountResponse> countUnread();

    /**
     * One endpoint serves both answers to a duty offer: accept=true accepts it and accept=false
     * rejects it.
     */
    @POST("api/v2/messages/acceptdutyoffer")
    Call<String> PostAccept_Reject(@Query("breachRepairJobEmployeeId") int breachRepairJobEmployeeId, @Query("accept") boolean accept);

    /**
     * Marks a message by putting its id in the path, with no body.
     */
    @PUT("api/v2/messages/acknowledge/{id}")
    Call<String> messageSetAcknowledged(@Path("id") int messageId);


    @PUT("api/v2/messages/read/{id}")
    Call<String> messageSetRead(@Path("id") int messageId);

    @GET("api/v2/user/messages")
    Call<MessagesResponse> messages(
            @Query("type") int type,
            @Query("messageStartDate") QueryDateFormat messageStartDate,
            @Query("messageEndDate") QueryDateFormat messageEndDate,
            @Query("startRowIndex") int startRowIndex,
            @Query("maximumRows") int maximumRows,
            @Query("orderBy") int orderBy
    );

    /**
     * The Message is serialized into the request body by the installed converter.
     */
    @POST("api/v2/message")
    Call<RequestResultResponse> createMessage(@Body Message message);

    @DELETE("api/v2/messages/{id}")
    Call<RequestResultResponse> deleteMessage(@Path("id") int messageId);

    /**
     * Returns a list even though a single id is requested.
     */
    @GET("api/v2/booking/{id}")
    Call<List<Booking>> booking(@Path("id") int id);

    @GET("api/v2/bookingcodes")
    Call<BookingCodesResponse> bookingCodes(@Query("bookingItemType") BookingItemType bookingItemType);

    /**
     * isCreate is boxed, so passing null drops the IsCreate parameter entirely.
     */
    @GET("api/v2/bookingtypes")
    Call<BookingTypeResponse> bookingTypes(@Query("IsCreate") Boolean isCreate);

    /**
     * The booking goes in the body, while the two check flags go in the query, for example
     * ?checkBreaches=true&checkUnderlyingBookings=false.
     */
    @POST("api/v2/booking")
    Call<ConfirmationData> createBooking(
            @Body Booking booking,
            @Query("checkBreaches") boolean checkBreaches,
            @Query("checkUnderlyingBookings") boolean checkUnderlyingBookings
    );


    @GET("api/v2/adjustment/types")
    Call<AdjustmentTypesResponse> adjustmentTypes();

    /**
     * Has the same shape as createBooking but posts an Adjustment to the adjustment endpoint.
     */
    @POST("api/v2/adjustment")
    Call<ConfirmationData> createShiftAdjustment(
            @Body Adjustment adjustment,
            @Query("checkBreaches") boolean checkBreaches,
            @Query("checkUnderlyingBookings") boolean checkUnderlyingBookings
    );

    @GET("api/v2/scale/{id}")
    Call<List<Booking>> scale(@Path("id") int id);


    /**
     * Takes the same arguments as createBooking but posts to the scale booking path.
     */
    @POST("api/v2/booking/scale")
    Call<ConfirmationData> createScaleBooking(
            @Body Booking booking,
            @Query("checkBreaches") boolean checkBreaches,
            @Query("checkUnderlyingBookings") boolean checkUnderlyingBookings
    );

    @GET("api/v2/scale/types/{employeeId}")
    Call<ScaleTypeResponse> scaleTypes(@Path("employeeId") int employeeId);

    /**
     * Both values are path segments in the order year, then employee, for example
     * api/v2/scale/2020/15.
     */
    @GET("api/v2/scale/{year}/{employeeId}")
    Call<ScaleBlockItemResponse> scaleBlocks(@Path("year") int year, @Path("employeeId") int employeeId);

    /**
     * The booking type is a path segment ahead of the id, so type 2 and id 9 give
     * api/v2/booking/2/9.
     */
    @DELETE("api/v2/booking/{type}/{id}")
    Call<RequestResultResponse> bookingDelete(@Path("type") int type, @Path("id") int id);


    /**
     * All four location filters are nullable and omitted when null, while type and timeSpan are
     * always sent.
     */
    @GET("api/v2/schedule")
    Call<ScheduleResult>  schedule (
                @Query("employeeId") Integer employeeId,
                @Query("rotaId") Integer rotaId,
                @Query("rotagroupId") Integer rotagroupId,
                @Query("locationId") Integer locationId,
                @Query("startDate") QueryDateFormat dateFrom,
                @Query("endDate") QueryDateFormat dateTo,
                @Query("type") int type,
                @Query("timeSpan") int timeSpan
            );


    /**
     * Pages like employeeSearch but searches users and has no allEmps flag.
     */
    @GET("api/v2/users/search")
    Call<UserSearchResponse> usersSearch(
            @Query("searchText") String searchLabel,
            @Query("startRowIndex") int startIndex,
            @Query("maximumRows") int maximumRows,
            @Query("orderBy") int orderBy
    );
}
