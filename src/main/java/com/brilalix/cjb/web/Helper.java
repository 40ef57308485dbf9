/*
 * Starts an activity found by its class name and passes a "cameraNo" string extra in the intent's
 * bundle; one overload sends a fixed value and the other sends the caller's value. Any exception,
 * such as an unknown class name, is swallowed, so on failure the caller stays on the current
 * screen and gets no signal.
 */
package com.brilalix.cjb.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Helper {

    public static void startActivity(Activity activity, String activityName) {
        try {
            // Class.forName needs the fully qualified class name.
            Class mClass = Class.forName(activityName);
            Intent mIntent = new Intent(activity, mClass);
            Bundle mBundle = new Bundle();
            mBundle.putString("cameraNo", "73769");
            mIntent.putExtras(mBundle);
            activity.startActivity(mIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as the overload above, but the extra comes from the caller.
     */
    public static void startActivity(Activity activity, String activityName, String cameraNo) {
        try {
            Class mClass = Class.forName(activityName);
            Intent mIntent = new Intent(activity, mClass);
            Bundle mBundle = new Bundle();
            mBundle.putString("cameraNo", cameraNo);
            mIntent.putExtras(mBundle);
            activity.startActivity(mIntent);
        } catch (Exception e) {
        }
    }
}
