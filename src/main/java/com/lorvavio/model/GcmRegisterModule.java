/*
 * Gson-mapped reply with a success flag and a result string.
 */
package com.lorvavio.model;

import com.google.gson.annotations.SerializedName;

public class GcmRegisterModule {

    @SerializedName("success")
    public boolean success;
    @SerializedName("result")
    public String result;
}
