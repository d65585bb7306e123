/*
 * Acts as the single entry point for rewarded video, interstitial and offerwall ads, and hands
 * each call to the matching manager after checking its input. The three init methods share one
 * path: they validate the app key and user id, keep the first accepted credentials, start the
 * event trackers and the unique-user notice once, and then call their manager. The managers report
 * back through one shared InternalListener, which also receives the failures raised here.
 * getServerResponse fetches or loads the cached configuration under a lock, then uses it to set
 * logger levels and tracker settings. The show methods look up placements in that configuration,
 * so they only work after it exists.
 */
package com.supersonic.mediation;

import android.app.Activity;
import android.content.Context;

import com.supersonic.eventsmodule.LogEvent;
import com.supersonic.device.AdvertisingIdHelper;
import com.supersonic.mediation.events.EventTracker;
import com.supersonic.sdk.events.SessionEventTracker;
import com.supersonic.mediation.listeners.InternalListener;
import com.supersonic.mediation.listeners.OfferwallListener;
import com.supersonic.ads.listeners.ProviderApi;
import com.supersonic.ads.errors.AdError;
import com.supersonic.mediation.logger.BaseLogger;
import com.supersonic.mediation.logger.DebugLogger;
import com.supersonic.mediation.logger.Logger;
import com.supersonic.mediation.model.InterstitialPlacement;
import com.supersonic.mediation.model.OfferwallPlacement;
import com.supersonic.mediation.server.UniqueUserNotifier;
import com.supersonic.mediation.server.UrlBuilder;
import com.supersonic.mediation.server.UrlFetcher;
import com.supersonic.mediation.utils.AppUtils;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;
import com.supersonic.sdk.model.ValidationResult;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two kinds of locking are used: the credential and demographic accessors synchronize on this
 * instance, while the server response is guarded by the separate lock object.
 */
public class AdsController implements ProviderApi {

	// consts
	private final String logTag = getClass().getName();
	// sync objects
	private final Object lock = new Object();
	/**
	 * Set only inside getServerResponse while holding lock, and null until a fetched or cached
	 * response is obtained. The show methods dereference it, so a call made before then ends in
	 * their catch block and reports a show failure.
	 */
	private ServerResponse serverResponse = null;
	// credentials
	private String appKey = null;
	/**
	 * Like appKey, the first non-null value wins in setCredentials. A later init call with other
	 * valid credentials does not replace them.
	 */
	private String userId = null;
	// user demographic & supply data
	private Integer age = null;
	/**
	 * Holds the string exactly as passed to setGender, before trimming or lowercasing, once it
	 * passes validation.
	 */
	private String gender = null;
	/**
	 * Null is a valid value and clears any earlier segment.
	 */
	private String mediationSegment = null;
	
	/**
	 * Written by initInterstitial and onResume, and read by loadInterstitial for its connectivity
	 * check.
	 */
	private Activity activity;	
	
	// logger
	private Logger logger;
	/**
	 * The publisher-facing logger, registered inside logger. applyLoggerConfig replaces its
	 * starting level once a server response arrives.
	 */
	private DebugLogger debugLogger;
		
	// SDK managers
	private InterstitialManager interstitialManager;
	/**
	 * All three managers are created in the constructor through initManagers, so later code can
	 * use them without creating them first.
	 */
	private RewardedVideoManager rewardedVideoManager;
	/**
	 * Receives the stored credentials from initOfferwall and the resolved placement names from the
	 * showOfferwall overloads.
	 */
	private OfferwallManager offerwallManager;
	
	// listener for events passed internally to the managers
	private InternalListener internalListener;
	
	// the init event is logged only once
	private boolean firstInit;

	// called when an unrecoverable error has occurred
	public static interface UnrecoverableErrorListener {
		/**
		 * Passed by getServerResponse through fetchServerResponse to UrlFetcher.getStringFromURL.
		 * The two-argument overload passes null.
		 */
		public void onUnrecoverableError(String errorMsg);
	}
		
	// Sub Adapters Init
	private ArrayList<AdInstance>  adapters;
	/**
	 * Holds interstitial adapter instances. onResume and onPause reach them after the
	 * rewarded-video adapters in adapters.
	 */
	private ArrayList<AdInstance>  isAdapters;
	
	/**
	 * Starts false and is switched to true once, so startServices runs at most once across all
	 * three init methods.
	 */
	private AtomicBoolean initStarted;
	
	// CONSTRUCTOR
	public AdsController() {
		// Runs first so that internalListener and the managers exist before any init call reports
		// a validation failure through them.
		initManagers();
		firstInit = true;
		initStarted = new AtomicBoolean();
		adapters = new ArrayList<AdInstance>();
		isAdapters = new ArrayList<AdInstance>();
	}
		
