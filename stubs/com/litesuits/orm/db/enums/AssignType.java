/* Stand-in for the LiteOrm library (com.litesuits.orm): how a primary key gets its value. */
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The object carries its own key. */
    BY_MYSELF,
    /** INTEGER PRIMARY KEY AUTOINCREMENT; a 0/null key is generated on save and written back. */
    AUTO_INCREMENT
}
