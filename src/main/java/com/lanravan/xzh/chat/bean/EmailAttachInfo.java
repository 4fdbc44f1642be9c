/*
 * Holds the metadata of one mail attachment as strings: message id, name, size, number and a type
 * code. Setting the name also derives the type code from the file extension, so the name setter
 * and the type setter both write attachType.
 */
package com.lanravan.xzh.chat.bean;

import com.lanravan.xzh.utils.StringUtil;

import org.jivesoftware.smack.util.StringUtils;

public class EmailAttachInfo {

    private String messageId;

    private String attachmentName;

    private String attachmentSize;

    private String attachmentNumber;

    private String attachType;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * Takes the text from the last dot to the end as the extension, lowercases it and maps it to a
     * code: "Report.PDF" gives ".pdf" and then "4". A name with no dot, or an extension outside
     * the known list, gives "8".
     */
    public void setAttachmentName(String attachmentName) {
        String fileNameStuff = "";
        // lastIndexOf picks the final dot, so "a.tar.gz" yields ".gz". A name ending in a dot
        // yields just ".", which is not empty and so falls to "8".
        if (!StringUtil.isEmpty(attachmentName) && attachmentName.lastIndexOf(".") >= 0) {
            fileNameStuff = attachmentName.substring(
                    attachmentName.lastIndexOf("."),
                    attachmentName.length());
        }
        // A dotted name with an extension outside the listed ones, e.g. ".zip", is typed as
        // unknown.
        if (!StringUtils.isNullOrEmpty(fileNameStuff)) {
            // Lowercasing makes the match case-insensitive, so ".JPG" and ".jpg" both map to "6".
            fileNameStuff = fileNameStuff.toLowerCase();
            //.doc,.docx
            if(fileNameStuff.equals(".doc") || fileNameStuff.equals(".docx")){
                attachType = "1";//doc
            }
            //.xls,.xlsx
            else if(fileNameStuff.equals(".xls") || fileNameStuff.equals(".xlsx")){
                attachType = "2";//xls
            }
            //.ppt,.pptx
            else if(fileNameStuff.equals(".ppt") || fileNameStuff.equals(".pptx")){
                attachType = "3";//ppt
            }
            //.pdf
            else if(fileNameStuff.equals(".pdf")){
                attachType = "4";//pdf
            }
            //.txt
            else if(fileNameStuff.equals(".txt")){
                attachType = "5";//txt
            }
            //.png,.jpg,.jpeg,.bmp,.gif
            else if(fileNameStuff.equals(".png") || fileNameStuff.equals(".jpg")|| fileNameStuff.equals(".jpeg")
            	|| fileNameStuff.equals(".bmp") || fileNameStuff.equals(".gif")){
                attachType = "6";//image
            }
            else{
                attachType = "8";//unknown
            }
        }else{
            attachType = "8";//unknown
        }
        this.attachmentName = attachmentName;
    }

    public String getAttachmentSize() {
        return attachmentSize;
    }

    public void setAttachmentSize(String attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public String getAttachmentNumber() {
        return attachmentNumber;
    }

    public void setAttachmentNumber(String attachmentNumber) {
        this.attachmentNumber = attachmentNumber;
    }

    public String getAttachType() {
        return attachType;
    }

    /**
     * Overwrites the code derived by setAttachmentName; a later call to setAttachmentName replaces
     * this value again.
     */
    public void setAttachType(String attachType) {
        this.attachType = attachType;
    }
}
