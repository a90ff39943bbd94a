// Stand-in for rx.schedulers.Schedulers (RxJava 1.3.8): hands each call on to the real class.
package d.i;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class g {
    private g() {
    }

    public static Scheduler e() {
        return Schedulers.io();
    }

    public static Scheduler c() {
        return Schedulers.newThread();
    }

    public static Scheduler a(Executor executor) {
        return Schedulers.from(executor);
    }
}
