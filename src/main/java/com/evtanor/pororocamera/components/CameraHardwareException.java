package com.evtanor.pororocamera.components;

/**
 * Checked exception that only wraps a cause; it has no message of its own.
 */
public class CameraHardwareException extends Exception 
{
    /**
     * Constructs an CameraHardwareException with the given exception as an underlying cause.  
     *
     * @param cause the cause
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }

}
