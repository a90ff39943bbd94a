// Stand-in for rx.Observable (RxJava 1.3.8): hands each call on to the real class.
package d;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.FuncN;
import rx.observables.BlockingObservable;

/**
 * Keeps the wrapped rx.Observable in field o, and each operator method calls the matching RxJava
 * operator on it and wraps the result in a new b_2, so chains never change an existing wrapper.
 * The private helpers f1, fo, a0 and a1 adapt the d.d callback interfaces to rx.functions types.
 * The nested class c wraps a BlockingObservable, and each subscribe method returns a g_2 around
 * the real Subscription.
 */
public class b_2<T> {
    final Observable<T> o;

    protected b_2(Observable<T> o) {
        this.o = o;
    }

    public interface b_3<T> {
        void a(f_2<? super T> subscriber);
    }

    public static <T> b_2<T> a(final b_3<T> f) {
        return new b_2<T>(Observable.create(new Observable.OnSubscribe<T>() {
            @Override public void call(Subscriber<? super T> s) {
                f.a(new f_2<T>(s));
            }
        }));
    }

    public static <T> b_2<T> a(T[] items) {
        return new b_2<T>(Observable.from(items));
    }

    public static <T> b_2<T> b(T item) {
        return new b_2<T>(Observable.just(item));
    }

    public static <T1, T2, R> b_2<R> c(b_2<T1> o1, b_2<T2> o2, final d.d.p<? super T1, ? super T2, ? extends R> f) {
        return new b_2<R>(Observable.zip(o1.o, o2.o, new Func2<T1, T2, R>() {
            @Override public R call(T1 t1, T2 t2) {
                return f.a(t1, t2);
            }
        }));
    }

    public static <T1, T2, T3, R> b_2<R> b(b_2<T1> o1, b_2<T2> o2, b_2<T3> o3,
            final d.d.q<? super T1, ? super T2, ? super T3, ? extends R> f) {
        return new b_2<R>(Observable.zip(o1.o, o2.o, o3.o, new Func3<T1, T2, T3, R>() {
            @Override public R call(T1 t1, T2 t2, T3 t3) {
                return f.a(t1, t2, t3);
            }
        }));
    }

    public static <R> b_2<R> a(List<? extends b_2<?>> ws, final d.d.x<? extends R> f) {
        List<Observable<?>> list = new java.util.ArrayList<Observable<?>>();
        for (b_2<?> w : ws) {
            list.add(w.o);
        }
        return new b_2<R>(Observable.zip(list, new FuncN<R>() {
            @Override public R call(Object... args) {
                return f.b(args);
            }
        }));
    }

    private static <T, R> Func1<T, R> f1(final d.d.o<? super T, ? extends R> f) {
        return new Func1<T, R>() {
            @Override public R call(T t) {
                return f.a(t);
            }
        };
    }

    private static <T, R> Func1<T, Observable<? extends R>> fo(final d.d.o<? super T, ? extends b_2<? extends R>> f) {
        return new Func1<T, Observable<? extends R>>() {
            @Override public Observable<? extends R> call(T t) {
                return f.a(t).o;
            }
        };
    }

    private static Action0 a0(final d.d.b_2 f) {
        return new Action0() {
            @Override public void call() {
                f.a();
            }
        };
    }

    private static <T> Action1<T> a1(final d.d.c_2<? super T> f) {
        return new Action1<T>() {
            @Override public void call(T t) {
                f.a(t);
            }
        };
    }

    public <R> b_2<R> j(d.d.o<? super T, ? extends b_2<? extends R>> f) {
        return new b_2<R>(o.flatMap(b_2.<T, R>fo(f)));
    }

    public <R> b_2<R> b(d.d.o<? super T, ? extends b_2<? extends R>> f) {
        return new b_2<R>(o.concatMap(b_2.<T, R>fo(f)));
    }

    public <R> b_2<R> n(d.d.o<? super T, ? extends R> f) {
        return new b_2<R>(o.map(b_2.<T, R>f1(f)));
    }

    public b_2<T> h(d.d.o<? super T, Boolean> f) {
        return new b_2<T>(o.filter(b_2.<T, Boolean>f1(f)));
    }

    public b_2<List<T>> E() {
        return new b_2<List<T>>(o.toList());
    }

    public b_2<List<T>> a(int count) {
        return new b_2<List<T>>(o.buffer(count));
    }

    public b_2<T> d(Scheduler scheduler) {
        return new b_2<T>(o.subscribeOn(scheduler));
    }

    public b_2<T> a(Scheduler scheduler) {
        return new b_2<T>(o.observeOn(scheduler));
    }

    public b_2<T> p(d.d.o<Throwable, ? extends T> f) {
        return new b_2<T>(o.onErrorReturn(b_2.<Throwable, T>f1(f)));
    }

    public b_2<T> o(final d.d.o<Throwable, ? extends b_2<? extends T>> f) {
        return new b_2<T>(o.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override public Observable<? extends T> call(Throwable t) {
                return f.a(t).o;
            }
        }));
    }

    public b_2<T> c(d.d.c_2<? super T> f) {
        return new b_2<T>(o.doOnNext(b_2.<T>a1(f)));
    }

    public b_2<T> b(d.d.c_2<Throwable> f) {
        return new b_2<T>(o.doOnError(b_2.<Throwable>a1(f)));
    }

    public b_2<T> a(d.d.b_2 f) {
        return new b_2<T>(o.doOnCompleted(a0(f)));
    }

    public b_2<T> d(d.d.b_2 f) {
        return new b_2<T>(o.doAfterTerminate(a0(f)));
    }

    public b_2<T> e(d.d.b_2 f) {
        return new b_2<T>(o.doOnUnsubscribe(a0(f)));
    }

    public b_2<T> q() {
        return new b_2<T>(o.onBackpressureBuffer());
    }

    public c<T> D() {
        return new c<T>(o.toBlocking());
    }

    /** Stands for rx.observables.BlockingObservable. */
    public static class c<T> {
        private final BlockingObservable<T> b;

        c(BlockingObservable<T> b) {
            this.b = b;
        }

        public T f() {
            return b.first();
        }
    }

    public g_2 b(final c_2<? super T> observer) {
        return new g_2(o.subscribe(new rx.Observer<T>() {
            @Override public void onNext(T t) {
                observer.a(t);
            }

            @Override public void onError(Throwable e) {
                observer.a(e);
            }

            @Override public void onCompleted() {
                observer.j_();
            }
        }));
    }

    public g_2 f(d.d.c_2<? super T> f) {
        return new g_2(o.subscribe(b_2.<T>a1(f)));
    }

    public g_2 A() {
        return new g_2(o.subscribe());
    }
}
