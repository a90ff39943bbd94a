// Stand-in for rx.functions.Func3 (RxJava 1.3.8).
package d.d;

public interface q<T1, T2, T3, R> {
    R a(T1 t1, T2 t2, T3 t3);
}
