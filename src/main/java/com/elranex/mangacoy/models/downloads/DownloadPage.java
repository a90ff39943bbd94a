/*
 * Model for one downloaded page, with Parcelable support for passing it in an Intent or Bundle.
 * The Parcel constructor and writeToParcel keep one shared field order, and CREATOR routes
 * unparceling to that constructor, so adding or reordering a field means editing both methods
 * together.
 */
package com.elranex.mangacoy.models.downloads;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadPage implements Parcelable {
    /**
     * Boxed so it can be null; writeValue/readValue keep that null intact, where writeLong could
     * not.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String ParentUrl;
    private String Directory;
    private String Name;
    private int Flag;

    public DownloadPage() {
    }

    /**
     * Read order: _id, Source, Url, ParentUrl, Directory, Name, Flag. Directory comes before Name
     * here, the reverse of DownloadChapter, so the two classes' parcel code cannot be copied line
     * for line.
     */
    protected DownloadPage(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        ParentUrl = in.readString();
        Directory = in.readString();
        Name = in.readString();
        Flag = in.readInt();
    }

    public Long getId() { return _id; }

    public void setId(Long id) { _id = id; }

    public String getSource() { return Source; }

    public void setSource(String source) { Source = source; }

    public String getUrl() { return Url; }

    public void setUrl(String url) { Url = url; }

    public String getParentUrl() { return ParentUrl; }

    public void setParentUrl(String parentUrl) { ParentUrl = parentUrl; }

    public String getDirectory() { return Directory; }

    public void setDirectory(String directory) { Directory = directory; }

    public String getName() { return Name; }

    public void setName(String name) { Name = name; }

    public int getFlag() { return Flag; }

    public void setFlag(int flag) { Flag = flag; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the constructor's reads.
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(ParentUrl);
        dest.writeString(Directory);
        dest.writeString(Name);
        dest.writeInt(Flag);
    }

    public static final Creator<DownloadPage> CREATOR = new Creator<DownloadPage>() {
        @Override
        public DownloadPage createFromParcel(Parcel in) {
            return new DownloadPage(in);
        }

        @Override
        public DownloadPage[] newArray(int size) {
            return new DownloadPage[size];
        }
    };
}
