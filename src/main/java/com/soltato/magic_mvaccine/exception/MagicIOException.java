package com.soltato.magic_mvaccine.exception;

/**
 * Not a java.io.IOException subclass, so catch (IOException) does not catch it.
 */
public class MagicIOException extends Exception{
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicIOException(String exceptionMessage) {
        super(exceptionMessage);
    }
}
