/*
 * Small conversion helpers: a cast that yields null for a value of another type, and a blank
 * string turned into null.
 */
package dev.ixbelio.utils.misc

inline fun <reified T> Any?.cast(): T? = this as? T

fun String.nullWhenBlank(): String? = ifBlank { null }
