// Stand-in for the support library's Fragment: the type only, so that calls to Glide.with(...) compile.
package android.support.v4.app;

public class Fragment {
}
