/*
 * Contract of four String-to-String conversions, two named for encryption and two for Base64, each
 * of which can throw SGWEncryptException.
 */
package com.lanravan.xzh.provider;

import com.lanravan.xzh.chat.exception.SGWEncryptException;

public interface SGWEncryptProvider {
    String encrypt(String src) throws SGWEncryptException;

    String decrypt(String src) throws SGWEncryptException;

    String encryptBASE64(String src) throws SGWEncryptException;

    String decryptBASE64(String src) throws SGWEncryptException;
}
