/*
 * Bridges Unity game code to the TradPlus ad SDK. Static methods set debug, user, custom-data and
 * GDPR options, start the SDK, and report results back to Unity. Most SDK calls are posted to the
 * current Unity activity's UI thread through runOnUiThread, which logs and drops any exception, so
 * a failing call never reaches the caller. Results go back as EventType values; each one
 * serializes its string arguments to a JSON array and sends it to the Unity object named
 * TradPlusManager. Subclasses reuse the same helpers and each holds one ad unit id.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class AdsSdkBase
{
    /**
     * Log tag shared with the subclasses and with EventType.Emit.
     */
    protected static String logTag ="TradPlus";
    private static boolean debugMode = false;
    /**
     * Set only inside the UI-thread task of initSdk, after the SDK init call returns, so it reads
     * false until that task has run.
     */
    private static boolean sdkInitialized;
    private static boolean gdprConsent = false;

    /**
     * Read by RewardedVideoAdapter when it creates its manager; nothing in this class sets it, so
     * it stays false unless a subclass changes it.
     */
    protected boolean autoLoad =false;

    public static void setDebugMode(boolean isDebug)
    {
        debugMode =isDebug;
        AdSdkSettings.getInstance().setDebugMode(debugMode);
    }

    public static void setUserId(String userId)
    {
        AdSdkSettings.getInstance().setUserId(userId);
    }

    public static void setGdprConsentFlag(boolean needConsent)
    {
        gdprConsent = needConsent;
        // Runs on the calling thread, unlike the setters that go through runOnUiThread.
        TradPlusManager.setEuTraffic(getActivity(), gdprConsent);
    }

    public static void setCustomData(String customData)
    {
        AdSdkSettings.getInstance().setCustomData(customData);
    }

    public static void setGdprConsent(Boolean consent)
    {
        TradPlusManager.setFirstShowGdpr(getActivity(),consent);
    }

    public static void setAgeRestricted(boolean isAgeRestricted)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TradPlusManager.getInstance().setDebugActive(isAgeRestricted);
            }
        });
    }

    /**
     * Looks up the Audience Network AdSettings class by reflection, so this class compiles and
     * runs without that SDK; if the class or method is absent, a message is logged and nothing
     * else happens.
     */
    public static void addFacebookTestDevice(String hashValue)
    {
        try {
            Class adRequestClass = Class.forName("com.facebook.ads.AdSettings");
            Method addTestDeviceMethod = adRequestClass.getMethod("addTestDevice", String.class);
            // The class object is passed as the receiver, which Method.invoke ignores when the
            // target method is static.
            addTestDeviceMethod.invoke(adRequestClass, hashValue);
            Log.i(logTag, "successfully added Facebook test device: " + hashValue);
        } catch (ClassNotFoundException e) {
            Log.i(logTag, "could not find Facebook AdSettings class. Did you add the Audience Network SDK to your Android folder?");
        } catch (NoSuchMethodException e) {
            Log.i(logTag, "could not find Facebook AdSettings.addTestDevice method. Did you add the Audience Network SDK to your Android folder?");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void setSubjectToCcpa(boolean subjectToCcpa)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TradPlusManager.setDebugMode(subjectToCcpa);
            }
        });
    }

    public static boolean hasConsent()
    {
        return TradPlusManager.isEuTraffic(getActivity());
    }
    public static int getGdprLevel()
    {
        return TradPlusManager.getGdprUploadDataLevel(getActivity());
    }

    public static void setLogLevel(String logLevel)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // valueOf needs the exact constant name; an unknown name throws
                // IllegalArgumentException, which runOnUiThread catches and prints, so the log
                // level is not changed.
                SdkLogger.setLogLevel(SdkLogger.LogLevel.valueOf(logLevel));
            }
        });
    }
    public static void setGdprLevel(int level)
    {
        TradPlusManager.setGdprUploadDataLevel(getActivity(),level);
    }

    /**
     * privacyPolicyUrl must not be null, since isEmpty is called on it; an empty string falls back
     * to the bundled asset page.
     */
    public static void requestGdprConsent(String privacyPolicyUrl)
    {
        if (privacyPolicyUrl.isEmpty()) {
            privacyPolicyUrl = "file:///android_asset/privacy_policy_setting.html";
        }
        // The callback logs the level it gets and then marks the GDPR dialog as already shown,
        // whatever that level is.
        TradPlusManager.showGdprAuth(getActivity(), new ResultCallback() {
            @Override
            public void onResult(int level) {
                Log.i("GDPR level","onAuthResult: "+level);

                TradPlusManager.setFirstShowGdpr(getActivity(),true);

            }
        }, privacyPolicyUrl);
    }

    /**
     * Registers a country listener on the UI thread; each answer goes to Unity as GDPRSuccess with
     * the country, or as GDPRFailed with the message.
     */
    public static void checkGdpr()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TradPlusManager.getInstance().setCountryListener(new TradPlusManager.CountryListener() {
                    @Override
                    public void onCountryKnown(String country) {
                        EventType.GDPRSuccess.Emit(country);
                    }

                    @Override
                    public void onCountryUnknown(String message) {
                        EventType.GDPRFailed.Emit(message);
                    }
                });
            }
        });

    }
    public static boolean isGdprApplicable()
    {
        return TradPlusManager.isFirstShowGdpr(getActivity());
    }

    public static boolean isSdkInitialized()
    {
        return sdkInitialized;
    }

    public static String getSdkVersion()
    {
        return DeviceInfo.getInstance().getSdkVersion();
    }

    public String privacyPolicyUrl = "file:///android_asset/privacy_policy_setting.html";

    protected final String adUnitId;
    /**
     * adUnitId is fixed at construction and is the id each subclass passes to its ad manager.
     */
    public AdsSdkBase(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    /**
     * Notifies Unity with the given value, then initializes the SDK on the UI thread.
     */
    public static void initSdk(String userId)
    {

        // Unity is notified before the SDK init call. If init throws, runOnUiThread prints the
        // exception, the event has already gone out, and sdkInitialized stays false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                EventType.SdkInitialized.Emit(userId);
                TradPlusManager.getInstance().initSdk(getActivity());
                sdkInitialized = true;
            }
        });
    }




    /**
     * Each constant maps to a Unity method name built by the constructor, so AdLoaded becomes
     * EmitAdLoadedEvent.
     */
    public enum EventType {
        SdkInitialized("SdkInitialized"),


        AdLoaded("AdLoaded"),
        AdFailed("AdFailed"),
        AdClicked("AdClicked"),
        AdExpanded("AdExpanded"),
        AdCollapsed("AdCollapsed"),

        InterstitialLoaded("InterstitialLoaded"),
        InterstitialFailed("InterstitialFailed"),
        InterstitialShown("InterstitialShown"),
        InterstitialClicked("InterstitialClicked"),
        InterstitialDismissed("InterstitialDismissed"),
        InterstitialAllLoaded("InterstitialAllLoaded"),

        RewardedVideoLoaded("RewardedVideoLoaded"),
        RewardedVideoFailed("RewardedVideoFailed"),
        RewardedVideoShown("RewardedVideoShown"),
        RewardedVideoClicked("RewardedVideoClicked"),
        RewardedVideoDismissed("RewardedVideoDismissed"),
        RewardedVideoReceivedReward("RewardedVideoReceivedReward"),
        RewardedVideoAllLoaded("RewardedVideoAllLoaded"),

        OfferWallLoaded("OfferWallLoaded"),
        OfferWallFailed("OfferWallFailed"),
        OfferWallShown("OfferWallShown"),
        OfferWallClicked("OfferWallClicked"),
        OfferWallDismissed("OfferWallDismissed"),
        OfferWallReceivedReward("OfferWallReceivedReward"),
        GDPRSuccess("GDPRSuccess"),
        GDPRFailed("GDPRFailed");


        @NonNull
        private final String eventName;

        EventType(@NonNull final String eventName) {
            this.eventName = "Emit" + eventName + "Event";
        }

        /**
         * Arguments go into a JSON array in order, so Emit("unit1", "3") sends ["unit1","3"] and a
         * call with no arguments sends []; the receiving Unity object is always TradPlusManager.
         */
        public void Emit(final String... args) {
            final JSONArray params = new JSONArray();
            for (final String arg : args) {
                params.put(arg);
            }

            final String unityMessage = params.toString();
            Log.d(AdsSdkBase.logTag, "Sending message to Unity: TradPlusManager#" + eventName + unityMessage);
            UnityPlayer.UnitySendMessage("TradPlusManager", eventName, unityMessage);
        }
    }

    /**
     * Posts the task to the current activity's UI thread; getActivity must not return null here,
     * or the call throws on the caller's thread before anything is posted.
     */
    protected static void runOnUiThread(final Runnable task)
    {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {

                // Catching here keeps one failed SDK call from propagating out of the UI-thread
                // runnable; the exception is only printed.
                try {
                    task.run();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });
    }
    /**
     * Returns whatever activity Unity reports as current; the GDPR queries and every UI-thread
     * post depend on it.
     */
    protected static Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }
}
