/*
 * Holds a raw-typed, mutable list that callers fill through getItems and test for emptiness with
 * hasItems.
 */
package com.velvovik.exchange.sdk.browser;

import java.util.ArrayList;
import java.util.List;

public class BrowserPackages {
    private final List items = new ArrayList<>();

    public List getItems() {
        return items;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

}
