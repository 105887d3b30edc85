/* Stand-in for the LiteOrm library (com.litesuits.orm): an object store on Android SQLite.
 * One table per entity class (@Table name, else the class name with dots as underscores), created on
 * first use; columns for missing fields are added with ALTER TABLE. Columns are the non-static,
 * non-transient fields of the class and its superclasses (not @Ignore), named by @Column or the field
 * name. Simple types map to INTEGER/REAL/TEXT/BLOB (boolean as 0/1); other field types are stored as
 * Gson JSON text. Key: the @PrimaryKey field, else a field named "id" or "_id"; an AUTO_INCREMENT key
 * (or an unannotated integral one) with value 0/null is generated on save and written back. */
package com.litesuits.orm;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private static final Gson GSON = new Gson();

    private final DataBaseConfig config;
    private final SQLiteHelper helper;
    private final Map<Class<?>, Entity> entities = new HashMap<>();

    private LiteOrm(DataBaseConfig config) {
        this.config = config;
        this.helper = new SQLiteHelper(config.context, config.dbName, config.dbVersion, config.onUpdateListener);
    }

    /**
     * In this stub newCascadeInstance gives a plain store that does no cascade work. The library's
     * cascade instance also saves, queries and deletes the objects that mapping annotations link
     * to an entity.
     */
    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /** No bean of the app maps relations, so the cascade view is this same store. */
    public LiteOrm cascade() {
        return this;
    }

    /** Insert, or replace the row with the same key (or unique value). Returns the row id, the number
     *  of saved objects for a Collection, or -1 on failure. */
    public synchronized long save(Object entity) {
        if (entity == null) return -1;
        if (entity instanceof Collection) {
            long n = 0;
            for (Object o : (Collection<?>) entity) if (save(o) != -1) n++;
            return n;
        }
        try {
            Entity e = entity(entity.getClass());
            List<String> names = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            boolean generate = e.autoKey && isUnset(e.key.get(entity));
            for (Col c : e.cols) {
                if (generate && c == e.key) continue;
                names.add(q(c.name));
                args.add(c.get(entity));
            }
            String sql = names.isEmpty() ? "INSERT INTO " + q(e.table) + " DEFAULT VALUES"
                    : "INSERT OR REPLACE INTO " + q(e.table) + " (" + join(names, ", ") + ") VALUES ("
                    + join(java.util.Collections.nCopies(names.size(), "?"), ", ") + ")";
            long id = exec(sql, args.toArray(), true);
            if (generate && id != -1) e.key.setLong(entity, id);
            return id;
        } catch (SQLException ex) {
            Log.e(TAG, "save failed", ex);
            return -1;
        }
    }

    /** Updates every column of the row with the object's key. */
    public synchronized int update(Object entity) {
        if (entity == null) return 0;
        try {
            Entity e = entity(entity.getClass());
            if (e.key == null) return 0;
            List<String> sets = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (Col c : e.cols) {
                if (c == e.key) continue;
                sets.add(q(c.name) + "=?");
                args.add(c.get(entity));
            }
            if (sets.isEmpty()) return 0;
            args.add(e.key.get(entity));
            return (int) exec("UPDATE " + q(e.table) + " SET " + join(sets, ", ") + " WHERE " + q(e.key.name) + "=?",
                    args.toArray(), false);
        } catch (SQLException ex) {
            Log.e(TAG, "update failed", ex);
            return -1;
        }
    }

    /** Sets the given columns on the rows the where clause selects. */
    public synchronized int update(WhereBuilder where, ColumnsValue cv, ConflictAlgorithm conflict) {
        try {
            Entity e = entity(where.getTableClass());
            List<String> sets = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (int i = 0; i < cv.columns.length; i++) {
                sets.add(q(cv.columns[i]) + "=?");
                args.add(cv.values != null && i < cv.values.length ? toSql(cv.values[i]) : null);
            }
            args.addAll(Arrays.asList(where.getWhereArgs()));
            String alg = conflict == null ? "" : conflict.sql;
            return (int) exec("UPDATE" + alg + " " + q(e.table) + " SET " + join(sets, ", ") + whereSql(where.getWhere()),
                    args.toArray(), false);
        } catch (SQLException ex) {
            Log.e(TAG, "update failed", ex);
            return -1;
        }
    }

    /** Deletes the row with the object's key (or, for a class without key, rows equal in every column);
     *  a Collection deletes each element. */
    public synchronized int delete(Object entity) {
        if (entity == null) return 0;
        if (entity instanceof Collection) {
            int n = 0;
            for (Object o : (Collection<?>) entity) n += Math.max(0, delete(o));
            return n;
        }
        try {
            Entity e = entity(entity.getClass());
            List<String> conds = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (Col c : e.key != null ? java.util.Collections.singletonList(e.key) : e.cols) {
                Object v = c.get(entity);
                conds.add(q(c.name) + (v == null ? " IS NULL" : "=?"));
                if (v != null) args.add(v);
            }
            return (int) exec("DELETE FROM " + q(e.table) + " WHERE " + join(conds, " AND "), args.toArray(), false);
        } catch (SQLException ex) {
            Log.e(TAG, "delete failed", ex);
            return -1;
        }
    }

    /** Deletes all rows of the class's table. */
    public synchronized int delete(Class<?> claxx) {
        try {
            return (int) exec("DELETE FROM " + q(entity(claxx).table), new Object[0], false);
        } catch (SQLException ex) {
            Log.e(TAG, "delete failed", ex);
            return -1;
        }
    }

    public synchronized int delete(WhereBuilder where) {
        try {
            Entity e = entity(where.getTableClass());
            return (int) exec("DELETE FROM " + q(e.table) + whereSql(where.getWhere()), where.getWhereArgs(), false);
        } catch (SQLException ex) {
            Log.e(TAG, "delete failed", ex);
            return -1;
        }
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return select(claxx, null, null, null);
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        return select(qb.getQueryClass(), qb.getWhere(), qb.getWhereArgs(), qb.getOrderBy());
    }

    /** The object whose key equals id, or null. */
    public synchronized <T> T queryById(long id, Class<T> claxx) {
        Entity e = entity(claxx);
        if (e.key == null) return null;
        ArrayList<T> list = select(claxx, q(e.key.name) + "=?", new Object[]{id}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- internals

    private <T> ArrayList<T> select(Class<T> claxx, String where, Object[] args, String orderBy) {
        ArrayList<T> out = new ArrayList<>();
        Cursor cursor = null;
        try {
            Entity e = entity(claxx);
            String sql = "SELECT * FROM " + q(e.table) + whereSql(where)
                    + (orderBy == null || orderBy.isEmpty() ? "" : " ORDER BY " + orderBy);
            String[] sargs = null;
            if (args != null && args.length > 0) {
                sargs = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    Object v = toSql(args[i]);
                    sargs[i] = v == null ? null : String.valueOf(v);
                }
            }
            log(sql);
            cursor = db().rawQuery(sql, sargs);
            while (cursor.moveToNext()) {
                T obj = newInstance(claxx);
                for (Col c : e.cols) {
                    int i = cursor.getColumnIndex(c.name);
                    if (i >= 0) c.read(obj, cursor, i);
                }
                out.add(obj);
            }
        } catch (SQLException ex) {
            Log.e(TAG, "query failed", ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return out;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private void log(String sql) {
        if (config.debugged) Log.d(TAG, sql);
    }

    /** Runs an INSERT (returns the row id) or UPDATE/DELETE (returns the changed row count). */
    private long exec(String sql, Object[] args, boolean insert) {
        log(sql);
        SQLiteStatement st = db().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                Object v = toSql(args[i]);
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Double || v instanceof Float) st.bindDouble(i + 1, ((Number) v).doubleValue());
                else if (v instanceof Number) st.bindLong(i + 1, ((Number) v).longValue());
                else if (v instanceof byte[]) st.bindBlob(i + 1, (byte[]) v);
                else st.bindString(i + 1, v.toString());
            }
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private static Object toSql(Object v) {
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        return v;
    }

    private static String whereSql(String where) {
        return where == null || where.trim().isEmpty() ? "" : " WHERE " + where;
    }

    private static String q(String name) {
        return "`" + name + "`";
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(p);
        }
        return sb.toString();
    }

    private static boolean isUnset(Object keyValue) {
        return keyValue == null || (keyValue instanceof Number && ((Number) keyValue).longValue() == 0);
    }

    /** Mapping of a class, its table created or extended on first use. */
    private Entity entity(Class<?> claxx) {
        Entity e = entities.get(claxx);
        if (e != null) return e;
        e = new Entity(claxx);
        List<String> defs = new ArrayList<>();
        for (Col c : e.cols) defs.add(c.definition(e, true));
        String create = "CREATE TABLE IF NOT EXISTS " + q(e.table) + " (" + join(defs, ", ") + ")";
        log(create);
        db().execSQL(create);
        Set<String> have = new HashSet<>();
        Cursor cursor = db().rawQuery("PRAGMA table_info(" + q(e.table) + ")", null);
        try {
            int ni = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) have.add(cursor.getString(ni).toLowerCase());
        } finally {
            cursor.close();
        }
        for (Col c : e.cols) {
            if (have.contains(c.name.toLowerCase())) continue;
            String alter = "ALTER TABLE " + q(e.table) + " ADD COLUMN " + c.definition(e, false);
            log(alter);
            db().execSQL(alter);
        }
        entities.put(claxx, e);
        return e;
    }

    /** New object through its fewest-argument constructor (default arguments), else without one. */
    private static <T> T newInstance(Class<T> claxx) {
        Constructor<?>[] cs = claxx.getDeclaredConstructors();
        Arrays.sort(cs, (a, b) -> a.getParameterTypes().length - b.getParameterTypes().length);
        for (Constructor<?> k : cs) {
            try {
                k.setAccessible(true);
                Class<?>[] p = k.getParameterTypes();
                Object[] a = new Object[p.length];
                for (int i = 0; i < p.length; i++) a[i] = defaultValue(p[i]);
                return claxx.cast(k.newInstance(a));
            } catch (Exception | LinkageError ignored) {
                // try the next constructor
            }
        }
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            return claxx.cast(unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, claxx));
        } catch (Exception ex) {
            throw new RuntimeException("LiteOrm: cannot create " + claxx.getName(), ex);
        }
    }

    private static Object defaultValue(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == String.class) return "";
        return null;
    }

    private static final class Entity {
        final String table;
        final List<Col> cols = new ArrayList<>();
        Col key;
        boolean autoKey;

        Entity(Class<?> claxx) {
            Table t = claxx.getAnnotation(Table.class);
            table = t != null ? t.value() : claxx.getName().replace('.', '_').replace('$', '_');
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
            Col byName = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    Col col = new Col(f);
                    cols.add(col);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = col;
                        autoKey = pk.value() == AssignType.AUTO_INCREMENT;
                    } else if (byName == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        byName = col;
                    }
                }
            }
            if (key == null && byName != null) {
                key = byName;
                autoKey = byName.kind == Col.INT;
            }
        }
    }

    private static final class Col {
        static final int INT = 0, BOOL = 1, REAL = 2, TEXT = 3, BLOB = 4, JSON = 5;
        final Field field;
        final String name;
        final int kind;

        Col(Field f) {
            field = f;
            Column c = f.getAnnotation(Column.class);
            name = c != null ? c.value() : f.getName();
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class) kind = INT;
            else if (t == boolean.class || t == Boolean.class) kind = BOOL;
            else if (t == double.class || t == Double.class || t == float.class || t == Float.class) kind = REAL;
            else if (t == String.class) kind = TEXT;
            else if (t == byte[].class) kind = BLOB;
            else kind = JSON;
        }

        String definition(Entity e, boolean creating) {
            StringBuilder sb = new StringBuilder(q(name)).append(' ');
            boolean isKey = this == e.key;
            if (isKey && e.autoKey) return sb.append(creating ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "INTEGER").toString();
            sb.append(kind == INT || kind == BOOL ? "INTEGER" : kind == REAL ? "REAL" : kind == BLOB ? "BLOB" : "TEXT");
            if (isKey && creating) sb.append(" PRIMARY KEY");
            if (creating && field.isAnnotationPresent(Unique.class)) sb.append(" UNIQUE");
            Default d = field.getAnnotation(Default.class);
            if (d != null) sb.append(" DEFAULT '").append(d.value().replace("'", "''")).append('\'');
            return sb.toString();
        }

        /** The field's value as an SQL value. */
        Object get(Object obj) {
            try {
                Object v = field.get(obj);
                if (v == null) return null;
                if (kind == BOOL) return ((Boolean) v) ? 1L : 0L;
                // Field types that are not simple are stored here as Gson JSON text in a TEXT
                // column. The library instead writes Serializable fields as a BLOB through Java
                // serialization, so those columns hold different data from what the library
                // writes.
                if (kind == JSON) return GSON.toJson(v, field.getGenericType());
                return v;
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }

        /** Writes a generated key back into the field. */
        void setLong(Object obj, long v) {
            try {
                field.set(obj, integral(field.getType(), v));
            } catch (IllegalAccessException | IllegalArgumentException ex) {
                Log.w(TAG, "cannot write key " + name, ex);
            }
        }

        void read(Object obj, Cursor c, int i) {
            Class<?> t = field.getType();
            try {
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) field.set(obj, null);
                    return;
                }
                Object v;
                switch (kind) {
                    case INT: v = integral(t, c.getLong(i)); break;
                    case BOOL: v = c.getLong(i) != 0; break;
                    case REAL: v = t == float.class || t == Float.class ? (Object) (float) c.getDouble(i) : (Object) c.getDouble(i); break;
                    case TEXT: v = c.getString(i); break;
                    case BLOB: v = c.getBlob(i); break;
                    default: v = GSON.fromJson(c.getString(i), field.getGenericType());
                }
                field.set(obj, v);
            } catch (IllegalAccessException | RuntimeException ex) {
                Log.w(TAG, "cannot read column " + name, ex);
            }
        }

        private static Object integral(Class<?> t, long v) {
            if (t == int.class || t == Integer.class) return (int) v;
            if (t == short.class || t == Short.class) return (short) v;
            if (t == byte.class || t == Byte.class) return (byte) v;
            if (t == String.class) return String.valueOf(v);
            return v;
        }
    }
}
