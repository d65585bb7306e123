/*
 * Wraps the backend's REST interface for the screens. The constructor builds one Retrofit client.
 * Gson reads each response type through the deserializer registered for it, the OkHttp client
 * comes from SecureHttpClientFactory with an interceptor that adds the auth header, and the base
 * URL comes from resources. Each public method except setGCM only builds a Call on the Endpoints
 * proxy and returns it unstarted, so the caller enqueues or cancels it. setGCM enqueues its call
 * itself. The token is read once per instance, so a token stored later reaches only instances
 * created after it.
 */
package com.solrelix.dottery.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.deserializer.AllLotteriesDeserializer;
import com.solrelix.dottery.android.api.deserializer.AppSettingsDeserializer;
import com.solrelix.dottery.android.api.deserializer.ApplyLotteryDeserializer;
import com.solrelix.dottery.android.api.deserializer.ChestDeserializer;
import com.solrelix.dottery.android.api.deserializer.ChestOpenDeserializer;
import com.solrelix.dottery.android.api.deserializer.FinishedLotteriesDeserializer;
import com.solrelix.dottery.android.api.deserializer.HeroListDeserializer;
import com.solrelix.dottery.android.api.deserializer.HeroesDeserializer;
import com.solrelix.dottery.android.api.deserializer.HistoryResponseDeserializer;
import com.solrelix.dottery.android.api.deserializer.LotteryDetailsDeserializer;
import com.solrelix.dottery.android.api.deserializer.MorePointsDeserializer;
import com.solrelix.dottery.android.api.deserializer.PointsDeserializer;
import com.solrelix.dottery.android.api.deserializer.PointsResponseDeserializer;
import com.solrelix.dottery.android.api.deserializer.PromocodeDeserializer;
import com.solrelix.dottery.android.api.deserializer.RewardDeserializer;
import com.solrelix.dottery.android.api.deserializer.SignInResponseDeserializer;
import com.solrelix.dottery.android.api.deserializer.TopPlayersDeserializer;
import com.solrelix.dottery.android.api.deserializer.UserLotteriesResponseDeserializer;
import com.solrelix.dottery.android.api.deserializer.UserProfileResponseDeserializer;
import com.solrelix.dottery.android.api.deserializer.WinnerDeserializer;
import com.solrelix.dottery.android.api.model.AllLotteriesResponse;
import com.solrelix.dottery.android.api.model.ApplyLotteryResponse;
import com.solrelix.dottery.android.api.model.Chest;
import com.solrelix.dottery.android.api.model.ChestList;
import com.solrelix.dottery.android.api.model.FinishedLotteriesResponse;
import com.solrelix.dottery.android.api.model.HeroList;
import com.solrelix.dottery.android.api.model.LevelItem;
import com.solrelix.dottery.android.api.model.LotteryDetailsResponse;
import com.solrelix.dottery.android.api.model.Notice;
import com.solrelix.dottery.android.api.model.Options;
import com.solrelix.dottery.android.api.model.PagedItems;
import com.solrelix.dottery.android.api.model.PointsValue;
import com.solrelix.dottery.android.api.model.Ranking;
import com.solrelix.dottery.android.api.model.RewardList;
import com.solrelix.dottery.android.api.model.Score;
import com.solrelix.dottery.android.api.model.SignInResponse;
import com.solrelix.dottery.android.api.model.TextPair;
import com.solrelix.dottery.android.api.model.UserLotteriesResponse;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.api.model.more_points.OfferList;
import com.solrelix.dottery.android.ui.util.SecureHttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's client of its backend: every call carries the token that sign-in stored under
 * R.string.token_key, and every answer is read by the deserializers registered here.
 */
public class DotteryApi {

    /**
     * The Retrofit proxy behind every call; it is protected so subclasses such as AppServer can
     * add their own calls on the same client and headers.
     */
    protected final Endpoints endpoints;

