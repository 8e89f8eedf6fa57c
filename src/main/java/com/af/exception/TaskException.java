/*
 * Unchecked exception holding only a message; the tests expect TaskHelper.isRun to throw it.
 */
package com.af.exception;

public class TaskException extends RuntimeException {

    public TaskException(String message) {
        super(message);
    }
}
