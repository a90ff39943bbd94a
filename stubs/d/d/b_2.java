// Stand-in for rx.functions.Action0 (RxJava 1.3.8).
package d.d;

public interface b_2 {
    void a();
}
