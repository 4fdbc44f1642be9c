/*
 * Carries a file message's name, size and document type through Android parcels and into the chat
 * stanza as XML. The constructor fixes the detail type to FILE on the base extension.
 * writeToParcel and the CREATOR move only the three fields, in the fixed order name, size, type,
 * so the two must always change together. toXML writes the type attributes, an optional group
 * sender, and then the three values as child elements.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravan.xzh.utils.StringUtil;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * File message extension: file name, size and document type (shown by FileDisplayer).
 */
public class SGWFileMessageExtension extends SGWMessageExtension {

    public static final Parcelable.Creator<SGWFileMessageExtension> CREATOR =
            new Parcelable.Creator<SGWFileMessageExtension>() {

                @Override
                public SGWFileMessageExtension createFromParcel(Parcel in) {
                    // Reads the values in exactly the order writeToParcel writes them. Base-class
                    // state such as the group sender is not in the parcel, so the rebuilt object
                    // has only what the constructor sets.
                    return new SGWFileMessageExtension(in.readString(), in.readDouble(), in.readString());
                }

                @Override
                public SGWFileMessageExtension[] newArray(int size) {
                    return new SGWFileMessageExtension[size];
                }
            };

    private String fileName;

    private double fileSize;

    private String docType;

    public SGWFileMessageExtension(String fileName, double fileSize, String docType) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.docType = docType;
        // The detail type is set here rather than taken as an argument, so every instance reports
        // FILE.
        super.setDetailType(SGWMessage.Type.FILE.getName());
    }

    public String getFileName() {
        return fileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public String getDocType() {
        return docType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeDouble(fileSize);
        dest.writeString(docType);
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.attribute(ATTRIBUTENAME_MESSAGETYPE, this.getMessageType());
        xsb.attribute(ATTRIBUTENAME_DETAILTYPE, this.getDetailType());
        // Both attributes have to be written before rightAngleBracket closes the start tag,
        // because anything added after it becomes child content.
        xsb.rightAngleBracket();
        if (this.getGroupMsgFrom() != null) {
            xsb.element(CHILD_TAG_FROM, this.getGroupMsgFrom());
        }
        xsb.element("file_name", StringUtil.nvl(fileName));
        // A double needs no nvl and is written in Java's own form, so a size of 1024 becomes
        // "1024.0".
        xsb.element("file_size", String.valueOf(fileSize));
        xsb.element("doc_type", StringUtil.nvl(docType));
        xsb.closeElement(this);
        return xsb.toString();
    }
}
