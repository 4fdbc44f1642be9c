package com.lanravan.xzh.common;

import android.util.Base64;

import com.lanravan.xzh.chat.exception.SGWEncryptException;
import com.lanravan.xzh.provider.SGWEncryptProvider;

import java.io.UnsupportedEncodingException;

/**
 * The text encoding the servers use for encoded fields (e.g. an official account's pubmenu):
 * Base64 of the UTF-8 bytes. The protocol carries no cipher, so encrypt/decrypt are the same
 * encoding.
 */
public class EncryptProvider implements SGWEncryptProvider {
    private static final String CHARSET = "UTF-8";

    @Override
    public String encrypt(String src) throws SGWEncryptException {
        return encryptBASE64(src);
    }

    @Override
    public String decrypt(String src) throws SGWEncryptException {
        return decryptBASE64(src);
    }

    @Override
    public String encryptBASE64(String src) throws SGWEncryptException {
        try {
            return Base64.encodeToString(src.getBytes(CHARSET), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new SGWEncryptException(e);
        }
    }

    @Override
    public String decryptBASE64(String src) throws SGWEncryptException {
        try {
            return new String(Base64.decode(src, Base64.DEFAULT), CHARSET);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new SGWEncryptException("not Base64: " + src, e);
        }
    }
}
