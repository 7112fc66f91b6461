package com.soltato.magic_mvaccine.exception;

/**
 * Checked exception, so callers must catch or declare it. No cause is chained.
 */
public class MagicLicenseKeyNotFoundException extends Exception{
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicLicenseKeyNotFoundException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
