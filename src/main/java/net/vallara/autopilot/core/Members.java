/*
 * Holds the member values of one topic variation in a Bundle, together with the topic ID and
 * variation name. Each getter looks up a name and returns the caller's default when the value is
 * missing or does not fit the type. In those cases it logs an error through debugAssert that
 * includes the topic, variation and member. It parcels as bundle, topicID, variationName, and the
 * Parcel constructor reads them back in that same order.
 */
package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.autopilot.FileLocation;
import app.base.autopilot.MemberAccessor;
import app.autopilot.config.AppContextHolder;
import app.autopilot.targeting.DebugLog;
import app.autopilot.targeting.ValueConverter;

import net.vallara.autopilot.core.resource.Resource;

/**
 * Named member values of a topic variation, backed by a Bundle.
 */
public class Members implements Parcelable, MemberAccessor
{
    public final Bundle values;
    public final String topicID;
    public final String variationName;

    @SuppressLint({"ParcelClassLoader"})
    public Members(Parcel in)
    {
        // The Resource class loader is set right after reading, so that Resource values stored by
        // putResource can be unparcelled when the bundle is accessed.
        values = in.readBundle();
        //noinspection ConstantConditions
        values.setClassLoader(Resource.class.getClassLoader());
        // These reads must stay in the same order as the writes in writeToParcel.
        topicID = in.readString();
        variationName = in.readString();
    }

    public Members(String topicID, String variationName)
    {
        // The class loader is set here too, so a Members built locally behaves like one read from
        // a Parcel.
        values = new Bundle();
        //noinspection ConstantConditions
        values.setClassLoader(Resource.class.getClassLoader());
        this.topicID = topicID;
        this.variationName = variationName;
    }

    private void debugAssert(String memberName, String msg)
    {
        // This only logs and throws nothing, so the calling getter goes on to return its default.
        DebugLog.logError(AppContextHolder.getContext(), "valueWithMemberName error occur, topicID:" + topicID + " variationName:" + variationName + " memberName:" + memberName + " msg:" + msg);
    }

    private void debugAssertMemberNotExist(String memberName)
    {
        debugAssert(memberName, "member does not exist");
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean getBoolean(String memberName, boolean defaultBool)
    {
        // Bundle.get returns null both for an absent key and for a stored null, so both cases fall
        // back to the default.
        Object value = values.get(memberName);

        if (value == null)
        {
            debugAssertMemberNotExist(memberName);
            return defaultBool;
        }

        // Conversion of a non-Boolean value is left entirely to ValueConverter.toBoolean.
        return ValueConverter.toBoolean(value);
    }

    public double getDouble(String memberName, double defaultDouble)
    {
        Object value = values.get(memberName);

        if (value == null)
        {
            debugAssertMemberNotExist(memberName);
            return defaultDouble;
        }

        double retValue;

        try
        {
            // A value that cannot be parsed, for example a non-numeric string, raises
            // NumberFormatException, which is logged before the default is returned.
            retValue = ValueConverter.toDouble(value);
        }
        catch (NumberFormatException e)
        {
            debugAssert(memberName, e.toString());
            return defaultDouble;
        }

        return retValue;
    }

    public FileLocation getResource(String memberName, FileLocation defaultResource)
    {
        Object value = values.get(memberName);

        if (value == null)
        {
            debugAssertMemberNotExist(memberName);
            return defaultResource;
        }

        // Only FileLocation instances, such as a Resource stored by putResource, are returned. Any
        // other type, for example a String, is logged as invalid.
        if (value instanceof FileLocation)
        {
            return (FileLocation) (value);
        }
        else
        {
            debugAssert(memberName, "invalid value");
            return defaultResource;
        }
    }

    public String getString(String memberName, String defaultString)
    {
        Object value = values.get(memberName);

        if (value == null)
        {
            debugAssertMemberNotExist(memberName);
            return defaultString;
        }

        return ValueConverter.toText(value);
    }

    public void putBoolean(String name, boolean value) {
        values.putBoolean(name, value);
    }
    public void putDouble(String name, double value) {
        values.putDouble(name, value);
    }

    public void putResource(String name, Resource value) {
        // It is stored as a Parcelable so it is written with the bundle and rebuilt through the
        // class loader set in the constructors.
        values.putParcelable(name, value);
    }

    public void putString(String name, String value) {
        values.putString(name, value);
    }

    @Override
    public String toString()
    {
        return values.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order bundle, topicID, variationName is what the Parcel constructor expects.
        out.writeBundle(values);
        out.writeString(topicID);
        out.writeString(variationName);
    }

    public static final Creator<Members> CREATOR = new Creator<Members>()
    {
        @Override
        public Members createFromParcel(Parcel in)
        {
            return new Members(in);
        }

        @Override
        public Members[] newArray(int size)
        {
            return new Members[size];
        }
    };
}
