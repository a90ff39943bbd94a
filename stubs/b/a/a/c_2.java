// Stand-in for nl.qbusict.cupboard.Cupboard (Cupboard 2.2.0) and its DatabaseCompartment and QueryBuilder.
package b.a.a;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder;

public class c_2 {
    private final Cupboard cupboard;

    c_2(Cupboard cupboard) {
        this.cupboard = cupboard;
    }

    public <T> void a(Class<T> entity) {
        cupboard.register(entity);
    }

    public Compartment a(SQLiteDatabase db) {
        return new Compartment(cupboard.withDatabase(db));
    }

    public static class Compartment {
        private final DatabaseCompartment c;

        Compartment(DatabaseCompartment c) {
            this.c = c;
        }

        public void a() {
            c.createTables();
        }

        public void b() {
            c.upgradeTables();
        }

        public <T> Query<T> b(Class<T> entity) {
            return new Query<T>(c.query(entity));
        }

        public long b(Object entity) {
            return c.put(entity);
        }

        public int a(Class<?> entity, String selection, String... args) {
            return c.delete(entity, selection, args);
        }
    }

    public static class Query<T> {
        private final QueryBuilder<T> q;

        Query(QueryBuilder<T> q) {
            this.q = q;
        }

        public Query<T> a(String selection, String... args) {
            q.withSelection(selection, args);
            return this;
        }

        public Query<T> a(int limit) {
            q.limit(limit);
            return this;
        }

        public T d() {
            return q.get();
        }
    }
}
