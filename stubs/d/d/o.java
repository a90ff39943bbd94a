// Stand-in for rx.functions.Func1 (RxJava 1.3.8).
package d.d;

public interface o<T, R> {
    R a(T t);
}
