package com.elranex.mangacoy.models.details;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Manga record that Cupboard stores in the Manga table of the library database. DatabaseQueries
 * finds it there by Source and Url, and updateDownloadManga copies its Name and ThumbnailUrl into
 * the matching download record. It can also travel between components as a Parcel of fourteen
 * fields: a nullable id, eight strings, two boolean bytes, a long and two ints. The constructor
 * and writeToParcel must keep that exact order.
 */
public class Manga implements Parcelable {
    /**
     * A null id makes put insert a new row; a set id makes it update that row.
     */
    private Long _id;
    private String Source;
    private String Url;
    private String Name;
    private String ThumbnailUrl;
    private String Description;
    private String Author;
    private String Artist;
    private String Genre;
    /**
     * Both booleans go into the Parcel as one byte each, 1 or 0, and any nonzero byte reads back
     * as true.
     */
    private boolean Completed;
    private boolean Initialized;
    private long Updated;
    private int UpdateCount;
    private int Rank;

    public Manga() {
    }

    /**
     * Reads the fourteen values in the order writeToParcel writes them; adding a field means
     * adding it at the same place on both sides, or every later field shifts.
     */
    protected Manga(Parcel in) {
        // readValue restores a null id, which a plain readLong could not represent.
        _id = (Long) in.readValue(Long.class.getClassLoader());
        Source = in.readString();
        Url = in.readString();
        Name = in.readString();
        ThumbnailUrl = in.readString();
        Description = in.readString();
        Author = in.readString();
        Artist = in.readString();
        Genre = in.readString();
        Completed = in.readByte() != 0;
        Initialized = in.readByte() != 0;
        // Read as a long and then two ints, the exact types writeToParcel uses; a type mismatch
        // here would misread every later value.
        Updated = in.readLong();
        UpdateCount = in.readInt();
        Rank = in.readInt();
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

    public String getDescription() { return Description; }

    public void setDescription(String description) { Description = description; }

    public String getAuthor() { return Author; }

    public void setAuthor(String author) { Author = author; }

    public String getArtist() { return Artist; }

    public void setArtist(String artist) { Artist = artist; }

    public String getGenre() { return Genre; }

    public void setGenre(String genre) { Genre = genre; }

    public boolean isCompleted() { return Completed; }

    public void setCompleted(boolean completed) { Completed = completed; }

    public boolean isInitialized() { return Initialized; }

    public void setInitialized(boolean initialized) { Initialized = initialized; }

    public long getUpdated() { return Updated; }

    public void setUpdated(long updated) { Updated = updated; }

    public int getUpdateCount() { return UpdateCount; }

    public void setUpdateCount(int updateCount) { UpdateCount = updateCount; }

    public int getRank() { return Rank; }

    public void setRank(int rank) { Rank = rank; }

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
        dest.writeString(Description);
        dest.writeString(Author);
        dest.writeString(Artist);
        dest.writeString(Genre);
        dest.writeByte((byte) (Completed ? 1 : 0));
        dest.writeByte((byte) (Initialized ? 1 : 0));
        dest.writeLong(Updated);
        dest.writeInt(UpdateCount);
        dest.writeInt(Rank);
    }

    public static final Creator<Manga> CREATOR = new Creator<Manga>() {
        @Override
        public Manga createFromParcel(Parcel in) {
            return new Manga(in);
        }

        @Override
        public Manga[] newArray(int size) {
            return new Manga[size];
        }
    };
}
