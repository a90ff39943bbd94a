// Stand-in for rx.Observer (RxJava 1.3.8).
package d;

public interface c_2<T> {
    void a(T t);

    void a(Throwable e);

    void j_();
}
