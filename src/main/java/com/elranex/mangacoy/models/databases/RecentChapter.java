package com.elranex.mangacoy.models.databases;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Recently read chapter, stored by Cupboard in the RecentChapter table and both Parcelable and
 * Serializable. DatabaseQueries treats Source, Url and Offline together as the row's identity, so
 * one chapter can have an online and an offline entry, and it sorts these rows by Date, newest
 * first. The Parcel constructor and writeToParcel must keep the same field order.
 */
public class RecentChapter implements Parcelable, Serializable {
    /**
     * Fixed so serialized forms stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A null id makes put insert; createRecentChapter fills it from an existing row so that row is
     * replaced.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String ParentUrl;
    private String Name;
    private String ThumbnailUrl;
    /**
     * Turned into "1" or "0" in query arguments, and written to a Parcel as a single byte.
     */
    private boolean Offline;
    /**
     * Compared only by ordering (Date DESC), so any increasing timestamp keeps newest-first
     * results.
     */
    private long Date;
    private int PageNumber;

    public RecentChapter() {
    }

    protected RecentChapter(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        ParentUrl = in.readString();
        Name = in.readString();
        ThumbnailUrl = in.readString();
        // Any byte other than 0 reads back as true, matching the 1 or 0 that writeToParcel writes.
        Offline = in.readByte() != 0;
        Date = in.readLong();
        PageNumber = in.readInt();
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

    public String getThumbnailUrl() { return ThumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { ThumbnailUrl = thumbnailUrl; }

    public boolean isOffline() { return Offline; }

    public void setOffline(boolean offline) { Offline = offline; }

    public long getDate() { return Date; }

    public void setDate(long date) { Date = date; }

    public int getPageNumber() { return PageNumber; }

    public void setPageNumber(int pageNumber) { PageNumber = pageNumber; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(ParentUrl);
        dest.writeString(Name);
        dest.writeString(ThumbnailUrl);
        dest.writeByte((byte) (Offline ? 1 : 0));
        dest.writeLong(Date);
        dest.writeInt(PageNumber);
    }

    public static final Creator<RecentChapter> CREATOR = new Creator<RecentChapter>() {
        @Override
        public RecentChapter createFromParcel(Parcel in) {
            return new RecentChapter(in);
        }

        @Override
        public RecentChapter[] newArray(int size) {
            return new RecentChapter[size];
        }
    };
}
