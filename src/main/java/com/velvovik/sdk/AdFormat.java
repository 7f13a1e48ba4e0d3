package com.velvovik.sdk;

/**
 * Ad format. The value is the format code; the field is the prefix of the format's remote
 * parameters, for example "banner_id" (the medium rectangle and inline banner share the banner's).
 */
public enum AdFormat {
    BANNER(0, "Banner", "banner"),
    INTERSTITIAL(1, "Interstitial", "interstitial"),
    REWARDED(2, "Rewarded", "rewarded"),
    APP_OPEN(3, "AppOpen", "appopen"),
    NATIVE(4, "Native", "native"),
    /**
     * Shares the banner field, so a medium rectangle reads banner parameters unless getUnitId adds
     * the mrec suffix.
     */
    MEDIUM_RECTANGLE(5, "MREC", "banner"),
    INLINE_BANNER(6, "Inline", "banner");

    private final int value;
    private final String label;
    private final String field;

    AdFormat(int value, String label, String field) {
        this.value = value;
        this.label = label;
        this.field = field;
    }

    public int getValue() {
        return value;
    }

    /**
     * One bit per format, 1 shl value.
     */
    public int getBit() {
        // For example NATIVE, value 4, gives 16; every value is below 31, so each bit fits in an
        // int.
        return 1 << value;
    }

    /**
     * Name of the format in logs.
     */
    public String getLabel() {
        return label;
    }

    public String getField() {
        return field;
    }

    /**
     * Banner, medium rectangle and inline banner are shown in a view.
     */
    public boolean isAdView() {
        // Checks raw values, so a new view format must also be added here.
        return value == 0 || value == 5 || value == 6;
    }

    /**
     * Interstitial, rewarded and app open ads cover the screen.
     */
    public boolean isScreenAd() {
        return value == 1 || value == 2 || value == 3;
    }
}
