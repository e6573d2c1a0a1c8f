/*
 * Reversible XOR cipher between text and space-separated decimal codes, keyed by a table built
 * from two fixed hex strings. Decrypt undoes encrypt because both XOR the value at index j with
 * the same table cell.
 */
package com.dradara.televizyonrehberi.utils

fun encrypt(value: String): String {
    val result = StringBuilder()
    val encryptionTable = getEncryptionTable()
    var i = 0
    var j = 0
    while (i < value.length) {
        val c = value[i]
        // Index 9 uses row 9 % 8 = 1 and column 9 % 5 = 4. Each code is followed by a space, and
        // trim removes the last one.
        result.append(encryptionTable[j % encryptionTable.size][j % 5] xor c.code).append(" ")
        i++
        j++
    }
    return result.toString().trim()
}

fun decrypt(value: String): String {
    val arValue = value.split(" ")
    val result = StringBuilder()
    val encryptionTable = getEncryptionTable()
    var i = 0
    var j = 0
    while (i < arValue.size) {
        // Every token must be a decimal integer, so decrypt expects exactly the format that
        // encrypt produces.
        val c = arValue[i].toInt()
        result.append((encryptionTable[j % encryptionTable.size][j % 5] xor c).toChar())
        i++
        j++
    }
    return result.toString()
}

// Each password byte selects one row of the key table
private fun getEncryptionTable(): Array<Array<Int>> {
    val key = getKeyTable()
    val pass = getPasswordArray()
    val result = Array(pass.size) { i -> key[pass[i] % 6] }
    return result
}

private fun getKeyTable(): Array<Array<Int>> {
    val key = "6b 61 6c 62 69 6d 64 65 6b 69 79 61 6e 67 69 6e 69 6b 69 6d 73 6f 6e 64 75 72 65 63 65 6b"
    val result = Array(6) { Array(5) { 0 } }
    var i = 0
    val arKey = key.split(" ")
    for (kc in arKey) {
        result[i / 5][i % 5] = kc.toInt(16)
        i++
    }
    return result
}

private fun getPasswordArray(): Array<Int> {
    val arPass = "68 69 63 6b 69 6d 73 65".split(" ")
    var i = 0
    val result = Array(arPass.size) { 0 }
    for (p in arPass) {
        result[i] = p.toInt(16)
        i++
    }
    return result
}
