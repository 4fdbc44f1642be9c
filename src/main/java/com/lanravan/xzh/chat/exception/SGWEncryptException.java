package com.lanravan.xzh.chat.exception;

/**
 * 加密、签名相关异常
 * 
 */
public class SGWEncryptException extends Exception {

    /**
     * Fixed so serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -1139881263174080015L;

    /**
     * Constructs a SGWEncryptException with null as its error detail message.
     */
    public SGWEncryptException() {
    }

    /**
     * Constructs a SGWEncryptException with the specified detail message.
     * 
     * @param detailMessage
     *            The detail message (which is saved for later retrieval by the
     *            {@link #getMessage()} method)
     */
    public SGWEncryptException(final String detailMessage) {
        // Use the constructors that take a Throwable when wrapping a lower-level cryptographic
        // failure, so the cause chain is kept.
        super(detailMessage);
    }

    /**
     * Creates a <code>SGWEncryptException</code> with the specified detail
     * message and cause.
     * 
     * @param detailMessage
     *            the detail message
     * @param throwable
     *            the cause
     */
    public SGWEncryptException(final String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Create a <code>SGWEncryptException</code> with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())} (which
     * typically contains the class and detail message of cause).
     * 
     * @param throwable
     *            the cause
     */
    public SGWEncryptException(Throwable throwable) {
        super(throwable);
    }

}
