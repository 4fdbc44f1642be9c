/*
 * Carries an official-account message whose content is a list of string maps, one map per article.
 * The constructor fixes both the PUBLICCHAT message type and the PUBLIC detail type. writeToParcel
 * writes the list size and then each map, and the CREATOR reads that many maps back into new
 * HashMaps. toXML turns each map into one element child, whose entries become child elements named
 * by their keys.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravan.xzh.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Official-account (public) message extension: the article elements of the message, each a map
 * such as title, picPath (local file after download) and link.
 */
public class SGWPublicMessageExtension extends SGWMessageExtension {

    public static final Parcelable.Creator<SGWPublicMessageExtension> CREATOR =
            new Parcelable.Creator<SGWPublicMessageExtension>() {

                @Override
                public SGWPublicMessageExtension createFromParcel(Parcel in) {
                    // A null list was written as size 0, so after a round trip it comes back as an
                    // empty list, never null.
                    int size = in.readInt();
                    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < size; i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        // String's class loader is enough here, because keys and values are
                        // strings by the declared type.
                        in.readMap(map, String.class.getClassLoader());
                        data.add(map);
                    }
                    return new SGWPublicMessageExtension(data);
                }

                @Override
                public SGWPublicMessageExtension[] newArray(int size) {
                    return new SGWPublicMessageExtension[size];
                }
            };

    private List<Map<String, String>> data;

    public SGWPublicMessageExtension(List<Map<String, String>> data) {
        this.data = data;
        // Unlike the file and location extensions, this one fixes the message type too, so callers
        // need not set it.
        super.setMessageType(SGWMessage.ChatType.PUBLICCHAT.getName());
        super.setDetailType(SGWMessage.Type.PUBLIC.getName());
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data == null ? 0 : data.size());
        if (data != null) {
            for (Map<String, String> map : data) {
                dest.writeMap(map);
            }
        }
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.attribute(ATTRIBUTENAME_MESSAGETYPE, this.getMessageType());
        xsb.attribute(ATTRIBUTENAME_DETAILTYPE, this.getDetailType());
        xsb.rightAngleBracket();
        // With a null list the extension carries only its two attributes and no element children.
        if (data != null) {
            for (Map<String, String> map : data) {
                xsb.openElement("element");
                for (Map.Entry<String, String> e : map.entrySet()) {
                    // Keys are used directly as element names, and values pass through nvl. Entry
                    // order follows the map, and a HashMap rebuilt from a parcel has no defined
                    // order.
                    xsb.element(e.getKey(), StringUtil.nvl(e.getValue()));
                }
                xsb.closeElement("element");
            }
        }
        xsb.closeElement(this);
        return xsb.toString();
    }
}
