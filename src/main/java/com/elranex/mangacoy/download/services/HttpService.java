package com.elranex.mangacoy.download.services;

import com.d.a.q;
import com.d.a.u;
import com.d.a.w;
import com.d.a.y;

import d.f_2;

import java.util.concurrent.TimeUnit;

/**
 * Issues HTTP requests with fixed timeouts. getInstance returns a shared instance; newInstance
 * always builds a separate client.
 */
public class HttpService {

    /**
     * All three values are in seconds. Writes get 30 because uploads may take longer than
     * connecting or reading.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 30;

    private static HttpService instance;

    private u client;

    private HttpService() {
        client = new u();
        client.a(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        client.c(READ_TIMEOUT, TimeUnit.SECONDS);
        client.b(WRITE_TIMEOUT, TimeUnit.SECONDS);
    }

    public static HttpService getInstance() {
        if (instance == null) {
            // Created lazily on the first call and reused afterwards.
            instance = new HttpService();
        }
        return instance;
    }

    public static HttpService newInstance() {
        return new HttpService();
    }

    /**
     * Sends a GET with a fixed User-Agent header. The response is passed on with its body unread,
     * so the caller reads it, for example through readBody or saveFile.
     */
    public d.b_2<y> fetch(final String url)  {
        return d.b_2.a(new d.b_2.b_3<y>() {
            @Override
            public void a(f_2<? super y> subscriber) {
                try {
                    w request = new w.a_2().a(url)
                            .a("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)")
                            .d();
                    subscriber.a(client.a(request).a());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Sends only the headers given. No User-Agent is added here, unlike fetch.
     */
    public d.b_2<y> fetchWithHeaders(final String url, final q headers)  {
        return d.b_2.a(new d.b_2.b_3<y>() {
            @Override
            public void a(f_2<? super y> subscriber) {
                try {
                    w request = new w.a_2().a(url)
                            .a(headers)
                            .d();
                    subscriber.a(client.a(request).a());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Reads the whole response body into one String. A read failure becomes an error instead of a
     * thrown exception.
     */
    public static d.b_2<String> readBody(final y response) {
        return d.b_2.a(new d.b_2.b_3<String>() {
            @Override
            public void a(f_2<? super String> subscriber) {
                try {
                    subscriber.a(response.h().g());
                    subscriber.j_();
                }
                catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }
}
