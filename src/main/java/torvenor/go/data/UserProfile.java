/*
 * Holds seven strings of a user's profile and carries them through a Parcel. writeToParcel writes
 * the fields in declaration order, and the Parcel constructor reads them back in that order as the
 * public constructor's arguments, so the two lists must change together. CREATOR is what Android
 * uses to rebuild single instances and arrays.
 */
package torvenor.go.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's profile as the login answer and the profile screens carry it.
 */
public class UserProfile implements Parcelable {

    public String mId;
    public String mRegistered;
    public String mName;
    public String mBirthday;
    public String mMail;
    public String mAvatar;
    public String mLastName;

    public UserProfile(String id, String registered, String name, String birthday, String mail, String avatar, String lastName) {
        mId = id;
        mRegistered = registered;
        mName = name;
        mBirthday = birthday;
        mMail = mail;
        mAvatar = avatar;
        mLastName = lastName;
    }

    protected UserProfile(Parcel in) {
        // Reads in the order writeToParcel writes; a field added to one side but not the other
        // shifts every later value.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel p) {
            return new UserProfile(p);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public int describeContents() {
        // The contents are only strings, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mId);
        dest.writeString(mRegistered);
        dest.writeString(mName);
        dest.writeString(mBirthday);
        dest.writeString(mMail);
        dest.writeString(mAvatar);
        dest.writeString(mLastName);
    }
}
