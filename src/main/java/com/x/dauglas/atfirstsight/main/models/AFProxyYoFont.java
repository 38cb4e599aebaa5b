/*
 * Loads every font file found under the "yo" asset folder into Typeface objects when the proxy is
 * registered, and serves them by name until removal clears the cache. The cache is keyed by asset
 * file name, such as "Guakala.otf", while callers may hold a display key such as "Guakala".
 * getFontNameFromKeyName bridges the two, so a lookup is normally
 * getTypeface(getFontNameFromKeyName(key)).
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;

import java.io.IOException;
import java.util.HashMap;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyYoFont extends Proxy {
    public static final String NAME = "fonts_proxy";
    private HashMap<String, Typeface> _typefaces = new HashMap<>();
    /**
     * Maps display keys to asset file names; most add ".ttf", but "Guakala" and "Space Game" map
     * to ".otf" files.
     */
    private HashMap<String, String> _dict = new HashMap<>();

    public AFProxyYoFont() {
        super(NAME, null);
        _dict.put("04b", "04b.ttf");
        _dict.put("alien language", "alien language.ttf");
        _dict.put("amazing", "amazing.ttf");
        _dict.put("Balloons", "Balloons.ttf");
        _dict.put("bigattino", "bigattino.ttf");
        _dict.put("BOMB FONT", "BOMB FONT.ttf");
        _dict.put("caricature", "caricature.ttf");
        _dict.put("Cartoon Blocks Christmas", "Cartoon Blocks Christmas.ttf");
        _dict.put("Crown Doodle {denne}", "Crown Doodle {denne}.ttf");
        _dict.put("Denne's Aliens", "Denne's Aliens.ttf");
        _dict.put("Eyesis", "Eyesis.ttf");
        _dict.put("Guakala", "Guakala.otf");
        _dict.put("HeadintheCloudsBOLD", "HeadintheCloudsBOLD.ttf");
        _dict.put("HeartlandRegular", "HeartlandRegular.ttf");
        _dict.put("JI Balloon Caps", "JI Balloon Caps.ttf");
        _dict.put("McKloud Black", "McKloud Black.ttf");
        _dict.put("Motscroizes", "Motscroizes.ttf");
        _dict.put("Neko! Neko! (", "Neko! Neko! (.ttf");
        _dict.put("Pink Panda", "Pink Panda.ttf");
        _dict.put("PWWORLDSEND2112", "PWWORLDSEND2112.ttf");
        _dict.put("PWChristmasfont", "PWChristmasfont.ttf");
        _dict.put("Skinny Jeans Doodles", "Skinny Jeans Doodles.ttf");
        _dict.put("Space Game", "Space Game.otf");
        _dict.put("TastySundae", "TastySundae.ttf");
        _dict.put("YoungFolks", "YoungFolks.ttf");
    }

    @Override
    public void onRegister() {
        super.onRegister();
        AssetManager assetManager = AFFacade.getContext().getAssets();
        try {
            // If listing the folder throws, the catch logs the message and no fonts are loaded at
            // all.
            String[] list = assetManager.list("yo");
            for (String fname : list) {
                String font_path = "yo/" + fname;
                // A file already cached under the same name, for example through an earlier
                // putTypeface, is not created again but is still logged as loaded.
                if (!hasTypeface(fname)) {
                    Typeface tf = Typeface.createFromAsset(assetManager, font_path);
                    putTypeface(fname, tf);
                }
                LogUtils.v(String.format("load font %s.", font_path));
            }
            LogUtils.d("registered all fonts.");
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        releaseTypefaces();
        LogUtils.d("remove all fonts.");
    }

    /**
     * Unknown names pass through unchanged, so either a key or a file name works: "Space Game"
     * gives "Space Game.otf", and "Eyesis.ttf" comes back as is.
     */
    public String getFontNameFromKeyName(String name) {
        return _dict.containsKey(name) ? _dict.get(name) : name;
    }

    public void putTypeface(String name, Typeface typeface) {
        _typefaces.put(name, typeface);
    }

    public boolean hasTypeface(String name) {
        return _typefaces.containsKey(name);
    }

    /**
     * Returns null for a name that was never loaded, including a display key that was not first
     * turned into its file name.
     */
    public Typeface getTypeface(String name) {
        return _typefaces.get(name);
    }

    /**
     * Only empties the map, so later lookups return null until fonts are put again; onRemove calls
     * this.
     */
    public void releaseTypefaces() {
        _typefaces.clear();
    }

}
