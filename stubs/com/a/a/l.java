// Stand-in for com.bumptech.glide.Glide (Glide 3.7.0), with its RequestManager and request builder.
package com.a.a;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class l {
    private l() {
    }

    public static Manager c(Context context) {
        return new Manager(Glide.with(context));
    }

    public static File a(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /** Stands for com.bumptech.glide.RequestManager. */
    public static class Manager {
        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        public Request a(String url) {
            return new Request(manager.load(url));
        }
    }

    /** Stands for the request builder Glide's load gives. */
    public static class Request {
        private final DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        public Request a(boolean skip) {
            return new Request(builder.skipMemoryCache(skip));
        }

        public Request a(com.a.a.d.b.c_2 strategy) {
            return new Request(builder.diskCacheStrategy(strategy.strategy));
        }

        public Target f(int width, int height) {
            return new Target(builder.into(width, height));
        }
    }

    /** Stands for the FutureTarget that into(width, height) gives. */
    public static class Target {
        private final FutureTarget<GlideDrawable> target;

        Target(FutureTarget<GlideDrawable> target) {
            this.target = target;
        }

        public com.a.a.d.d.c.b_2 get(long time, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return new com.a.a.d.d.c.b_2(target.get(time, unit));
        }
    }
}
