/*
 * A Gson TypeAdapter that reads and writes Date, java.sql.Date and Timestamp values as JSON
 * strings. Each constructor fills an ordered list of formats: US locale first, then the default
 * locale if it differs. The style constructor also adds a pre-Java-9 US format on Java 9 or later.
 * Reading tries each format in order, then ISO 8601, and converts the result to the configured
 * type. Writing uses only the first format, and all use of the formats locks on the list.
 */
package c.f.a;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DefaultDateTypeAdapter extends com.google.gson.TypeAdapter<Date> {
    public final List<DateFormat> dateFormats = new ArrayList<>();
    /**
     * Assigned only after verifyDateType accepts it, so read never reaches its AssertionError
     * branch.
     */
    public final Class<? extends Date> dateType;

    public DefaultDateTypeAdapter(Class<? extends Date> dateType, int dateStyle, int timeStyle) {
        this.dateType = verifyDateType(dateType);
        // List order is parse priority, and index 0 is the only format write uses, so output is
        // always in US-locale form.
        this.dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            this.dateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
        }

        // Adds the older US date-time style so text in that form still parses on newer runtimes.
        if (com.google.gson.internal.JavaVersion.isJava9OrLater()) {
            this.dateFormats.add(com.google.gson.internal.PreJava9DateFormatProvider.getUSDateTimeFormat(dateStyle, timeStyle));
        }

    }

    public DefaultDateTypeAdapter(Class<? extends Date> dateType, String pattern) {
        this.dateType = verifyDateType(dateType);
        this.dateFormats.add(new SimpleDateFormat(pattern, Locale.US));
        if (!Locale.getDefault().equals(Locale.US)) {
            this.dateFormats.add(new SimpleDateFormat(pattern));
        }

    }

    /**
     * Compares classes by identity, so subclasses of the three accepted types are rejected as
     * well.
     */
    public static Class<? extends Date> verifyDateType(Class<? extends Date> dateType) {
        if (dateType != Date.class && dateType != java.sql.Date.class && dateType != Timestamp.class) {
            throw new IllegalArgumentException("Date type must be one of " + Date.class + ", " + Timestamp.class + ", or " + java.sql.Date.class + " but was " + dateType);
        } else {
            return dateType;
        }
    }

    @Override
    public Date read(com.google.gson.stream.JsonReader reader) throws IOException {
        // A JSON null is consumed and returned as null without trying any format.
        if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else {
            Date date = this.deserializeToDate(reader.nextString());
            if (this.dateType == Date.class) {
                return date;
            } else if (this.dateType == Timestamp.class) {
                // Both conversions build a new object from the parsed millisecond value.
                return new Timestamp(date.getTime());
            } else if (this.dateType == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            } else {
                throw new AssertionError();
            }
        }
    }

    public final Date deserializeToDate(String text) {
        // The lock spans the whole loop because DateFormat instances keep mutable parse state.
        synchronized (this.dateFormats) {
            for (DateFormat format : this.dateFormats) {
                try {
                    // The first format that parses wins; DateFormat.parse(String) need not consume
                    // the whole text, so a leading match is enough.
                    return format.parse(text);
                } catch (ParseException ignored) {
                }
            }

            try {
                // If no format matches, the last attempt goes to ISO8601Utils.parse starting at
                // position 0. Its ParseException is wrapped in JsonSyntaxException together with the
                // text.
                return com.google.gson.internal.bind.util.ISO8601Utils.parse(text, new ParsePosition(0));
            } catch (ParseException e) {
                throw new com.google.gson.JsonSyntaxException(text, e);
            }
        }
    }

    @Override
    public void write(com.google.gson.stream.JsonWriter writer, Date date) throws IOException {
        // A null date is written as nullValue() and is never formatted.
        if (date == null) {
            writer.nullValue();
        } else {
            synchronized(this.dateFormats) {
                // The lock is held because DateFormat.format also uses shared internal state.
                DateFormat format = this.dateFormats.get(0);
                writer.value(format.format(date));
            }
        }
    }

    @Override
    public String toString() {
        // Shows the pattern for a SimpleDateFormat and otherwise the format's simple class name,
        // always from index 0.
        DateFormat format = this.dateFormats.get(0);
        return format instanceof SimpleDateFormat ? "DefaultDateTypeAdapter(" + ((SimpleDateFormat)format).toPattern() + ')' : "DefaultDateTypeAdapter(" + format.getClass().getSimpleName() + ')';
    }
}
