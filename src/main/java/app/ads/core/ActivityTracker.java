package app.ads.core;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps track of added activities.
 */
public class ActivityTracker
{
    public static ArrayList<Activity> activities = new ArrayList<Activity>();

    /**
     * Add a activity to tracker if it is not tracked yet.
     *
     * @param activity is the activity to track.
     */
    public static void addActivity(Activity activity)
    {
        // Duplicates are detected with equals and skipped. Nothing in this class removes entries.
        if (!activities.contains(activity))
        {
            activities.add(activity);
        }
    }
}
