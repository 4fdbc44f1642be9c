/*
 * Checked exception that carries an optional detail message and cause; each constructor passes its
 * arguments straight to the matching Exception constructor, so callers must catch or declare it.
 */
package com.lanravan.xzh.common.exception;

/**
 * @Description 加解密异常
 */
public class EncryptException extends Exception {

    private static final long serialVersionUID = -1139881263174080015L;

    public EncryptException() {
        super();
    }

    public EncryptException(String detailMsg) {
        super(detailMsg);
    }

    public EncryptException(String detailMsg, Throwable t) {
        super(detailMsg, t);
    }

    public EncryptException(Throwable t) {
        super(t);
    }

}
