/*
 * Downloads a page, takes the text of its first body element, decrypts it with
 * EncryptionKt.decrypt and deserializes the result into a list of channels. onPostExecute then
 * delivers that list to the listener on the UI thread. Each failure handled here reaches the
 * listener as null, so the listener must cope with a null list.
 */
package com.dradara.televizyonrehberi.utils;

import android.os.AsyncTask;

import com.dradara.televizyonrehberi.entity.Channel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class InitialDataFetcher extends AsyncTask<Void, Void, List<Channel>> {

    private final String url;
    private final OnInitialDataFetchedListener onInitialDataFetchedListener;

    public InitialDataFetcher(String url, OnInitialDataFetchedListener onInitialDataFetchedListener) {
        this.url = url;
        this.onInitialDataFetchedListener = onInitialDataFetchedListener;
    }

    @Override
    protected List<Channel> doInBackground(Void... voids) {
        List<Channel> allData;
        try {
            Document doc = Jsoup.connect(url).get();
            Elements bodyElements = doc.getElementsByTag("body");
            // A page without a body element yields null rather than an empty list.
            if (bodyElements != null && !bodyElements.isEmpty()) {
                String decodedData = EncryptionKt.decrypt(bodyElements.get(0).text());
                JsonArray jsonArray = new Gson().fromJson(decodedData, JsonArray.class);
                Type listType = new TypeToken<List<Channel>>(){}.getType();
                allData = new Gson().fromJson(jsonArray, listType);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            return null;
        }
        return allData;
    }

    @Override
    protected void onPostExecute(List<Channel> channels) {
        super.onPostExecute(channels);

        // The listener is called even when channels is null, so it must not itself be null.
        onInitialDataFetchedListener.OnInitialDataFetched(channels);
    }

    public interface OnInitialDataFetchedListener {
        void OnInitialDataFetched(List<Channel> channels);
    }
}
