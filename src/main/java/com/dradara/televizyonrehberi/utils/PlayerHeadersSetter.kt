/*
 * Builds the HTTP data source factory the player uses for a channel, from header lists keyed by
 * site. When the channel's site has a list, its "userAgent" entry becomes the factory's user agent
 * and the other entries become default request headers. Values holding a RemoteLogic token go to
 * handleRemoteLogic, which computes the header from the channel and the fetched page. Without a
 * site match, only the user agent of a "DEFAULT" list is used, or else a fixed fallback.
 */
package com.dradara.televizyonrehberi.utils

import com.dradara.televizyonrehberi.entity.Channel
import com.dradara.televizyonrehberi.entity.KeyValueParams
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import org.jsoup.nodes.Document

fun setPlayerHeaders(
    playerHeaders: HashMap<String, ArrayList<KeyValueParams>>,
    bandwidthMeter: DefaultBandwidthMeter,
    channel: Channel,
    doc: Document?
): DefaultHttpDataSourceFactory {

    return if (playerHeaders.containsKey(channel.site)) {
        val playerHeaderList = playerHeaders[channel.site]
        val playerHeaderUserAgent = getUserAgent(playerHeaderList)

        val httpDataSourceFactory =
            DefaultHttpDataSourceFactory(playerHeaderUserAgent, bandwidthMeter)

        playerHeaderList?.forEach {
            // The user agent is already passed to the constructor, so it is not sent again as a
            // header.
            if (it.key != "userAgent") {
                if (containsAnyOfRemoteLogic(it.value)) {
                    handleRemoteLogic(httpDataSourceFactory, it, channel, doc)
                } else {
                    if (it.key.isNullOrEmpty()) {
                    } else if (it.value.isNullOrEmpty()) {
                    } else {
                        httpDataSourceFactory.setDefaultRequestProperty(it.key, it.value)
                    }
                }
            }
        }

        httpDataSourceFactory
    } else {
        if (playerHeaders.containsKey("DEFAULT")) {
            val playerHeaderList = playerHeaders["DEFAULT"]
            val userAgent = getUserAgent(playerHeaderList)
            // Entries of the DEFAULT list other than its user agent are not applied.
            DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        } else {
            DefaultHttpDataSourceFactory(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.190 Safari/537.36",
                bandwidthMeter
            )
        }
    }
}

/**
 * Takes the first userAgent entry, so a later duplicate is ignored; a null list or a missing entry
 * gives the fallback string.
 */
private fun getUserAgent(playerHeaderList: ArrayList<KeyValueParams>?) =
    playerHeaderList?.firstOrNull { it.key == "userAgent" }?.value
        ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/88.0.4324.190 Safari/537.36"

private fun containsAnyOfRemoteLogic(value: String?) =
    value?.contains(RemoteLogic.LOGIC1.logic) == true || value?.contains(RemoteLogic.LOGIC2.logic) == true || value?.contains(
        RemoteLogic.NOW.logic
    ) == true
