/*
 * Groups emotion items under a package id, with the item list starting empty so callers can add
 * straight away.
 */
package com.x.dauglas.atfirstsight.main.models.items;

import java.util.ArrayList;
import java.util.List;

public class AFEmotionPackage {
    public String id;
    public List<AFEmotionItem> items = new ArrayList<>();
}
