package com.elranex.mangacoy.models.details;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter of a manga, stored by Cupboard in the Chapter table and linked to its manga through
 * ParentUrl, which, with Source, is what queryChapters filters on. Number sets the order of a
 * manga's chapters in that query. Instances can also travel as a Parcel; the constructor reads
 * fields in the same order writeToParcel writes them.
 */
public class Chapter implements Parcelable {
    /**
     * A null id means the row has not been stored yet, so put inserts it.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String ParentUrl;
    private String Name;
    /**
     * Sorting key for queryChapters, ascending or descending; chapters with equal numbers have no
     * fixed order.
     */
    private int Number;
    private boolean New;

    public Chapter() {
    }

    protected Chapter(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        ParentUrl = in.readString();
        Name = in.readString();
        Number = in.readInt();
        // Any byte other than 0 reads back as true, which matches the 1 or 0 written for New.
        New = in.readByte() != 0;
    }

    public Long getId() { return _id; }

    public void setId(Long id) { _id = id; }

    public String getSource() { return Source; }

    public void setSource(String source) { Source = source; }

    public String getUrl() { return Url; }

    public void setUrl(String url) { Url = url; }

    public String getParentUrl() { return ParentUrl; }

    public void setParentUrl(String parentUrl) { ParentUrl = parentUrl; }

    public String getName() { return Name; }

    public void setName(String name) { Name = name; }

    public int getNumber() { return Number; }

    public void setNumber(int number) { Number = number; }

    public boolean isNew() { return New; }

    public void setNew(boolean isNew) { New = isNew; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id, which the constructor restores with readValue.
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(ParentUrl);
        dest.writeString(Name);
        dest.writeInt(Number);
        dest.writeByte((byte) (New ? 1 : 0));
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
