// Stand-in for rx.subjects.PublishSubject (RxJava 1.3.8): an observable that hands onNext to the real subject.
package d.j;

import rx.subjects.PublishSubject;

public class c_2<T> extends d.b_2<T> {
    private final PublishSubject<T> subject;

    private c_2(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> c_2<T> H() {
        return new c_2<T>(PublishSubject.<T>create());
    }

    /**
     * Only onNext is passed on; unlike PublishSubject, this stub offers no onError or onCompleted.
     */
    public void a(T t) {
        subject.onNext(t);
    }
}
