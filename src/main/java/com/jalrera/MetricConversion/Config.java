/*
 * Keeps app settings in a private SharedPreferences file and exposes them as a singleton made by
 * initInstance and fetched with getInstance. Typed getters read straight from the preferences,
 * each with a fixed default. Setters queue their changes in one shared editor that is created on
 * the first write. Queued changes are neither saved nor seen by the getters until updateFile
 * applies them. getNetworkSettings bundles the four network flags for NetworkDetect.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
    private static Config FInstance = null;
    private SharedPreferences FSharedPreferences;
    private SharedPreferences.Editor FEditor;
    private boolean FModified;

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static synchronized Config initInstance(Context context) {
        if (null == Config.FInstance) {
            Config.FInstance = new Config(context);
        }
        return Config.FInstance;

    }

    /**
     * Null until initInstance has run, so callers rely on start-up having called initInstance
     * first.
     */
    public static synchronized Config getInstance() {
        return Config.FInstance;
    }

    private Config(Context context) {
        // The file name is the package name plus "_preferences", the same name Android's default
        // shared preferences use.
        FSharedPreferences = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
        FEditor = null;
        FModified = false;

        FCurrencyMainDateTime = 0;
        FCurrencyLastFetchedDateTime = 0;
    }


    // add/access internal settings

    public static final String CONFIG_LANGTAG = "langTag";
    public static final String CONFIG_APPGUID = "appGuid";      // GUID used to uniquely identify app
    public static final String CONFIG_LATESTAPPVERSION = "latestAppVersion";      // Latest app version initialised

    public static final String CONFIG_CURRENCY_LASTFETCHEDDATETIME = "currencyLastFetchedDateTime";
    public static final String CONFIG_CURRENCY_MAINDATETIME = "currencyMainDateTime";
    public long FCurrencyMainDateTime, FCurrencyLastFetchedDateTime;

    public static final String CONFIG_RATEAPPRUNCOUNT = "rateAppRunCount";        // INTEGER
    public static final String CONFIG_RATEAPPSTATUS = "rateAppStatus";

    public static final String CONFIG_ALLOWCONFIRMLEAVEBACKBUTTON = "allowConfirmLeaveBackButton";


    // Network - Add/access network-related internal settings
    public static final String CONFIG_ALLOWWIFI = "allowWiFi";
    public static final String CONFIG_ALLOWMOBILE = "allowMobile";
    public static final String CONFIG_ALLOWMETERED = "allowMetered";
    public static final String CONFIG_ALLOWROAMING = "allowRoaming";

    /* add user settings */
    public static final String CONFIG_ACCURACY = "accuracy";
    public static final String CONFIG_ALLOWANALYTICS = "allowAnalytics";



    // These methods are used to get/set the internal settings
    public String getLangTag() {
        return readString(CONFIG_LANGTAG, "");
    }

    public void setLangTag(String value) {
        writeString(CONFIG_LANGTAG, value);
    }


    public String getAppGuid() {
        return readString(CONFIG_APPGUID, "");
    }
    public void setAppGuid(String value) {
        writeString(CONFIG_APPGUID, value);
    }

    public String getLatestAppVersion() {
        return readString(CONFIG_LATESTAPPVERSION, "");
    }
    public void setLatestAppVersion(String value) {
        writeString(CONFIG_LATESTAPPVERSION, value);
    }


    /**
     * Defaults to 0 when the accuracy has never been stored.
     */
    public int getAccuracy() {
        return readInteger(CONFIG_ACCURACY, 0);
    }
    public void setAccuracy(int value) {
        writeInteger(CONFIG_ACCURACY, value);
    }

    /**
     * Defaults to true, so analytics are allowed until the user turns them off; AppAnalytics reads
     * this again before every send.
     */
    public boolean getAllowAnalytics() {
        return readBool(CONFIG_ALLOWANALYTICS, true);
    }


    public boolean getAllowConfirmLeaveBackButton() { return readBool(CONFIG_ALLOWCONFIRMLEAVEBACKBUTTON, false); }

    // Network
    public boolean getAllowWiFi() {
        // Only Wi-Fi defaults to allowed; mobile, metered and roaming default to false, so network
        // use on those stays off until it is enabled.
        return readBool(CONFIG_ALLOWWIFI, true);
    }
    public boolean getAllowMobile() {
        return readBool(CONFIG_ALLOWMOBILE, false);
    }
    public boolean getAllowMetered() {
        return readBool(CONFIG_ALLOWMETERED, false);
    }
    public boolean getAllowRoaming() {
        return readBool(CONFIG_ALLOWROAMING, false);
    }


    public long getCurrencyLastFetchedDateTime() {
        return readLong(CONFIG_CURRENCY_LASTFETCHEDDATETIME, 0);
    }
    public void setCurrencyLastFetchedDateTime(long value) {
        writeLong(CONFIG_CURRENCY_LASTFETCHEDDATETIME, value);
    }
    public long getCurrencyMainDateTime() {
        return readLong(CONFIG_CURRENCY_MAINDATETIME, 0);
    }
    public void setCurrencyMainDateTime(long value) {
        writeLong(CONFIG_CURRENCY_MAINDATETIME, value);
    }


    /**
     * Stored as an integer: 0 for NotYetRated, 1 for Rated, 2 for Never. The mapping is done by
     * explicit switches rather than ordinals, so reordering the enum does not change the stored
     * values.
     */
    public enum RateAppStatus {RateApp_NotYetRated, RateApp_Rated, RateApp_Never };
    public RateAppStatus getRateAppStatus() {
        // A missing key reads as 0, and any other unmatched value, such as 3 or -1, also falls
        // through to NotYetRated.
        switch (readInteger(CONFIG_RATEAPPSTATUS, 0)) {
            case 1:
                return RateAppStatus.RateApp_Rated;
            case 2:
                return RateAppStatus.RateApp_Never;
        }

        return RateAppStatus.RateApp_NotYetRated;
    }

    public void setRateAppStatus(RateAppStatus value) {
        // NotYetRated has no case in the switch, so it keeps this initial 0.
        int valueRaw = 0;
        switch (value) {
            case RateApp_Rated:
                valueRaw = 1;
                break;
            case RateApp_Never:
                valueRaw = 2;
                break;
        }

        writeInteger(CONFIG_RATEAPPSTATUS, valueRaw);
    }

    public int getRateAppRunCount() {
        return readInteger(CONFIG_RATEAPPRUNCOUNT, 0);
    }
    public void setRateAppRunCount(int value) {
        writeInteger(CONFIG_RATEAPPRUNCOUNT, value);
    }


    /**
     * Pushes all queued edits with apply, which saves asynchronously, then drops the editor so the
     * next write starts a new one. With no pending editor, it only clears the modified flag.
     */
    public void updateFile() {
        if (null != FEditor) {
            FEditor.apply();
            FEditor = null;
        }
        FModified = false;
    }


    private int readInteger(String key, int defaultValue) {
        return FSharedPreferences.getInt(key, defaultValue);
    }

    private void writeInteger(String key, int value) {
        getEditor().putInt(key, value);
        FModified = true;
    }


    private long readLong(String key, long defaultValue) {
        return FSharedPreferences.getLong(key, defaultValue);
    }

    private void writeLong(String key, long value) {
        getEditor().putLong(key, value);
        FModified = true;
    }



    private boolean readBool(String key, boolean defaultValue) {
        return FSharedPreferences.getBoolean(key, defaultValue);
    }

    private void writeBool(String key, boolean value) {
        getEditor().putBoolean(key, value);
        FModified = true;
    }


    private String readString(String key, String defaultValue) {
        return FSharedPreferences.getString(key, defaultValue);
    }

    private void writeString(String key, String value) {
        getEditor().putString(key, value);
        FModified = true;
    }


    /**
     * One editor is shared by every setter between updateFile calls, so edits pile up and are
     * applied together.
     */
    private SharedPreferences.Editor getEditor() {
        if (null == FEditor)
            FEditor = FSharedPreferences.edit();

        return FEditor;
    }



    /**
     * Builds a new NetworkSettings object on each call from the four stored flags; AboutFragment
     * passes it to NetworkDetect.isNetworkConnected to decide between the online and the asset
     * About page.
     */
    public NetworkDetect.NetworkSettings getNetworkSettings() {
        NetworkDetect.NetworkSettings settings = new NetworkDetect.NetworkSettings();

        settings.FAllowWiFi = getAllowWiFi();
        settings.FAllowMobile = getAllowMobile();
        settings.FAllowMetered = getAllowMetered();
        settings.FAllowRoaming = getAllowRoaming();

        return settings;
    }

}
