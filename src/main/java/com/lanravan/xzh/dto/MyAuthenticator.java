/*
 * Holds one account name and password and hands them back each time a javax.mail Session asks for
 * credentials, so the session can authenticate without prompting.
 */
package com.lanravan.xzh.dto;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Supplies the mailbox account and password to a javax.mail Session.
 */
public class MyAuthenticator extends Authenticator {

    private final String userName;
    private final String password;

    public MyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
