// Stand-in for com.squareup.okhttp.Response (OkHttp 2.7.5), with its ResponseBody and MediaType.
package com.d.a;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class y {
    private final Response response;

    y(Response response) {
        this.response = response;
    }

    public Body h() {
        return new Body(response.body());
    }

    /** Stands for com.squareup.okhttp.ResponseBody. */
    public static class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        public String g() throws IOException {
            return body.string();
        }

        public InputStream d() {
            try {
                return body.byteStream();
            } catch (IOException e) {
                // The files call this without a throws clause; the error still reaches onError.
                throw new UncheckedIOException(e);
            }
        }

        public Type a() {
            MediaType type = body.contentType();
            return type == null ? null : new Type(type);
        }
    }

    /** Stands for com.squareup.okhttp.MediaType. */
    public static class Type {
        private final MediaType type;

        Type(MediaType type) {
            this.type = type;
        }

        public String b() {
            return type.subtype();
        }
    }
}
