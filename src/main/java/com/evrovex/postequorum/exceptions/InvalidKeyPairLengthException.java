/*
 * Unchecked exception that carries the underlying cause.
 */
package com.evrovex.postequorum.exceptions;

public class InvalidKeyPairLengthException extends RuntimeException {

    public InvalidKeyPairLengthException(Throwable e) {
        super(e);
    }
}
