// Stand-in for rx.Subscriber (RxJava 1.3.8): hands each call on to the real subscriber.
package d;

import rx.Subscriber;

public class f_2<T> implements c_2<T> {
    private final Subscriber<? super T> s;

    f_2(Subscriber<? super T> s) {
        this.s = s;
    }

    @Override public void a(T t) {
        s.onNext(t);
    }

    @Override public void a(Throwable e) {
        s.onError(e);
    }

    @Override public void j_() {
        s.onCompleted();
    }

    public boolean c() {
        return s.isUnsubscribed();
    }
}
