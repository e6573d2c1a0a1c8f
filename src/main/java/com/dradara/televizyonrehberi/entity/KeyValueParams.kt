/*
 * Gson-mapped key, value and parameter list; each field is nullable when absent from JSON.
 */
package com.dradara.televizyonrehberi.entity

import com.google.gson.annotations.SerializedName

data class KeyValueParams(
        @SerializedName("key")
        val key: String?,
        @SerializedName("value")
        val value: String?,
        @SerializedName("params")
        val params: ArrayList<String>?
)
