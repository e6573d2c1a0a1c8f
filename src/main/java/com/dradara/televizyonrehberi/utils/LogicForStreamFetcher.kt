/*
 * Downloads a page on a background thread, reads the text of its body, decrypts it and maps the
 * JSON to a LogicForStream. It then hands the result, or null, to a listener on the main thread.
 * Network failures, malformed JSON and an empty body all end in null.
 */
package com.dradara.televizyonrehberi.utils

import android.os.AsyncTask
import com.dradara.televizyonrehberi.entity.LogicForStream
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Logic for Stream verisini web urlden alir ve cozer.
 */
class LogicForStreamFetcher(private val url: String, private val onLogicForStreamFetchedListener: OnLogicForStreamFetchedListener) : AsyncTask<Void, Void, LogicForStream>() {

    override fun doInBackground(vararg voids: Void?): LogicForStream? {
        try {
            val doc: Document = Jsoup.connect(url).get()
            val body: org.jsoup.select.Elements? = doc.getElementsByTag("body")
            if (body?.isEmpty() == false) {
                // Jsoup's text() collapses runs of whitespace into single spaces, which matches
                // the single-space split in decrypt.
                val jsonString: String = body[0].text()
                val decrypted: String = decrypt(jsonString)
                val json: JsonObject = Gson().fromJson(decrypted, JsonObject::class.java)
                val type: Type = object : TypeToken<LogicForStream?>() {}.type
                return Gson().fromJson<LogicForStream>(json, type)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (ignored: JsonSyntaxException) {
        }

        return null
    }

    /**
     * Runs on the main thread after doInBackground, so the listener gets null whenever fetching or
     * parsing failed.
     */
    override fun onPostExecute(logicForStream: LogicForStream?) {
        super.onPostExecute(logicForStream)
        onLogicForStreamFetchedListener.onLogicForStreamFetched(logicForStream)
    }

    interface OnLogicForStreamFetchedListener {
        fun onLogicForStreamFetched(logicForStream: LogicForStream?)
    }
}
