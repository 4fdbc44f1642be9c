/*
 * Shares a contact card, made of a name and a main number, as a message extension with detail type
 * "vcard". toXML writes the shared attributes and the optional from child, then vcard_name and
 * main_num children. writeToParcel writes nothing and no CREATOR is defined, so the card's fields
 * travel only in the XML form.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWVCardMessageExtension extends SGWMessageExtension
{
    
    private String name;
    
    private String mainNumber;
    
    public SGWVCardMessageExtension(String name, String mainNum)
    {
        this.name = name;
        this.mainNumber = mainNum;
        super.setDetailType(SGWMessage.Type.VCARD.getName());
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getMainNumber()
    {
        return mainNumber;
    }
    
    public void setMainNumber(String mainNumber)
    {
        this.mainNumber = mainNumber;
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
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        
        xsb.attribute(ATTRIBUTENAME_MESSAGETYPE, this.getMessageType());
        xsb.attribute(ATTRIBUTENAME_DETAILTYPE, this.getDetailType());
        
        xsb.rightAngleBracket();
        
        if (this.getGroupMsgFrom() != null)
        {
            xsb.element(CHILD_TAG_FROM, this.getGroupMsgFrom());
        }
        
        // vcard_name is always written before main_num; the order of these two calls fixes the
        // order of the children in the output.
        xsb.element("vcard_name", this.getName());
        
        xsb.element("main_num", this.getMainNumber());
        
        xsb.closeElement(this);
        return xsb.toString();
    }
    
}
