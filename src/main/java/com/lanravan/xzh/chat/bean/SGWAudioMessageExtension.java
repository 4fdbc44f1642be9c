/*
 * Voice message payload for a chat stanza. toXML writes the message_type and detail_type
 * attributes, an optional group sender, the voice URL and the duration. The Parcel form carries
 * only the URL and duration, so the local audio file, the listen status and inherited fields are
 * lost on a parcel round trip.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWAudioMessageExtension extends SGWMessageExtension {

    private File audioFile;

    private int audioListenStatus;

    private String voiceUrl;

    private int voiceDuration;

    /**
     * Sets detailType to the AUDIO name, as the URL constructor also does; the no-arg constructor
     * leaves detailType unset.
     */
    public SGWAudioMessageExtension(File audioFile) {
        this.audioFile = audioFile;
        super.setDetailType(SGWMessage.Type.AUDIO.getName());
    }

    public SGWAudioMessageExtension(String voiceUrl, int voiceDuration) {
        this.voiceUrl = voiceUrl;
        this.voiceDuration = voiceDuration;

        super.setDetailType(SGWMessage.Type.AUDIO.getName());
    }

    public SGWAudioMessageExtension() {
    }

    @Override
    public CharSequence toXML() {

        XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.attribute("message_type", getMessageType());
        xsb.attribute("detail_type", getDetailType());
        xsb.rightAngleBracket();

        // The from element is written only when a group sender is set, so one-to-one messages omit
        // it.
        if(getGroupMsgFrom()!=null){
            xsb.element("from", getGroupMsgFrom());
        }
        xsb.element("original_url", getVoiceUrl());
        xsb.element("duration", String.valueOf(getVoiceDuration()));
        xsb.closeElement(this);
        return xsb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (string, then int) must match the read order in createFromParcel, or the
        // values would be read mismatched.
        dest.writeString(voiceUrl);
        dest.writeInt(voiceDuration);

    }
    public static final Parcelable.Creator<SGWAudioMessageExtension> CREATOR = new Parcelable.Creator<SGWAudioMessageExtension>() {

        @Override
        public SGWAudioMessageExtension createFromParcel(Parcel source) {
            return new SGWAudioMessageExtension(source.readString(), source.readInt());
        }

        @Override
        public SGWAudioMessageExtension[] newArray(int size) {
            return new SGWAudioMessageExtension[size];
        }

    };

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public File getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    public void setAudioListenStatus(int audioListenStatus) {
        this.audioListenStatus = audioListenStatus;
    }

    public int getAudioListenStatus() {
        return audioListenStatus;
    }
}
