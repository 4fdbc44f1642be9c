/*
 * Marks a message as plain text by attaching an extension whose detail type is "text"; it has no
 * fields of its own. The parcel carries nothing, so createFromParcel returns a new instance with
 * the default message type and from value. Any values set before parcelling are lost.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.XmlStringBuilder;

// 消息类型为文本消息
public class SGWTxtMessageExtension extends SGWMessageExtension
{
    
    public static final Parcelable.Creator<SGWMessageExtension> CREATOR =
        new Parcelable.Creator<SGWMessageExtension>()
        {
            
            @Override
            public SGWTxtMessageExtension createFromParcel(Parcel in)
            {
                return new SGWTxtMessageExtension();
            }
            
            @Override
            public SGWMessageExtension[] newArray(int size)
            {
                return new SGWMessageExtension[size];
            }
        };
    
    public SGWTxtMessageExtension()
    {
        super.setDetailType(SGWMessage.Type.TXT.getName());
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
    
    // 将数据包装为xml
    @Override
    public CharSequence toXML()
    {
        // With the defaults this produces an sgwexp element with message_type "chat", detail_type
        // "text" and an empty from child. The empty from child appears because the default
        // groupMsgFrom is an empty string, which passes the null check.
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        
        xsb.attribute(ATTRIBUTENAME_MESSAGETYPE, this.getMessageType());
        xsb.attribute(ATTRIBUTENAME_DETAILTYPE, this.getDetailType());
        
        xsb.rightAngleBracket();
        
        if (this.getGroupMsgFrom() != null)
        {
            xsb.element(CHILD_TAG_FROM, this.getGroupMsgFrom());
        }
        
        xsb.closeElement(this);
        return xsb.toString();
    }
    
}
