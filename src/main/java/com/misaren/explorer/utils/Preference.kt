/*
 * Works as a Kotlin property delegate, used as `var x by Preference(key, default)`, backed by one
 * SharedPreferences file. Each read or write picks the storage call from the runtime type. Long,
 * String, Int, Boolean and Float are stored natively. Any other type is written as a Gson JSON
 * string and read back as the default value's class. Helpers clear, remove, check or list keys
 * across the whole file.
 */
package com.misaren.explorer.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.misaren.explorer.MainApp

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.ParameterizedType
import java.nio.charset.Charset

import kotlin.reflect.KProperty

open class Preference<T>(
        val name: String,
        private val default: T) {

    companion object {
        /**
         * The file name is shared and mutable. A change only affects instances whose prefs has not
         * been accessed yet, because each instance resolves the file lazily on first use.
         */
        var file_name = "cleaner_file"
    }

    private val mGson by lazy {
        Gson()
    }

    private val prefs: SharedPreferences by lazy {
        MainApp.getInstance().getSharedPreferences(file_name, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T =
            getSharedPreferences(name, default)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            putSharedPreferences(name, value)

    private fun putSharedPreferences(name: String, value: T) {
        prefs.edit().run {
            // The write path is chosen by the value's type, and the read path by the default's
            // type. For example, an Int 5 goes through putInt, while a data class is stored as its
            // JSON text.
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> {
                    try {
                        Log.e("jh", "json " + mGson.toJson(value))
                        putString(name, mGson.toJson(value))
                    }catch (e:Exception){
                        e.printStackTrace()
                        // If serialization fails, an empty string is stored under the key. Gson
                        // returns null for it, so the next read falls back to the default.
                        putString(name, "")
                    }
                }
            }
        }.apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun getSharedPreferences(name: String, default: T): T = with(prefs) {
        // A null default falls into the else branch. There, default!! throws, the exception is
        // caught and logged, and null is returned.
        val res: Any = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> {
                try {
                    var data = prefs.getString(name, "")
                    // T is erased at run time, so the stored JSON is read back as the default's
                    // class; nothing stored yet gives the default.
                    return mGson.fromJson(data, default!!.javaClass) ?: default
                } catch (e: Exception) {
                    Log.e("jh Preference", e.message)
                }
                return default
            }
        }//利用泛型区分类型
        res as T
    }

    /**
     * This removes every key in the shared file, not only this delegate's key.
     */
    fun clearPreference() {
        prefs.edit().clear().apply()
    }

    fun clearPreference(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * Uses Java serialization, maps the bytes to a string with ISO-8859-1 (one character per
     * byte), then URL-encodes the result so it can be stored as text.
     */
    private fun <A> serialize(obj: A): String {
        var byteArrayOutputStream = ByteArrayOutputStream()
        var objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(obj);
        var serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = java.net.URLEncoder.encode(serStr, "UTF-8");

        objectOutputStream.close();
        byteArrayOutputStream.close();
        return serStr
    }

    /**
     * Reverses serialize: URL-decodes the string, turns it back into bytes with ISO-8859-1, and
     * reads the object. The same charset must be used on both sides or the bytes change.
     */
    private fun <A> deSerialization(str: String): A {
        val redStr = java.net.URLDecoder.decode(str, "UTF-8");
        val byteArrayInputStream = ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")));
        val objectInputStream = ObjectInputStream(byteArrayInputStream);
        val obj = objectInputStream.readObject() as A;
        objectInputStream.close();
        byteArrayInputStream.close();
        return obj;
    }

    inner class JS : Preference<T>(name, default) {
        fun getRealType(): Class<T> {
            val superClass = javaClass.genericInterfaces
            val type = superClass.get(0)
            return (type as ParameterizedType).actualTypeArguments[0] as Class<T>
        }
    }


    /**
     *  是否包含指定键
     */
    fun contains(key: String): Boolean {
        // Checks the whole shared file for the given key, which need not be this delegate's name.
        return prefs.contains(key)
    }

    /**
     * 获取全部数据
     */
    fun getAll(): Map<String, *> {
        return prefs.all
    }
}
