/*
 * Gson model carrying only the boxed success flag of a reply, which reads null when the key is
 * absent.
 */
package com.dorvatec.footballfan.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuccessResponse implements Serializable{

    @Expose
    @SerializedName("success")
    private Boolean success;

    /**
     *
     * @return
     * The success
     */
    public Boolean getSuccess() {
        return success;
    }

}
