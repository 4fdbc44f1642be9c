/*
 * Describes an image message in one of two ways: by thumbnail and original URLs, or by a local
 * File, with size and thumbnail-file fields alongside. Only the two URLs go through the parcel,
 * thumbnail first and original second. The Creator passes them to the two-string constructor in
 * that same order. toXML writes the type attributes, the optional from child and the original URL,
 * while the thumbnail URL, the dimensions and the files stay local.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravan.xzh.utils.StringUtil;

import java.io.File;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWImageMessageExtension extends SGWMessageExtension
{
    
    public static final Parcelable.Creator<SGWImageMessageExtension> CREATOR =
        new Parcelable.Creator<SGWImageMessageExtension>()
        {
            
            @Override
            public SGWImageMessageExtension createFromParcel(Parcel in)
            {
                // Java evaluates arguments left to right, so the first readString supplies
                // thumbUrl and the second supplies originPhotoUrl, matching writeToParcel.
                return new SGWImageMessageExtension(in.readString(), in.readString());
            }
            
            @Override
            public SGWImageMessageExtension[] newArray(int size)
            {
                return new SGWImageMessageExtension[size];
            }
        };
    
    private String thumbUrl;
    
    private String originPhotoUrl;
    
    private int imageWidth;
    
    private int imageHeight;
    
    private File thumbFile;
    
    private File imageFile;
    
    public SGWImageMessageExtension(String thumbUrl, String originPhotoUrl)
    {
        this.thumbUrl = thumbUrl;
        this.originPhotoUrl = originPhotoUrl;
        super.setDetailType(SGWMessage.Type.IMAGE.getName());
    }
    
    public SGWImageMessageExtension(File file)
    {
        this.imageFile = file;
        super.setDetailType(SGWMessage.Type.IMAGE.getName());
    }
    
    /**
     * Unlike the other constructors, this one does not set the detail type, which stays the empty
     * default until setDetailType is called.
     */
    public SGWImageMessageExtension()
    {
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.thumbUrl);
        dest.writeString(this.originPhotoUrl);
    }
    
    public String getThumbUrl()
    {
        return thumbUrl;
    }
    
    public void setThumbUrl(String thumbUrl)
    {
        this.thumbUrl = thumbUrl;
    }
    
    public String getOriginPhotoUrl()
    {
        return originPhotoUrl;
    }
    
    public void setOriginPhotoUrl(String originPhotoUrl)
    {
        this.originPhotoUrl = originPhotoUrl;
    }
    
    public File getImageFile()
    {
        return imageFile;
    }
    
    public void setImageFile(File imageFile)
    {
        this.imageFile = imageFile;
    }

    
    public int getImageWidth()
    {
        return imageWidth;
    }

    
    public void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }

    
    public int getImageHeight()
    {
        return imageHeight;
    }

    
    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }

    
    public File getThumbFile()
    {
        return thumbFile;
    }

    
    public void setThumbFile(File thumbFile)
    {
        this.thumbFile = thumbFile;
    }

    /**
     * Writes an sgwexp element with message_type and detail_type attributes, then a from child
     * whenever groupMsgFrom is non-null (the empty default included), then original_url holding
     * the origin URL passed through StringUtil.nvl.
     */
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
        
        xsb
            .element("original_url", StringUtil.nvl(this.getOriginPhotoUrl()));
        
        xsb.closeElement(this);
        return xsb.toString();
    }
    
}
