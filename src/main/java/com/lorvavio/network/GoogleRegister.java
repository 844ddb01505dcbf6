/*
 * Declares one Retrofit form-encoded POST to /add_device that sends a device's imei, registration
 * token, application package and platform id, and hands the parsed GcmRegisterModule reply to the
 * callback.
 */
package com.lorvavio.network;

import com.lorvavio.model.GcmRegisterModule;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GoogleRegister {
    @FormUrlEncoded
    @POST("/add_device")
    public void sendDeviceId(@Field("imei") String imei,@Field("registration_token") String registration_token, @Field("application_package") String pack, @Field("platform_id") int type, Callback<GcmRegisterModule> callback);

}
