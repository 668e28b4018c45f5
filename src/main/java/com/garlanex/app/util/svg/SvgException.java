/*
 * Unchecked exception for SVG errors, built from a message, a cause, or both.
 */
package com.garlanex.app.util.svg;

public class SvgException extends RuntimeException {
    public SvgException(String message) {
        super(message);
    }

    public SvgException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SvgException(Throwable throwable) {
        super(throwable);
    }
}
