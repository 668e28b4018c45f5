// Stand-in for LiteOrm's key assignment: BY_MYSELF means the object carries its own key.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF
}
