/*
 * Singleton module that connects the feedback feature to the core module framework through the
 * FeedbackHost interface. Most methods forward to inherited AppticsModule accessors or to
 * FeedbackComponents.Companion, giving the host the app context, the current activity, device
 * metadata, a dedicated preferences store and the repository handler. A static flag decides
 * whether a feedback configuration is exposed at all.
 */
package com.zoho.apptics.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.apptics.core.AppticsModule;

import feedbackinit.FeedbackComponents;
import oblalin.OblaLinHandler;

import app.feedback.DeviceMetaInfo;
import app.feedback.FeedbackHost;
import app.feedback.ShakeSensorRegistrar;

import modules.ModuleCallback;
import modules.ModuleConfig;

public final class AppticsFeedbackModuleImpl extends AppticsModule implements FeedbackHost {

    /**
     * Created eagerly and, with the private constructor, the only instance.
     */
    public static final AppticsFeedbackModuleImpl INSTANCE = new AppticsFeedbackModuleImpl();

    /**
     * When false, getFeedbackConfig yields null instead of the shared configuration; it starts
     * true.
     */
    private static boolean enabled = true;

    private AppticsFeedbackModuleImpl() {

    }

    @Override
    public Context getContext() {
        return getAppContext();
    }

    @Override
    public Activity getActivity() {
        return getCurrentActivity();
    }

    @Override
    public ModuleConfig getFeedbackConfig() {
        // Callers must handle a null result, which occurs whenever the module is disabled.
        return enabled ? FeedbackComponents.Companion.getModuleConfig() : null;
    }

    @Override
    public ModuleCallback getFeedbackCallback() {
        // No callback is supplied, so callers of getFeedbackCallback must cope with null.
        return null;
    }

    @Override
    public AppticsModule.ModuleType getModuleType() {
        return AppticsModule.ModuleType.IN_APP_FEEDBACK;
    }

    @Override
    public void onStart() {

    }

    @Override
    public Void getUnusedValue() {
        return null;
    }

    public ShakeSensorRegistrar getShakeSensorRegistrar() {
        return FeedbackComponents.Companion.getShakeSensorRegistrar();
    }

    @Override
    public DeviceMetaInfo getDeviceMetaInfo() {
        // Every value comes from the shared companion, so the metadata reflects the core's current
        // readings at the moment of the call.
        AppticsModule.Companion companion = AppticsModule.Companion;
        // The argument order must match the DeviceMetaInfo constructor: orientation, network
        // status, battery, edge, RAM, session start.
        return new DeviceMetaInfo(
                companion.getScreenOrientation(),
                companion.getNetworkStatus(),
                companion.getBatteryLevel(),
                companion.getEdgeStatus(),
                companion.getTotalRam(),
                companion.getSessionStartTime()
        );
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Feedback settings live in their own named preferences file; renaming it would make
        // previously saved values unreachable.
        return getSharedPreferences("feedback_settings");
    }

    @Override
    public OblaLinHandler getFeedbackRepository() {
        // The repository is the core's OblaLinHandler, obtained through the inherited accessor.
        return getOblaLinHandler();
    }
}
