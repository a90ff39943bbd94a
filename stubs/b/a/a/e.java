// Stand-in for nl.qbusict.cupboard.CupboardFactory (Cupboard 2.2.0): b() is the shared cupboard().
package b.a.a;

import nl.qbusict.cupboard.CupboardFactory;

public final class e {
    private static final c_2 SHARED = new c_2(CupboardFactory.cupboard());

    private e() {
    }

    public static c_2 b() {
        return SHARED;
    }
}
