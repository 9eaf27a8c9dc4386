package com.dorvatec.footballfan.network;

import d.m;

public class ApiClient {
    /**
     * Builds a new instance on every call; nothing is cached here.
     */
    public static m createRetrofit() {
        return new m.a_2().a("https://api.chatapp.example/ffapi/")
                .a(d.a.a.a_2.a())
                .a();
    }
}
