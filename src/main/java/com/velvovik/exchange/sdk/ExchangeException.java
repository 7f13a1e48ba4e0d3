/*
 * Checked exception carrying an ErrorCode; the message comes from that code unless a detail
 * message is given, and a cause can be attached.
 */
package com.velvovik.exchange.sdk;

public class ExchangeException extends Exception {

    private ErrorCode error = ErrorCode.NO_FILL;

    public ExchangeException(ErrorCode error) {
        super(error.getMessage());
        this.error = error;
    }

    public ExchangeException(ErrorCode error, String detailMessage) {
        super(detailMessage);
        this.error = error;
    }

    public ExchangeException(ErrorCode error, Throwable throwable) {
        super(error.getMessage(), throwable);
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }
}
