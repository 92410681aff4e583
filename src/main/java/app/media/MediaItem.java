/*
 * Describes one saved file for the gallery and for intents. It holds a plain file, a content uri,
 * or both, and its type is derived from the name unless one is given. It travels between screens
 * as a Parcelable and is rebuilt with the same fields through the full constructor. prepare turns
 * a file uri into a file, and getContentUri turns a file back into a shareable uri.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;

import app.color.FileHelper;

/**
 * A saved image (type 1) or PDF (type 2), kept as a file or as a MediaStore uri.
 */
public class MediaItem extends MediaItem2 implements Parcelable {

    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.aw.mandalaapp.provider";

    public File file;
    public Uri uri;
    public int type;
    public String displayName;
    public String mimeType;

    public MediaItem(String name, Uri uri) {
        this(name, null, uri, 0);
    }

    public MediaItem(String name, File file) {
        this(name, file, null, 0);
    }

    public MediaItem(String name, File file, Uri uri, int type) {
        super(name);
        this.file = file;
        this.uri = uri;
        this.displayName = name;
        // A type of 0 means derive it from the name. "scan.PDF" gives 2, and a null or ".png" name
        // gives 1.
        this.type = type != 0 ? type : typeOf(name);
        this.mimeType = FileHelper.getMimeType(name);
    }

    private static int typeOf(String name) {
        return name != null && name.toLowerCase().endsWith(".pdf") ? 2 : 1;
    }

    /** From the file name in the uri, or 2 for an entry of MediaStore's downloads (the PDFs). */
    public static int getType(Uri uri) {
        // A "downloads" path segment wins over the file name. Without a uri the type is 1.
        if (uri != null && uri.getPathSegments().contains("downloads")) return 2;
        return uri == null ? 1 : typeOf(uri.getLastPathSegment());
    }

    /** The MediaStore uri, else a FileProvider uri for the file. */
    public Uri getContentUri(Context context) {
        // Returns null when the item has neither a uri nor a file.
        if (uri != null || file == null) return uri;
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    public File getThumbnailFile() {
        // Without a file, the name is used as a path.
        return FileHelper.thumbnailFile(file != null ? file : new File(name));
    }

    /** Neither a readable file nor a uri. */
    public boolean isInvalid() {
        return uri == null && (file == null || !file.exists());
    }

    /** Resolves the file of a file uri, so that file-based code can use the item. */
    public void prepare() {
        // Only file uris are converted. Content uris stay as they are.
        if (file == null && uri != null && "file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
            // The uri is dropped, so the item is now file-based and getContentUri builds a
            // FileProvider uri.
            uri = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel exactly: name, path, uri, type, position,
        // mediaIndex.
        out.writeString(name);
        out.writeString(file == null ? null : file.getPath());
        out.writeParcelable(uri, flags);
        out.writeInt(type);
        // the gallery finds the item again by these when the filter screen hands it back
        out.writeInt(position);
        out.writeInt(mediaIndex);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            String name = in.readString();
            String path = in.readString();
            Uri uri = in.readParcelable(Uri.class.getClassLoader());
            // Rebuilding calls the constructor, so the item gets a new id and its day is derived
            // again. selected is not carried over.
            MediaItem item = new MediaItem(name, path == null ? null : new File(path), uri, in.readInt());
            item.position = in.readInt();
            item.mediaIndex = in.readInt();
            return item;
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
