/*
 * Gson-mapped remote configuration: a remote-data flag, a version string, a bot flag, header lists
 * keyed by name, and string parameters. Every field is nullable, since JSON keys that are absent
 * stay null.
 */
package com.dradara.televizyonrehberi.entity

import com.google.gson.annotations.SerializedName

data class LogicForStream(
        @SerializedName("initialDataFromRemote")
        val initialDataFromRemote: Boolean?,

        @SerializedName("dataVersion")
        val dataVersion: String?,

        @SerializedName("preventBots")
        val preventBots: Boolean?,

        @SerializedName("playerHeaders")
        val playerHeaders: HashMap<String, ArrayList<KeyValueParams>>?,

        @SerializedName("siteHeaders")
        val siteHeaders: HashMap<String, ArrayList<KeyValueParams>>?,

        @SerializedName("remoteParams")
        val remoteParams: HashMap<String, String>?
)
