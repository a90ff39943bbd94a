// Stand-in for rx.functions.Action1 (RxJava 1.3.8).
package d.d;

public interface c_2<T> {
    void a(T t);
}
