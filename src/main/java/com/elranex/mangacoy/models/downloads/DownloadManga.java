/*
 * Model for one downloaded manga, with Parcelable support for passing it in an Intent or Bundle.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so a field
 * added or moved must change in both places together. CREATOR hands unparceling to that
 * constructor.
 */
package com.elranex.mangacoy.models.downloads;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadManga implements Parcelable {
    /**
     * Nullable Long, carried with writeValue/readValue so a missing id survives the round trip.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String Name;
    private String ThumbnailUrl;
    private long Date;

    public DownloadManga() {
    }

    /**
     * Read order: _id, Source, Url, Name, ThumbnailUrl, then Date as a long; any change here has
     * to match writeToParcel.
     */
    protected DownloadManga(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        Name = in.readString();
        ThumbnailUrl = in.readString();
        Date = in.readLong();
    }

    public Long getId() { return _id; }

    public void setId(Long id) { _id = id; }

    public String getSource() { return Source; }

    public void setSource(String source) { Source = source; }

    public String getUrl() { return Url; }

    public void setUrl(String url) { Url = url; }

    public String getName() { return Name; }

    public void setName(String name) { Name = name; }

    public String getThumbnailUrl() { return ThumbnailUrl; }

    public void setThumbnailUrl(String thumbnailUrl) { ThumbnailUrl = thumbnailUrl; }

    public long getDate() { return Date; }

    public void setDate(long date) { Date = date; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(_id);
        dest.writeString(Source);
        dest.writeString(Url);
        dest.writeString(Name);
        dest.writeString(ThumbnailUrl);
        // Date is a primitive long, so it is always written and reads back as 0 when it was never
        // set.
        dest.writeLong(Date);
    }

    public static final Creator<DownloadManga> CREATOR = new Creator<DownloadManga>() {
        @Override
        public DownloadManga createFromParcel(Parcel in) {
            return new DownloadManga(in);
        }

        @Override
        public DownloadManga[] newArray(int size) {
            return new DownloadManga[size];
        }
    };
}
