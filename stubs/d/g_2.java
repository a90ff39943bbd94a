// Stand-in for rx.Subscription (RxJava 1.3.8): hands each call on to the real subscription.
package d;

import rx.Subscription;

public class g_2 {
    private final Subscription s;

    g_2(Subscription s) {
        this.s = s;
    }

    public void b() {
        s.unsubscribe();
    }
}
