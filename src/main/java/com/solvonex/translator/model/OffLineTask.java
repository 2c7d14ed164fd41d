/*
 * Looks up a word in the active offline dictionaries on a background thread and reports the
 * translations it collects to a listener. onPreExecute signals the start, and doInBackground scans
 * up to 30 matching entries and gathers unique quote texts. onPostExecute then reports success
 * with that list, or failure when the list is empty. The listener is the only shared state, and
 * cancelling clears it so no result reaches it afterwards.
 */
package com.solvonex.translator.model;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.solvonex.translator.App;
import com.solvonex.translator.dictionary.DictionaryManager;

import itkach.slob.Slob;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OffLineTask extends AsyncTask<String, Integer, List<String>> {

    private DictionaryManager.DictionaryLoadListener mListener;

    /**
     * A null listener leaves mListener null; every callback checks for that, so the task can run
     * with no one listening.
     */
    public OffLineTask(@Nullable DictionaryManager.DictionaryLoadListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onLoadStarted();
        }
    }

    @Override
    protected List<String> doInBackground(String... s) {
        // Only s[0] is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String word = s[0];
        Iterator<Slob.Blob> blobIterator = Slob.find(word, DictionaryManager.getInstance(App.getInstance()).getActiveSlobs());
        List<String> ret = new ArrayList<>();
        if (blobIterator != null && blobIterator.hasNext()) {
            int i = 0;
            // look at no more than 30 matching entries
            while (blobIterator.hasNext() && i < 30) {
                i++;
                Slob.Blob blob = blobIterator.next();
                // Entry bytes are decoded as UTF-8 and parsed as HTML; only the body's elements
                // with the orth and sense classes are read below.
                Element body = Jsoup.parse(Charset.forName("utf-8").decode(blob.getContent().data).toString()).body();
                Elements el = body.getElementsByClass("orth");
                Elements tran = body.getElementsByClass("sense");
                if (!el.isEmpty()) {
                    for (int j = 0; j < el.size(); j++) {
                        String oriWord = el.get(j).text().toLowerCase();
                        // The match ignores case, so a search for Bank accepts an orth of bank; an
                        // orth that differs, such as banking, is skipped.
                        if (oriWord.equals(word.toLowerCase())) {
                            if (tran != null && tran.size() > 0) {
                                // Only the first sense element is read, whichever orth matched, so
                                // later senses never contribute.
                                Elements transEL = tran.get(0)
                                        .getElementsByClass("quote");
                                if (transEL != null && transEL.size() > 0) { //释意
                                    for (int k = 0; k < transEL.size(); k++) {
                                        Elements tempEl = transEL.get(k)
                                                .getElementsByClass("quote");
                                        if (tempEl != null && tempEl.size() > 0) {
                                            String shiyi = tempEl.get(0).text();
                                            // The contains check drops duplicates, which arise
                                            // when several orth elements or entries yield the same
                                            // quote; the order of first appearance is kept.
                                            if (!ret.contains(shiyi)) {
                                                ret.add(shiyi);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    @Override
    protected void onPostExecute(List<String> strings) {
        super.onPostExecute(strings);
        if (!isCancelled()) {
            if (strings == null || strings.isEmpty()) {
                if (mListener != null) {
                    mListener.onLoadFailed();
                }
            } else {
                if (mListener != null) {
                    mListener.onLoadSucceeded(strings);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mListener != null) {
            mListener = null;
        }
    }
}
