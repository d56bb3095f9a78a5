// Stand-in for the host app's Application: gives plug-ins the app's data and its last edit view.
package com.pelvera.android.host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelvera.interfaces.IXoneAndroidApp;
import com.pelvera.interfaces.IXoneApp;

import java.io.File;

public class XoneHostApplication extends Application implements IXoneAndroidApp {
    public static final String APP_NAME = "pdfdemo";

    private FragmentActivity lastEditView;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof FragmentActivity) {
                    lastEditView = (FragmentActivity) activity;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public IXoneApp appData() {
        final String sAppPath = new File(getFilesDir(), "app").getAbsolutePath() + "/";
        return new IXoneApp() {
            @Override
            public String getApplicationName() {
                return APP_NAME;
            }

            @Override
            public String getAppPath() {
                return sAppPath;
            }
        };
    }

    @Override
    public FragmentActivity getLastEditView() {
        return lastEditView;
    }
}
