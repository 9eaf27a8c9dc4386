package com.dorvatec.footballfan.network;

import b.ad;

import com.dorvatec.footballfan.api.response.LoginResponse;
import com.dorvatec.footballfan.api.response.OtpResponse;
import com.dorvatec.footballfan.api.response.ResultResponse;
import com.dorvatec.footballfan.api.response.SuccessResponse;

import d.b.e_2;
import d.b.f;
import d.b.o;
import d.b.w;
import d.b.x;

/**
 * The four form requests share the path ffapi.php. The cmd argument and the second key, username
 * or email, decide what the server returns, and each method parses a different response type.
 */
public interface FootballApi {
    @e_2
    @o(a = "ffapi.php")
    d.b_2<ResultResponse> requestByUsername(@d.b.c_2(a = "cmd") String command,
                                            @d.b.c_2(a = "username") String username);

    @e_2
    @o(a = "ffapi.php")
    d.b_2<LoginResponse> requestStatusByEmail(@d.b.c_2(a = "cmd") String command,
                                              @d.b.c_2(a = "email") String email);

    @e_2
    @o(a = "ffapi.php")
    d.b_2<SuccessResponse> requestProfileByEmail(@d.b.c_2(a = "cmd") String command,
                                                 @d.b.c_2(a = "email") String email);

    @e_2
    @o(a = "ffapi.php")
    d.b_2<OtpResponse> requestAccountByEmail(@d.b.c_2(a = "cmd") String command,
                                             @d.b.c_2(a = "email") String email);

    @w
    @f
    d.b_2<ad> fetchUrl(@x String fileUrl);
}
