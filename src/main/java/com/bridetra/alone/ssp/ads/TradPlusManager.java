/*
 * Initializes an ad SDK and loads per-placement ad configurations, keeping nearly all of its state
 * in static fields that every caller shares. initSdkWithParams either applies a cached open config
 * at once or queues a network request whose callback applies it. Applying a config copies the log,
 * config and event servers and the EU flag into shared state, reports timing events and then
 * notifies listeners. requestAd records the placement, user and autoLoad values and builds a
 * config request on a worker thread; on success it stores the config in an in-memory LRU cache and
 * in shared preferences, then starts the listed network SDKs by reflection. Static layout helpers
 * measure title and body strings with a Paint and split them into lines that fit around a
 * call-to-action box, and GDPR helpers and postEventAsync keep flags in preferences and post JSON
 * events to the log server once an applied config allows it.
 */
package com.bridetra.alone.ssp.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.tradplus.ads.mobileads.gdpr.TradplusGDPRAuthActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Almost all state lives in static fields, so every instance, including the one getInstance
 * returns, sees the same servers, flags and request arguments. Only initListener, countryListener
 * and openApiEvent belong to an instance.
 */
public class TradPlusManager {
	/**
	 * Image addresses exposed as public, non-final statics, so any caller can replace them at run
	 * time. This class itself does not read them.
	 */
	public static String mopubLogoUrl = "http://img.adexpress.com/img/mopub/logo.png";
	public static String applovinLogoUrl = "http://img.adexpress.com/img/applovin/applovin.png";
	public static String adexpressLogoUrl = "http://img.adexpress.com/img/adexpress/logo.png";
	public static String adexpressAdUrl = "http://img.adexpress.com/img/adexpress/ad.png";

	/**
	 * These are the only two levels setGdprUploadDataLevel stores. When nothing was stored,
	 * getGdprUploadDataLevel falls back to one of them, choosing 1 for EU traffic and 0 otherwise.
	 */
	public static final int LEVEL_PERSONALIZED = 0;
	public static final int LEVEL_NON_PERSONALIZED = 1;

	/**
	 * initSdkWithParams resets both flags to false on entry. When a network open config arrives,
	 * both take that response's debug flag; the cached path leaves them false.
	 */
	public static boolean debugMode = false;
	public static boolean debugActive = false;

	/**
	 * Copied from the open config by applyOpenConfig. postEventAsync does nothing while this is
	 * false, which includes the whole time before initialization applies a config.
	 */
	public static boolean sendLog = false;
	/**
	 * Destination address for postEventAsync. It stays null until applyOpenConfig copies it from
	 * the open config.
	 */
	private static String logServer;
	/**
	 * Starts as scheme, host and a fixed path, built in initSdkWithParams. It is replaced by the
	 * server-supplied value once applyOpenConfig runs.
	 */
	private static String confServer;

	/**
	 * Set to true by applyOpenConfig through the private setter, which is only called with true
	 * here. After the first applied config it stays true unless outside code writes the public
	 * field.
	 */
	public static boolean sdkReady = false;
	/**
	 * True after an open config is applied from cache or from a network response, and false after
	 * applyOpenError. setInfoReady is public, so other code can change it too.
	 */
	private static boolean infoReady = false;

	/**
	 * A third GDPR level value. setGdprUploadDataLevel rejects it because it accepts only
	 * LEVEL_PERSONALIZED and LEVEL_NON_PERSONALIZED.
	 */
	public final static int LEVEL_UNSET = 2;


	private static boolean enabled = true;
	/**
	 * Raw-typed field handed out through a generically typed getter. With LruCache's default
	 * sizeOf every entry counts as 1, so the bound 32*1024 caps the cache at 32768 entries, not
	 * bytes.
	 */
	private static LruCache smallTextCache;
	private static LruCache<String,String> largeTextCache;
	/**
	 * Creates the cache on the first call and returns that same object on every later call.
	 */
	public static LruCache<String, String> getSmallTextCache() {
		if(smallTextCache == null){
			smallTextCache = new LruCache<String, String>(32*1024);
		}
		return smallTextCache;
	}

	/**
	 * Same lazy pattern as getSmallTextCache. Under the default sizeOf the bound 128*1024 means
	 * 131072 entries.
	 */
	public static LruCache<String, String> getLargeTextCache() {
		if(largeTextCache == null){
			largeTextCache = new LruCache<String, String>(128*1024);
		}
		return largeTextCache;
	}
	/**
	 * Maps a placement id to a map holding "expires", an absolute time in milliseconds, and
	 * "content", the AdConfig. requestAd's config callback is the writer in this class.
	 */
	private static LruCache<String, HashMap<String, Object>> contentCache;



	/**
	 * Created lazily with room for 131072 placement entries. The requestAd callback still checks
	 * the returned cache for null before using it.
	 */
	public static LruCache<String, HashMap<String, Object>> getContentCache() {
		if(contentCache == null){
			contentCache = new LruCache<String, HashMap<String, Object>>(128*1024);
		}
		return contentCache;
	}

	/**
	 * Shared manager built on the first getInstance call. The implicit public constructor means
	 * other instances can exist, but they share all static state.
	 */
	private static TradPlusManager instance;




	/**
	 * Static copies of the most recent requestAd arguments that passed the empty-id check. A later
	 * call overwrites them, so code reading them after a config arrives sees the newest values,
	 * not those of the request that produced that config.
	 */
	private static String placementId;
	private static String userId;
	private static boolean autoLoad;

	/**
	 * Returns true only when external storage reports mounted and the write permission is granted.
	 * requestAd calls this on its worker thread and hands the result to UrlBuilder.
	 */
	private boolean hasStoragePermission(Context context) {
   		/**
   		 * 检查文件存储权限
   		 */
   		String status = Environment.getExternalStorageState();
   		// An unmounted or read-only medium fails this check first, so the permission is never
   		// consulted and the method returns false.
   		if (Environment.MEDIA_MOUNTED.equals(status)) {
   			if (PermissionHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
   				return true;
   			}
   		}
   		return false;
   	}

	/**
	 * Replaced on every initSdkWithParams call, even with null. A listener set earlier through
	 * setInitListener is therefore lost unless it is passed to that call again.
	 */
	private InitListener initListener;

	/**
	 * Notified after the network open-config request succeeds or fails. The branch that reuses a
	 * cached config does not call it; on that branch isInfoReady is already true when
	 * initSdkWithParams returns.
	 */
	public interface InitListener {
		void onInitFinished();
	}

	/**
	 * Takes effect only until the next initSdkWithParams, which resets debugMode to false and may
	 * set it again from the server response.
	 */
	public static void setDebugMode(boolean debugMode) {
		TradPlusManager.debugMode = debugMode;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}


	/**
	 * Created at the start of each initSdkWithParams call, which fixes its creation time.
	 * applyOpenConfig or applyOpenError later fill in elapsed time, error code and cache flag and
	 * report it, so neither may run before initialization has created it.
	 */
	private RateEvent openApiEvent;

	/**
	 * An instance method that writes the shared static flag, so it affects every instance.
	 * initSdkWithParams resets the flag again.
	 */
	public void setDebugActive(boolean debugActive) {
		TradPlusManager.debugActive = debugActive;
	}

	public static void forceDebugActive(boolean enabled) {
		debugActive = true;
	}

	/**
	 * Overwritten by initSdkWithParams, which stores its own listener argument in place of this
	 * one.
	 */
	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public InitListener getInitListener() {
		return initListener;
	}

	/**
	 * onCountryKnown fires after a config is applied from the network or from cache;
	 * onCountryUnknown fires after the network request fails. Both receive fixed placeholder
	 * strings, not a country code.
	 */
	public interface CountryListener {
		void onCountryKnown(String country);

		void onCountryUnknown(String unknown);
	}

	/**
	 * Read when the open config is applied. On the cached branch that happens inside
	 * initSdkWithParams itself, so the listener must be set before that call to be reached.
	 */
	public CountryListener countryListener;

	public void setCountryListener(CountryListener countryListener) {
		this.countryListener = countryListener;
	}

	/**
	 * Creates the shared manager on the first call and returns the same object afterwards.
	 */
	public static TradPlusManager getInstance() {
		if (instance == null) {
			instance = new TradPlusManager();
		}
		return instance;
	}

	/**
	 * Reports the autoLoad flag from the most recent requestAd that got past its empty-id check.
	 */
	public static boolean isAutoLoad() {
		return autoLoad;
	}

