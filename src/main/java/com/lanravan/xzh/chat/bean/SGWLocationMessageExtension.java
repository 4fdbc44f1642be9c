/*
 * Describes a location message by its place name and a map picture, with the picture held both as
 * server URLs and as local files. Only the name and the two URLs travel in a parcel. They are
 * written as name, imageUrl, thumbImageUrl, and the CREATOR reads them back in that order: it
 * passes the name to the constructor and sets the URLs afterwards. The File fields stay in memory
 * only, and toXML sends just the name and the full-size picture URL.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravan.xzh.utils.StringUtil;

import java.io.File;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Location message extension: the place name and a map picture (local files and server URLs of
 * the picture and its thumbnail).
 */
public class SGWLocationMessageExtension extends SGWMessageExtension {

    public static final Parcelable.Creator<SGWLocationMessageExtension> CREATOR =
            new Parcelable.Creator<SGWLocationMessageExtension>() {

                @Override
                public SGWLocationMessageExtension createFromParcel(Parcel in) {
                    // Only the name goes through the constructor, which also sets the LOCATION
                    // detail type; the URLs are restored through setters in the order they were
                    // written.
                    SGWLocationMessageExtension ext = new SGWLocationMessageExtension(in.readString());
                    ext.setImageUrl(in.readString());
                    ext.setThumbImageUrl(in.readString());
                    return ext;
                }

                @Override
                public SGWLocationMessageExtension[] newArray(int size) {
                    return new SGWLocationMessageExtension[size];
                }
            };

    private String locationName;

    private String imageUrl;

    private String thumbImageUrl;

    /**
     * Neither writeToParcel nor toXML writes either file, so after a parcel round trip both are
     * null until set again.
     */
    private File imageFile;

    private File thumbImageFile;

    public SGWLocationMessageExtension(String locationName) {
        this.locationName = locationName;
        super.setDetailType(SGWMessage.Type.LOCATION.getName());
    }

    public String getLocationName() {
        return locationName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getThumbImageFile() {
        return thumbImageFile;
    }

    public void setThumbImageFile(File thumbImageFile) {
        this.thumbImageFile = thumbImageFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(imageUrl);
        dest.writeString(thumbImageUrl);
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.attribute(ATTRIBUTENAME_MESSAGETYPE, this.getMessageType());
        xsb.attribute(ATTRIBUTENAME_DETAILTYPE, this.getDetailType());
        xsb.rightAngleBracket();
        if (this.getGroupMsgFrom() != null) {
            xsb.element(CHILD_TAG_FROM, this.getGroupMsgFrom());
        }
        xsb.element("location_name", StringUtil.nvl(locationName));
        // The full-size URL goes out under the element name original_url. The thumbnail URL is
        // kept in the parcel but is not written to the XML.
        xsb.element("original_url", StringUtil.nvl(imageUrl));
        xsb.closeElement(this);
        return xsb.toString();
    }
}
