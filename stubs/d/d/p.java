// Stand-in for rx.functions.Func2 (RxJava 1.3.8).
package d.d;

public interface p<T1, T2, R> {
    R a(T1 t1, T2 t2);
}
