/*
 * Payload-less extension: toXML emits an empty element, writeToParcel writes nothing, and CREATOR
 * rebuilds it with the no-arg constructor.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWContactPresenceExtension extends SGWMessageExtension {

    @Override
    public CharSequence toXML() {

        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.rightAngleBracket();
        xsb.closeElement(this);
        return xsb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reads nothing from the parcel, matching the empty writeToParcel.
     */
    public static final Parcelable.Creator<SGWContactPresenceExtension> CREATOR = new Parcelable.Creator<SGWContactPresenceExtension>() {

        @Override
        public SGWContactPresenceExtension createFromParcel(Parcel source) {
            return new SGWContactPresenceExtension();
        }

        @Override
        public SGWContactPresenceExtension[] newArray(int size) {
            return new SGWContactPresenceExtension[size];
        }

    };
}
