/*
 * Holds an activity type's id, name and a selection flag and can be parcelled; the parcel stores
 * id, name, then checked as one byte, and the parcel constructor reads them back in that same
 * order.
 */
package app.cre.ru.cre.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Вид деятельности; checked - выбран пользователем.
 */
public class ItemActivityList implements Parcelable {

    public String id;
    public String name;
    /**
     * Starts false, so a new or unparcelled-false entry is unselected until something sets it.
     */
    public boolean checked = false;

    public ItemActivityList() {
    }

    protected ItemActivityList(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Any non-zero byte reads as true.
        checked = in.readByte() != 0;
    }

    public static final Creator<ItemActivityList> CREATOR = new Creator<ItemActivityList>() {
        @Override
        public ItemActivityList createFromParcel(Parcel in) {
            return new ItemActivityList(in);
        }

        @Override
        public ItemActivityList[] newArray(int size) {
            return new ItemActivityList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
