package com.soltato.magic_mvaccine.exception;

/**
 * Not a java.util.concurrent.TimeoutException subclass, so catching that type misses this.
 */
public class MagicTimeoutException extends Exception{
	
    /**
     * Exception 
     * @param exceptionMessage	예외발생시 처리할 error message
     */
    public MagicTimeoutException(String exceptionMessage) {
        super(exceptionMessage);
    }

}
