package com.soltato.magic_mvaccine.exception;

/**
 * Checked exception, so callers must catch or declare it. Only a message is kept.
 */
public class MagicLicenseInvalidException extends Exception{
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicLicenseInvalidException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
