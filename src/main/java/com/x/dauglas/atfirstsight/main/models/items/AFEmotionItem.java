/*
 * Mutable record describing one emotion entry: its key, names, preview, file name and owning
 * package name.
 */
package com.x.dauglas.atfirstsight.main.models.items;

public class AFEmotionItem {
    public String key;
    public String name;
    public String name_zh;
    public String preview;
    public String filename;
    public String packageName;
}
