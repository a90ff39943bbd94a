// Stand-in for nl.qbusict.cupboard.CupboardBuilder (Cupboard 2.2.0).
package b.a.a;

import nl.qbusict.cupboard.CupboardBuilder;

public class d_2 {
    public c_2 b() {
        return new c_2(new CupboardBuilder().build());
    }
}
