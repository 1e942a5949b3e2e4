@file:JvmName("q")

package androidx.core.util

import android.util.SparseLongArray
import androidx.annotation.RequiresApi

// Number of entries.
@RequiresApi(18)
fun SparseLongArray.a() = size()

// Stores value under key.
@RequiresApi(18)
fun SparseLongArray.c(key: Int, value: Long) = put(key, value)

// Whether key is present.
@RequiresApi(18)
fun SparseLongArray.b(key: Int) = indexOfKey(key) >= 0

// Whether key is present.
@RequiresApi(18)
fun SparseLongArray.a(key: Int) = indexOfKey(key) >= 0

// Whether there are no entries.
@RequiresApi(18)
fun SparseLongArray.b() = size() == 0

// Whether there is at least one entry.
@RequiresApi(18)
fun SparseLongArray.c() = size() != 0

// New array holding the entries of both, other's winning on equal keys.
@RequiresApi(18)
fun SparseLongArray.a(other: SparseLongArray): SparseLongArray {
    // Capacity covers both sizes so no growth is needed. Other is copied second, so its values
    // replace this array's on shared keys.
    val new = SparseLongArray(size() + other.size())
    new.b(this)
    new.b(other)
    return new
}

// Removes key only if it maps to value.
@RequiresApi(18)
fun SparseLongArray.b(key: Int, value: Long): Boolean {
    val index = indexOfKey(key)
    // Missing key and mismatched value both leave the array untouched and return false.
    if (index >= 0 && value == valueAt(index)) {
        removeAt(index)
        return true
    }
    return false
}

// Whether value is present.
@RequiresApi(18)
fun SparseLongArray.a(value: Long) = indexOfValue(value) >= 0

// Copies all entries of other into this array.
@RequiresApi(18)
fun SparseLongArray.b(other: SparseLongArray) {
    // put keeps keys sorted and overwrites duplicates, so copying an array into itself changes
    // nothing.
    for (i in 0 until other.size()) {
        put(other.keyAt(i), other.valueAt(i))
    }
}

// Value for key, or defaultValue when missing.
@RequiresApi(18)
fun SparseLongArray.a(key: Int, defaultValue: Long) = get(key, defaultValue)

// Value for key, or the result of defaultValue when missing.
@RequiresApi(18)
inline fun SparseLongArray.a(key: Int, defaultValue: () -> Long): Long {
    // Unlike get with a default, this tells a stored value apart from a missing key, and runs
    // defaultValue only when the key is missing.
    val index = indexOfKey(key)
    return if (index >= 0) valueAt(index) else defaultValue()
}

// Calls action for every key and value.
@RequiresApi(18)
inline fun SparseLongArray.a(action: (Int, Long) -> Unit) {
    for (i in 0 until size()) {
        action(keyAt(i), valueAt(i))
    }
}

// Iterator over the keys.
@RequiresApi(18)
fun SparseLongArray.d(): IntIterator = object : IntIterator() {
    // size() is read on each hasNext, so changes made while iterating shift which entries are
    // returned.
    var a = 0
    override fun hasNext() = a < size()
    override fun nextInt() = keyAt(a++)
}

// Iterator over the values.
@RequiresApi(18)
fun SparseLongArray.e(): LongIterator = object : LongIterator() {
    var a = 0
    override fun hasNext() = a < size()
    override fun nextLong() = valueAt(a++)
}
