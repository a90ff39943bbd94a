/*
 * Model for one downloaded chapter: where it comes from, its parent, its folder and its page
 * progress, with Parcelable support so it can travel in an Intent or Bundle. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and CREATOR sends every
 * unparcel through that constructor, so adding a field means changing both methods in step.
 * DownloadedChaptersAdapter also has Cupboard build instances of this class from cursor rows.
 */
package com.elranex.mangacoy.models.downloads;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadChapter implements Parcelable {
    /**
     * A boxed Long, so it can be null; that is why it goes through writeValue/readValue, which
     * record a null, rather than writeLong. Cupboard's convention maps the _id field to the row id
     * column.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String ParentUrl;
    private String Name;
    private String Directory;
    private int Flag;
    private int CurrentPage;
    private int TotalPages;

    /**
     * Cupboard needs this no-argument constructor to create instances from rows; it leaves _id
     * null, the strings null and the three ints 0.
     */
    public DownloadChapter() {
    }

    protected DownloadChapter(Parcel in) {
        // Must mirror writeToParcel exactly: _id, then Source, Url, ParentUrl, Name, Directory,
        // then Flag, CurrentPage, TotalPages. A swapped pair of strings would not fail; it would
        // quietly load each value into the other's field.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        ParentUrl = in.readString();
        Name = in.readString();
        Directory = in.readString();
        Flag = in.readInt();
        CurrentPage = in.readInt();
        TotalPages = in.readInt();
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

    public String getDirectory() { return Directory; }

    public void setDirectory(String directory) { Directory = directory; }

    public int getFlag() { return Flag; }

    public void setFlag(int flag) { Flag = flag; }

    public int getCurrentPage() { return CurrentPage; }

    public void setCurrentPage(int currentPage) { CurrentPage = currentPage; }

    public int getTotalPages() { return TotalPages; }

    public void setTotalPages(int totalPages) { TotalPages = totalPages; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag ahead of the value, so the readValue in the constructor
        // gets back a Long or null.
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(ParentUrl);
        dest.writeString(Name);
        dest.writeString(Directory);
        dest.writeInt(Flag);
        dest.writeInt(CurrentPage);
        dest.writeInt(TotalPages);
    }

    public static final Creator<DownloadChapter> CREATOR = new Creator<DownloadChapter>() {
        @Override
        public DownloadChapter createFromParcel(Parcel in) {
            return new DownloadChapter(in);
        }

        @Override
        public DownloadChapter[] newArray(int size) {
            return new DownloadChapter[size];
        }
    };
}
