/*
 * Abstract base for the packet extensions attached to SGWMessage. All subclasses share one element
 * name and namespace, which is how SGWMessage.getExtension finds any of them. They differ in the
 * detail type each constructor sets and in their own toXML and parcel code. messageType defaults
 * to the chat kind's name, and detailType and groupMsgFrom default to empty strings.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcelable;

import org.jivesoftware.smack.packet.PacketExtension;

public abstract class SGWMessageExtension implements Parcelable, PacketExtension
{
    
    public static final String ELEMENTNAME = "sgwexp";
    
    public static final String NAMESPACE = "http://jabber.org/protocol/sgwim_lexin";
    
    protected static final String ATTRIBUTENAME_MESSAGETYPE = "message_type";
    
    protected static final String ATTRIBUTENAME_DETAILTYPE = "detail_type";
    
    protected static final String CHILD_TAG_FROM = "from";
    
    private String messageType = SGWMessage.ChatType.CHAT.getName();
    
    private String detailType = "";
    
    /**
     * Defaults to empty, not null, so the subclasses' null check in toXML passes and an empty from
     * child is written unless this field is set to null.
     */
    private String groupMsgFrom = "";
    
    public String getGroupMsgFrom()
    {
        return groupMsgFrom;
    }
    
    public String getMessageType()
    {
        return messageType;
    }
    
    public String getDetailType()
    {
        return detailType;
    }
    
    @Override
    public String getElementName()
    {
        return SGWMessageExtension.ELEMENTNAME;
    }
    
    @Override
    public String getNamespace()
    {
        return SGWMessageExtension.NAMESPACE;
    }
    
    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }
    
    public void setDetailType(String detailType)
    {
        this.detailType = detailType;
    }
    
    public void setGroupMsgFrom(String groupMsgFrom)
    {
        this.groupMsgFrom = groupMsgFrom;
    }
    
}
