/*
 * Holds one email's addresses, names, subject, body and flags as a mutable bean, and keeps the
 * sent time in two linked forms: a "yyyy-MM-dd HH:mm:ss" string and epoch milliseconds.
 * setSentDate parses the string to fill the millisecond field. setSendTimeMil formats the
 * milliseconds and routes them through setSentDate, so either setter leaves both fields in step.
 * getlistDate and getPreviewContent read the string form, so one of the two time setters must run
 * before either of them is called.
 */
package com.lanravan.xzh.chat.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.util.StringUtils;

public class SGWEmailMessage
{
    private String account;

    private String messageId;                 

    private String recipientAddress;           

    private String recipientName;           
    
    
    private String senderAddress;           

    private String senderName;           
    
    private String carbonCopyAddress;       

    private String carbonCopyName;           

    private String secretSendAddress;           

    private String secretSendName;         

    private String emailSubject;               

    private String sentDate;       
    
    /**
     * Epoch milliseconds derived from sentDate by setSentDate; it holds 0 when the string could
     * not be parsed.
     */
    private long sendTimeMil;
    
    private String bodyContent;

    private boolean isAttachment;
    
    private int state;

    private boolean isnew;
    
    private int tips;
    
    
    public int getTips()
    {
        return tips;
    }

    
    public void setTips(int tips)
    {
        this.tips = tips;
    }

  
    public int getState()
    {
        return state;
    }

   
    public void setState(int state)
    {
        this.state = state;
    }

    public boolean isAttachment()
    {
        return isAttachment;
    }

   
    public void setAttachment(boolean isAttachment)
    {
        this.isAttachment = isAttachment;
    }

    public String getAccount()
    {
        return account;
    }

    
    public void setAccount(String account)
    {
        this.account = account;
    }

    
    public String getMessageId()
    {
        return messageId;
    }

   
    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

   
    public String getRecipientAddress()
    {
        return recipientAddress;
    }

   
    public void setRecipientAddress(String recipientAddress)
    {
        this.recipientAddress = recipientAddress;
    }

    
    public String getRecipientName()
    {
        return recipientName;
    }

   
    public void setRecipientName(String recipientName)
    {
        this.recipientName = recipientName;
    }

   
    public String getSenderAddress()
    {
        return senderAddress;
    }

   
    public void setSenderAddress(String senderAddress)
    {
        this.senderAddress = senderAddress;
    }

   
    public String getSenderName()
    {
        return senderName;
    }

   
    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    
    public String getCarbonCopyAddress()
    {
        return carbonCopyAddress;
    }

   
    public void setCarbonCopyAddress(String carbonCopyAddress)
    {
        this.carbonCopyAddress = carbonCopyAddress;
    }

    
    public String getCarbonCopyName()
    {
        return carbonCopyName;
    }

    
    public void setCarbonCopyName(String carbonCopyName)
    {
        this.carbonCopyName = carbonCopyName;
    }

    
    public String getSecretSendAddress()
    {
        return secretSendAddress;
    }

    
    public void setSecretSendAddress(String secretSendAddress)
    {
        this.secretSendAddress = secretSendAddress;
    }

   
    public String getSecretSendName()
    {
        return secretSendName;
    }

    public void setSecretSendName(String secretSendName)
    {
        this.secretSendName = secretSendName;
    }

    
    public String getEmailSubject()
    {
        return emailSubject;
    }

   
    public void setEmailSubject(String emailSubject)
    {
        this.emailSubject = emailSubject;
    }
    
    public String getSentDate()
    {
        return sentDate;
    }

    
    /**
     * Parses in the device's default time zone and builds a new formatter on each call, so no
     * formatter instance is shared between threads. On a ParseException the stack trace is printed
     * and sendTimeMil becomes 0, but the unparsed string is still stored as sentDate.
     */
    public void setSentDate(String sentDate)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	Date date;
		try {
			date = sdf.parse(sentDate);
			sendTimeMil = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			sendTimeMil = 0;
		}
		
        this.sentDate = sentDate;
    }
    
    /**
     * Drops everything up to and including the first dash, so a value in the "yyyy-MM-dd HH:mm:ss"
     * layout comes back as "MM-dd HH:mm:ss". With no dash, indexOf gives -1 and the whole string
     * is returned. sentDate must be non-null.
     */
    public String getlistDate(){
    	return sentDate.substring(sentDate.indexOf("-")+1, sentDate.length());
    }
    
    
  
    public String getBodyContent()
    {
        return bodyContent;
    }

    
    public void setBodyContent(String bodyContent)
    {
        this.bodyContent = bodyContent;
    }


	public boolean isIsnew() {
		return isnew;
	}


	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}
	
	public long getSendTimeMil()
    {
        return sendTimeMil;
    }

    /**
     * Formatting keeps only whole seconds, so setSentDate parses back a rounded value and stores
     * it. For an argument of 1500 ms the round trip stores 1000, and the final assignment then
     * sets 1500.
     */
    public void setSendTimeMil(long sendTimeMil)
    {
    	Date date = new Date(sendTimeMil);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String sentDate = sdf.format(date);
		setSentDate(sentDate);
        // Must stay after setSentDate, which would otherwise leave the second-truncated value in
        // place.
        this.sendTimeMil = sendTimeMil;
    }
	
	/**
	 * Builds an HTML block quoting the original mail: sender, recipient, optional carbon copy,
	 * subject and send time, each escaped for XML with Smack's StringUtils. The carbon-copy row
	 * appears only when carbonCopyAddress is non-empty. bodyContent is appended unescaped, after
	 * the closing html tag.
	 */
	public String getPreviewContent(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />")
			.append("</head><body>");
		sb.append("-------原邮件-------<br/>");
		sb.append("<b>发件人：</b>").append(StringUtils.escapeForXML(senderAddress)).append("<br/>");
		sb.append("<b>接收人：</b>").append(StringUtils.escapeForXML(recipientAddress)).append("<br/>");
		if(StringUtils.isNotEmpty(carbonCopyAddress)){
			sb.append("<b>抄送人：</b>").append(StringUtils.escapeForXML(carbonCopyAddress)).append("<br/>");
		}
		sb.append("<b>主题：</b>").append(StringUtils.escapeForXML(emailSubject)).append("<br/>");
		sb.append("<b>发送时间：</b>").append(StringUtils.escapeForXML(sentDate)).append("<br/>");
		sb.append("</body></html>");
		sb.append(bodyContent);
		return sb.toString();
	}
}
