/*
 * Maps typed Kotlin values onto SharedPreferences by branching on the reified type. It offers a
 * property delegate for Context-owned properties, plus get and set extensions on SharedPreferences
 * and its Editor. Each supports Boolean, Int, Long, Float, Double, String and Set, and throws
 * IllegalArgumentException for any other type. Double is narrowed to Float on write and widened on
 * read.
 */
package dev.ixbelio.utils.android

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The preferences file name is the receiver's key, read each time the file is opened. The entry
 * name is propertyKey or, when that is null, the property name.
 */
inline fun <reified T: Any> IKeyProvider.SharedPreferenceDelegate(initial: T, propertyKey: String? = null): ReadWriteProperty<Context, T> {
    return object : ReadWriteProperty<Context, T> {
        /**
         * Mode 0 is Context.MODE_PRIVATE.
         */
        private fun getPrefs(context: Context) = context.getSharedPreferences(key, 0)

        override fun getValue(thisRef: Context, property: KProperty<*>): T {
            val prefs = getPrefs(thisRef)
            val key = propertyKey ?: property.name
            // Example: a Double initial of 0.1 is stored as 0.1f and read back as about
            // 0.10000000149, not 0.1.
            return (if(T::class == Boolean::class) prefs.getBoolean(key, initial as Boolean)
                else if(T::class == Int::class) prefs.getInt(key, initial as Int)
                else if(T::class == Long::class) prefs.getLong(key, initial as Long)
                else if(T::class == Float::class) prefs.getFloat(key, initial as Float)
                // Doubles are stored as floats
                else if(T::class == Double::class) prefs.getFloat(key, (initial as Double).toFloat()).toDouble()
                else if(T::class == String::class) prefs.getString(key, initial as String)
                else if(T::class == Set::class) prefs.getStringSet(key, initial as Set<String>)
                else throw IllegalArgumentException("Unknown type ${T::class}.")) as T
        }

        override fun setValue(thisRef: Context, property: KProperty<*>, value: T) {
            // The androidx edit helper calls apply after the block, so a throw for an unknown type
            // skips the write.
            getPrefs(thisRef).edit {
                val key = propertyKey ?: property.name
                // Uses the same branches as getValue, so a value is read back with the accessor
                // that wrote it.
                if(T::class == Boolean::class) putBoolean(key, value as Boolean)
                else if(T::class == Int::class) putInt(key, value as Int)
                else if(T::class == Long::class) putLong(key, value as Long)
                else if(T::class == Float::class) putFloat(key, value as Float)
                else if(T::class == Double::class) putFloat(key, (value as Double).toFloat())
                else if(T::class == String::class) putString(key, value as String?)
                else if(T::class == Set::class) putStringSet(key, value as Set<String>)
                else throw IllegalArgumentException("Unknown type ${T::class}.")
            }
        }
    }
}

/**
 * This only queues the change, so the caller must still commit or apply the editor.
 */
inline fun <reified T: Any> SharedPreferences.Editor.set(key: String, value: T) {
    if(T::class == Boolean::class) putBoolean(key, value as Boolean)
    else if(T::class == Int::class) putInt(key, value as Int)
    else if(T::class == Long::class) putLong(key, value as Long)
    else if(T::class == Float::class) putFloat(key, value as Float)
    // Doubles are stored as floats
    else if(T::class == Double::class) putFloat(key, (value as Double).toFloat())
    else if(T::class == String::class) putString(key, value as String)
    else if(T::class == Set::class) putStringSet(key, value as Set<String>)
    else throw IllegalArgumentException("Unknown type ${T::class}.")
}

/**
 * Set matches only when T is inferred as Set itself. A Double default is narrowed to Float before
 * it is used as the fallback.
 */
inline fun <reified T: Any> SharedPreferences.get(key: String, defaultValue: T): T {
    return (if(T::class == Boolean::class) getBoolean(key, defaultValue as Boolean)
    else if(T::class == Int::class) getInt(key, defaultValue as Int)
    else if(T::class == Long::class) getLong(key, defaultValue as Long)
    else if(T::class == Float::class) getFloat(key, defaultValue as Float)
    else if(T::class == Double::class) getFloat(key, (defaultValue as Double).toFloat()).toDouble()
    else if(T::class == String::class) getString(key, defaultValue as String)
    else if(T::class == Set::class) getStringSet(key, defaultValue as Set<String>)
    else throw IllegalArgumentException("Unknown type ${T::class}.")) as T
}
