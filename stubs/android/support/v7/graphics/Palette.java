// Stand-in for the support library's Palette: the type only.
package android.support.v7.graphics;

public final class Palette {
}