	/**
	 * Null after loadAd or loadAdPreload, since both pass no user id.
	 */
	public static String getUserId() {
		return userId;
	}

	/**
	 * Delegates to DeviceInfo's singleton on each call; nothing is kept here.
	 */
	public static String getDeviceIdentifier() {
		return DeviceInfo.getInstance().getDeviceIdentifier();
	}

	/**
	 * Forwards to EventTracker, the same tracker that receives the init stage events from
	 * initSdkWithParams.
	 */
	public static void setTrackerEnabled(boolean enabled) {
		EventTracker.getInstance().setEnabled(enabled);
	}

	/**
	 * Builds a map with the keys "time", "action" and "value". A new formatter in the default time
	 * zone and locale renders the time as month-day hours:minutes:seconds:milliseconds with no
	 * year, so entries a year apart format alike.
	 */
	public static HashMap<String, String> buildLogEntry(long time, String action, String value) {
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("time", new SimpleDateFormat("MM-dd HH:mm:ss:SSS").format(new Date(time)));
		entry.put("action", action);
		entry.put("value", value);
		return entry;
	}

	/**
	 * Decides whether a call-to-action element sits beside a title-and-subtitle block. It returns
	 * the key "calltoaction" when it does, and null otherwise, including when any of the three
	 * elements is missing or a lookup throws.
	 */
	public static String findCallToActionKey(Map<String, AdLayout.Element> elements) {
		try {
			if (elements.get("calltoaction") != null && elements.get("title") != null && elements.get("subtitle") != null) {
				double calltoactionX = elements.get("calltoaction").x;
				double calltoactionY = elements.get("calltoaction").y;
				double calltoactionWidth = elements.get("calltoaction").width;
				double calltoactionHeight = elements.get("calltoaction").height;
				double titleX = elements.get("title").x;
				double titleY = elements.get("title").y;
				double titleWidth = elements.get("title").width;
				double titleHeight = elements.get("title").height;
				double subtitleX = elements.get("subtitle").x;
				double subtitleY = elements.get("subtitle").y;
				double subtitleWidth = elements.get("subtitle").width;
				double subtitleHeight = elements.get("subtitle").height;
				// The button must start right of both left edges, its bottom must pass the title's
				// top, and its top must lie above the subtitle's bottom; the subtitle must also
				// start within 1.5 title heights of the title top. Example: title at x=10, y=0,
				// height 20; subtitle at x=10, y=25, height 20; button at x=220, y=5, height 40.
				// The checks 220>10, 45>0, 5<45 and 25<30 all pass, so the key is returned.
				if (calltoactionX > titleX && calltoactionX > subtitleX && calltoactionY + calltoactionHeight > titleY && calltoactionY < subtitleY + subtitleHeight &&
						subtitleY < titleY + titleHeight * 1.5) {
					return "calltoaction";
				}
			}
			if (elements.get("icon") != null && elements.get("title") != null) {
				if (elements.get("subtitle") != null) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A looser test that needs only a title. It returns "calltoaction" when the button starts
	 * right of the title and the button's bottom edge falls below the title's top but above the
	 * top plus three title heights.
	 */
	public static String findCallToActionSimple(Map<String, AdLayout.Element> elements) {
		try {
			if (elements.get("calltoaction") != null && elements.get("title") != null) {
				double calltoactionX = elements.get("calltoaction").x;
				double calltoactionY = elements.get("calltoaction").y;
				double calltoactionWidth = elements.get("calltoaction").width;
				double calltoactionHeight = elements.get("calltoaction").height;
				double titleX = elements.get("title").x;
				double titleY = elements.get("title").y;
				double titleWidth = elements.get("title").width;
				double titleHeight = elements.get("title").height;
				// Example: title y=0 with height 20, and a button right of the title with y=10 and
				// height 30. The bottom at 40 lies between 0 and 60, so the key is returned; a
				// button ending at 70 would fail.
				if (calltoactionX > titleX && calltoactionY + calltoactionHeight > titleY && calltoactionY + calltoactionHeight < titleY + titleHeight * 3) {
					return "calltoaction";
				}

			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Applies the same test as findCallToActionSimple; the factor 3.0 here behaves the same as the
	 * integer 3 there.
	 */
	public static String findCallToActionShort(Map<String, AdLayout.Element> elements) {
		try {
			if (elements.get("calltoaction") != null && elements.get("title") != null) {
				double calltoactionX = elements.get("calltoaction").x;
				double calltoactionY = elements.get("calltoaction").y;
				double calltoactionWidth = elements.get("calltoaction").width;
				double calltoactionHeight = elements.get("calltoaction").height;
				double titleX = elements.get("title").x;
				double titleY = elements.get("title").y;
				double titleWidth = elements.get("title").width;
				double titleHeight = elements.get("title").height;
				if (calltoactionX > titleX && calltoactionY + calltoactionHeight > titleY && calltoactionY + calltoactionHeight < titleY + titleHeight * 3.0) {
					return "calltoaction";
				}

			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Variant of findCallToActionKey that uses the "text" element in place of "subtitle". It also
	 * requires the text and the title to share the same x.
	 */
	public static String findCallToActionWithText(Map<String, AdLayout.Element> elements) {
		try {
			if (elements.get("calltoaction") != null && elements.get("title") != null &&
					elements.get("text") != null) {
				double calltoactionX = elements.get("calltoaction").x;
				double calltoactionY = elements.get("calltoaction").y;
				double calltoactionWidth = elements.get("calltoaction").width;
				double calltoactionHeight = elements.get("calltoaction").height;
				double titleX = elements.get("title").x;
				double titleY = elements.get("title").y;
				double titleWidth = elements.get("title").width;
				double titleHeight = elements.get("title").height;
				double textX = elements.get("text").x;
				double textY = elements.get("text").y;
				double textWidth = elements.get("text").width;
				double textHeight = elements.get("text").height;
				// The last check compares doubles exactly, so a text box offset from the title by
				// even a fraction of a unit fails the whole test.
				if (calltoactionX > titleX && calltoactionX > textX && calltoactionY + calltoactionHeight > titleY && calltoactionY < textY + textHeight &&
						textY < titleY + titleHeight * 1.5 && textX == titleX) {
					return "calltoaction";
				}
			}
			if (elements.get("icon") != null && elements.get("title") != null) {
				if (elements.get("text") != null) {
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Loads for a known user. The id reaches initWaterfallSdks through the static userId field.
	 */
	public void loadAdForUser(Activity activity, String placementId, String userId) {
		requestAd(activity, placementId, userId, false);
	}

	/**
	 * Same as loadAdForUser with no user id, so initWaterfallSdks takes its configure path without
	 * options.
	 */
	public void loadAd(Activity activity, String placementId) {
		requestAd(activity, placementId, null, false);
	}
	/**
	 * Fetches the placement's ad configuration off the caller's thread. On success it caches the
	 * config in memory and in shared preferences, then starts the network SDKs it lists. The
	 * method returns at once; errors end in an empty onError, and no listener here learns the
	 * outcome.
	 */
	public void requestAd(final Activity activity, final String placementId, final String userId, final boolean autoLoad) {
		// A null or empty id returns before the static fields are touched, so the previous
		// placement, user and autoLoad values stay in place.
		if (placementId == null || placementId.length() == 0) {
			return;
		}
		// The worker thread and its callback use the placement id parameter, so a later call
		// can't change the key this config is stored under. initWaterfallSdks reads userId from
		// the static field, so all three must be set before the thread starts.
		TradPlusManager.placementId = placementId;
		TradPlusManager.userId = userId;
		TradPlusManager.autoLoad = autoLoad;
		// Each call starts a new thread that builds the URL, including the storage-permission
		// check, away from the caller. The thread ends once the request is queued and does not
		// wait for the answer.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				UrlBuilder urlBuilder = new UrlBuilder(activity, hasStoragePermission(activity));
				// The config address combines the placement id with AdManager's host.
				String configUrl = urlBuilder.setAdUnitId(placementId).buildUrl(AdManager.getHost());
				// The request is tagged with the interstitial format whatever placement is loaded.
				// The callback runs later, after this thread has already finished.
				ConfigRequest configRequest = new ConfigRequest(configUrl, AdFormat.INTERSTITIAL, placementId, activity, new ConfigRequest.ConfigListener() {
					@Override
					public void onConfigReceived(@NonNull AdConfig adConfig) {
						try {
							// A missing config, a non-zero status or a finishing activity drops
							// the result, so nothing is cached, stored or initialized.
							if (adConfig == null || adConfig.getStatus() != 0 || activity == null || activity.isFinishing()) {
								return;
							} else {
								// The config's expiry is multiplied by 1000 and added to the
								// current time in milliseconds. An expiry of 3600 gives now plus
								// 3,600,000 ms.
								long expires = System.currentTimeMillis() + adConfig.getExpires() * 1000;
								LruCache<String, HashMap<String, Object>> cache = TradPlusManager.getContentCache();
								if(cache != null){
									// Reuses the existing per-placement map so entries other code
									// put there survive. The two keys written here replace any
									// earlier values.
									HashMap<String,Object> saveContentMap = cache.get(placementId);
									if(saveContentMap == null){
										saveContentMap = new HashMap<String,Object>();
									}
									saveContentMap.put("expires",expires);
									saveContentMap.put("content",adConfig);
									cache.put(placementId,saveContentMap);
								}
								// Persists the config JSON in a private preferences file under the
								// placement id, so a later process can restore it without the
								// in-memory cache.
								SharedPreferences sPreferences = activity.getSharedPreferences("flute", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sPreferences.edit();
								editor.putString(placementId, JsonCodec.toJson(adConfig));
								// commit writes synchronously, on the main thread where the
								// request queue delivers.
								editor.commit();
								// Runs after both stores. An exception while starting networks,
								// which the surrounding catch swallows, therefore cannot undo the
								// cached config.
								initWaterfallSdks(activity, adConfig);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(@NonNull ConfigError error) {
					}
				});
				// Queues the request; AdManager performs it and calls back into the listener
				// above.
				AdManager.getInstance(activity).addRequest(configRequest);

			}
		});
		thread.start();
	}
	/**
	 * Lets the caller choose autoLoad, which requestAd copies into the static field that
	 * isAutoLoad reads. No user id is passed.
	 */
	public void loadAdPreload(Activity activity, String placementId, boolean autoLoad) {
		requestAd(activity, placementId, null, autoLoad);
	}



	/**
	 * Initializes with empty override and log arguments and no listener.
	 */
	public void initSdk(Context context) {
		initSdkWithParams(context, "", "", null);
	}

	/**
	 * Same as initSdk, plus a listener notified when the network open-config request finishes.
	 */
	public void initSdkWithListener(Context context, InitListener initListener) {
		initSdkWithParams(context, "", "", initListener);
	}

	/**
	 * Resets flags and reports start events, then either queues a network open-config request or,
	 * when a usable cached config exists, applies it immediately. The network path finishes later
	 * in the request queue's callback; the cached path completes before this method returns.
	 * Locale alignment runs last on either path.
	 */
	public void initSdkWithParams(final Context context, String override, String logUrl, InitListener initListener) {
		this.initListener = initListener;
		// Clears debug and logging flags so values from a previous init do not linger until a new
		// config sets them.
		debugMode = debugActive = false;
		sendLog = false;
		// Default config server, replaced by the server's value once a config is applied.
		confServer = AdManager.getScheme() + "://" + AdManager.getHost() + "/api/v1_2/adconf";
		OpenUrlBuilder openUrlBuilder = new OpenUrlBuilder(context);
		// The open-config address is built from the device context and the same host.
		String openUrl = openUrlBuilder.buildUrl(AdManager.getHost());

		Log.i("TradPlus","openUrl :"+openUrl);

		EventTracker.getInstance().track(EventTracker.SdkInitStage.SDK_INIT_START); //初始化sdk埋点 初始化SDK开始

		EventManager.getInstance().init(context);
		// A start event is reported right away. openApiEvent's creation time then becomes the base
		// for the elapsed time reported when the open config is applied or fails.
		BaseEvent baseEvent = new BaseEvent(context, PushMessageStore.EventType.EV_REQ_OPEN_API_START.getValue());
		EventManager.getInstance().reportObject(context, baseEvent);

		openApiEvent = new RateEvent(context, PushMessageStore.EventType.EV_REQ_OPEN_API.getValue());

		// Picks the path. With no cached config, or a cached one whose debug flag is true, the
		// network is asked again; otherwise the cache is used without a request.
		OpenConfigResponse response = AdCacheManager.getInstance().getOpenConfig(context);
		if (response == null || response.getDebugmode() == true) {
			OpenApiRequest request = new OpenApiRequest(openUrl, new OpenApiRequest.OpenApiCallback() {
				@Override
				public void onResponse(@NonNull OpenConfigResponse response) {
					Log.i("openResponse", "onSuccess:" + response);
					try{
						if (response != null) {
							// Both debug flags follow the server's value as received, before the
							// first-run change below edits the response.
							debugMode = response.getDebugmode();
							debugActive = response.getDebugmode();

							// On the very first run, the stored copy gets its debug flag forced to
							// true and the first-run marker is cleared. The next init then finds a
							// cached config with debug on and goes to the network once more.
							if (PrefUtil.getBoolean(context, SdkConstants.PREFS_NAME, "isFirst", true)) {
								response.setDebugmode(true);
								PrefUtil.putBoolean(context, SdkConstants.PREFS_NAME, "isFirst", false);
							}

							// Stores the possibly edited response before applying it, so the cache
							// holds the same object that sets the servers below.
							AdCacheManager.getInstance().setOpenConfig(context, response);
							applyOpenConfig(context, response, false);
							if (countryListener != null) {
								countryListener.onCountryKnown("know country");
							}
						} else {
							// Branch for a null response. It reports the request as failed with
							// error code 7 and source flag 1, without applying any config or
							// notifying the country listener.
							openApiEvent.setRt("" + AdInfoFormatter.getInstance().elapsedSince(openApiEvent.getCreateTime()));
							openApiEvent.setEc("7");
							openApiEvent.setCf("1");
							EventManager.getInstance().reportObject(context, openApiEvent);
						}
					}catch (Exception e){

					}

					// Runs after the try block, so infoReady becomes true even if applying the
					// config threw, and also when the response was null.
					setInfoReady(true);
					KkLogger.getLogger("TradPlus").debug("获取网络open数据 ");

					// The listener is read from the instance when the callback runs. A
					// setInitListener call made after init but before the response is therefore
					// the one notified.
					if (TradPlusManager.this.initListener != null) {
						TradPlusManager.this.initListener.onInitFinished();
					}

					// Success is tracked after the listener returns, including after the
					// null-response branch above.
					EventTracker.getInstance().track(EventTracker.SdkInitStage.SDK_INIT_SUCCESS);
				}

				@Override
				public void onError(@NonNull ConfigError error) {
					// On failure the stage is tracked first, then applyOpenError reports the error
					// and clears infoReady, then both listeners are told. sdkReady keeps whatever
					// value it had.
					EventTracker.getInstance().track(EventTracker.SdkInitStage.SDK_INIT_FAILED);
					applyOpenError(context, error);
					if (TradPlusManager.this.initListener != null) {
						TradPlusManager.this.initListener.onInitFinished();
					}
					if (countryListener != null) {
						countryListener.onCountryUnknown("unknown country");
					}
				}
			});
			AdManager.getInstance(context).addRequest(request);
		} else {
			// Cached branch: it runs synchronously on the caller's thread, marks info and SDK
			// ready, and notifies only the country listener, not initListener.
			Log.i("openResponse", "initSDK:" + response);
			KkLogger.getLogger("TradPlus").debug("获取本地存储open数据");
			EventTracker.getInstance().track(EventTracker.SdkInitStage.SDK_INIT_SUCCESS); //初始化sdk埋点 初始化SDK成功
			setInfoReady(true);
			applyOpenConfig(context, response, true);
			if (countryListener != null) {
				countryListener.onCountryKnown("know country");
			}
		}

		// Runs on both branches right after the request is queued or the cache applied, so on the
		// network branch it comes before the response.
		applyLocale(context);
	}

	/**
	 * Reports the open event as a success, with cache flag 2 for cached data and 1 for network
	 * data. It then copies the log, config and event servers and the EU flag into shared state and
	 * marks the SDK ready.
	 */
	private void applyOpenConfig(Context context, OpenConfigResponse response, boolean isCache) {

		// Elapsed time is measured from openApiEvent's creation in initSdkWithParams. On the
		// cached path that is only the time spent inside that call.
		openApiEvent.setRt("" + AdInfoFormatter.getInstance().elapsedSince(openApiEvent.getCreateTime()));
		openApiEvent.setEc("1");
		openApiEvent.setCf(isCache ? "2" : "1");


		EventManager.getInstance().reportObject(context, openApiEvent);

		// These assignments replace the defaults set in initSdkWithParams; a null server value in
		// the response is copied over them as well.
		sendLog = response.getSendlog();
		logServer = response.getLogserver();
		confServer = response.getConfserver();
		// The EU flag goes into preferences, where getGdprUploadDataLevel reads it to pick its
		// default level.
		setEuTraffic(context, response.isUe());
		LogUtil.logDebug("ev_server = " + response.getEv());
		LogUtil.logDebug("config_server = " + confServer);

		AdInfoFormatter.getInstance().setEventServer(context, response.getEv());
		// Marked last, so anything that checks isSdkReady finds the servers above already set.
		setSdkReady(true);
	}

	/**
	 * Reports a failed open request. The error code comes from the HTTP status through
	 * AdInfoFormatter when a response exists, or is 7 when there is none; infoReady is then
	 * cleared.
	 */
	private void applyOpenError(Context context, @NonNull ConfigError error) {

		openApiEvent.setRt("" + AdInfoFormatter.getInstance().elapsedSince(openApiEvent.getCreateTime()));
		openApiEvent.setCf("1");

		if (error.networkResponse != null) {
			openApiEvent.setEc(AdInfoFormatter.getInstance().toErrorCode(error.networkResponse.statusCode));
		} else {
			openApiEvent.setEc("7");
		}
		EventManager.getInstance().reportObject(context, openApiEvent);
		setInfoReady(false);
	}

	/**
	 * Starts the ad network SDKs named in the config's waterfall through reflection, so none of
	 * them is a compile-time dependency. Each recognized name has its own try block: when a class
	 * or method is absent, Class.forName or getDeclaredMethod throws, that entry is skipped, and
	 * the loop continues.
	 */
	private void initWaterfallSdks(Activity activity, AdConfig adConfig) {


		ArrayList<WaterfallItem> waterfall = new ArrayList<WaterfallItem>();
		// The copy loop calls getWaterfall2 on every pass and reads its size each time.
		for (int i = 0; i < adConfig.getWaterfall2().size(); i++) {
			waterfall.add(adConfig.getWaterfall2().get(i));
		}

		// An empty waterfall returns before any reflection.
		if (waterfall.size() < 1) {
			return;
		}
		for (int i = 0; i < waterfall.size(); i++) {
			// Names are lower-cased so differently capitalized server names match the lower-case
			// labels. A null name throws here, outside the per-entry try blocks, so the exception
			// reaches the catch in requestAd's callback and ends the loop.
			String channel = waterfall.get(i).getName().toLowerCase();
			switch (channel) {
				case "vungle":
					try {
						// The application id comes from the entry's config map and is cast to
						// String; a non-string value throws and skips this entry.
						String appId = ((String) waterfall.get(i).getConfig2().get("appId"));
						Class<?> vungleClass = Class.forName("com.vungle.publisher.VunglePub");
						// The static getInstance is invoked with a null receiver. init is then
						// called on the returned object with the application context, not the
						// activity, and the application id.
						Method vungleGet = vungleClass.getDeclaredMethod("getInstance");
						Object vunglePub = vungleGet.invoke(null);
						Method vungleInit = vungleClass.getDeclaredMethod("init", Context.class, String.class);
						vungleInit.invoke(vunglePub, activity.getApplicationContext(), appId);
					} catch (Exception e) {
					}
					break;
				case "adcolony":
					try {
						String appId = ((String) waterfall.get(i).getConfig2().get("appId"));
						String zoneId = ((String) waterfall.get(i).getConfig2().get("zoneId"));
						// This entry reads an application id and a single zone id from its config
						// map.
						Class adColonyOptionsClass = Class.forName("com.adcolony.sdk.AdColonyAppOptions");

						// newInstance needs an accessible no-argument constructor. The options
						// object is built even when the overload without options ends up being
						// used.
						Object options = adColonyOptionsClass.newInstance();
						Method setOptionsUserId = adColonyOptionsClass.getDeclaredMethod("setUserID", String.class);
						Class<?> clazz = Class.forName("com.adcolony.sdk.AdColony");
						// new String[0].getClass() yields the String[] class, which is how the
						// trailing varargs parameter is matched during reflective lookup. Both
						// configure overloads must exist, or the entry is skipped.
						Method configureMethod = clazz.getDeclaredMethod("configure", Activity.class, adColonyOptionsClass, String.class, new String[0].getClass());
						Method configureNoOptionsMethod = clazz.getDeclaredMethod("configure", Activity.class, String.class, new String[0].getClass());

						// The zone array carries exactly one id and is passed as the varargs
						// argument.
						String[] zones = {zoneId};
						// userId is the static field from the latest requestAd; null or empty
						// selects the overload without options.
						if (userId == null || userId.length() <= 0) {
							configureNoOptionsMethod.invoke(null, activity, appId, zones);
						} else {

							// The value setUserID returns is passed on as the options object, so
							// this path depends on that setter returning the options instance.
							Object newOptions = setOptionsUserId.invoke(options, userId);
							configureMethod.invoke(null, activity, newOptions, appId, zones);
						}
					} catch (Exception e) {

					}
					break;
				// Any other network name is left for other code to start.
				default:
					break;
			}
		}
	}

	private static void setSdkReady(boolean ready) {
		sdkReady = ready;
	}

	public static void setInfoReady(boolean ready) {
		infoReady = ready;
	}

	/**
	 * Sums each character's width rounded up, so the result can exceed the plain total: two
	 * characters of 5.2 each give 12 rather than 10.4. Null or empty text gives 0.
	 */
	private static int measureTextWidth(Paint paint, String text) {
		int width = 0;

		if (text != null && text.length() > 0) {
			int len = text.length();
			float[] widths = new float[len];
			paint.getTextWidths(text, widths);

			for (int j = 0; j < len; j++) {
				width += (int) Math.ceil(widths[j]);
			}
		}
		return width;
	}

	public static boolean isSdkReady() {
		return sdkReady;
	}

	public static boolean isInfoReady() {
		return infoReady;
	}

	/**
	 * Estimates how many lines the title will take. With both title and text present, it returns
	 * the smaller of a width-based count and the number of scaled title lines that fit between the
	 * title top and the text top. With only a title it returns the width-based count, and
	 * otherwise 0. Any exception returns the count reached so far, which is 0.
	 */
	public static int countTitleLines(Map<String, AdLayout.Element> elements, String title, float viewRatio) {
		int line = 0;
		double x1, y1, w1, h1;
		double x2, y2, w2, h2;
		try {
			if (elements.get("title") != null && elements.get("text") != null) {
				x1 = elements.get("title").x;
				y1 = elements.get("title").y;
				w1 = elements.get("title").width;
				h1 = elements.get("title").height;
				x2 = elements.get("text").x;
				y2 = elements.get("text").y;
				w2 = elements.get("text").width;
				h2 = elements.get("text").height;
				Paint mPaint = new Paint();
				mPaint.setTextSize(elements.get("title").textSize);
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				// Line height is the font metrics' bottom minus top at the element's text size,
				// before scaling by viewRatio.
				float titleHeight = fm.bottom - fm.top;
				Rect bounds = new Rect();
				// This call needs at least one character, so an empty title throws here and the
				// catch returns 0.
				mPaint.getTextBounds(title, 0, 1, bounds);
				int measuredWidth = measureTextWidth(mPaint, title);
				// The scaled width is truncated to int, divided by the title box width, truncated
				// again, and one is added. Example: width 300 at ratio 1 in a 120-wide box gives
				// 300/120 = 2.5, so 2 + 1 = 3 lines.
				int widthLines = (int) ((int) (measuredWidth * viewRatio) / w1) + 1;
				int texLine = (int) (titleHeight * viewRatio);
				// The gap between the title and text tops is divided by the scaled line height,
				// truncated, and one is added. Example: a gap of 50 with line height 20 gives 2 +
				// 1 = 3, so together with the width example the result is 3.
				int minLin = (int) ((y2 - y1) / texLine) + 1;
				if (minLin < widthLines) {
					line = minLin;
				} else {
					line = widthLines;
				}
			} else if (elements.get("title") != null) {
				x1 = elements.get("title").x;
				y1 = elements.get("title").y;
				w1 = elements.get("title").width;
				h1 = elements.get("title").height;
				Paint mPaint = new Paint();
				mPaint.setTextSize(elements.get("title").textSize);
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				float titleHeight = fm.bottom - fm.top;
				Rect bounds = new Rect();
				mPaint.getTextBounds(title, 0, 1, bounds);
				int measuredWidth = measureTextWidth(mPaint, title);
				int widthLines = (int) ((int) (measuredWidth * viewRatio) / w1) + 1;
				// With only a title no vertical limit is known, so the width-based count is
				// returned as is.
				return widthLines;
			}
		} catch (Exception e) {
		}
		return line;
	}


	/**
	 * Same estimate as countTitleLines, but for the text string, still measured with the title's
	 * text size and box width. Here the height-based count has no +1 and is raised to 1 when it
	 * comes out 0.
	 */
	public static int countTextLines(Map<String, AdLayout.Element> elements, String text, float viewRatio) {
		int line = 0;
		double x1, y1, w1, h1;
		double x2, y2, w2, h2;
		try {
			if (elements.get("title") != null && elements.get("text") != null) {
				x1 = elements.get("title").x;
				y1 = elements.get("title").y;
				w1 = elements.get("title").width;
				h1 = elements.get("title").height;
				x2 = elements.get("text").x;
				y2 = elements.get("text").y;
				w2 = elements.get("text").width;
				h2 = elements.get("text").height;
				Paint mPaint = new Paint();
				mPaint.setTextSize(elements.get("title").textSize);
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				float textHeight = fm.bottom - fm.top;
				Rect bounds = new Rect();
				mPaint.getTextBounds(text, 0, 1, bounds);
				int measuredWidth = measureTextWidth(mPaint, text);
				int widthLines = (int) ((int) (measuredWidth * viewRatio) / w1) + 1;
				int texLine = (int) (textHeight * viewRatio);
				// Example: a gap of 50 with a scaled line height of 20 gives 2 here, where
				// countTitleLines gives 3. A gap of 15 gives 0, which is corrected to 1 below.
				int minLin = (int) ((y2 - y1) / texLine);
				if (minLin == 0) {
					minLin = 1;
				}
				if (minLin < widthLines) {
					line = minLin;
				} else {
					line = widthLines;
				}
			} else if (elements.get("title") != null) {
				x1 = elements.get("title").x;
				y1 = elements.get("title").y;
				w1 = elements.get("title").width;
				h1 = elements.get("title").height;
				Paint mPaint = new Paint();
				mPaint.setTextSize(elements.get("title").textSize);
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				float titleHeight = fm.bottom - fm.top;
				Rect bounds = new Rect();
				mPaint.getTextBounds(text, 0, 1, bounds);
				int measuredWidth = measureTextWidth(mPaint, text);
				int widthLines = (int) ((int) (measuredWidth * viewRatio) / w1) + 1;
				return widthLines;
			}
		} catch (Exception e) {
		}
		return line;
	}


	/**
	 * Breaks the title into lines that fit around the call-to-action box named by calltoactionKey
	 * and returns them under "title". It first picks one of three arrangements from the box's
	 * vertical position. It then chooses a one-, two-, three-line or truncated layout by comparing
	 * the scaled title width with sums of the allowed line widths. The map may lack "title" when
	 * no break point is found, and any exception, including a missing element or an empty title,
	 * returns null.
	 */
	public static HashMap<String, ArrayList<String>> layoutTitle(Map<String, AdLayout.Element> elements, String calltoactionKey, String title, float viewRatio) {
		HashMap<String, ArrayList<String>> retHash;
		double x1, y1, w1, h1;
		double calltoactionX, calltoactionY, calltoactionWidth, calltoactionHeight;
		try {
			retHash = new HashMap<String, ArrayList<String>>();
			// A missing entry for calltoactionKey or "title" throws a NullPointerException here,
			// which the catch turns into a null result.
			calltoactionX = elements.get(calltoactionKey).x;
			calltoactionY = elements.get(calltoactionKey).y;
			calltoactionWidth = elements.get(calltoactionKey).width;
			calltoactionHeight = elements.get(calltoactionKey).height;
			x1 = elements.get("title").x;
			y1 = elements.get("title").y;
			w1 = elements.get("title").width;
			h1 = elements.get("title").height;
			Paint mPaint = new Paint();
			mPaint.setTextSize(elements.get("title").textSize);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float titleHeight = fm.bottom - fm.top;
			Rect bounds = new Rect();
			mPaint.getTextBounds(title, 0, 1, bounds);

			int measuredWidth = measureTextWidth(mPaint, title);
			// Measured width and line height are scaled by viewRatio into the element boxes'
			// units, and both are truncated to int.
			int titleWidthReal = (int) (measuredWidth * viewRatio);
			int titleHeightReal = (int) (titleHeight * viewRatio);
			// The box starts below the first title line, so the first line may run from the
			// title's left edge to the box's right edge, calltoactionX + calltoactionWidth - x1,
			// and later lines use w1. Example: title x=10 and a box at x=200 with width 80 give a
			// first line of 270.
			if (calltoactionY > y1 + titleHeightReal) {
				// The title fits within the first line's width, so it stays whole on one line.
				if (titleWidthReal < (calltoactionX + calltoactionWidth - x1)) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						// The loop adds up character widths and breaks at the first character
						// whose running total passes the limit; that character begins the second
						// line. Example: ten-unit characters, ratio 1, limit 35: totals 10, 20,
						// 30, 40, so the break falls at index 3 and the first line holds three
						// characters. A total exactly equal to the limit matches neither test, and
						// scanning continues.
						if (totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							break;
						}
					}
					// If no character passes the limit, nothing is added and the map gets no
					// "title" entry.
					if (temp.size() > 0) {
						retHash.put("title", temp);
					}
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						// temp_number counts the breaks made so far and temp_index marks where the
						// current line began, so each condition applies only while the layout is
						// on that line.
						if (temp_number == 0 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + w1) {
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + w1) {
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
						} else if (temp_number == 2 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
							// Steps back three characters before cutting, so the added "..." takes
							// their place. Example: if the width overflows at index 40 and the
							// third line began at 30, the line becomes characters 30 to 36 plus
							// "...". If fewer than three characters fit, substring throws and the
							// method returns null.
							i = i - 3;
							temp.add(title.substring(temp_index, i) + "...");
							retHash.put("title", temp);
							break;
						}
					}
				}
			} else {
				// The box sits beside the title and ends before the second title line's bottom.
				// The first two lines are then limited to w1 each, and the third line to the
				// distance from x1 to the box's right edge.
				if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal) {
					if (titleWidthReal < w1) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(title);
						retHash.put("title", temp);
					} else if (titleWidthReal < 2 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio < w1) {
							} else if (totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp.add(title.substring(i, title.length()));
								break;
							}
						}
						if (temp.size() > 0) {
							retHash.put("title", temp);
						}
					} else if (titleWidthReal < (2 * w1 + calltoactionX + calltoactionWidth - x1)) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp.add(title.substring(i, title.length()));
								retHash.put("title", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio < 2 * w1 + calltoactionX + calltoactionWidth - x1) {
							} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w1 + calltoactionX + calltoactionWidth - x1) {
								i = i - 3;
								temp.add(title.substring(temp_index, i) + "...");
								retHash.put("title", temp);
								break;
							}
						}
					}
				} else {
					// The box extends past the second title line, so every line uses the title
					// width w1, with up to three lines before truncation.
					if (titleWidthReal < w1) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(title);
						retHash.put("title", temp);
					} else if (titleWidthReal < 2 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio < w1) {
							} else if (totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp.add(title.substring(i, title.length()));
								break;
							}
						}
						if (temp.size() > 0) {
							retHash.put("title", temp);
						}
					} else if (titleWidthReal < 3 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp.add(title.substring(i, title.length()));
								retHash.put("title", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio < 3 * w1) {
							} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w1) {
								i = i - 3;
								temp.add(title.substring(temp_index, i) + "...");
								retHash.put("title", temp);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any runtime failure, including a bad substring index from the truncation step,
			// yields null rather than a partial map.
			return null;
		}
		return retHash;
	}

	/**
	 * Breaks the title exactly as layoutTitle does; its branches, limits and result key match that
	 * method line for line, so both return equal maps for the same arguments.
	 */
	public static HashMap<String, ArrayList<String>> layoutTitleForText(Map<String, AdLayout.Element> elements, String calltoactionKey, String title, float viewRatio) {
		HashMap<String, ArrayList<String>> retHash;
		double x1, y1, w1, h1;
		double calltoactionX, calltoactionY, calltoactionWidth, calltoactionHeight;
		try {
			retHash = new HashMap<String, ArrayList<String>>();
			calltoactionX = elements.get(calltoactionKey).x;
			calltoactionY = elements.get(calltoactionKey).y;
			calltoactionWidth = elements.get(calltoactionKey).width;
			calltoactionHeight = elements.get(calltoactionKey).height;
			x1 = elements.get("title").x;
			y1 = elements.get("title").y;
			w1 = elements.get("title").width;
			h1 = elements.get("title").height;
			Paint mPaint = new Paint();
			mPaint.setTextSize(elements.get("title").textSize);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float titleHeight = fm.bottom - fm.top;
			Rect bounds = new Rect();
			mPaint.getTextBounds(title, 0, 1, bounds);

			int measuredWidth = measureTextWidth(mPaint, title);
			int titleWidthReal = (int) (measuredWidth * viewRatio);
			int titleHeightReal = (int) (titleHeight * viewRatio);
			if (calltoactionY > y1 + titleHeightReal) {
				if (titleWidthReal < (calltoactionX + calltoactionWidth - x1)) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							break;
						}
					}
					if (temp.size() > 0) {
						retHash.put("title", temp);
					}
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + w1) {
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1)) {
						} else if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + w1) {
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
						} else if (temp_number == 2 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
							i = i - 3;
							temp.add(title.substring(temp_index, i) + "...");
							retHash.put("title", temp);
							break;
						}
					}
				}
			} else {
				if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal) {
					if (titleWidthReal < w1) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(title);
						retHash.put("title", temp);
					} else if (titleWidthReal < 2 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio < w1) {
							} else if (totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp.add(title.substring(i, title.length()));
								break;
							}
						}
						if (temp.size() > 0) {
							retHash.put("title", temp);
						}
					} else if (titleWidthReal < (2 * w1 + calltoactionX + calltoactionWidth - x1)) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp.add(title.substring(i, title.length()));
								retHash.put("title", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio < 2 * w1 + calltoactionX + calltoactionWidth - x1) {
							} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w1 + calltoactionX + calltoactionWidth - x1) {
								i = i - 3;
								temp.add(title.substring(temp_index, i) + "...");
								retHash.put("title", temp);
								break;
							}
						}
					}
				} else {
					if (titleWidthReal < w1) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(title);
						retHash.put("title", temp);
					} else if (titleWidthReal < 2 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio < w1) {
							} else if (totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp.add(title.substring(i, title.length()));
								break;
							}
						}
						if (temp.size() > 0) {
							retHash.put("title", temp);
						}
					} else if (titleWidthReal < 3 * w1) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp.add(title.substring(i, title.length()));
								retHash.put("title", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[title.length()];
						mPaint.getTextWidths(title, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < title.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio < w1) {
							} else if (temp_number == 0 && totalWidth * viewRatio > w1) {
								temp.add(title.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio < 2 * w1) {
							} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
								temp.add(title.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio < 3 * w1) {
							} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w1) {
								i = i - 3;
								temp.add(title.substring(temp_index, i) + "...");
								retHash.put("title", temp);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return retHash;
	}

	/**
	 * Lays out the title as layoutTitle does, recording the arrangement type and how many lines
	 * were produced. When fewer than three title lines were used, it then lays out the second
	 * string against the "text" element's box and stores it under "text". The room given to that
	 * string depends on the arrangement and on how far the call-to-action box reaches below the
	 * title lines. On any exception it prints the stack trace and returns null.
	 */
	public static HashMap<String, ArrayList<String>> layoutTitleText(Map<String, AdLayout.Element> elements, String calltoactionKey, String title, String subtitle, float viewRatio) {
		HashMap<String, ArrayList<String>> retHash;
		double x1, y1, w1, h1;  //title的x,y w,h
		double x2, y2, w2, h2;
		double calltoactionX, calltoactionY, calltoactionWidth, calltoactionHeight;
		try {
			retHash = new HashMap<String, ArrayList<String>>();
			// calltoactionKey, "title" and "text" must all be present; a missing one throws here
			// and the method returns null.
			calltoactionX = elements.get(calltoactionKey).x;
			calltoactionY = elements.get(calltoactionKey).y;
			calltoactionWidth = elements.get(calltoactionKey).width;
			calltoactionHeight = elements.get(calltoactionKey).height;
			x1 = elements.get("title").x;
			y1 = elements.get("title").y;
			w1 = elements.get("title").width;
			h1 = elements.get("title").height;
			x2 = elements.get("text").x;
			y2 = elements.get("text").y;
			w2 = elements.get("text").width;
			h2 = elements.get("text").height;
			// 1: calltoaction starts below the first title line, 2: it ends within two title lines, 3: otherwise
			int type;
			// title lines laid out, 0 when the title could not be split
			int titlecount = 0;

			Paint mPaint = new Paint();
			mPaint.setTextSize(elements.get("title").textSize);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float titleHeight = fm.bottom - fm.top;
			Rect bounds = new Rect();
			mPaint.getTextBounds(title, 0, 1, bounds);

			int measuredWidth = measureTextWidth(mPaint, title);
			int titleWidthReal = (int) (measuredWidth * viewRatio);
			int titleHeightReal = (int) (titleHeight * viewRatio);

			// Same three-way choice as layoutTitle, recorded in type for the second-string step.
			if (calltoactionY > y1 + titleHeightReal) {
				type = 1;
				if (titleWidthReal < (calltoactionX + calltoactionWidth - x1)) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						// Only the overflow test is kept here. A total exactly at the limit just
						// continues scanning, as in layoutTitle.
						if (totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							// titlecount is set only when a break is found. If the loop ends
							// without one, it stays 0 and no "text" branch below matches.
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
							// The truncated third line drops three characters before appending
							// "...". A third line shorter than three characters makes substring
							// throw, and the method returns null.
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			} else if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal) {
				// The box ends within two title lines: the first two title lines are limited to w1
				// and the third runs only to the box's right edge.
				type = 2;
				if (titleWidthReal < w1) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < 2 * w1 + calltoactionX + calltoactionWidth - x1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w1 + calltoactionX + calltoactionWidth - x1) {
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			} else {
				// The box extends past the second title line, so each title line is limited to w1,
				// three at most.
				type = 3;
				if (titleWidthReal < w1) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < 3 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w1) {
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			}

			// Three title lines, truncated or not, use all the space, so the result holds only
			// "title".
			if (titlecount >= 3) {
				return retHash;
			}
			// A separate paint at the text element's size measures the second string.
			Paint mPaint1 = new Paint();
			mPaint1.setTextSize(elements.get("text").textSize);
			Paint.FontMetrics fm1 = mPaint1.getFontMetrics();
			float subtitleHeight = fm1.bottom - fm1.top;
			Rect bounds1 = new Rect();
			// The second string needs at least one character, or this call throws and the method
			// returns null.
			mPaint1.getTextBounds(subtitle, 0, 1, bounds1);

			int measuredWidth1 = measureTextWidth(mPaint1, subtitle);
			int subtitleWidthReal = (int) (measuredWidth1 * viewRatio);
			// The second string's width and line height are scaled and truncated the same way as
			// the title's.
			int subtitleHeightReal = (int) (subtitleHeight * viewRatio);

			if (type == 1) {
				if (titlecount == 1) {
					// With the box below the first title line and taller than two scaled text
					// lines, the second string gets up to three lines of width w2, the third
					// truncated.
					if (calltoactionHeight > subtitleHeightReal * 2) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 3 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						// A shorter box lets the third text line run beside it, so the limit for
						// three lines becomes 2 * w2 plus the distance from x2 to the box's right
						// edge.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 2 * w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w2 + calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines: a box taller than one title line plus one text line allows
					// two text lines of w2 before truncation.
					if (calltoactionHeight > titleHeightReal + subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						// A shorter box lets the second text line extend by the distance from x2
						// to the box's right edge.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 3) {
					if (calltoactionHeight > titleHeightReal * 2) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				}
			} else if (type == 2) {
				// The box ends within two title lines and the title used one line. The first text
				// line uses w2, and the second and third each add the distance from x2 to the
				// box's right edge, the third truncated when more is needed.
				if (titlecount == 1) {
					if (subtitleWidthReal < w2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("text", temp);
					} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("text", temp);
								break;
							}
						}
					} else if (subtitleWidthReal < w2 + (calltoactionX + calltoactionWidth - x2) * 2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(temp_index, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("text", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio > w2 + (calltoactionX + calltoactionWidth - x2) * 2) {
								temp.add(subtitle.substring(temp_index, i - 3) + "...");
								retHash.put("text", temp);
								break;
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines: each text line is limited to the distance from x2 to the
					// box's right edge, with at most two lines before "...".
					if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("text", temp);
					} else if (subtitleWidthReal < (calltoactionX + calltoactionWidth - x2) * 2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(0, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("text", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) * 2) {
								temp.add(subtitle.substring(temp_index, i - 3) + "...");
								retHash.put("text", temp);
								break;
							}
						}
					}
				} else if (titlecount == 3) {
					if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("text", temp);
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
								temp.add(subtitle.substring(0, i - 3) + "...");
								retHash.put("text", temp);
								break;
							}
						}
					}
				}
			} else {
				if (titlecount == 1) {
					// The box extends past the second title line. If it ends before the title line
					// plus two text lines, the first two text lines use w2 and a third may run to
					// the box's right edge.
					if (calltoactionY + calltoactionHeight < y1 + titleHeightReal + 2 * subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 2 * w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w2 + calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						// The box reaches further down, so all text lines use w2, three at most,
						// the third truncated.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 3 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines: if the box ends before them plus one text line, the second
					// text line may extend beside it; otherwise both text lines use w2.
					if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal + subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("text", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 3) {
					if (calltoactionY + calltoactionHeight < y1 + 3 * titleHeightReal) {
						if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("text", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("text", temp);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// This variant prints the stack trace before returning null, while layoutTitleSubtitle
			// returns null without printing.
			e.printStackTrace();
			return null;
		}
		return retHash;
	}


	/**
	 * Same algorithm as layoutTitleText, but the second string is measured against the "subtitle"
	 * element and stored under "subtitle". On an exception it returns null without printing
	 * anything.
	 */
	public static HashMap<String, ArrayList<String>> layoutTitleSubtitle(Map<String, AdLayout.Element> elements, String calltoactionKey, String title, String subtitle, float viewRatio) {
		HashMap<String, ArrayList<String>> retHash;
		double x1, y1, w1, h1;  //title的x,y w,h
		double x2, y2, w2, h2;
		double calltoactionX, calltoactionY, calltoactionWidth, calltoactionHeight;
		try {
			retHash = new HashMap<String, ArrayList<String>>();
			calltoactionX = elements.get(calltoactionKey).x;
			calltoactionY = elements.get(calltoactionKey).y;
			calltoactionWidth = elements.get(calltoactionKey).width;
			calltoactionHeight = elements.get(calltoactionKey).height;
			x1 = elements.get("title").x;
			y1 = elements.get("title").y;
			w1 = elements.get("title").width;
			h1 = elements.get("title").height;
			// Requires a "subtitle" element; a missing one throws and the result is null.
			x2 = elements.get("subtitle").x;
			y2 = elements.get("subtitle").y;
			w2 = elements.get("subtitle").width;
			h2 = elements.get("subtitle").height;
			// 1: calltoaction starts below the first title line, 2: it ends within two title lines, 3: otherwise
			int type;
			// title lines laid out, 0 when the title could not be split
			int titlecount = 0;

			Paint mPaint = new Paint();
			mPaint.setTextSize(elements.get("title").textSize);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float titleHeight = fm.bottom - fm.top;
			Rect bounds = new Rect();
			mPaint.getTextBounds(title, 0, 1, bounds);

			int measuredWidth = measureTextWidth(mPaint, title);
			int titleWidthReal = (int) (measuredWidth * viewRatio);
			int titleHeightReal = (int) (titleHeight * viewRatio);

			// The box starts below the first title line, so the first title line may run from x1
			// to the box's right edge and later lines use w1.
			if (calltoactionY > y1 + titleHeightReal) {
				type = 1;
				if (titleWidthReal < (calltoactionX + calltoactionWidth - x1)) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1)) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) + 2 * w1) {
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			} else if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal) {
				// The box ends within two title lines: limits are w1, 2 * w1, then 2 * w1 plus the
				// box-edge distance.
				type = 2;
				if (titleWidthReal < w1) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < 2 * w1 + calltoactionX + calltoactionWidth - x1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w1 + calltoactionX + calltoactionWidth - x1) {
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			} else {
				// The box extends past the second title line, so each title line is limited to w1.
				type = 3;
				if (titleWidthReal < w1) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(title);
					retHash.put("title", temp);
					titlecount = 1;
				} else if (titleWidthReal < 2 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 2;
							break;
						}
					}
				} else if (titleWidthReal < 3 * w1) {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp.add(title.substring(i, title.length()));
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					float[] widths = new float[title.length()];
					mPaint.getTextWidths(title, widths);
					float totalWidth = 0;
					int temp_number = 0;
					int temp_index = 0;
					for (int i = 0; i < title.length(); i++) {
						totalWidth += widths[i];
						if (temp_number == 0 && totalWidth * viewRatio > w1) {
							temp.add(title.substring(0, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w1) {
							temp.add(title.substring(temp_index, i));
							temp_number = temp_number + 1;
							temp_index = i;
						} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w1) {
							temp.add(title.substring(temp_index, i - 3) + "...");
							retHash.put("title", temp);
							titlecount = 3;
							break;
						}
					}
				}
			}

			// Three title lines leave no room, so no "subtitle" entry is added.
			if (titlecount >= 3) {
				return retHash;
			}
			Paint mPaint1 = new Paint();
			mPaint1.setTextSize(elements.get("subtitle").textSize);
			Paint.FontMetrics fm1 = mPaint1.getFontMetrics();
			float subtitleHeight = fm1.bottom - fm1.top;
			Rect bounds1 = new Rect();
			mPaint1.getTextBounds(subtitle, 0, 1, bounds1);

			int measuredWidth1 = measureTextWidth(mPaint1, subtitle);
			int subtitleWidthReal = (int) (measuredWidth1 * viewRatio);
			int subtitleHeightReal = (int) (subtitleHeight * viewRatio);

			if (type == 1) {
				if (titlecount == 1) {
					// The box is taller than two subtitle lines, so the subtitle gets up to three
					// lines of width w2, the third truncated.
					if (calltoactionHeight > subtitleHeightReal * 2) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 3 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						// A shorter box lets the subtitle's third line run beside it, up to 2 * w2
						// plus the distance from x2 to the box's right edge.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 2 * w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w2 + calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines and a box taller than one title line plus one subtitle line
					// allow two subtitle lines of w2 before truncation.
					if (calltoactionHeight > titleHeightReal + subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						// A shorter box lets the second subtitle line extend by the distance from
						// x2 to the box's right edge.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 3) {
					if (calltoactionHeight > titleHeightReal * 2) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				}
			} else if (type == 2) {
				// Beside-the-box arrangement with one title line. The subtitle's line limits match
				// the text limits of the same case in layoutTitleText.
				if (titlecount == 1) {
					if (subtitleWidthReal < w2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("subtitle", temp);
					} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("subtitle", temp);
								break;
							}
						}
					} else if (subtitleWidthReal < w2 + (calltoactionX + calltoactionWidth - x2) * 2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(temp_index, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("subtitle", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > w2) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(temp_index, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 2 && totalWidth * viewRatio > w2 + (calltoactionX + calltoactionWidth - x2) * 2) {
								temp.add(subtitle.substring(temp_index, i - 3) + "...");
								retHash.put("subtitle", temp);
								break;
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines beside the box: each subtitle line is limited to the
					// distance from x2 to the box's right edge, two at most before "...".
					if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("subtitle", temp);
					} else if (subtitleWidthReal < (calltoactionX + calltoactionWidth - x2) * 2) {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x2) {
								temp.add(subtitle.substring(0, i));
								temp.add(subtitle.substring(i, subtitle.length()));
								retHash.put("subtitle", temp);
								break;
							}
						}
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						int temp_number = 0;
						int temp_index = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (temp_number == 0 && totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
								temp.add(subtitle.substring(0, i));
								temp_number = temp_number + 1;
								temp_index = i;
							} else if (temp_number == 1 && totalWidth * viewRatio > (calltoactionX + calltoactionWidth - x1) * 2) {
								temp.add(subtitle.substring(temp_index, i - 3) + "...");
								retHash.put("subtitle", temp);
								break;
							}
						}
					}
				} else if (titlecount == 3) {
					if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
						ArrayList<String> temp = new ArrayList<String>();
						temp.add(subtitle);
						retHash.put("subtitle", temp);
					} else {
						ArrayList<String> temp = new ArrayList<String>();
						float[] widths = new float[subtitle.length()];
						mPaint1.getTextWidths(subtitle, widths);
						float totalWidth = 0;
						for (int i = 0; i < subtitle.length(); i++) {
							totalWidth += widths[i];
							if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x1) {
								temp.add(subtitle.substring(0, i - 3) + "...");
								retHash.put("subtitle", temp);
								break;
							}
						}
					}
				}
			} else {
				if (titlecount == 1) {
					// If the box ends before the title line plus two subtitle lines, the first two
					// subtitle lines use w2 and a third may run to the box's right edge.
					if (calltoactionY + calltoactionHeight < y1 + titleHeightReal + 2 * subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 2 * w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 2 * w2 + calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						// The box reaches further down, so all subtitle lines use w2, three at
						// most.
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else if (subtitleWidthReal < 3 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 2 && totalWidth * viewRatio > 3 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 2) {
					// Two title lines: if the box ends before them plus one subtitle line, the
					// second subtitle line may extend beside it; otherwise both use w2.
					if (calltoactionY + calltoactionHeight < y1 + 2 * titleHeightReal + subtitleHeightReal) {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < w2 + calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > w2 + calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else if (subtitleWidthReal < 2 * w2) {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp.add(subtitle.substring(i, subtitle.length()));
									retHash.put("subtitle", temp);
									break;
								}
							}
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							int temp_number = 0;
							int temp_index = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (temp_number == 0 && totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i));
									temp_number = temp_number + 1;
									temp_index = i;
								} else if (temp_number == 1 && totalWidth * viewRatio > 2 * w2) {
									temp.add(subtitle.substring(temp_index, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				} else if (titlecount == 3) {
					if (calltoactionY + calltoactionHeight < y1 + 3 * titleHeightReal) {
						if (subtitleWidthReal < calltoactionX + calltoactionWidth - x2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > calltoactionX + calltoactionWidth - x2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					} else {
						if (subtitleWidthReal < w2) {
							ArrayList<String> temp = new ArrayList<String>();
							temp.add(subtitle);
							retHash.put("subtitle", temp);
						} else {
							ArrayList<String> temp = new ArrayList<String>();
							float[] widths = new float[subtitle.length()];
							mPaint1.getTextWidths(subtitle, widths);
							float totalWidth = 0;
							for (int i = 0; i < subtitle.length(); i++) {
								totalWidth += widths[i];
								if (totalWidth * viewRatio > w2) {
									temp.add(subtitle.substring(0, i - 3) + "...");
									retHash.put("subtitle", temp);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return retHash;
	}

	/**
	 * When the default locale's language differs from the resources' language, ignoring case, the
	 * resources' configuration is switched to the default language. Only the language is carried
	 * over, so a default locale with a country becomes a configuration with the language alone.
	 * The two reads before the try are outside it, so a failure there reaches the caller.
	 */
	private void applyLocale(Context context) {
		String systemLocale = Locale.getDefault().getLanguage();
		String appLocale = context.getResources().getConfiguration().locale.getLanguage();
		try {
			if (!(systemLocale.equalsIgnoreCase(appLocale))) {
				Configuration cfg = context.getResources().getConfiguration();
				cfg.locale = new Locale(systemLocale);
				// The layout direction is set only from API 17, the level where
				// Configuration.setLayoutDirection exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					cfg.setLayoutDirection(cfg.locale);
				}
				// Writes the change back to the shared Resources, so later string and layout
				// lookups use the new locale.
				context.getResources().updateConfiguration(cfg, context.getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
		}
	}


	//gdpr
	public static void setGdprUploadDataLevel(Context context, int level) {
		// Stores the chosen GDPR level in the SDK preferences; a null context is logged and
		// ignored.
		if (context == null) {
			Log.e(SdkConstants.TAG, "setGDPRUploadDataLevel: context should not be null");
			return;
		}
		// Any value other than 0 or 1 is only logged, and a previously stored level stays
		// untouched.
		if (level != LEVEL_PERSONALIZED && level != LEVEL_NON_PERSONALIZED) {
			Log.e(SdkConstants.TAG, "GDPR level setting error!!! Level must be PERSONALIZED or NONPERSONALIZED.");
		} else {
			PrefUtil.putInt(context, SdkConstants.PREFS_NAME, "UPLOAD_DATA_LEVEL", level);
		}
	}

	public static void showGdprAuth(Context context, ResultCallback callback, String gdprUrl) {
		// The callback is placed in a static field of the activity before the activity starts, so
		// a second call before the first screen finishes replaces it.
		TradplusGDPRAuthActivity.callback = callback;
		Intent intent = new Intent(context, TradplusGDPRAuthActivity.class);
		intent.putExtra("gdpr_url", gdprUrl);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setEuTraffic(Context context, boolean isEu) {
		// Logs the flag and the context's string form, even when the context is null, before
		// returning early.
		Log.i("gdpr", "setEUTraffic: " + isEu + ":context:" + context);
		if (context == null) {
			return;
		}
		// Read back by isEuTraffic and, through it, by getGdprUploadDataLevel.
		PrefUtil.putBoolean(context, SdkConstants.PREFS_NAME, "ue", isEu);
	}

	public static boolean isEuTraffic(Context context) {
		// Defaults to false when neither applyOpenConfig nor setEuTraffic has stored a value.
		boolean isEu = PrefUtil.getBoolean(context, SdkConstants.PREFS_NAME, "ue", false);
		return isEu;
	}

	public static int getGdprUploadDataLevel(Context context) {
		// An explicitly stored level wins. Without one, the default depends on the EU flag: EU
		// traffic gives 1 and other traffic 0.
		int level = PrefUtil.getInt(context, SdkConstants.PREFS_NAME, "UPLOAD_DATA_LEVEL", isEuTraffic(context) ? LEVEL_NON_PERSONALIZED : LEVEL_PERSONALIZED);
		Log.i("gdpr", "getGDPRUploadDataLevel: " + level);
		return level;
	}

	public static void setFirstShowGdpr(Context context, boolean firstShow) {
		// Kept under its own preference key, separate from the "isFirst" key that
		// initSdkWithParams uses.
		PrefUtil.putBoolean(context, SdkConstants.PREFS_NAME, "isFirst_show_gdpr", firstShow);
	}

	public static boolean isFirstShowGdpr(Context context) {
		// Defaults to false when never set.
		boolean result = PrefUtil.getBoolean(context, SdkConstants.PREFS_NAME, "isFirst_show_gdpr", false);
		return result;
	}

	public static boolean isSendLog() {
		return sendLog;
	}

	public static String getLogServer() {
		return logServer;
	}

	public static String getConfServer() {
		return confServer;
	}

	/**
	 * Sends one event as a JSON POST to the log server on a new thread, but only while the applied
	 * open config enables sending. The call returns at once, the response body is not read, and
	 * any failure, including a null server address, is swallowed.
	 */
	public static void postEventAsync(final String adtype, final String channel, final String adUnitId, final String params, final long timestamp, final String events) {
		if(TradPlusManager.isSendLog() == true){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("adtype",adtype);
						jsonObject.put("channel",channel);
						jsonObject.put("adUnitId",adUnitId);
						// Besides the caller's fields, the device's aid from DeviceInfo is added
						// to every event.
						jsonObject.put("aid", DeviceInfo.getInstance().getAid());
						jsonObject.put("params",params);
						jsonObject.put("timestamp",timestamp);
						jsonObject.put("events",events);

						// getLogServer is null before a config is applied or when the server sent
						// none; new URL then throws, and the catch ends the attempt.
						URL url = new URL(TradPlusManager.getLogServer());
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Connect and read each time out after 10 seconds, which bounds how long
						// the thread can block.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);

						String jsonString = jsonObject.toString();
						OutputStream os = conn.getOutputStream();
						// getBytes without a charset uses the platform default, which is UTF-8 on
						// Android.
						os.write(jsonString.getBytes());
						os.flush();
						os.close();

						// Reading the response code completes the exchange. On 200 the input
						// stream is opened and closed without reading; other codes are ignored.
						int responseCode = conn.getResponseCode();
						if (HttpURLConnection.HTTP_OK == responseCode) {
							InputStream in = conn.getInputStream();
							in.close();
						}
					}catch(Exception e){

					}
				}
			}).start();
		}
	}

}