	// PUBLIC API
	@Override
	public void initRewardedVideo(Activity activity, String appKey, String userId) {
		// On failure, the error goes to the listener and nothing is stored, no services start and
		// the manager is not called.
		ValidationResult validationResult = validateCredentials(appKey, userId);
		if (!validationResult.isValid()){
			internalListener.onRewardedVideoInitFail(validationResult.getSupersonicError());
		} else {
			// Everything after this line reads the stored credentials, not the arguments. Example:
			// after initRewardedVideo("abc12", "u1"), a call with ("xyz99", "u2") passes
			// validation, but the log text and the manager still get "abc12" and "u1".
			setCredentials(appKey, userId);
			String logMethodName = "initRewardedVideo(appKey:" + getSupersonicAppKey() + ", userId:" + getSupersonicUserId() + ")";
			try {				
				// Starts the trackers before the first event below is logged to them.
				startOnce(activity, getSupersonicUserId());			
				logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
				// firstInit is shared by all three init methods, so only the first of them to get
				// this far logs this event.
				if (firstInit){
					LogEvent event = new LogEvent(14, AppUtils.getMediationAdditionalData());
					SessionEventTracker.getInstance().log(event);
					firstInit = false;
				}
				// Any exception from the manager, startOnce or the logging above is caught below
				// and only logged, so the caller gets no failure callback.
				rewardedVideoManager.initRewardedVideo(activity, getSupersonicAppKey(), getSupersonicUserId());
			} catch (Exception e) {
				logger.logException(BaseLogger.LogCategory.API, logMethodName, e);
			}
		}	
	}
	
	/**
	 * Follows the same validation, credential and first-init steps as initRewardedVideo, but ends
	 * with the offerwall manager.
	 */
	@Override
	public void initOfferwall(Activity activity, String appKey, String userId) {
		ValidationResult validationResult = validateCredentials(appKey, userId);
		if (!validationResult.isValid()){
			internalListener.onOfferwallInitFail(validationResult.getSupersonicError());
		} else {
			setCredentials(appKey, userId);
			String logMethodName = "initOfferwall(appKey:" + getSupersonicAppKey() + ", userId:" + getSupersonicUserId() + ")";
			try {				
				startOnce(activity, getSupersonicUserId());
				logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
				if (firstInit){
					LogEvent event = new LogEvent(14, AppUtils.getMediationAdditionalData());
					SessionEventTracker.getInstance().log(event);
					firstInit = false;
				}
				offerwallManager.initOfferwall(activity, getSupersonicAppKey(), getSupersonicUserId());
			} catch (Exception e) {
				logger.logException(BaseLogger.LogCategory.API, logMethodName, e);
			}			
		}
	}
	
	@Override
	public void initInterstitial(Activity activity, String appKey, String userId) {
		// Stored before validation, so loadInterstitial can use this activity even when this init
		// call fails.
		this.activity = activity;
		
		ValidationResult validationResult = validateCredentials(appKey, userId);
		if (!validationResult.isValid()){
			internalListener.onInterstitialInitFailed(validationResult.getSupersonicError());
		} else {
			setCredentials(appKey, userId);
			String logMethodName = "initInterstitial(appKey:" + getSupersonicAppKey() + ", userId:" + getSupersonicUserId() + ")";
			try {				
				startOnce(activity, getSupersonicUserId());			
				logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
				if (firstInit){
					LogEvent event = new LogEvent(14, AppUtils.getMediationAdditionalData());
					// This path logs the first-init event to EventTracker, while the other two
					// init methods log it to SessionEventTracker.
					EventTracker.getInstance().log(event);
					firstInit = false;
				}
				interstitialManager.initInterstitial(activity, getSupersonicAppKey(), getSupersonicUserId());
			} catch (Exception e) {
				logger.logException(BaseLogger.LogCategory.API, logMethodName, e);
			}			
		}
	}
	
	 private void startOnce(Activity activity, String userID) {
		 // compareAndSet lets only one caller win the false-to-true switch, even when init calls
		 // run at the same time on different threads.
		 if (initStarted != null && initStarted.compareAndSet(false, true))
		 {
			 startServices(activity, userID);
		 }
	 }
	 
	/**
	 * Both trackers are started with the application context rather than the activity. The
	 * unique-user notice uses the stored app key, which setCredentials filled in before startOnce
	 * was called.
	 */
	private void startServices(Activity activity, String userID) {	
		// services
		EventTracker.getInstance().start(activity.getApplicationContext());	
		SessionEventTracker.getInstance().start(activity.getApplicationContext());	
	 
		// unique user 
		UniqueUserNotifier.notifyUniqueUser(getSupersonicAppKey(), userID);
	}
		
