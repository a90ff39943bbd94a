// Stand-in for RxAndroid's AndroidSchedulers: a scheduler that runs its work on the main Looper.
package d.a.f;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    /**
     * Every call makes a new Handler and scheduler, unlike RxAndroid's mainThread(), which returns
     * one shared scheduler.
     */
    public static Scheduler a() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
