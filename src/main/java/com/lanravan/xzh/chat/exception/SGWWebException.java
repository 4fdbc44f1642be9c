package com.lanravan.xzh.chat.exception;

/**
 * 开发平台抛出的异常，带有错误类型
 * 
 */
public class SGWWebException extends Exception {

    /**
     * Fixed so serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 4460216934984000086L;

    /**
     * Lets callers tell failures apart without parsing the message text.
     */
    public enum Error {
        URL_ERROR, PARAM_ERROR, ENCRYPT_ERROR, NETWORK_ERROR
    }

    private Error errorType;

    /**
     * Constructs a SGWWebException.
     */
    public SGWWebException(Error errorType) {
        super();
        this.errorType = errorType;
    }

    /**
     * Constructs a SGWWebException with the specified detail message.
     * 
     * @param detailMessage
     *            The detail message (which is saved for later retrieval by the
     *            {@link #getMessage()} method)
     */
    public SGWWebException(Error errorType, final String detailMessage) {
        super(detailMessage);
        this.errorType = errorType;
    }

    /**
     * Creates a <code>SGWWebException</code> with the specified detail message
     * and cause.
     * 
     * @param detailMessage
     *            the detail message
     * @param throwable
     *            the cause
     */
    public SGWWebException(Error errorType, final String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorType = errorType;
    }

    /**
     * Create a <code>SGWWebException</code> with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of cause).
     * 
     * @param throwable
     *            the cause
     */
    public SGWWebException(Error errorType, Throwable throwable) {
        super(throwable);
        this.errorType = errorType;
    }

    public Error getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        String message = this.getLocalizedMessage();
        String name = this.getClass().getName();
        String eType = this.getErrorType().toString();
        // Example: with type NETWORK_ERROR and message "timeout" this gives
        // "com.lanravan.xzh.chat.exception.SGWWebException: NETWORK_ERROR-timeout". With a null
        // message only the class name is returned, and the error type is not shown.
        return (message != null) ? (name + ": " + eType + "-" + message) : name;
    }

}
