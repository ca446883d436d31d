package com.belbeza.lucid.mobile.app.database;

/**
 * Unchecked wrapper of a database error.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
