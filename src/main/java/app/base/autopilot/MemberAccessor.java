/*
 * Typed lookups by member name; each call supplies the value to fall back on, for booleans,
 * doubles, file locations and strings.
 */
package app.base.autopilot;

import app.autopilot.FileLocation;

/**
 * Read access to the named members of a topic variation, each with a default.
 */
public interface MemberAccessor {
    boolean getBoolean(String memberName, boolean defaultBool);

    double getDouble(String memberName, double defaultDouble);

    FileLocation getResource(String memberName, FileLocation defaultResource);

    String getString(String memberName, String defaultString);
}
