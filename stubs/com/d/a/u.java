// Stand-in for com.squareup.okhttp.OkHttpClient (OkHttp 2.7.5): hands each call on to the real client.
package com.d.a;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class u {
    private final OkHttpClient client = new OkHttpClient();

    public void a(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    public void c(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    public void b(long timeout, TimeUnit unit) {
        client.setWriteTimeout(timeout, unit);
    }

    public Caller a(w request) {
        return new Caller(client.newCall(request.request));
    }

    /** Stands for com.squareup.okhttp.Call. */
    public static class Caller {
        private final Call call;

        Caller(Call call) {
            this.call = call;
        }

        public y a() throws IOException {
            return new y(call.execute());
        }
    }
}
