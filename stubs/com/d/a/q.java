// Stand-in for com.squareup.okhttp.Headers (OkHttp 2.7.5).
package com.d.a;

import com.squareup.okhttp.Headers;

public class q {
    final Headers headers;

    q(Headers headers) {
        this.headers = headers;
    }
}
