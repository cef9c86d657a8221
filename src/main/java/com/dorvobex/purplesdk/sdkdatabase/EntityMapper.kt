/*
 * Converts entity classes to SQL table definitions and ContentValues rows, and back again, by
 * reflection over their public instance fields. createSql gives the schema that PSDatabase_Impl
 * creates. toValues builds the values for a row write, and read/readAll rebuild objects from a
 * query cursor. All of them walk the same field list from columns, so a field's name is its column
 * name both when writing and when reading.
 */
package com.dorvobex.purplesdk.sdkdatabase

import android.content.ContentValues
import android.database.Cursor
import java.lang.reflect.Field
import java.lang.reflect.Modifier

// Maps the SDK's entity beans (public fields) to table rows: one column per field, table named
// after the class, `uid` the auto-generated key. Enums are stored by name, booleans as 0/1.
object EntityMapper {
    /**
     * Class.fields also returns public fields inherited from superclasses. Static fields are
     * dropped so constants never become columns.
     */
    private fun columns(cls: Class<*>): List<Field> =
        cls.fields.filter { !Modifier.isStatic(it.modifiers) }

    fun createSql(cls: Class<*>): String =
        columns(cls).joinToString(", ", "CREATE TABLE IF NOT EXISTS `${cls.simpleName}` (", ")") {
            "`${it.name}` " + when {
                // A field named uid becomes the row key, whatever its declared type; for example,
                // LiveChannelModel gets `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
                it.name == "uid" -> "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                // Strings and enums are the only nullable columns. Every other type, including
                // boolean, int and long, becomes a non-null integer that defaults to 0.
                it.type == String::class.java || it.type.isEnum -> "TEXT"
                else -> "INTEGER NOT NULL DEFAULT 0"
            }
        }

    fun toValues(obj: Any): ContentValues {
        val values = ContentValues()
        for (f in columns(obj.javaClass)) {
            val v = f.get(obj)
            when {
                // A uid of 0 is left out so SQLite assigns the next key; any other value is
                // written, so the row keeps that key. The cast requires uid to be a Long field.
                f.name == "uid" -> if (v != 0L) values.put("uid", v as Long)
                v == null -> values.putNull(f.name)
                // Enums are stored by constant name; for example, PSStreamType.VOD is stored as
                // "VOD", not as its nm label "vod".
                v is Enum<*> -> values.put(f.name, v.name)
                v is Boolean -> values.put(f.name, if (v) 1 else 0)
                v is Int -> values.put(f.name, v)
                v is Long -> values.put(f.name, v)
                else -> values.put(f.name, v.toString())
            }
        }
        return values
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> read(c: Cursor, cls: Class<T>): T {
        // The entity class needs a no-argument constructor. Fields with no matching column keep
        // the values that constructor gave them.
        val obj = cls.getDeclaredConstructor().newInstance()
        for (f in columns(cls)) {
            val i = c.getColumnIndex(f.name)
            // Columns missing from the cursor, as in a query that selects only some of them, are
            // skipped.
            if (i < 0) continue
            val t = f.type
            when {
                // Primitive fields are handled before the null check because they cannot hold
                // null.
                t == Long::class.javaPrimitiveType -> f.setLong(obj, c.getLong(i))
                t == Int::class.javaPrimitiveType -> f.setInt(obj, c.getInt(i))
                t == Boolean::class.javaPrimitiveType -> f.setBoolean(obj, c.getInt(i) != 0)
                c.isNull(i) -> f.set(obj, null)
                // A stored name that matches no constant of the enum reads back as null.
                t.isEnum -> f.set(obj, (t.enumConstants as Array<Enum<*>>).firstOrNull { it.name == c.getString(i) })
                else -> f.set(obj, c.getString(i))
            }
        }
        return obj
    }

    /**
     * The cursor is closed when reading ends, even if it fails. It must start before the first
     * row, or rows already passed are not returned.
     */
    fun <T> readAll(c: Cursor, cls: Class<T>): List<T> = c.use {
        val list = ArrayList<T>()
        while (it.moveToNext()) list.add(read(it, cls))
        list
    }
}
