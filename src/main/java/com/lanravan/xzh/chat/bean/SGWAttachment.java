/*
 * Describes one attachment by name, type, path and a size. The size is stored as a display string
 * built from a byte count, not as a number.
 */
package com.lanravan.xzh.chat.bean;

public class SGWAttachment {

    private String attachmentName;

    private String attachmentType;

    private String attachmentSize;

    private String attachmentPath;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentSize() {
        return attachmentSize;
    }

    /**
     * Under 1024 bytes the size stays in bytes, as in 500 giving "500 B". Otherwise the long
     * division by 1024 is done first, so 2048 gives "2.0 KB". From 1024 KB on it becomes MB
     * rounded to two decimals: 5,000,000 bytes gives 4882 KB, then 4.7676, then round(476.76)/100
     * = "4.77 MB".
     */
    public void setAttachmentSize(long attachmentSize) {
        if(attachmentSize < 1024){
            this.attachmentSize = attachmentSize + " B";
        } else {
            double kbSize = attachmentSize / 1024;
            if(kbSize < 1024){
                this.attachmentSize = kbSize + " KB";
            } else {
                double tempAttachmentSize = kbSize / 1024;
                tempAttachmentSize = Math.round(tempAttachmentSize * 100) / 100.0d;

                this.attachmentSize = tempAttachmentSize + " MB";;
            }
        }
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }
}
