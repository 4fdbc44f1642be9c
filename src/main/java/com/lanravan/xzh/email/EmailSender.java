package com.lanravan.xzh.email;

import com.lanravan.xzh.chat.log.SGWLog;
import com.lanravan.xzh.dto.MyAuthenticator;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * Checks a mailbox's SMTP account: connects to the SMTP server and authenticates.
 */
public class EmailSender {

    private Session session;

    /**
     * The settings go into the process-wide System properties, like the app's other mail code.
     *
     * @param host SMTP server
     * @param port SMTP port; empty for the default (25)
     * @param user account
     * @param password password
     */
    public void setProperties(String host, String port, String user, String password) {
        Properties props = System.getProperties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        if (port.length() > 0) {
            props.put("mail.smtp.port", port);
        }
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        session = Session.getInstance(props, new MyAuthenticator(user, password));
    }

    /**
     * True when the SMTP server accepts the account and password.
     */
    public boolean validationEmail(String host, String user, String password) {
        Transport transport = null;
        try {
            transport = session.getTransport("smtp");
            transport.connect(host, user, password);
            return true;
        } catch (MessagingException e) {
            SGWLog.e("mailbox check failed for " + user + " at " + host, e);
            return false;
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException ignored) {
                }
            }
        }
    }
}
