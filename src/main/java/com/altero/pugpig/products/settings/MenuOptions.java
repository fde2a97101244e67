package com.altero.pugpig.products.settings;

import java.util.LinkedHashMap;

/**
 * The items of a settings or account menu, in order: item ID to title.
 */
public class MenuOptions extends LinkedHashMap<String, String> {
    public void add(String itemId, String title) {
        put(itemId, title);
    }
}
