/*
 * Holds a width, height, priority and single-quoted name that are fixed at construction, plus a
 * value and a label that can be set later through setters.
 */
package com.velvovik.exchange.sdk.vpaid.models.vpaid;

public class VpaidEntry {
    private final int width;
    private final int height;
    private final int priority;
    private final String quotedName;

    /**
     * Value and label stay null until their setters are called.
     */
    private String value;
    private String label;

    public VpaidEntry(int width, int height, String name, int priority) {
        this.width = width;
        this.height = height;
        // The name is wrapped in single quotes once, so ad becomes 'ad' and a null name becomes
        // 'null'.
        this.quotedName = "'" + name + "'";
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public String getQuotedName() {
        return quotedName;
    }

    public int getWidth() {
        return width;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
