package com.soltato.magic_mvaccine.exception;

/**
 * Checked exception, so callers must catch or declare it. No cause is chained.
 */
public class MagicEssentialPermissionException extends Exception {
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicEssentialPermissionException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
