/*
 * Matches a numeric product code together with a tag: the tag counts only when the code is in the
 * expected set and the tag equals the keyword, ignoring case.
 */
package com.velvovik.exchange.sdk.utils;

public abstract class ProductTypeFilter {

    private static boolean isPerformanceCode(Integer productCode) {
        return productCode == 15 ||
                productCode == 21 ||
                productCode == 29 ||
                productCode == 23 ||
                productCode == 22 ||
                productCode == 27;
    }

    public static boolean isPerformanceTag(Integer productCode, String tag) {
        // The code check runs first, so tag is only read when the code matches, and a null tag
        // throws only then.
        return isPerformanceCode(productCode) && tag.equalsIgnoreCase("performance");
    }

    private static boolean isBrandCode(Integer productCode) {
        return productCode == 15;
    }

    public static boolean isBrandTag(Integer productCode, String tag) {
        return isBrandCode(productCode) && tag.equalsIgnoreCase("brand");
    }
}
