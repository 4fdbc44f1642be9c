/*
 * Carries a video chat message either as local files or as remote URLs, and always marks itself
 * with the VIDEO detail type. It turns into extension XML through toXML and into a Parcel through
 * writeToParcel. Only the two URL strings go into a Parcel: CREATOR reads them back in the same
 * order through the URL constructor. Both File fields are therefore null after the message has
 * passed through a Parcel.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.jivesoftware.smack.util.XmlStringBuilder;

public class SGWVideoMessageExtension extends SGWMessageExtension {

    /**
     * Reads videoUrl and then videoThumbUrl, the same order writeToParcel writes them; changing
     * the order on one side alone swaps the two values.
     */
    public static final Parcelable.Creator<SGWMessageExtension> CREATOR = new Parcelable.Creator<SGWMessageExtension>() {

        @Override
        public SGWVideoMessageExtension createFromParcel(Parcel in) {
            return new SGWVideoMessageExtension(in.readString(), in.readString());
        }

        @Override
        public SGWMessageExtension[] newArray(int size) {
            return new SGWMessageExtension[size];
        }

    };

    /**
     * 视频地址
     */
    private String videoUrl;

    private File videoFile;

    /**
     * 视频缩率图地址
     */
    private String videoThumbUrl;

    private File videoThumbFile;

    /**
     * Leaves both URL fields null; they must be set through the setters before toXML can emit a
     * video URL.
     */
    public SGWVideoMessageExtension(File vedioFile, File videoThumbFile) {
        this.videoFile = vedioFile;
        this.videoThumbFile = videoThumbFile;
        super.setDetailType(SGWMessage.Type.VIDEO.getName());
    }

    public SGWVideoMessageExtension(String videoUrl, String videoThumbUrl) {
        this.videoUrl = videoUrl;
        this.videoThumbUrl = videoThumbUrl;
        super.setDetailType(SGWMessage.Type.VIDEO.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(videoThumbUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public File getVideoThumbFile() {
        return videoThumbFile;
    }

    public void setVideoThumbFile(File videoThumbFile) {
        this.videoThumbFile = videoThumbFile;
    }

    @Override
    public CharSequence toXML() {
        // The attributes must come before rightAngleBracket closes the start tag. The from and
        // original_url elements are written only when their values are non-null, while
        // video_conver_photo_url is always written.
        final XmlStringBuilder xsb = new XmlStringBuilder(this);
        xsb.attribute("message_type", this.getMessageType());
        xsb.attribute("detail_type", this.getDetailType());
        xsb.rightAngleBracket();
        if (this.getGroupMsgFrom() != null) {
            xsb.element("from", this.getGroupMsgFrom());
        }
        if (this.getVideoUrl() != null) {
            xsb.element("original_url", this.getVideoUrl());
        }
        xsb.element("video_conver_photo_url", this.getVideoThumbUrl());
        xsb.closeElement(this);
        return xsb.toString();
    }

}
