/*
 * Favourite record that Cupboard stores in the FavouriteManga table and that can travel between
 * Android components as a Parcel. The field names serve as column names, so Source and Url are the
 * columns DatabaseQueries matches a favourite on.
 */
package com.elranex.mangacoy.models.databases;

import android.os.Parcel;
import android.os.Parcelable;

public class FavouriteManga implements Parcelable {
    /**
     * Null until the row is stored; a null id makes Cupboard's put insert rather than update.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String Name;
    private String ThumbnailUrl;

    public FavouriteManga() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; reordering either side
     * corrupts every field after the change.
     */
    protected FavouriteManga(Parcel in) {
        // readValue pairs with writeValue and keeps a null id, which writeLong could not.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        Name = in.readString();
        ThumbnailUrl = in.readString();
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
    }

    public static final Creator<FavouriteManga> CREATOR = new Creator<FavouriteManga>() {
        @Override
        public FavouriteManga createFromParcel(Parcel in) {
            return new FavouriteManga(in);
        }

        @Override
        public FavouriteManga[] newArray(int size) {
            return new FavouriteManga[size];
        }
    };
}
