/*
 * Carries the source and url of one manga or chapter as an immutable value that can travel in a
 * Bundle or Intent as a parcel.
 */
package com.elranex.mangacoy.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one manga or chapter: the source it comes from and its url.
 */
public class RequestWrapper implements Parcelable {
    private final String source;
    private final String url;

    public RequestWrapper(String source, String url) {
        this.source = source;
        this.url = url;
    }

    protected RequestWrapper(Parcel in) {
        source = in.readString();
        // Reads source and then url, the order in which writeToParcel writes them; changing one
        // side without the other swaps the two fields.
        url = in.readString();
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(url);
    }

    public static final Creator<RequestWrapper> CREATOR = new Creator<RequestWrapper>() {
        @Override
        public RequestWrapper createFromParcel(Parcel in) {
            return new RequestWrapper(in);
        }

        @Override
        public RequestWrapper[] newArray(int size) {
            return new RequestWrapper[size];
        }
    };
}
