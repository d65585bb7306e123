package com.veldavex.sdk.api.url;

import android.net.Uri;
import android.text.TextUtils;

import com.veldavex.sdk.NonIncentConfig;
import com.veldavex.sdk.OfferWallConfig;
import com.veldavex.sdk.RewardedVideoConfig;
import com.veldavex.sdk.SdkConfig;
import com.veldavex.sdk.SurveysConfig;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;

public class UrlBuilder {

    /**
     * Only the secret key and app id are really checked: the literal "test" fills the user-id slot
     * so that check always passes, and no user id goes into this URL. monetizationTool is sent as
     * its decimal string, e.g. 2 becomes monetization_tool=2.
     */
    public static String buildInitToolUrl(String secretKey, String appId, int monetizationTool) throws OTException {
        validateCredentials(secretKey, appId, "test");

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("app_init")
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("monetization_tool", String.valueOf(monetizationTool));

        return builder.build().toString();
    }

    public static String buildImpressionUrl(String offerId, PlacementType type) throws OTException {
        OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
        RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();

        String secretKey, appId, userId;
        if (type == PlacementType.REWARDED_VIDEO) {
            secretKey = rewardedVideoConfig.getSecretKey();
            appId = rewardedVideoConfig.getAppId();
            userId = rewardedVideoConfig.getUserId();
        } else if (type == PlacementType.OFFER_WALL) {
            secretKey = offerWallConfig.getSecretKey();
            appId = offerWallConfig.getAppId();
            userId = offerWallConfig.getUserId();
        } else if (type == PlacementType.NON_INCENT_WALL) {
            secretKey = NonIncentConfig.getInstance().getSecretKey();
            appId = NonIncentConfig.getInstance().getAppId();
            userId = NonIncentConfig.getInstance().getUserId();
        } else {
            secretKey = SurveysConfig.getInstance().getSecretKey();
            appId = SurveysConfig.getInstance().getAppId();
            userId = SurveysConfig.getInstance().getUserId();
        }

        // Throws OTException before any builder work if the chosen config lacks a secret key, app
        // id or user id.
        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("register_impression")
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("appid", appId);
        if (offerId != null) {
            builder.appendQueryParameter("offer_id", offerId);
        }

        return builder.build().toString();
    }

    /**
     * rewardedVideoOnly picks rewarded-video credentials over offer-wall ones and also adds
     * ShowRewardedVideoOnly=1. The path stays at /api alone, so only the query tells this request
     * apart, and the fixed platform, show_html_tags, v, device and country values go out on every
     * call.
     */
    public static String buildOffersUrl(boolean rewardedVideoOnly) throws OTException {

        OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
        RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();

        String secretKey, appId, userId;

        if (rewardedVideoOnly) {
            secretKey = rewardedVideoConfig.getSecretKey();
            appId = rewardedVideoConfig.getAppId();
            userId = rewardedVideoConfig.getUserId();
        } else {
            secretKey = offerWallConfig.getSecretKey();
            appId = offerWallConfig.getAppId();
            userId = offerWallConfig.getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.0")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown");


        if (rewardedVideoOnly){
            builder.appendQueryParameter("ShowRewardedVideoOnly", "1");
        }

        // proxystop=0 is added only while the static SdkConfig.proxyStopEnabled flag is set, so
        // its value at call time shapes the URL.
        if (SdkConfig.proxyStopEnabled) {
            builder.appendQueryParameter("proxystop", "0");
        }

        return builder.build().toString();
    }

    /**
     * Same query as the offer-wall list, but with non-incent credentials, payout_type=cpi
     * appended, and never the rewarded-video-only flag.
     */
    public static String buildNonIncentOffersUrl() throws OTException {
        NonIncentConfig config = NonIncentConfig.getInstance();
        String secretKey = config.getSecretKey();
        String appId = config.getAppId();
        String userId = config.getUserId();


        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.0")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown")
                .appendQueryParameter("payout_type", "cpi");

        if (SdkConfig.proxyStopEnabled) {
            builder.appendQueryParameter("proxystop", "0");
        }

