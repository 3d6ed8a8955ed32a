/*
 * A record class with no code of its own. The nine-value constructor hands every value to the
 * superclass, and the empty constructor builds a blank record.
 */
package app.model;

/**
 * The per-file record of a pack (database table t9); PrefHelper holds its fields.
 */
public class Category extends PrefHelper {

    public Category() {
    }

    public Category(String name, int order, String key, int count, String icon, String color, String summary, String group, int rank) {
        super(name, order, key, count, icon, color, summary, group, rank);
    }
}
