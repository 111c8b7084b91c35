/*
 * Holds an app's name, package and selected flag, and writes them into a Parcel so the app can
 * travel in a Bundle or Intent.
 */
package com.galdalio.inonenew.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the store. selected is 1 when the home grid shows it.
 */
public class AppInfo implements Parcelable {
    private String name;
    private String packageName;
    private int selected;

    public AppInfo(String name, String packageName, int selected) {
        this.name = name;
        this.packageName = packageName;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * selected is 1 for an app the home grid shows, as AppStore's shown column stores it.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: name, package, then
        // selected.
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeInt(selected);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the written order:
            // name, then package, then selected.
            return new AppInfo(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
