package com.soltato.magic_mvaccine.exception;

/**
 * Not a NullPointerException subclass, so catch (NullPointerException) misses it.
 */
public class MagicNullPointerException extends Exception {
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicNullPointerException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