        return builder.build().toString();
    }

    /**
     * Always uses rewarded-video credentials and always sends ShowRewardedVideoOnly=1, under
     * /api/offers_count.
     */
    public static String buildOffersCountUrl() throws OTException {

        RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();

        String secretKey, appId, userId;

        secretKey = rewardedVideoConfig.getSecretKey();
        appId = rewardedVideoConfig.getAppId();
        userId = rewardedVideoConfig.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("offers_count")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1")
                .appendQueryParameter("v", "3.1.0")
                .appendQueryParameter("device", "android")
                .appendQueryParameter("country", "unknown")
                .appendQueryParameter("ShowRewardedVideoOnly", "1");

        if (SdkConfig.proxyStopEnabled) {
            builder.appendQueryParameter("proxystop", "0");
        }

        return builder.build().toString();
    }

    /**
     * Credentials come from the caller rather than a config, and appKey goes out as appid.
     * Validation order is secret key, app key, user id, so with several blank the secret-key error
     * is the one thrown.
     */
    public static String buildUserInfoUrl(String appKey, String secretKey, String uId) throws OTException {

        validateCredentials(secretKey, appKey, uId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("userinfo")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", uId)
                .appendQueryParameter("appid", appKey);
        return builder.build().toString();
    }

    /**
     * Returns the /api/usertotals URL. A null type equals neither constant, so like any type other
     * than SURVEYS it keeps the offer-wall set.
     */
    public static String buildAdCreditsUrl(PlacementType type) throws OTException {
        OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
        SurveysConfig surveysConfig = SurveysConfig.getInstance();

        // Offer wall credentials are the default for any other placement type
        String secretKey = offerWallConfig.getSecretKey();
        String appId = offerWallConfig.getAppId();
        String userId = offerWallConfig.getUserId();
        if (type == PlacementType.OFFER_WALL) {
            secretKey = offerWallConfig.getSecretKey();
            appId = offerWallConfig.getAppId();
            userId = offerWallConfig.getUserId();
        } else if (type == PlacementType.SURVEYS) {
            secretKey = surveysConfig.getSecretKey();
            appId = surveysConfig.getAppId();
            userId = surveysConfig.getUserId();
        }

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("usertotals")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);
        return builder.build().toString();
    }

    /**
     * The sentinel "key_empty" stands for no offer id, so this URL carries no offerid parameter.
     */
    public static String buildGetSurveyUrl() throws OTException {
        return buildGetSurveyUrl("key_empty");
    }

    /**
     * Builds /surveys_api/v1/get_surveys with surveys credentials. Any offerId other than the
     * sentinel is sent as offerid; a caller passing the literal "key_empty" gets the same URL as
     * the no-argument overload.
     */
    public static String buildGetSurveyUrl(String offerId) throws OTException {
        SurveysConfig surveysConfig = SurveysConfig.getInstance();

        String secretKey = surveysConfig.getSecretKey();
        String appId = surveysConfig.getAppId();
        String userId = surveysConfig.getUserId();

        validateCredentials(secretKey, appId, userId);


        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("get_surveys")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);
        if (!offerId.equals("key_empty")) {
            builder.appendQueryParameter("offerid", offerId);
        }
        return builder.build().toString();
    }

    /**
     * Builds /surveys_api/v1/set_answers; an empty surveyId leaves out offer_id, so only the
     * credentials are sent.
     */
    public static String buildSendSurveysUrl(String surveyId) throws OTException {
        SurveysConfig surveysConfig = SurveysConfig.getInstance();

        String secretKey = surveysConfig.getSecretKey();
        String appId = surveysConfig.getAppId();
        String userId = surveysConfig.getUserId();

        validateCredentials(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("set_answers")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        if (!surveyId.isEmpty()) {
            builder.appendQueryParameter("offer_id", surveyId);
        }

        return builder.build().toString();
    }

    /**
     * Does not call validateCredentials, so missing credentials never stop it. A type matching
     * none of the four constants, such as null, leaves all three values at "", giving
     * secretkey=&USER_ID=&appid= in the query. Every placement shares the
     * /surveys_api/v1/log_error path.
     */
    public static String buildSendErrorLogUrl(PlacementType type) throws OTException {
        String secretKey = "", appId = "", userId = "";

        OfferWallConfig offerWallConfig = OfferWallConfig.getInstance();
        RewardedVideoConfig rewardedVideoConfig = RewardedVideoConfig.getInstance();
        NonIncentConfig nonIncentConfig = NonIncentConfig.getInstance();
        SurveysConfig surveysConfig = SurveysConfig.getInstance();

        if (type == PlacementType.OFFER_WALL) {
            secretKey = offerWallConfig.getSecretKey();
            appId = offerWallConfig.getAppId();
            userId = offerWallConfig.getUserId();
        } else if (type == PlacementType.REWARDED_VIDEO) {
            secretKey = rewardedVideoConfig.getSecretKey();
            appId = rewardedVideoConfig.getAppId();
            userId = rewardedVideoConfig.getUserId();
        } else if (type == PlacementType.NON_INCENT_WALL) {
            secretKey = nonIncentConfig.getSecretKey();
            appId = nonIncentConfig.getAppId();
            userId = nonIncentConfig.getUserId();
        } else if (type == PlacementType.SURVEYS) {
            secretKey = surveysConfig.getSecretKey();
            appId = surveysConfig.getAppId();
            userId = surveysConfig.getUserId();
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("surveys_api")
                .appendPath("v1")
                .appendPath("log_error")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);

        return builder.build().toString();
    }

    /**
     * Credential-free URL for /api/missing; nothing here can fail, so it declares no OTException.
     */
    public static String buildMissingUrl() {
         return new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("missing")
                .build().toString();
    }

    /**
     * Credential-free URL for /api/log_event, built the same way as buildMissingUrl.
     */
    public static String buildLogEventUrl() {
        return new Uri.Builder()
                .scheme("https")
                .authority("www.acmeads.example")
                .appendPath("api")
                .appendPath("log_event")
                .build().toString();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing. Checks run secret key, then app id,
     * then user id, so only the first gap is reported; a blank app id plus a blank user id yields
     * the app-id error.
     */
    private static void validateCredentials(String secretKey, String appId, String userId) throws OTException {
        if (TextUtils.isEmpty(secretKey)) {
            throw ErrorFactory.buildSecretKeyNotSetError();
        }

        if (TextUtils.isEmpty(appId)) {
            throw ErrorFactory.buildAppIdNotSetError();
        }

        if (TextUtils.isEmpty(userId)) {
            throw ErrorFactory.buildUserIdNotSetError();
        }
    }
}
