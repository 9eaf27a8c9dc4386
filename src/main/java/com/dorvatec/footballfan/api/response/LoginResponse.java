/*
 * Gson model for a login reply. Each field is marked @Expose and mapped from the JSON key named in
 * @SerializedName, and the getters return the values unchanged. success is a boxed Boolean, so a
 * reply without that key reads as null rather than false.
 */
package com.dorvatec.footballfan.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable{

    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("error")
    private String error;

    /**
     *
     * @return
     * The success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     *
     * @return
     * The username
     */
    public String getUsername() {
        return username;
    }

    /**
     *
     * @return
     * The password
     */
    public String getPassword() {
        return password;
    }

    /**
     *
     * @return
     * The error
     */
    public String getError() {
        return error;
    }

}
