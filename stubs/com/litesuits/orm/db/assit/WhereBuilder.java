/* Stand-in for the LiteOrm library (com.litesuits.orm): the WHERE part of an update or delete on one entity class. */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** e.g. where("pinyin= ?", x). Replaces any earlier clause. */
    public WhereBuilder where(String clause, Object... whereArgs) {
        where.setLength(0);
        args.clear();
        where.append(clause);
        if (whereArgs != null) args.addAll(Arrays.asList(whereArgs));
        return this;
    }

    /** Joins the next condition with AND; nothing to join when the clause is still empty. */
    public WhereBuilder and() {
        if (where.length() > 0 && !endsWithJoin()) where.append(" AND ");
        return this;
    }

    /** Adds column=? (joined with AND to an earlier condition). */
    public WhereBuilder equals(String column, Object value) {
        and();
        where.append('`').append(column).append("`=?");
        args.add(value);
        return this;
    }

    private boolean endsWithJoin() {
        return where.toString().endsWith(" AND ");
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public String getWhere() {
        return where.toString();
    }

    public Object[] getWhereArgs() {
        return args.toArray();
    }
}