    public DotteryApi(Context context) {
        // Each registerTypeAdapter ties one exact class to its deserializer, and Gson uses it
        // wherever that type appears, also as a list element. For example, each TextPair in
        // getChestWinnersFeed's ArrayList is read by WinnerDeserializer. Types not listed here,
        // and subclasses of listed ones, get Gson's plain field mapping.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(UserProfileResponse.class, new UserProfileResponseDeserializer())
                .registerTypeAdapter(SignInResponse.class, new SignInResponseDeserializer())
                .registerTypeAdapter(RewardList.class, new TopPlayersDeserializer())
                .registerTypeAdapter(Options.class, new AppSettingsDeserializer())
                .registerTypeAdapter(PagedItems.class, new HistoryResponseDeserializer())
                .registerTypeAdapter(Notice.class, new RewardDeserializer())
                .registerTypeAdapter(Ranking.class, new PromocodeDeserializer())
                .registerTypeAdapter(AllLotteriesResponse.class, new AllLotteriesDeserializer())
                .registerTypeAdapter(FinishedLotteriesResponse.class, new FinishedLotteriesDeserializer())
                .registerTypeAdapter(UserLotteriesResponse.class, new UserLotteriesResponseDeserializer())
                .registerTypeAdapter(ApplyLotteryResponse.class, new ApplyLotteryDeserializer())
                .registerTypeAdapter(LotteryDetailsResponse.class, new LotteryDetailsDeserializer())
                .registerTypeAdapter(PointsValue.class, new PointsResponseDeserializer())
                .registerTypeAdapter(OfferList.class, new MorePointsDeserializer())
                .registerTypeAdapter(Chest.class, new ChestDeserializer())
                .registerTypeAdapter(LevelItem.class, new ChestOpenDeserializer())
                .registerTypeAdapter(Score.class, new PointsDeserializer())
                .registerTypeAdapter(HeroList.class, new HeroListDeserializer())
                .registerTypeAdapter(ChestList.class, new HeroesDeserializer())
                .registerTypeAdapter(TextPair.class, new WinnerDeserializer())
                .create();
        // Read once here and captured by the interceptor, so every call of this instance sends
        // this value even if a later sign-in or sign-out changes the stored token.
        final String token = PreferenceUtils.getStringProperty(context, R.string.token_key);
        Interceptor authorization = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // Copies each outgoing request with an Authorization header of the form Token
                // followed by the value; header() replaces any Authorization header already set.
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Token " + token).build());
            }
        };
        // The endpoint paths are relative and are appended to this base URL; Retrofit rejects a
        // base URL that does not end in a slash.
        endpoints = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(SecureHttpClientFactory.createSecureOkHttpClient(context, authorization))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // answers reach the screens on the main thread, as Retrofit does by itself on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Endpoints.class);
    }

    public Call<UserProfileResponse> getUserProfile() {
        return endpoints.getUserProfile();
    }

    /**
     * Sent as the form fields steam_id and email in a PUT to profile; the answer is the profile as
     * the backend now holds it.
     */
    public Call<UserProfileResponse> editUserProfile(String steamId, String email) {
        return endpoints.editUserProfile(steamId, email);
    }

    /**
     * The file's bytes are the raw request body, labelled image/jpeg; OkHttp reads the file when
     * the call is sent, not here.
     */
    public Call<UserProfileResponse> editAvatar(File avatar) {
        return endpoints.editAvatar(RequestBody.create(MediaType.parse("image/jpeg"), avatar));
    }

    /**
     * The hours go in the query, so 3 gives POST points/free?hours=3; the answer body is returned
     * unparsed.
     */
    public Call<ResponseBody> getFreePoints(int hours) {
        return endpoints.getFreePoints(hours);
    }

    /**
     * Only asks the backend to end the session; nothing stored on the device changes here.
     */
    public Call<ResponseBody> signOut() {
        return endpoints.signOut();
    }

    /**
     * The three sign-in methods differ only in the provider path segment: signInViaVK, for
     * example, posts account_id and email as form fields to sign_in/vk.
     */
    public Call<SignInResponse> signInViaFB(String accountId, String email) {
        return endpoints.signIn("facebook", accountId, email);
    }

    public Call<SignInResponse> signInViaVK(String accountId, String email) {
        return endpoints.signIn("vk", accountId, email);
    }

    public Call<SignInResponse> signInViaSteam(String accountId, String email) {
        return endpoints.signIn("steam", accountId, email);
    }

    /**
     * Enqueued at once, and the answer reaches callback on the main thread; the caller gets no
     * Call to cancel.
     */
    public void setGCM(String fcmToken, Callback<ResponseBody> callback) {
        endpoints.setGCM(fcmToken).enqueue(callback);
    }

    /**
     * A null days leaves the parameter out, because Retrofit drops null query values; 7 gives
     * gifters?days=7.
     */
    public Call<RewardList> getGifters(Integer days) {
        return endpoints.getGifters(days);
    }

    public Call<Options> getAppSettings() {
        return endpoints.getAppSettings();
    }

    /**
     * Both histories share one endpoint and differ in the path segment: page 2 of chests asks
     * history/chests?page=2.
     */
    public Call<PagedItems> getChestsHistory(int page) {
        return endpoints.getHistory("chests", page);
    }

    public Call<PagedItems> getLotteriesHistory(int page) {
        return endpoints.getHistory("lotteries", page);
    }

    /**
     * Each list element is read as a Notice by RewardDeserializer.
     */
    public Call<ArrayList<Notice>> getPromocodes() {
        return endpoints.getPromocodes();
    }

    /**
     * Posts the code as a form field; the answer is read as a Ranking by PromocodeDeserializer.
     */
    public Call<Ranking> setPromocode(String code) {
        return endpoints.setPromocode(code);
    }

    /**
     * The page is sent as given; which number comes first is up to the caller.
     */
    public Call<AllLotteriesResponse> getAllLotteries(int page) {
        return endpoints.getAllLotteries(page);
    }

    public Call<FinishedLotteriesResponse> getFinishedLotteries(int page) {
        return endpoints.getFinishedLotteries(page);
    }

    public Call<UserLotteriesResponse> getUserLotteries(int page) {
        return endpoints.getUserLotteries(page);
    }

    /**
     * There are two apply endpoints: this one answers with an ApplyLotteryResponse for list rows,
     * and applyLotteryFromDetails answers with a LotteryDetailsResponse for the details screen.
     */
    public Call<ApplyLotteryResponse> applyLottery(int lotteryId) {
        return endpoints.applyLottery(lotteryId);
    }

    public Call<LotteryDetailsResponse> getLotteryDetails(int lotteryId) {
        return endpoints.getLotteryDetails(lotteryId);
    }

    public Call<LotteryDetailsResponse> applyLotteryFromDetails(int lotteryId) {
        return endpoints.applyLotteryFromDetails(lotteryId);
    }

    /**
     * Posts the product sku and the purchase as a JSON string in form fields;
     * PointsResponseDeserializer reads the answer.
     */
    public Call<PointsValue> buyProduct(String sku, String purchaseJson) {
        return endpoints.buyProduct(sku, purchaseJson);
    }

    /**
     * A POST with no body or parameters; the answer is returned unparsed.
     */
    public Call<ResponseBody> addPointForWatchedAds() {
        return endpoints.addPointForWatchedAds();
    }

    /**
     * Posts steam_id to points/steam; the caller reads the raw answer.
     */
    public Call<ResponseBody> checkSteamUsername(String steamId) {
        return endpoints.checkSteamUsername(steamId);
    }

    public Call<OfferList> getMorePointsSections() {
        return endpoints.getMorePointsSections();
    }

    public Call<Chest> getChest(int chestId) {
        return endpoints.getChest(chestId);
    }

    /**
     * Posts to chests/{id}/open; ChestOpenDeserializer reads the won item as a LevelItem.
     */
    public Call<LevelItem> openChest(int chestId) {
        return endpoints.openChest(chestId);
    }

    /**
     * Posts to won_items/{id}/exchange with the won item's id; PointsDeserializer reads the answer
     * as a Score.
     */
    public Call<Score> exchangeItem(int wonItemId) {
        return endpoints.exchangeItem(wonItemId);
    }

    /** The backend's endpoints, relative to R.string.api_base_url. */
    interface Endpoints {
        @GET("profile")
        Call<UserProfileResponse> getUserProfile();

        @FormUrlEncoded
        @PUT("profile")
        Call<UserProfileResponse> editUserProfile(@Field("steam_id") String steamId, @Field("email") String email);

        @PUT("profile/avatar")
        Call<UserProfileResponse> editAvatar(@Body RequestBody avatar);

        @POST("points/free")
        Call<ResponseBody> getFreePoints(@Query("hours") int hours);

        @DELETE("session")
        Call<ResponseBody> signOut();

        /**
         * The {provider} segment is filled from the provider argument, for example sign_in/steam.
         */
        @FormUrlEncoded
        @POST("sign_in/{provider}")
        Call<SignInResponse> signIn(@Path("provider") String provider, @Field("account_id") String accountId,
                                    @Field("email") String email);

        @FormUrlEncoded
        @PUT("gcm")
        Call<ResponseBody> setGCM(@Field("token") String fcmToken);

        @GET("gifters")
        Call<RewardList> getGifters(@Query("days") Integer days);

        @GET("settings")
        Call<Options> getAppSettings();

        @GET("history/{kind}")
        Call<PagedItems> getHistory(@Path("kind") String kind, @Query("page") int page);

        @GET("promocodes")
        Call<ArrayList<Notice>> getPromocodes();

        @FormUrlEncoded
        @POST("promocodes")
        Call<Ranking> setPromocode(@Field("code") String code);

        @GET("lotteries")
        Call<AllLotteriesResponse> getAllLotteries(@Query("page") int page);

        @GET("lotteries/finished")
        Call<FinishedLotteriesResponse> getFinishedLotteries(@Query("page") int page);

        @GET("lotteries/mine")
        Call<UserLotteriesResponse> getUserLotteries(@Query("page") int page);

        /**
         * The lottery id in the path is the only input; no body or fields are sent.
         */
        @POST("lotteries/{id}/apply")
        Call<ApplyLotteryResponse> applyLottery(@Path("id") int lotteryId);

        @GET("lotteries/{id}")
        Call<LotteryDetailsResponse> getLotteryDetails(@Path("id") int lotteryId);

        @POST("lotteries/{id}/apply_details")
        Call<LotteryDetailsResponse> applyLotteryFromDetails(@Path("id") int lotteryId);

        @FormUrlEncoded
        @POST("purchases")
        Call<PointsValue> buyProduct(@Field("sku") String sku, @Field("purchase") String purchaseJson);

        @POST("points/ads")
        Call<ResponseBody> addPointForWatchedAds();

        @FormUrlEncoded
        @POST("points/steam")
        Call<ResponseBody> checkSteamUsername(@Field("steam_id") String steamId);

        @GET("more_points")
        Call<OfferList> getMorePointsSections();

        @GET("chests/{id}")
        Call<Chest> getChest(@Path("id") int chestId);

        @POST("chests/{id}/open")
        Call<LevelItem> openChest(@Path("id") int chestId);

        @POST("won_items/{id}/exchange")
        Call<Score> exchangeItem(@Path("id") int wonItemId);

        @GET("heroes")
        Call<HeroList> getHeroes();

        /**
         * A null heroId drops the query parameter, giving a plain GET chests.
         */
        @GET("chests")
        Call<ChestList> getChests(@Query("hero_id") Integer heroId);

        @GET("chests/winners")
        Call<ArrayList<TextPair>> getChestWinnersFeed();
    }
}
