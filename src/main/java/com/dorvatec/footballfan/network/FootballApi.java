/*
 * Declares the HTTP calls the app makes. Four form-encoded POSTs go to the same script and are
 * told apart by the cmd field, each keyed by a username or an email. The fifth call is a streaming
 * GET of any URL. Each method returns an unexecuted Call, and the caller chooses whether to
 * execute or enqueue it.
 */
package com.dorvatec.footballfan.network;

import okhttp3.ResponseBody;

import com.dorvatec.footballfan.api.response.LoginResponse;
import com.dorvatec.footballfan.api.response.OtpResponse;
import com.dorvatec.footballfan.api.response.ResultResponse;
import com.dorvatec.footballfan.api.response.SuccessResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FootballApi {
    @FormUrlEncoded
    @POST(value = "ffapi.php")
    Call<ResultResponse> requestByUsername(@Field(value = "cmd") String command,
                                            @Field(value = "username") String username);

    @FormUrlEncoded
    @POST(value = "ffapi.php")
    Call<LoginResponse> requestStatusByEmail(@Field(value = "cmd") String command,
                                              @Field(value = "email") String email);

    @FormUrlEncoded
    @POST(value = "ffapi.php")
    Call<SuccessResponse> requestProfileByEmail(@Field(value = "cmd") String command,
                                                 @Field(value = "email") String email);

    @FormUrlEncoded
    @POST(value = "ffapi.php")
    Call<OtpResponse> requestAccountByEmail(@Field(value = "cmd") String command,
                                             @Field(value = "email") String email);

    /**
     * Streaming stops Retrofit from buffering the whole body in memory, so the caller must read
     * and close the ResponseBody itself.
     */
    @Streaming
    @GET
    Call<ResponseBody> fetchUrl(@Url String fileUrl);
}
