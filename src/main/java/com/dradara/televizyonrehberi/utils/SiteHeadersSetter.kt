/*
 * Applies configured jsoup connection settings for a site before a page is fetched. Known keys map
 * to the matching Connection options, and any other key is sent as a raw request header. A 10000
 * ms timeout is applied when the site has no timeout entry or no list at all.
 */
package com.dradara.televizyonrehberi.utils

import com.dradara.televizyonrehberi.entity.KeyValueParams
import org.jsoup.Connection

fun setSiteHeaders(
    connection: Connection,
    siteHeaders: HashMap<String, ArrayList<KeyValueParams>>,
    site: String
): Connection {
    // The result of each Connection call is kept, so every setting chains onto the returned
    // connection.
    var newConnection = connection
    return if (siteHeaders.containsKey(site)) {
        siteHeaders[site]?.forEach {
            // entries with an empty key or value are skipped
            if (!it.key.isNullOrEmpty() && !it.value.isNullOrEmpty()) {
                when (it.key) {
                    "userAgent" -> newConnection = newConnection.userAgent(it.value)
                    "referrer" -> newConnection = newConnection.referrer(it.value)
                    "ignoreHttpErrors" -> if (it.value.toBoolean()) {
                        newConnection = newConnection.ignoreHttpErrors(true)
                    }
                    "ignoreContentType" -> if (it.value.toBoolean()) {
                        newConnection = newConnection.ignoreContentType(true)
                    }
                    "followRedirects" -> {
                        if (it.value.toBoolean()) {
                            newConnection = newConnection.followRedirects(true)
                        }
                    }
                    "timeout" -> {
                        // A non-numeric value such as "10s" falls back to 10000 ms instead of
                        // failing.
                        newConnection = if (it.value.toIntOrNull() != null) {
                            newConnection.timeout(it.value!!.toInt())
                        } else {
                            newConnection.timeout(10000)
                        }
                    }
                    else -> {
                        newConnection = newConnection.header(it.key, it.value)
                    }
                }
            }
        }

        // timeout otomatik ekle
        if (siteHeaders[site]?.any { it.key == "timeout" } == false) {
            newConnection = newConnection.timeout(10000)
        }

        newConnection
    } else {
        newConnection.timeout(10000)
    }
}
