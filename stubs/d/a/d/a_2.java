// Stand-in for RxAndroid's broadcast observable: registers a BroadcastReceiver on subscribe, unregisters it on unsubscribe.
package d.a.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Wraps an Observable that, for each subscriber, registers a BroadcastReceiver, emits every
 * received Intent and unregisters on unsubscribe.
 */
public final class a_2 extends d.b_2<Intent> {
    private a_2(Observable<Intent> o) {
        super(o);
    }

    public static d.b_2<Intent> a(final Context context, final IntentFilter filter) {
        return new a_2(Observable.create(new Observable.OnSubscribe<Intent>() {
            @Override public void call(final Subscriber<? super Intent> s) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override public void onReceive(Context c, Intent intent) {
                        s.onNext(intent);
                    }
                };
                s.add(Subscriptions.create(new Action0() {
                    @Override public void call() {
                        context.unregisterReceiver(receiver);
                    }
                }));
                context.registerReceiver(receiver, filter);
            }
        }));
    }
}
