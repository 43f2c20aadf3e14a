/*
 * Declares the backend endpoints as Retrofit calls, resolved against the base URL given to
 * createService. Every call except getPing carries an Authorization header and sends form-encoded
 * fields. SmartToyApiClient builds each Call and executes it.
 */
package com.draletix.backend.api;

import com.draletix.backend.api.response.LoginResponse;
import com.draletix.backend.api.response.Profile;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SmartToyApi {
    /**
     * Plain GET with no header or fields; a successful response is all that ping needs.
     */
    @GET("test")
    Call<String> getPing();

    @FormUrlEncoded
    @POST("api/customer-login-or-register")
    Call<LoginResponse> loginRegister(@Header("Authorization") String authorization, @Field("serial") String serial,
                            @Field("password") String password, @Field("appVersion") String bundleVersion);

    @FormUrlEncoded
    @POST("api/customer-get-profiles")
    Call<List<Profile>> getProfiles(@Header("Authorization") String authorization, @Field("customerId") String customerId,
                                    @Field("token") String token);

    @FormUrlEncoded
    @POST("api/customer-edit-profile")
    Call<String> updateProfile(@Header("Authorization") String authorization, @Field("token") String token, @Field("profileID") String profileId,
                             @Field("lng") String lang, @Field("timeZone") String timeZone);

    @FormUrlEncoded
    @POST("postEvent")
    Call<String> postEvent(@Header("Authorization") String authorization, @Field("deviceID") String deviceId, @Field("activityName") String message);

    @FormUrlEncoded
    @POST("socketIO")
    Call<String> postToSocketIO(@Header("Authorization") String authorization, @Field("deviceID") String deviceId, @Field("message") String message);

}
