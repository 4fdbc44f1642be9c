/*
 * Wraps JavaMail for one mail account. The constructor writes SMTP and POP3 settings into the
 * process-wide system properties and creates a Session whose authenticator supplies the account's
 * login. Instance methods use that session to count the POP3 inbox and to send gb2312 HTML mail.
 * The static downLoadFile takes a caller-supplied Session, finds a message by POP3 UID, streams
 * one body part to a file and then notifies the activity. getServerByaddress picks a server for an
 * address's domain from two parallel arrays.
 */
package com.lanravan.xzh.utils;

import com.lanravan.xzh.activity.DownloadEmailAttachActivity;
import com.sun.mail.pop3.POP3Folder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 邮件发送、接收工具类
 */

public class EmailUtil {
    /**
     * Holds System.getProperties() itself, so the puts in init change JVM-wide properties that any
     * later EmailUtil overwrites.
     */
    private Properties props = null;
    private Authenticator authenticator;
    private Session session;

    public EmailUtil(String smtpHost, String popHost,String username, String password) {
        props = System.getProperties();
        init(username, password,smtpHost,popHost);

    }

    /**
     * 初始化邮件发送环境
     *
     * @param username login user name
     * @param password login password
     * @param smtpHost SMTP server host
     * @param popHost POP3 server host
     */
    private void init(final String username, final String password, String smtpHost, String popHost) {
        // Setup mail server
        props.put("mail.store.protocol", "pop3");
        // With mail.smtp.auth set, Transport logs in over SMTP using the authenticator below; the
        // second identical put changes nothing.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.pop3.host", popHost);
        props.put("mail.smtp.user", username);
        props.put("mail.smtp.password", password);
        props.put("mail.smtp.auth", "true");
        // 获得邮件会话对象
        authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        };
        session = Session.getInstance(props, authenticator);
    }

    /**
     * 获取所有邮件数量
     *
     * @return 邮件数量，出错时为0
     */
    public int getMessageCount() {
        // Both start as null so the finally block can tell how far the connection got before
        // closing it.
        Store store = null;
        Folder folder = null;
        try {
            store = session.getStore("pop3");
            store.connect();
            // 获得收件箱
            folder = store.getFolder("INBOX");
            // 以只读模式打开收件箱
            folder.open(Folder.READ_ONLY);
            System.out.println("count:" + folder.getMessageCount());
            // The count is read while the folder is open; the finally block then closes the folder
            // and store before the value reaches the caller.
            return folder.getMessageCount();//邮件数量
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } finally {
            try {
                //关闭folder并且不删除邮件
                if (folder != null && folder.isOpen()) {
                    // The folder was opened read-only and nothing here flags a message as deleted.
                    folder.close(true);
                }
                if (store != null) {
                    store.close();
                }

            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 下载邮件附件
     * @param filePath
     * @param uid
     * @param attachIndex 下载的附件中的第几个
     */
    public static void downLoadFile(Session session,String filePath,String uid,int attachIndex,DownloadEmailAttachActivity downloadEmail){
        // Each resource starts as null so the finally block closes only what was actually opened.
        Store store = null;
        POP3Folder folder = null;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            store = session.getStore("pop3");
            store.connect();
            // 获得收件箱
            folder = (POP3Folder) store.getFolder("INBOX");

            // 以只读模式打开收件箱
            folder.open(Folder.READ_ONLY);
            Message[] msg = folder.getMessages();
            // 写到哪个文件里去
            File f = new File(filePath);
            // The file is created before the search, so an unmatched uid leaves an empty file at
            // filePath.
            if(!f.exists()) {
                f.createNewFile();
            }
            // The loop below scans from the newest message to the oldest and compares each POP3
            // UID with uid.
            Multipart mp = null;
            BodyPart mpart = null;
            //取得邮件序列号 对应你uid。这里从最后一封邮件开始找起
            for (int i = msg.length - 1; i >= 0; i--) {
                Message message = msg[i];
                String uid1 = folder.getUID(message);
                if (uid1.equals(uid)) {
                    // 多重复合体附加文件(General MultiPart)

                    mp = (Multipart) message.getContent();
                    // attachIndex is a zero-based index over all body parts, including any text
                    // body, not over attachments alone.
                    mpart = mp.getBodyPart(attachIndex);
                    fis = mpart.getInputStream();
                    fos = new FileOutputStream(f);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // The part is copied in 1024-byte chunks until read returns -1.
                    while ((len = (fis.read(buf))) != -1) {
                        fos.write(buf, 0, len);
                        count+=len;
                    }
                    // The callback runs after the last write but before fos is closed in the
                    // finally block. It never runs if the uid is not found or an exception occurs,
                    // because every error is only printed.
                    downloadEmail.downloadComplete();
                }
            }

        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close runs in its own try, so one failing close does not skip the others.
            try {
                if (folder != null && folder.isOpen()) {
                    folder.close(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (store != null) {
                    store.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The text after the first '@' is compared exactly and case-sensitively with each suffix. The
     * server at the same index is returned, so server must be at least as long as suffix. Without
     * an '@', indexOf gives -1, so the whole string is compared. No match gives an empty string.
     */
    public static String getServerByaddress(String fromAddress, String[] server, String[] suffix) {
        String emailstuff = "";

        if (StringUtils.isEmpty(fromAddress)) {
            return emailstuff;
        } else {
            emailstuff = fromAddress.substring(fromAddress.indexOf("@") + 1, fromAddress.length());

            for (int i = 0; i < suffix.length; i++) {
                String tempstuff = suffix[i];

                if (tempstuff.equals(emailstuff)) {
                    return server[i];
                }
            }

        }

        return "";
    }

    /**
     * 解析邮件
     *
     * @param p
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws FileNotFoundException
     */

    private void rePart(Part p) throws MessagingException,
            UnsupportedEncodingException, IOException, FileNotFoundException {
        // Any part with a disposition is treated as an attachment and only printed; text/plain
        // parts are printed, and all other parts are ignored.
        if (p.getDisposition() != null) {// 判断是否包含附件
            MimeUtility.decodeText(p.getFileName());
            System.out.println("发现附件: " + MimeUtility.decodeText(p.getFileName()));
            System.out.println("内容类型: " + MimeUtility.decodeText(p.getContentType()));
            System.out.println("附件内容:" + p.getContent());
        } else if (p.getContentType().startsWith("text/plain")) {
            System.out.println("文本内容：" + p.getContent());
        }
    }


    /**
     * 发送邮件到
     *
     * @param to      接收人
     * @param subject 主题
     * @param body    主体
     * @throws AddressException
     * @throws MessagingException
     */
    public void send(String to, String subject, Object body,String from)
            throws AddressException, MessagingException {
        // Debug stays on for the whole session, so this and every later use prints the protocol
        // trace to the console.
        session.setDebug(true);
        // 创建邮件
        MimeMessage message = new MimeMessage(session);
        // 设置发件箱
        message.setFrom(new InternetAddress(from));
        // 设置收件箱
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        try {
            // The subject is encoded as base64 gb2312 text; if that encoding is unavailable, the
            // message is sent without a subject.
            message.setSubject(MimeUtility.encodeText(subject, "gb2312", "B")); // 设置主题的编码方式
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The body is wrapped as the only part of a multipart, as gb2312 HTML.
        BodyPart textBodyPart = new MimeBodyPart();
        // 设置内容
        textBodyPart.setContent(body, "text/html;charset=gb2312");
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(textBodyPart);

        // 将创建的Multipart 添加到邮件
        message.setContent(mp);
        // 发送邮件
        Transport.send(message);
    }

    /**
     * 发送邮件到多人
     *
     * @param to      接收人们
     * @param subject 主题
     * @param body    主体
     * @throws AddressException
     * @throws MessagingException
     */
    public void send(List<String> to, String subject, Object body,String from)
            throws AddressException, MessagingException {
        // 创建邮件
        MimeMessage message = new MimeMessage(session);
        // 设置发件箱
        message.setFrom(new InternetAddress(from));
        // One InternetAddress is made per entry; an invalid entry throws AddressException before
        // anything is sent.
        int length = to.size();
        InternetAddress[] addresses = new InternetAddress[length];
        for (int i = 0; i < length; i++) {
            addresses[i] = new InternetAddress(to.get(i));
        }

        message.setRecipients(Message.RecipientType.TO, addresses);
        //设置邮件主题
        try {
            message.setSubject(MimeUtility.encodeText(subject, "gb2312", "B"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置邮件内容
        message.setContent(body.toString(), "text/html;charset=gb2312");
        // 发送
        Transport.send(message);
    }

}
