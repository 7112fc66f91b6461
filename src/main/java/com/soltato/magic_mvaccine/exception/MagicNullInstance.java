package com.soltato.magic_mvaccine.exception;

/**
 * Checked exception, unrelated to NullPointerException, so callers must catch or declare it.
 */
public class MagicNullInstance extends Exception {
	
    /**
     * Exception 
     * @param message	예외발생시 처리할 error message
     */
    public MagicNullInstance(String message) {
        super(message);
    }

}
