// Stand-in for the Bigo SDK: a plain local replacement for the tests and the example, not the real SDK.
package sg.bigo.ads.api;

public final class AdError {

    public static final int ERROR_CODE_NO_FILL = 1001;
    public static final int ERROR_CODE_UNINITIALIZED = 1002;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
