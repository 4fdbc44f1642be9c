package com.lanravan.xzh.email;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Reads one received mail: sender, recipients, subject, sent date, the body as HTML (call
 * getMailContent first) and whether it has attachments. Address lists are comma-joined; a name
 * list has one entry per address (the address itself when it carries no name).
 */
public class ReciveOneMail {

    private final MimeMessage mimeMessage;
    private final StringBuilder bodyText = new StringBuilder();

    public ReciveOneMail(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    /**
     * Sender's address (address true) or name (address false); empty when there is no sender.
     */
    public String getFrom(boolean address) throws MessagingException {
        Address[] from = mimeMessage.getFrom();
        if (from == null || from.length == 0) {
            return "";
        }
        return addressText(from[0], address);
    }

    /**
     * Addresses (address true) or names of the "to", "cc" or "bcc" recipients, comma-joined.
     */
    public String getMailAddress(String type, boolean address) throws MessagingException {
        Message.RecipientType recipientType;
        if ("to".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.TO;
        } else if ("cc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.CC;
        } else if ("bcc".equalsIgnoreCase(type)) {
            recipientType = Message.RecipientType.BCC;
        } else {
            throw new IllegalArgumentException("unknown recipient type: " + type);
        }
        Address[] addresses = mimeMessage.getRecipients(recipientType);
        StringBuilder sb = new StringBuilder();
        if (addresses != null) {
            for (Address a : addresses) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(addressText(a, address));
            }
        }
        return sb.toString();
    }

    /**
     * Decoded subject, or empty.
     */
    public String getSubject() throws MessagingException {
        String subject = mimeMessage.getSubject();
        return subject == null ? "" : subject;
    }

    /**
     * Sent date as "yyyy-MM-dd HH:mm:ss", or empty when the mail has none.
     */
    public String getSentDate() throws MessagingException {
        Date date = mimeMessage.getSentDate();
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * Body collected by getMailContent, as HTML.
     */
    public String getBodyText() {
        return bodyText.toString();
    }

    /**
     * Collects the readable body of the part: HTML text as is, plain text escaped with line
     * breaks; of a multipart/alternative only the richest (last) version; attachments are
     * skipped.
     */
    public void getMailContent(Part part) throws MessagingException, IOException {
        if (isAttachment(part)) {
            return;
        }
        if (part.isMimeType("text/html")) {
            bodyText.append(String.valueOf(part.getContent()));
        } else if (part.isMimeType("text/plain")) {
            bodyText.append(plainToHtml(String.valueOf(part.getContent())));
        } else if (part.isMimeType("multipart/alternative")) {
            // The versions come in order of increasing richness; the last one is shown.
            Multipart multipart = (Multipart) part.getContent();
            if (multipart.getCount() > 0) {
                getMailContent(multipart.getBodyPart(multipart.getCount() - 1));
            }
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                getMailContent(multipart.getBodyPart(i));
            }
        } else if (part.isMimeType("message/rfc822")) {
            getMailContent((Part) part.getContent());
        }
    }

    /**
     * True when the part, or any part inside it, is an attachment.
     */
    public boolean isContainAttach(Part part) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (isContainAttach(multipart.getBodyPart(i))) {
                    return true;
                }
            }
            return false;
        }
        if (part.isMimeType("message/rfc822")) {
            return isContainAttach((Part) part.getContent());
        }
        return isAttachment(part);
    }

    private static boolean isAttachment(Part part) throws MessagingException {
        String disposition = part.getDisposition();
        return Part.ATTACHMENT.equalsIgnoreCase(disposition)
                || (Part.INLINE.equalsIgnoreCase(disposition) && part.getFileName() != null)
                || (!part.isMimeType("multipart/*") && part.getFileName() != null);
    }

    private static String addressText(Address a, boolean address) {
        if (!(a instanceof InternetAddress)) {
            return a.toString();
        }
        InternetAddress internetAddress = (InternetAddress) a;
        if (address || internetAddress.getPersonal() == null) {
            return internetAddress.getAddress();
        }
        return internetAddress.getPersonal();
    }

    private static String plainToHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
