/*
 * Checked exception that carries only a message, with no cause.
 */
package com.altavio.exception;

public class XXAdressMalformedException extends Exception {

    private static final long serialVersionUID = 1L;

    public XXAdressMalformedException(String message) {
        super(message);

    }

}
