package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import oblalin.OblaLinHandler;

/**
 * Gives a feedback screen what it needs from its host: activity, context, device info, feedback
 * repository and preferences.
 */
public interface FeedbackHost {
    Activity getActivity();

    Context getContext();

    DeviceMetaInfo getDeviceMetaInfo();

    OblaLinHandler getFeedbackRepository();

    SharedPreferences getSharedPreferences();
}
