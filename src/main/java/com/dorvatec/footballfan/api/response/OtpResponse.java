/*
 * Gson model for an OTP reply holding success, otp, error and msg, each marked @Expose and mapped
 * by @SerializedName. Boxed Boolean and Integer types make any key missing from the reply read as
 * null.
 */
package com.dorvatec.footballfan.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpResponse implements Serializable{

    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("otp")
    private Integer otp;
    @Expose
    @SerializedName("error")
    private String error;
    @Expose
    @SerializedName("msg")
    private String msg;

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
     * The otp
     */
    public Integer getOtp() {
        return otp;
    }

    /**
     *
     * @return
     * The error
     */
    public String getError() {
        return error;
    }

    /**
     *
     * @return
     * The msg
     */
    public String getMsg() {
        return msg;
    }

}
