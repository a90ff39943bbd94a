/*
 * Wraps a single OkHttpClient, set up with connect, read and write timeouts in seconds, and
 * exposes requests as deferred d.b_2 streams. Each fetch method builds its Request and runs it
 * synchronously with execute() only when the callback's a method is invoked, so nothing goes over
 * the network at creation time. The executed Response, or any Throwable, is passed to the
 * subscriber. getInstance shares one lazily built client, while newInstance gives each caller a
 * separate client. readBody turns an already fetched Response into its body text in the same
 * deferred way.
 */
package com.elranex.mangacoy.download.services;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import d.f_2;

import java.util.concurrent.TimeUnit;

public class HttpService {

    /**
     * Timeouts are applied in seconds in the constructor: 10 s to connect, 10 s between reads and
     * 30 s for writes.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 30;

    /**
     * Built on the first getInstance call and reused by every later call.
     */
    private static HttpService instance;

    private OkHttpClient client;

    /**
     * Each construction creates its own OkHttpClient, so an instance from newInstance shares no
     * client settings or state with the singleton.
     */
    private HttpService() {
        client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
    }

    public static HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    public static HttpService newInstance() {
        return new HttpService();
    }

    /**
     * Issues a GET for url with a fixed User-Agent. A malformed url makes the builder throw inside
     * the try, so the error reaches subscriber.a rather than the caller of fetch.
     */
    public d.b_2<Response> fetch(final String url)  {
        return d.b_2.a(new d.b_2.b_3<Response>() {
            @Override
            public void a(f_2<? super Response> subscriber) {
                try {
                    Request request = new Request.Builder().url(url)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)")
                            .build();
                    // The Response is handed on with its body still unread, so reading it, for
                    // example through readBody, is left to the receiver.
                    subscriber.a(client.newCall(request).execute());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * headers(...) replaces every header on the request, so no User-Agent is sent unless headers
     * carries one. A null headers throws inside the try and is reported as an error.
     */
    public d.b_2<Response> fetchWithHeaders(final String url, final Headers headers)  {
        return d.b_2.a(new d.b_2.b_3<Response>() {
            @Override
            public void a(f_2<? super Response> subscriber) {
                try {
                    Request request = new Request.Builder().url(url)
                            .headers(headers)
                            .build();
                    subscriber.a(client.newCall(request).execute());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Static because it needs only the Response. string() reads the whole body into memory before
     * a single value is emitted.
     */
    public static d.b_2<String> readBody(final Response response) {
        return d.b_2.a(new d.b_2.b_3<String>() {
            @Override
            public void a(f_2<? super String> subscriber) {
                try {
                    subscriber.a(response.body().string());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }
}
