/*
 * A checked exception that carries a message and the underlying cause, thrown by Base64Codec.
 */
package com.zalbezo.gp.utils;

/** Text that is not Base64. */
public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
