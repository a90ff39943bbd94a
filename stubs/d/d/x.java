// Stand-in for rx.functions.FuncN (RxJava 1.3.8).
package d.d;

public interface x<R> {
    R b(Object... args);
}
