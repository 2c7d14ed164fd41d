/*
 * Carries one language entry as seven strings and lets Android pass it between components through
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order; CREATOR calls that constructor when unparceling. Getters and
 * setters do no checks, so any field may be null, and toString then shows it as the text null.
 */
package com.solvonex.translator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageBean implements Parcelable {

    /**
     * Android looks up this static field to rebuild instances from a Parcel; newArray only
     * allocates an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<LanguageBean> CREATOR = new Parcelable.Creator<LanguageBean>() {
        public LanguageBean createFromParcel(Parcel source) {
            return new LanguageBean(source);
        }

        public LanguageBean[] newArray(int size) {
            return new LanguageBean[size];
        }
    };
    private String display;
    private String key;
    private String mshort;
    private String dislanguage;
    private String mvoice;
    private String gshort;
    private String gvoice;


    public LanguageBean() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. A new field must go at the
     * same position in both methods, or every later field shifts into the wrong slot.
     */
    protected LanguageBean(Parcel in) {
        this.display = in.readString();
        this.key = in.readString();
        this.mshort = in.readString();
        this.dislanguage = in.readString();
        this.mvoice = in.readString();
        this.gshort = in.readString();
        this.gvoice = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero signals that the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.display);
        dest.writeString(this.key);
        dest.writeString(this.mshort);
        dest.writeString(this.dislanguage);
        dest.writeString(this.mvoice);
        dest.writeString(this.gshort);
        dest.writeString(this.gvoice);
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMshort() {
        return mshort;
    }

    public void setMshort(String mshort) {
        this.mshort = mshort;
    }

    public String getDislanguage() {
        return dislanguage;
    }

    public void setDislanguage(String dislanguage) {
        this.dislanguage = dislanguage;
    }

    public String getMvoice() {
        return mvoice;
    }

    public void setMvoice(String mvoice) {
        this.mvoice = mvoice;
    }

    public String getGshort() {
        return gshort;
    }

    public void setGshort(String gshort) {
        this.gshort = gshort;
    }

    public String getGvoice() {
        return gvoice;
    }

    public void setGvoice(String gvoice) {
        this.gvoice = gvoice;
    }

    /**
     * Static accessor that returns the same shared CREATOR instance.
     */
    public static Parcelable.Creator<LanguageBean> getCREATOR() {
        return CREATOR;
    }

    @Override
    public String toString() {
        return "LanguageBean{" +
                "display='" + display + '\'' +
                ", key='" + key + '\'' +
                ", mshort='" + mshort + '\'' +
                ", dislanguage='" + dislanguage + '\'' +
                ", mvoice='" + mvoice + '\'' +
                ", gshort='" + gshort + '\'' +
                ", gvoice='" + gvoice + '\'' +
                '}';
    }
}
