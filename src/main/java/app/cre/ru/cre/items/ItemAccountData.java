/*
 * Holds a user's profile fields and can be passed between Android components as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, with the two
 * booleans stored as single bytes, so any field added or moved must change both methods in step.
 * Most fields are public and set directly; getters cover only part of them, and deletePhoto is
 * reached only through its accessor pair.
 */
package app.cre.ru.cre.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Данные аккаунта. isNew - профиль ещё не заполнен (тогда id_user и token берутся отсюда, а не
 * из Users); activityList - id видов деятельности через запятую.
 */
public class ItemAccountData implements Parcelable {

    public String id_user;
    public String token;
    public boolean isNew = false;
    /**
     * name, photo, year and activityList start as empty strings, the other text fields as null;
     * readString restores null for any field written as null.
     */
    public String name = "";
    public String lastName;
    public String personalInfo;
    public String email;
    public String phone;
    public String photo = "";
    public String year = "";
    public String sex;
    public String company;
    public String position;
    public String activityList = "";
    public String activityNames;

    /**
     * Private, yet it still travels in the parcel, written last after activityNames.
     */
    private boolean deletePhoto;

    public ItemAccountData() {
    }

    /**
     * Each read must match the write at the same step; reading one field out of order shifts every
     * later field.
     */
    protected ItemAccountData(Parcel in) {
        id_user = in.readString();
        token = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isNew = in.readByte() != 0;
        name = in.readString();
        lastName = in.readString();
        personalInfo = in.readString();
        email = in.readString();
        phone = in.readString();
        photo = in.readString();
        year = in.readString();
        sex = in.readString();
        company = in.readString();
        position = in.readString();
        activityList = in.readString();
        activityNames = in.readString();
        deletePhoto = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild objects from a parcel;
     * newArray only allocates, leaving every slot null.
     */
    public static final Creator<ItemAccountData> CREATOR = new Creator<ItemAccountData>() {
        @Override
        public ItemAccountData createFromParcel(Parcel in) {
            return new ItemAccountData(in);
        }

        @Override
        public ItemAccountData[] newArray(int size) {
            return new ItemAccountData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero states the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_user);
        dest.writeString(token);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(personalInfo);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(photo);
        dest.writeString(year);
        dest.writeString(sex);
        dest.writeString(company);
        dest.writeString(position);
        dest.writeString(activityList);
        dest.writeString(activityNames);
        dest.writeByte((byte) (deletePhoto ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getYear() {
        return year;
    }

    public String getSex() {
        return sex;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getActivityList() {
        return activityList;
    }

    public boolean isDeletePhoto() {
        return deletePhoto;
    }

    public void setDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = deletePhoto;
    }
}
