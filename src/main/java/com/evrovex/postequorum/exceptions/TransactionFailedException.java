/*
 * Unchecked exception that SDK role classes throw when any contract call fails.
 */
package com.evrovex.postequorum.exceptions;

public class TransactionFailedException extends  RuntimeException {

    public TransactionFailedException(Throwable e) {
        super(e);
    }
}