	/**
	 * Ignores null and any instance already in the list, as judged by contains and therefore by
	 * equals.
	 */
	public void addToAdaptersList(AdInstance adInstance){
		if (adapters != null){
			if (adInstance != null){
				if (!adapters.contains(adInstance)){
					this.adapters.add(adInstance);
				}
			}
		}		
	}
	 
	/**
	 * Works the same way as addToAdaptersList, but for the interstitial instances that onResume
	 * and onPause reach last.
	 */
	public void addToISAdaptersList(AdInstance adInstance){
		if (isAdapters != null){
			if (adInstance != null){
				if (!isAdapters.contains(adInstance)){
					this.isAdapters.add(adInstance);
				}
			}
		}		
	}
	
	/**
	* Initialize all managers, all managers submitted as listeners are already initialized to support immediate access	 
	*/
	
	private void initManagers(){
		// init logger
		logger = Logger.getLogger(0);
		// The debug logger starts at level 1 until applyLoggerConfig sets the publisher level from
		// the server configuration.
		debugLogger = new DebugLogger(null, 1);
		logger.addLogger(debugLogger);
		
		// init listener
		internalListener = new InternalListener();
		
		// init managers
		rewardedVideoManager = new RewardedVideoManager();
		// All three managers get the same internalListener, so their callbacks and the failures
		// raised in this class end up in one place. setOfferwallListener later plugs the
		// publisher's listener into it.
		rewardedVideoManager.setInternalRewardedVideoListener(internalListener);
		
		interstitialManager = new InterstitialManager();
		interstitialManager.setInterstitialListener(internalListener);
		
		offerwallManager = new OfferwallManager();
		offerwallManager.setOfferwallListener(internalListener);

	}
	
	/**
	* Activity Life Cycle
	 */
	
	@Override
	public void onResume(Activity activity) {
		try { 
			// The activity is updated first. Then the calls go in this order: rewarded manager,
			// its adapters, interstitial manager, interstitial adapters. If one of them throws,
			// the rest are skipped and the Throwable is only logged.
			this.activity = activity;
		
			logger.log(BaseLogger.LogCategory.API, "onResume()", 1);
			if (rewardedVideoManager != null) {
				rewardedVideoManager.onResume(activity);
			}
			for (AdInstance adInstance : adapters){
				adInstance.onResume(activity);
			}
			if (interstitialManager != null) {				
				interstitialManager.onResume(activity);
			}
			for (AdInstance adInstance : isAdapters){
				adInstance.onResume(activity);
			}			
		} catch (Throwable e) {
			logger.logException(BaseLogger.LogCategory.API, "onResume()", e);
		}
	}

	@Override
	public void onPause(Activity activity) {
		try {			
			// Only the adapter instances are paused here; neither manager gets an onPause call.
			logger.log(BaseLogger.LogCategory.API, "onPause()", 1);
			for (AdInstance adInstance : adapters){
				adInstance.onPause(activity);
			}
			for (AdInstance adInstance : isAdapters){
				adInstance.onPause(activity);
			}
		} catch (Throwable e) {
			logger.logException(BaseLogger.LogCategory.API, "onPause()", e);
		}
	}
	
	/**
	* User Demography
	 */
	
