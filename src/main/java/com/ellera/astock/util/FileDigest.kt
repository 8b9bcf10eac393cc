/*
 * Hashes a whole file and returns the digest as lowercase hex; fileHash uses MD5. The entire file
 * is read into memory first.
 */
package com.ellera.astock.util

import java.io.File
import java.security.MessageDigest

object FileDigest {

    fun fileHash(file: File): String {
        return toHex(digest(file, "MD5"))
    }

    private fun sha1Hash(file: File): String {
        return toHex(digest(file, "SHA-1"))
    }

    private fun digest(file: File, algorithm: String): ByteArray {
        val md = MessageDigest.getInstance(algorithm)
        return md.digest(file.readBytes())
    }

    private fun toHex(bytes: ByteArray): String {
        val formatter = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF keeps negative bytes from becoming sign-extended values such as
            // ffffff80.
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a",
            // keeping two characters per byte.
            if (hex.length == 1) {
                formatter.append("0")
            }
            formatter.append(hex)
        }
        return formatter.toString()
    }
}
