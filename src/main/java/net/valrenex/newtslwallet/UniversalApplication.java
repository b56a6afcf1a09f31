/*
 * Application class that passes its base context, configuration changes and application context
 * through LocalizationApplicationDelegate, so the chosen app language applies across the app. It
 * also holds process-wide static state for other screens to set and read through static accessors.
 * That state is a lock flag raised when the app's UI is hidden, plus the user's phone, name, email
 * and wallet address.
 */
package net.valrenex.newtslwallet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;

public class UniversalApplication extends Application {

    private static final String TAG = "UniversalApplication";
    public static final String NOTIFICATION_CHANNEL_ID = "10003";
    /**
     * Public and static, so other classes can read it through isLock() or write it directly; each
     * new process starts with false.
     */
    public static boolean isLock = false;
    LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate(this);

    /**
     * User profile values live only in memory: they are null until set and are lost when the
     * process ends, since nothing here persists them.
     */
    private static String userPhone;
    private static String userName;
    private static String userEmail;
    private static String userAddress;


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is reported when the app's UI leaves the screen. isLock is set here
        // and never cleared in this class.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isLock = true;
            Log.d(TAG, "onTrimMemory: ");
        }
    }


    public static Boolean isLock() {
        return isLock;
    }

    public static void getLock(Context context) {
        Log.d(TAG, "getLock: " + isLock());

        SharedPreferences pref = context.getSharedPreferences(
                "setting", MODE_PRIVATE);
        boolean onPin = pref.getBoolean("onPin", false);
        boolean onFinger = pref.getBoolean("onFinger", false);


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here makes resources resolved through this Application use the
        // delegate's language.
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localizationDelegate.onConfigurationChanged(this);
    }

    @Override
    public Context getApplicationContext() {
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    public static String getUserEmail()
    {
        return userEmail;
    }

    public static void setUserEmail(String userEmail) {
        UniversalApplication.userEmail = userEmail;
    }

    //지갑의 주소를 저장
    public static void setAddress(String address) {
        UniversalApplication.userAddress = address;
    }
    //저장된 지갑주소를 불러온다.
    public static String getAddress()  {
        return userAddress;
    }
    public static String getUserPhone() {
        return userPhone;
    }
    public static void setUserPhone(String userPhone) {
        UniversalApplication.userPhone = userPhone;
    }
    public static String getUseName() {
        return userName;
    }
    public static void setUserName(String userName) {
        UniversalApplication.userName = userName;
    }
}
