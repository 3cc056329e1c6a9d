/*
 * Extends FileLocation with a source URL and a checksum, and builds instances either from a bare
 * URL or from a JSON object. The file path starts empty and is filled in later through
 * setFilePath. It parcels as filePath, filePathType, url, checksum, which is the order the Parcel
 * constructor reads.
 */
package net.vallara.autopilot.core.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.autopilot.FileLocation;
import app.autopilot.config.JsonUtils;

public class Resource extends FileLocation implements Parcelable
{
    public String url;
    public String checksum;

    public Resource(String url, String checksum, int filePathType)
    {
        // The file path is empty until setFilePath is called.
        super("", filePathType);
        this.url = url;
        this.checksum = checksum;
    }

    public Resource(Parcel in)
    {
        // The super arguments are read first, so they consume the first two values that
        // writeToParcel wrote.
        super(in.readString(), in.readInt());
        url = in.readString();
        checksum = in.readString();
    }

    public static Resource createResource(String url)
    {
        Resource retResource = null;

        // An empty or null URL yields null; otherwise the result has an empty checksum and the
        // filesystem path type.
        if (!TextUtils.isEmpty(url))
            retResource = new Resource(url, "", FILE_PATH_TYPE_FILESYSTEM);

        return retResource;
    }

    public static Resource createResource(JsonObject dict)
    {
        Resource retResource = null;

        // 1: remote, 2: local
        int filePathType = FILE_PATH_TYPE_FILESYSTEM;
        String url = JsonUtils.getStringValue(dict, "value");
        String checksum = JsonUtils.getStringValue(dict, "checksum");
        String resType = JsonUtils.getStringValue(dict, "type");

        // "local" maps to the assets type, while "remote" or any other type string keeps the
        // filesystem default.
        switch (resType) {
            case "local":
                filePathType = FILE_PATH_TYPE_ASSETS;
                break;
            case "remote":
                filePathType = FILE_PATH_TYPE_FILESYSTEM;
                break;
        }

        // As with the URL overload, an empty "value" returns null rather than a Resource.
        if (!TextUtils.isEmpty(url))
            retResource = new Resource(url, checksum, filePathType);

        return retResource;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public String getUrl()
    {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order must match the reads in the Parcel constructor.
        out.writeString(filePath);
        out.writeInt(filePathType);
        out.writeString(url);
        out.writeString(checksum);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>()
    {
        @Override
        public Resource createFromParcel(Parcel in)
        {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size)
        {
            return new Resource[size];
        }
    };
}
