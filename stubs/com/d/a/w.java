// Stand-in for com.squareup.okhttp.Request and its Builder (OkHttp 2.7.5).
package com.d.a;

import com.squareup.okhttp.Request;

public class w {
    final Request request;

    w(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 a(q headers) {
            builder.headers(headers.headers);
            return this;
        }

        public w d() {
            return new w(builder.build());
        }
    }
}
