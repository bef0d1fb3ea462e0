/*
 * Parses the bytes, decoded with the default charset, as a decimal Int; any non-digit text throws.
 */
package com.melmeza.crypto.encryption

public fun ByteArray.toInt(): Int {
    return String(this).toInt()
}
