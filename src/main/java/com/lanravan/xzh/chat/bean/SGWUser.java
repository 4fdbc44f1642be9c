/*
 * Holds one user's profile: ids, names, company and position details, contact numbers, portrait
 * URL, signature, three flag strings and a timestamp. It can cross process boundaries as a
 * Parcelable and be stored or passed as a Serializable; the two paths are independent of each
 * other. The parcel format is positional. writeToParcel writes 23 strings and then the long, and
 * the CREATOR reads them back in the same order, so adding, removing or reordering a field means
 * changing both in step.
 */
package com.lanravan.xzh.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A user (contact, group member or the logged-in user). Field names are the column names of the
 * UserInfo table of SGWChatDB; remarkName comes from the ContactInfo table of the current user.
 */
public class SGWUser implements Parcelable, Serializable {

    /**
     * Fixed so that serialised users stay readable after compatible field changes. Every field is
     * a String or a long, so default Java serialisation covers the whole object without custom
     * code.
     */
    private static final long serialVersionUID = 2871530468230167352L;

    /**
     * Android uses this creator to rebuild users from a parcel and to allocate typed arrays
     * through newArray.
     */
    public static final Parcelable.Creator<SGWUser> CREATOR = new Parcelable.Creator<SGWUser>() {

        @Override
        public SGWUser createFromParcel(Parcel in) {
            // The user is built with the no-argument constructor and filled by direct field
            // assignment, so no setter code runs while unparcelling.
            SGWUser user = new SGWUser();
            user.userId = in.readString();
            user.userJid = in.readString();
            user.name = in.readString();
            // namePinYin is only stored, and nothing here derives it from name, so it changes only
            // when set explicitly.
            user.namePinYin = in.readString();
            // remarkName is parcelled with the rest, so a remark set for the current viewer
            // travels with the user object.
            user.remarkName = in.readString();
            user.companyId = in.readString();
            user.companyName = in.readString();
            user.department = in.readString();
            user.positonName = in.readString();
            user.positionLevel = in.readString();
            user.workNo = in.readString();
            user.sex = in.readString();
            user.email = in.readString();
            user.address = in.readString();
            user.telephone = in.readString();
            user.mobilephone1 = in.readString();
            user.mobilephone2 = in.readString();
            user.mobilephone3 = in.readString();
            user.portraitUrl = in.readString();
            user.signName = in.readString();
            user.isForcePubInfo = in.readString();
            user.isOpenOwnerPrivate = in.readString();
            user.isOwner = in.readString();
            // The long is read last because writeToParcel writes it last. Reading it in any other
            // position would shift every later value into the wrong field.
            user.timestamp = in.readLong();
            return user;
        }

        @Override
        public SGWUser[] newArray(int size) {
            return new SGWUser[size];
        }
    };

    private String userId;

    private String userJid;

    private String name;

    private String namePinYin;

    private String remarkName;

    private String companyId;

    private String companyName;

    private String department;

    /**
     * The field keeps this spelling, and so do getPositonName and setPositonName, which callers
     * must use as written.
     */
    private String positonName;

    private String positionLevel;

    private String workNo;

    private String sex;

    private String email;

    private String address;

    private String telephone;

    private String mobilephone1;

    private String mobilephone2;

    private String mobilephone3;

    private String portraitUrl;

    private String signName;

    /**
     * The three flag fields are plain strings held as given, and this class never interprets them.
     */
    private String isForcePubInfo;

    private String isOpenOwnerPrivate;

    private String isOwner;

    /**
     * A primitive, so a user whose timestamp was never set carries 0 rather than null, through
     * both parcels and serialisation.
     */
    private long timestamp;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPositonName() {
        return positonName;
    }

    public void setPositonName(String positonName) {
        this.positonName = positonName;
    }

    public String getPositionLevel() {
        return positionLevel;
    }

    public void setPositionLevel(String positionLevel) {
        this.positionLevel = positionLevel;
    }

    public String getWorkNo() {
        return workNo;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMobilephone1() {
        return mobilephone1;
    }

    public void setMobilephone1(String mobilephone1) {
        this.mobilephone1 = mobilephone1;
    }

    public String getMobilephone2() {
        return mobilephone2;
    }

    public void setMobilephone2(String mobilephone2) {
        this.mobilephone2 = mobilephone2;
    }

    public String getMobilephone3() {
        return mobilephone3;
    }

    public void setMobilephone3(String mobilephone3) {
        this.mobilephone3 = mobilephone3;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getIsForcePubInfo() {
        return isForcePubInfo;
    }

    public void setIsForcePubInfo(String isForcePubInfo) {
        this.isForcePubInfo = isForcePubInfo;
    }

    public String getIsOpenOwnerPrivate() {
        return isOpenOwnerPrivate;
    }

    public void setIsOpenOwnerPrivate(String isOpenOwnerPrivate) {
        this.isOpenOwnerPrivate = isOpenOwnerPrivate;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it, so unset strings come back as
        // null rather than empty.
        dest.writeString(userId);
        dest.writeString(userJid);
        dest.writeString(name);
        dest.writeString(namePinYin);
        dest.writeString(remarkName);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(department);
        dest.writeString(positonName);
        dest.writeString(positionLevel);
        dest.writeString(workNo);
        dest.writeString(sex);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(telephone);
        dest.writeString(mobilephone1);
        dest.writeString(mobilephone2);
        dest.writeString(mobilephone3);
        dest.writeString(portraitUrl);
        dest.writeString(signName);
        dest.writeString(isForcePubInfo);
        dest.writeString(isOpenOwnerPrivate);
        dest.writeString(isOwner);
        // This must stay the final write, to match the CREATOR's final readLong.
        dest.writeLong(timestamp);
    }
}
