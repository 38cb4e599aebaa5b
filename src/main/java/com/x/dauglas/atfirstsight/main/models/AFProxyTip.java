/*
 * Serves tips from two string arrays, one of plain tips and one of tip and author pairs, either at
 * random or in order. It also picks a seeking text at random and caches it. onRegister records the
 * array sizes, and both tip methods treat them as one index space: plain tips first, then authored
 * ones.
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.res.Resources;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

import java.util.Random;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyTip extends Proxy {

    public static final String NAME = "tip";

    private Resources _resources;

    private int _normalTipsCount;
    private int _authorTipsCount;

    private String _seekingTip;
    private int _seekingTextCount;

    private int tipIndex = 0;

    public AFProxyTip() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _resources = AFFacade.getContext().getResources();

        _normalTipsCount = _resources.getStringArray(R.array.tips).length;
        // The authored array is flat, with each tip's text followed by its author, so its length
        // halves to a pair count; for example, 6 entries give 3 tips.
        _authorTipsCount = _resources.getStringArray(R.array.tips_with_author).length / 2;
        _seekingTextCount = _resources.getStringArray(R.array.seeking_text).length;
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public String[] getRandomTip() {

        Random rng = new Random();
        int index = rng.nextInt(_normalTipsCount + _authorTipsCount);
        String[] ret = new String[2];

        // With 5 plain and 3 authored tips, an index of 6 maps to pair 1 and returns tips[2] and
        // tips[3]; indexes below 5 return a plain tip and an empty author.
        if (index >= _normalTipsCount) {
            index = index - _normalTipsCount;
            String[] tips = _resources.getStringArray(R.array.tips_with_author);
            ret[0] = tips[2 * index];
            ret[1] = tips[2 * index + 1];
        } else {
            String[] tips = _resources.getStringArray(R.array.tips);

            ret[0] = tips[index];
            ret[1] = "";
        }

        return ret;
    }

    public void setTipIndex(int index) {
        tipIndex = index;
    }

    public String[] getOrderlyTip() {

        String[] ret = new String[2];

        // Wraps to the first tip once the index passes the last one; setTipIndex moves this
        // cursor.
        if (tipIndex >= _normalTipsCount + _authorTipsCount) {
            tipIndex = 0;
        }

        int i = tipIndex;
        tipIndex++;

        LogUtils.d("TIPINDEX:" + i);

        if (i >= _normalTipsCount) {
            int index = i - _normalTipsCount;

            String[] tips = _resources.getStringArray(R.array.tips_with_author);

            ret[0] = tips[2 * index];
            ret[1] = tips[2 * index + 1];
        } else {
            String[] tips = _resources.getStringArray(R.array.tips);

            ret[0] = tips[i];
            ret[1] = "";
        }


        LogUtils.d("TIP LENGTH:" + ret[0].length());

        return ret;
    }

    private String randomSeekingText() {

        Random rng = new Random();
        // Random.nextInt throws if the seeking array is empty.
        int index = rng.nextInt(_seekingTextCount);

        String[] texts = _resources.getStringArray(R.array.seeking_text);

        _seekingTip = texts[index];
        return _seekingTip;
    }

    public void setSeekingTip(String text) {
        _seekingTip = text;
    }

    public void resetSeekingString() {
        _seekingTip = null;
    }

    public String getSeekingRandomString() {

        // The chosen text is kept until resetSeekingString or setSeekingTip, so repeated calls
        // return the same string; an empty string counts as unset and triggers a new pick.
        if (_seekingTip != null && !_seekingTip.isEmpty()) {
            return _seekingTip;
        } else {
            return randomSeekingText();
        }
    }
}
