/*
 * Serializable holder for one image message: local thumbnail path, local original path, the
 * original image URL, sender and message id, with no logic beyond the getters and setters.
 */
package com.lanravan.xzh.chat.bean;

import java.io.Serializable;

public class ImageMessage implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes previously serialized
     * ImageMessage objects fail to deserialize.
     */
    private static final long serialVersionUID = -7907570059503686893L;

    private String thumbFilePath;

    private String originalFilePath;

    private String originalImageUrl;

    private String messageFrom;

    private String messageId;

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