	@Override
	public synchronized void setAge(int age) {
		try {
			String logMethodName = logTag + ":setAge(age:" + age + ")";
			logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
			
			// A rejected value is logged at level 2 and the earlier age stays. Example: setAge(3)
			// fails because 3 < 5, so getAge still returns the previous value, or null if none was
			// set.
			ValidationResult validationResult = new ValidationResult();
			validateAge(age, validationResult);
			
			if (validationResult.isValid()){
				this.age = age;
			} else {
				Logger.getLogger().log(BaseLogger.LogCategory.API, validationResult.getSupersonicError().toString(), 2);
			}
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, logTag + ":setAge(age:" + age + ")", e);
		}
	}
	
	@Override
	public synchronized void setGender(String gender) {
		try {
			String logMethodName = logTag + ":setGender(gender:" + gender + ")";
			logger.log(BaseLogger.LogCategory.API, logMethodName, 1);	
			
			ValidationResult validationResult = new ValidationResult();
			// The value is trimmed and lowercased only for the check, while the original string is
			// stored. So " Male " is accepted and stored as " Male ". Null passes and clears the
			// stored gender.
			validateGender(gender, validationResult);
			
			if (validationResult.isValid()){
				this.gender = gender;
			} else {
				Logger.getLogger().log(BaseLogger.LogCategory.API, validationResult.getSupersonicError().toString(), 2);
			}
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, logTag + ":setGender(gender:" + gender + ")", e);
		}
	}

	@Override
	public synchronized void setMediationSegment(String segment) {
		try {
			String logMethodName = logTag + ":setMediationSegment(segment:" + segment + ")";
			logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
			
			ValidationResult validationResult = new ValidationResult();
			// Null passes and clears the segment. A 64-character segment is stored, and a
			// 65-character one is rejected and logged.
			validateSegment(segment, validationResult);
			
			if (validationResult.isValid()){
				this.mediationSegment = segment;
			} else {
				Logger.getLogger().log(BaseLogger.LogCategory.API, validationResult.getSupersonicError().toString(), 2);
			}
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, logTag + ":setMediationSegment(segment:" + segment + ")", e);
		}
	}
	
	/**
	 * A null gender leaves res valid. Any other value must be male, female or unknown once
	 * lowercased and trimmed.
	 */
	private void validateGender(String gender, ValidationResult res){ 
		if (gender != null){
			try {
				String simpleGender = gender.toLowerCase().trim();
				if (("male".equals(simpleGender) || "female".equals(simpleGender) || "unknown".equals(simpleGender))){
				} else {
					res.setInvalid(ErrorFactory.buildInvalidKeyValueError("gender", "Supersonic" , "gender value should be one of male/female/unknown."));
				}
			} catch (Exception e){
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("gender", "Supersonic" , "gender value should be one of male/female/unknown."));
			}
		}
	}
	
	private void validateAge(int age, ValidationResult res){ 
		// Both bounds are inclusive: 5 and 120 pass, 4 and 121 are rejected.
		if (age < 5 || age > 120){
			try {				
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("age", "Supersonic" , "age value should be between 5-120"));
			} catch (NumberFormatException e){
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("age", "Supersonic" , "age value should be between 5-120"));
			}
		}
	}	
	
	private void validateSegment(String segment, ValidationResult res){ 
		try {
			if (segment != null) {
				// length() counts UTF-16 code units, so a character outside the Basic Multilingual
				// Plane counts as two toward the limit of 64.
				if (segment.length() > 64){
					res.setInvalid(ErrorFactory.buildInvalidKeyValueError("segment", "Supersonic" , "segment value should not exceed 64 characters."));
				}
			}	
		} catch (Exception e){
			res.setInvalid(ErrorFactory.buildInvalidKeyValueError("segment", "Supersonic" , "segment value should not exceed 64 characters."));
		}
	}
	
	/**
	 * Returns null until setAge has accepted a value; the same holds for the next two getters.
	 */
	public synchronized Integer getAge() {		
		return age;
	}
	
	public synchronized String getGender() {		
		return gender;
	}
	
	public synchronized String getMediationSegment() {		
		return mediationSegment;
	}

	/**
	* RewardedVideo
	 */

	@Override
	public boolean isRewardedVideoAvailable() {
		// Each call also logs an event with the result to SessionEventTracker. Any Throwable,
		// including one from the manager, makes the method return false.
		boolean isAvailable = false;
		try {
			isAvailable = rewardedVideoManager.isRewardedVideoAvailable();
			
			JSONObject additionalData = AppUtils.getMediationAdditionalData();
			try {
				// The result is stored as the string "true" or "false", not as a JSON boolean.
				additionalData.put("status", String.valueOf(isAvailable));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogEvent event = new LogEvent(18, additionalData);
			SessionEventTracker.getInstance().log(event);
			
			logger.log(BaseLogger.LogCategory.API, "isRewardedVideoAvailable():" + isAvailable, 1);
		} catch (Throwable e) {
			logger.log(BaseLogger.LogCategory.API, "isRewardedVideoAvailable():" + isAvailable, 1);
			logger.logException(BaseLogger.LogCategory.API, "isRewardedVideoAvailable()", e);
			isAvailable = false;
		}
			

		return isAvailable;
	}

	@Override
	public void showRewardedVideo(String placementName) {
		logger.log(BaseLogger.LogCategory.API, "showRewardedVideo(" + placementName + ")", 1);
		// Unlike the interstitial and offerwall show calls, the name goes to the manager
		// unchanged, with no placement lookup or capping check here.
		rewardedVideoManager.showRewardedVideo(placementName);
	}
	
	/**
	* Interstitial
	 */

	@Override
	public void loadInterstitial() {
		logger.log(BaseLogger.LogCategory.API, "loadInterstitial()", 1);
	
		// Connectivity is checked against the activity last stored by initInterstitial or
		// onResume. When offline, the failure goes to the listener and no event is logged.
		if (!AppUtils.isNetworkConnected(activity)){
			internalListener.onInterstitialLoadFailed(ErrorFactory.buildNoInternetConnectionError()) ;
		} else {
			LogEvent event = new LogEvent(22, AppUtils.getMediationAdditionalData());
			EventTracker.getInstance().log(event);
			try {
				interstitialManager.loadInterstitial();
			} catch (Throwable e) {
				logger.logException(BaseLogger.LogCategory.API, "loadInterstitial()", e);
			}			
		}
		
	}
	
	@Override
	public void showInterstitial(String placementName) {
		String logMethodName = "showInterstitial(" + placementName + ")";
		try {
			// The lookup order is the named placement, then the default placement, then a silent
			// return with a level 3 warning. If serverResponse is still null, the
			// NullPointerException lands in the catch block, which reports that initialization has
			// not completed.
			InterstitialPlacement interPl = serverResponse.getConfigurations().getInterstitialConfigurations().getInterstitialPlacement(placementName);
			if (interPl == null){
				logger.log(BaseLogger.LogCategory.API, "Placement is not valid, please make sure you are using the right placements, using the default placement.", 3);
				interPl = serverResponse.getConfigurations().getInterstitialConfigurations().getDefaultInterstitialPlacement();
				if (interPl == null){
					logger.log(BaseLogger.LogCategory.API, "Default placement was not found, please make sure you are using the right placements.", 3);
					return;
				}				
			}		
			
			// report is false, so the capping check logs no capping event here. A capped placement
			// is reported to the listener as a show failure instead of being shown.
			if (isInterstitialCapped(interPl.getPlacementName(), false)){
				String cappingMsg = "Placement " + interPl.getPlacementName()+ " reached it's cap";
				logger.log(BaseLogger.LogCategory.API, cappingMsg, 1);
				internalListener.onInterstitialShowFailed(ErrorFactory.buildCappedError("Interstitial", cappingMsg));
			} else {
				logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
				JSONObject additionalData = AppUtils.getMediationAdditionalData();
				try {
					additionalData.put("placement", interPl.getPlacementName());				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogEvent event = new LogEvent(23, additionalData);
				EventTracker.getInstance().log(event);
				// The manager gets the resolved name. For example, an unknown name "foo" with a
				// default placement "Main" shows "Main".
				interstitialManager.showInterstitial(interPl.getPlacementName());
			}
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, logMethodName, e);
			internalListener.onInterstitialShowFailed(ErrorFactory.buildShowFailedError("Interstitial", "showInterstitial can't be called before the Interstitial ad unit initialization completed successfully"));
		}
	}
	
	/**
	* OfferWall
	*/
	
	@Override
	public void showOfferwall() {
		try {
			logger.log(BaseLogger.LogCategory.API, "showOfferwall()", 1);
			// The default placement's name is passed to the named overload, which looks it up
			// again. If there is no default placement, nothing is logged or shown.
			OfferwallPlacement offPl = serverResponse.getConfigurations().getOfferwallConfigurations().getDefaultOfferwallPlacement();
			if (offPl == null){				
			} else {
				showOfferwall(offPl.getPlacementName());
			}
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, "showOfferwall()", e);	
			internalListener.onOfferwallShowFail(ErrorFactory.buildShowFailedError("Offerwall", "showOfferwall can't be called before the Offerwall ad unit initialization completed successfully"));
		}			
	}		
	
	@Override
	public void showOfferwall(String placementName) {
		 String logMethodName = "showOfferwall(" + placementName + ")";
		 try {
			// Uses the same fallback to the default placement as showInterstitial, but offerwall
			// placements have no capping check.
			OfferwallPlacement offPl = serverResponse.getConfigurations().getOfferwallConfigurations().getOfferwallPlacement(placementName);
			if (offPl == null) {
				logger.log(BaseLogger.LogCategory.API, "Placement is not valid, please make sure you are using the right placements, using the default placement.", 3);
				offPl = serverResponse.getConfigurations().getOfferwallConfigurations().getDefaultOfferwallPlacement();
				if (offPl == null){
					logger.log(BaseLogger.LogCategory.API, "Default placement was not found, please make sure you are using the right placements.", 3);
					return;
				}	
			} 	
			logger.log(BaseLogger.LogCategory.API, logMethodName, 1);
			offerwallManager.showOfferwall(offPl.getPlacementName());
		} catch (Exception e) {
			logger.logException(BaseLogger.LogCategory.API, logMethodName, e);	
			internalListener.onOfferwallShowFail(ErrorFactory.buildShowFailedError("Offerwall", "showOfferwall can't be called before the Offerwall ad unit initialization completed successfully"));
		}
	}
	
	@Override
	public boolean isOfferwallAvailable() {
		boolean isOfferwallAvailable = false;
		try {
			// Any exception from the manager is swallowed and the method returns false.
			if (offerwallManager != null) {
				isOfferwallAvailable = offerwallManager.isOfferwallAvailable();				
			}
		} catch (Exception e) {
		}
		return isOfferwallAvailable;
	}
	
	@Override
	public void setOfferwallListener(OfferwallListener offerwallListener) {
		if (offerwallListener == null){
			logger.log(BaseLogger.LogCategory.API, "setOfferwallListener(OWListener:null)", 1);
		} else {
			logger.log(BaseLogger.LogCategory.API, "setOfferwallListener(OWListener)", 1);
		}	
		
		// A null listener is passed on as well; the only difference is the text logged above.
		internalListener.setOfferwallListener(offerwallListener);
	}	
	
	/**
	* Misc Internal Methods
	 */
	
	public void addAll(ArrayList<AdInstance> adapters){		
		// Each element goes through addToAdaptersList, so nulls and duplicates are skipped.
		// Nothing is added to isAdapters.
		if (adapters != null){
			for  (int i = 0 ; i < adapters.size() ; i++){					
				addToAdaptersList(adapters.get(i));
			}
		}
	}
		
	public ServerResponse getServerResponse(Context context, String userId){
		// Same as the three-argument form, with no listener for unrecoverable errors.
		return getServerResponse(context, userId, null);
	}
	

	 public ServerResponse getServerResponse(Context context, String userId, UnrecoverableErrorListener errorListener) {
		 // The lock serializes fetching. Once a response is stored, every call returns a new
		 // ServerResponse built from it and does no network or cache work.
		 synchronized (lock) {
			if (serverResponse != null) {
				return new ServerResponse(serverResponse);
			}
			
		 	ServerResponse tempServerResponse = fetchServerResponse(context, userId, errorListener);				
		 	
		    // Falls back to the cached response when the fetch gives nothing usable, such as when
		    // offline, on a failed request or on an invalid payload.
		    if (tempServerResponse == null || !tempServerResponse.isValidResponse(null)){
		    	tempServerResponse = loadCachedResponse(context, userId);
		    }

		    // When either source gives a response, it becomes the stored one, is written back as
		    // the last response, and sets up the loggers and trackers. If neither does,
		    // serverResponse stays null and the next call tries again.
		    if (tempServerResponse != null){
		       serverResponse = tempServerResponse;
		       AppUtils.saveLastResponse(context, serverResponse.toString());
		       applyResponse(serverResponse, context);
		    }
		    
		    // Both trackers are marked as having a server response on every path, including when
		    // null is returned.
		    EventTracker.getInstance().setHasServerResponse(true);
		    SessionEventTracker.getInstance().setHasServerResponse(true);
		    
		    // On the first success, the caller gets the stored instance itself; later calls get
		    // instances built from it.
		    return tempServerResponse;
		 }
	 }
	 
	 private ServerResponse loadCachedResponse(Context context, String userId) {
		 ServerResponse cachedServerResponse = null;
		 // The cache is a JSON object with appKey, userId and response fields. If it does not
		 // parse, an empty object is used, optString returns empty strings, and the method returns
		 // null.
		 String lastResponse = AppUtils.getLastResponse(context);
		 JSONObject lastResponseJson = null;
		 try {
			 lastResponseJson = new JSONObject(lastResponse);
		 } catch (JSONException e) {
			 lastResponseJson = new JSONObject();
		 }			 
		 String cachedGamekeyApp = lastResponseJson.optString("appKey");
		 String cachedUserID = lastResponseJson.optString("userId");
		 String cachedResponse = lastResponseJson.optString("response");
		 // The cache is used only when it was saved for the stored app key and for the user id
		 // requested now. Example: a cache for user "u1" is ignored when "u2" is requested.
		 if (!(android.text.TextUtils.isEmpty(cachedGamekeyApp)) && !(android.text.TextUtils.isEmpty(cachedUserID)) && !(android.text.TextUtils.isEmpty(cachedResponse)) && (getSupersonicAppKey() != null && cachedGamekeyApp.equals(getSupersonicAppKey()) && cachedUserID.equals(userId))){
			 cachedServerResponse = new ServerResponse(context, cachedGamekeyApp, cachedUserID, cachedResponse);
			 // The fact that cached settings are being used is logged at level 1. The full cached
			 // content is logged at level 0.
			 AdError res = ErrorFactory.buildUsingCachedConfigurationError(cachedGamekeyApp, cachedUserID);
			 logger.log(BaseLogger.LogCategory.INTERNAL, res.toString(), 1);
			 logger.log(BaseLogger.LogCategory.INTERNAL, res.toString() + ": " + cachedServerResponse.toString(), 0);
		 }
		 return cachedServerResponse;
	}

	private ServerResponse fetchServerResponse(Context context, String userId, UnrecoverableErrorListener errorListener){
		 // When there is no connection, no request is made and null is returned at once.
		 if (!AppUtils.isNetworkConnected(context)) {
			 return null;
		 }   
		 
		 String tempResponse = null;
		 ServerResponse fetchedServerResponse = null; 
		 try {   
			 String advertiserId = getAdvertiserId(context);
			 // The URL combines the stored app key, the requested user id and the advertising id,
			 // which is an empty string when it cannot be read.
			 tempResponse = UrlFetcher.getStringFromURL(UrlBuilder.getCPVProvidersURL(getSupersonicAppKey(),  userId, advertiserId), errorListener);
			 if (tempResponse == null) {			 
				 return null;
			 } 		 
			 fetchedServerResponse = new ServerResponse(context, getSupersonicAppKey(), userId, tempResponse); 
			 if (!fetchedServerResponse.isValidResponse(null)){
				 // we have received a server response but it does not contain all of the needed information, consider this as invalid. 
				 fetchedServerResponse = null;
			 } 
		 } catch (Exception e){
			 // Exceptions are logged, not thrown; getServerResponse then falls back to the cache
			 // whenever this returns null.
			 logger.logException(BaseLogger.LogCategory.INTERNAL, logTag + ":fetchServerResponse", e);
		 }
		 return fetchedServerResponse;
	}
	
	private void applyResponse(ServerResponse validServerResponse, Context context){
		// Logger levels are applied before the event settings.
		applyLoggerConfig(validServerResponse);
		applyEventsConfig(validServerResponse, context);
	}
	
	private void applyEventsConfig(ServerResponse validServerResponse, Context context){
		// The two ad types are set up independently: the rewarded-video events config drives
		// SessionEventTracker, and the interstitial events config drives EventTracker.
		boolean rvEventsEnabled = validServerResponse.getConfigurations().getRewardedVideoConfigurations().getRewardedVideoEventsConfigurations().isEventsEnabled();
		boolean isEventsEnabled = validServerResponse.getConfigurations().getInterstitialConfigurations().getInterstitialEventsConfigurations().isEventsEnabled();
		
		if (rvEventsEnabled){
			SessionEventTracker.getInstance().setFormatterType(validServerResponse.getConfigurations().getRewardedVideoConfigurations().getRewardedVideoEventsConfigurations().getEventsType(), context);
			SessionEventTracker.getInstance().setEventsUrl(validServerResponse.getConfigurations().getRewardedVideoConfigurations().getRewardedVideoEventsConfigurations().getEventsURL(), context);
			SessionEventTracker.getInstance().setMaxNumberOfEvents(validServerResponse.getConfigurations().getRewardedVideoConfigurations().getRewardedVideoEventsConfigurations().getMaxNumberOfEvents());
			SessionEventTracker.getInstance().setBackupThreshold(validServerResponse.getConfigurations().getRewardedVideoConfigurations().getRewardedVideoEventsConfigurations().getEventsBackupThreshold());
		} else {
			// When a config turns events off, only the on/off flag is set; the tracker's formatter
			// type, URL and limits stay as they were.
			SessionEventTracker.getInstance().setIsEventsEnabled(rvEventsEnabled);
		}
		
		if (isEventsEnabled){
			EventTracker.getInstance().setFormatterType(validServerResponse.getConfigurations().getInterstitialConfigurations().getInterstitialEventsConfigurations().getEventsType(), context);
			EventTracker.getInstance().setEventsUrl(validServerResponse.getConfigurations().getInterstitialConfigurations().getInterstitialEventsConfigurations().getEventsURL(), context);
			EventTracker.getInstance().setMaxNumberOfEvents(validServerResponse.getConfigurations().getInterstitialConfigurations().getInterstitialEventsConfigurations().getMaxNumberOfEvents());
			EventTracker.getInstance().setBackupThreshold(validServerResponse.getConfigurations().getInterstitialConfigurations().getInterstitialEventsConfigurations().getEventsBackupThreshold());
		} else {
			EventTracker.getInstance().setIsEventsEnabled(isEventsEnabled);
		}
	}
		
	private void applyLoggerConfig(ServerResponse validServerResponse){
		// Three levels come from the application's logger config: the publisher level goes to
		// debugLogger, and the console and server levels go to the loggers registered under those
		// names.
		debugLogger.setDebugLevel(validServerResponse.getConfigurations().getApplicationConfigurations().getLoggerConfigurations().getPublisherLoggerLevel());	
		logger.setLoggerDebugLevel("console", validServerResponse.getConfigurations().getApplicationConfigurations().getLoggerConfigurations().getConsoleLoggerLevel());
		logger.setLoggerDebugLevel("server", validServerResponse.getConfigurations().getApplicationConfigurations().getLoggerConfigurations().getServerLoggerLevel());
	}
	
	/**
	* Credentials 
	 */
	
	private synchronized void setCredentials(String appKey, String userId){
		// appKey
		if (this.appKey == null){
			// Null arguments do not clear stored values, and non-null ones never overwrite them.
			this.appKey = appKey;
		}		
		// userId
		if (this.userId == null){
			this.userId = userId;
		}
	}
	
	/**
	 * Returns null until an init call has passed validation; the same holds for
	 * getSupersonicUserId.
	 */
	public synchronized String getSupersonicAppKey() {		
		return this.appKey;
	}
	
	public synchronized String getSupersonicUserId() {		
		return this.userId;
	}
	
	private ValidationResult validateCredentials(String appKey, String userId){
		// The app key is checked first. If it is invalid, the user id is not checked, so only the
		// app key error is reported.
		ValidationResult res = validateAppKey(appKey);
		if (res.isValid()){
			res = validateUserId(userId);
		}		
		return res;
	}
	
	private ValidationResult validateUserId(String userId){
		ValidationResult res = new ValidationResult();
		if (userId != null){
			// Both bounds are inclusive, so an empty string is rejected and 64 characters pass.
			if (userId.length() < 1 || userId.length() > 64){
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("userId", "Supersonic" , "userId length should be between 1-64 characters"));
			}
		} else {
			 res.setInvalid(ErrorFactory.buildInvalidKeyValueError("userId", "Supersonic" , "userId value is missing"));
		}
		return res;
	}
	
	private ValidationResult validateAppKey(String appKey){
		ValidationResult res = new ValidationResult();
		if (appKey != null){
			// Length is checked before the character pattern. Example: "ab!" fails on length,
			// "abc-12" fails on the pattern, and "abc12" passes both checks.
			if (appKey.length() < 5 || appKey.length() > 10){
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("applicationKey", "Supersonic" , "applicationKey length should be between 5-10 characters"));
			} else if (!appKey.matches("^[a-zA-Z0-9]*$")){
				res.setInvalid(ErrorFactory.buildInvalidKeyValueError("applicationKey", "Supersonic" , "applicationKey should contains only english characters and numbers"));
			}
		} else {
			res.setInvalid(ErrorFactory.buildInvalidKeyValueError("applicationKey", "Supersonic" , "applicationKey value is missing"));
		}
		return res;
	}
	
	public String getAdvertiserId(Context context){			
		String[] adIdParams = null;		
		String advertiserId = "";
		try{
			// Takes the first element of the returned array. The result is an empty string when
			// that element is null, the array is empty, or anything throws.
			adIdParams =  AdvertisingIdHelper.getAdvertisingIdInfo(context);
			advertiserId = adIdParams.length > 0 && adIdParams[0] != null ? adIdParams[0] : "";
		} catch (Exception e){
		}
		return advertiserId;
	}
	
	private boolean isInterstitialCapped(String placementName, boolean report){
		// Returns false when there is no interstitial manager. Only report = true leads to a
		// capping event through reportCapping.
		boolean result = false;
		if (interstitialManager != null){
			result = interstitialManager.isInterstitialPlacementCapped(placementName);
			if (report){
				reportCapping("Interstitial", result);
			}
		}
		
		return result;
	}
	
	private void reportCapping(String adType, boolean isCapped){
		JSONObject additionalData = AppUtils.getMediationAdditionalData();
		try {
			// reason is 1 when the placement is capped and 0 when it is not.
			additionalData.put("reason", isCapped ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Interstitial capping events go to EventTracker and rewarded-video ones to
		// SessionEventTracker. Any other adType string logs nothing.
		if ("Interstitial".equals(adType)){
			LogEvent event = new LogEvent(34, additionalData);
			EventTracker.getInstance().log(event);
		} else if ("Rewarded Video".equals(adType)){
			LogEvent event = new LogEvent(20, additionalData);
			SessionEventTracker.getInstance().log(event);
		}		
	}	

}
