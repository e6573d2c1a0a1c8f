/*
 * Fills in player headers whose configured value is a placeholder rather than a literal.
 * handleRemoteLogic picks one handler by the first token found, and each handler writes at most
 * one default request property on the shared factory.
 */
package com.dradara.televizyonrehberi.utils

import android.text.TextUtils
import com.dradara.televizyonrehberi.entity.Channel
import com.dradara.televizyonrehberi.entity.KeyValueParams
import com.dradara.televizyonrehberi.parser.CanliTvLiveParser
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import org.jsoup.nodes.Document
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

fun handleRemoteLogic(
    factory: DefaultHttpDataSourceFactory,
    keyValueParams: KeyValueParams,
    channel: Channel,
    doc: Document?
) {
    // Checks run in order, so a value holding both LOGIC1 and LOGIC2 tokens only gets LOGIC1
    // handling.
    when {
        keyValueParams.value != null && keyValueParams.value!!.contains(RemoteLogic.LOGIC1.logic) -> {
            handleLogic1(factory, channel, doc)
        }
        keyValueParams.value != null && keyValueParams.value!!.contains(RemoteLogic.LOGIC2.logic) -> {
            handleLogic2(factory, keyValueParams, channel)
        }
        keyValueParams.value != null && keyValueParams.value!!.contains(RemoteLogic.NOW.logic) -> {
            handleNow(factory, keyValueParams)
        }
    }
}

private fun handleLogic1(
    httpDataSourceFactory: DefaultHttpDataSourceFactory,
    channel: Channel,
    doc: Document?
) {
    if (doc != null) {
        // Expects streamUrl to hold at least two comma-separated parts, and the second part is the
        // code looked up in the page. The entry's own key is ignored here, and a fixed Referer
        // header is set instead.
        val codes = channel.streamUrl.split(",").toTypedArray()
        val link =
            CanliTvLiveParser.getRealStreamURL(doc, codes[1], "http://www.canlitvlive.site")
        if (!TextUtils.isEmpty(link)) {
            httpDataSourceFactory.setDefaultRequestProperty("Referer", link)
        }
    }
}

private fun handleLogic2(
    httpDataSourceFactory: DefaultHttpDataSourceFactory,
    keyValueParams: KeyValueParams,
    channel: Channel
) {
    var newChannelDecryptLink = channel.streamUrl

    // Only the exact lowercase key "referer" gets a trailing slash, so streamUrl "a/b" becomes
    // "a/b/", while any other key receives streamUrl unchanged.
    when (keyValueParams.key) {
        "referer" -> {
            newChannelDecryptLink += "/"
        }
    }

    if (keyValueParams.key.isNullOrEmpty()) {
    } else if (newChannelDecryptLink.isEmpty()) {
    } else {
        httpDataSourceFactory.setDefaultRequestProperty(
            keyValueParams.key,
            newChannelDecryptLink
        )
    }
}

private fun handleNow(
    httpDataSourceFactory: DefaultHttpDataSourceFactory,
    keyValueParams: KeyValueParams
) {
    keyValueParams.params?.let {
        // params must hold exactly a format pattern, a time zone id and a locale language, in that
        // order; any other count sets nothing. Per TimeZone, an unknown id falls back to GMT.
        if (it.size == 3) {
            val format = it[0]
            val timeZone = it[1]
            val language = it[2]

            val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone))
            val dateFormat = SimpleDateFormat(format, Locale(language))
            dateFormat.timeZone = calendar.timeZone
            val nowString = dateFormat.format(calendar.time)

            if (keyValueParams.key.isNullOrEmpty()) {
            } else {
                httpDataSourceFactory.setDefaultRequestProperty(keyValueParams.key, nowString)
            }
        }
    }
}
