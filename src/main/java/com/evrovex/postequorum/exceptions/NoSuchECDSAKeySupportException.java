/*
 * Unchecked exception for key pair generation failures in KeyManagerImpl.
 */
package com.evrovex.postequorum.exceptions;

public class NoSuchECDSAKeySupportException extends RuntimeException {

    /**
     * Wraps the algorithm, parameter or provider exception raised by key generation.
     */
    public NoSuchECDSAKeySupportException(Throwable e) {
        super(e);
    }
}
