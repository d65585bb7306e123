package com.solrelix.dottery.android.api;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.ApplyLotteryResponse;
import com.solrelix.dottery.android.api.model.Chest;
import com.solrelix.dottery.android.api.model.FinishedLotteriesResponse;
import com.solrelix.dottery.android.api.model.HistoryItemEntry;
import com.solrelix.dottery.android.api.model.HistoryPointsEntry;
import com.solrelix.dottery.android.api.model.LevelItem;
import com.solrelix.dottery.android.api.model.LotteryDetailsResponse;
import com.solrelix.dottery.android.api.model.PagedItems;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.OfferList;
import com.solrelix.dottery.android.api.model.more_points.OfferType;
import com.solrelix.dottery.android.api.model.more_points.SimpleOffer;
import com.solrelix.dottery.android.api.model.more_points.VideoOffer;
import com.solrelix.dottery.android.model.ChestCard;
import com.solrelix.dottery.android.model.ChestPet;
import com.solrelix.dottery.android.ui.chest.RewardType;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls DotteryApi and AppServer against the backend stand-in, started at the address the app's setting names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DotteryApiTest {
    private Context context;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new Backend(context.getString(R.string.api_base_url), "stubs/backend/seed.json");
        backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInAsksForEmailOnceThenKnowsTheAccount() {
        assertEquals(ApiError.ErrorType.EMAIL, error(api().signInViaVK("77", null)));
        String token = body(api().signInViaVK("77", "vk@example.com")).accessToken;
        assertNotNull(body(api().signInViaVK("77", null)).accessToken);
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);
        assertEquals("vk@example.com", body(api().getUserProfile()).email);
    }

    @Test
    public void profileFreePointsGcmAndSignOut() throws Exception {
        signIn();
        Response<UserProfileResponse> profile = await(api().getUserProfile());
        assertEquals("36", profile.headers().get("API-Version"));
        assertEquals(15, profile.body().availablePoints);
        await(api().getFreePoints(12));
        UserProfileResponse after = body(api().editUserProfile("76561198000000001", null));
        assertEquals(profile.body().points + 15, after.points);
        assertEquals(0, after.availablePoints);
        assertEquals("76561198000000001", after.steamId);
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        assertTrue(body(api().editAvatar(avatar)).avatarUrl.endsWith("-3.jpg"));
        Waiter<ResponseBody> gcm = new Waiter<>();
        api().setGCM("fcm-token", gcm);
        assertTrue(gcm.await().isSuccessful());
        body(api().signOut());
        assertFalse(await(api().getUserProfile()).isSuccessful());
    }

    @Test
    public void applyingTakesPointsUntilNoneAreLeft() {
        signIn();
        assertEquals(3, body(api().getAllLotteries(0)).lotteries.size());
        ApplyLotteryResponse applied = body(api().applyLottery(1));
        assertTrue(applied.lottery.participating);
        assertEquals(10, applied.level.xpChanged);
        LotteryDetailsResponse raised = body(api().applyLotteryFromDetails(1));
        assertEquals(2, raised.participants.get(0).tickets);
        assertTrue(raised.participants.get(0).isCurrentUser);
        assertEquals("Ann", body(api().getLotteryDetails(1)).giftedFrom.firstName);
        assertEquals(1, body(api().getUserLotteries(0)).lotteries.size());
        assertEquals(ApiError.ErrorType.LOW_LEVEL, error(api().applyLottery(3)));
        Response<ApplyLotteryResponse> response;
        do {
            response = await(api().applyLottery(1));
        } while (response.isSuccessful());
        assertEquals(ApiError.ErrorType.NO_POINTS, new ApiError(response).getErrorType());
        assertTrue(body(api().getUserProfile()).points < 10);
    }

    @Test
    public void anEndedLotteryHasAWinnerAndAHistory() {
        signIn();
        body(api().applyLottery(2));
        backend.advance(700);
        FinishedLotteriesResponse finished = body(api().getFinishedLotteries(0));
        assertEquals(2, finished.lotteries.get(0).lotteryId);
        assertTrue(finished.lotteries.get(0).winner.isCurrentUser);
        PagedItems history = body(api().getLotteriesHistory(1));
        HistoryItemEntry won = (HistoryItemEntry) history.items.get(0);
        assertEquals("Golden Baby Roshan", won.title);
        assertEquals(2, won.count);
        assertEquals(1, history.pagination.pageCount);
    }

    @Test
    public void chestsOpenForPointsAndWonItemsExchangeOnce() {
        signIn();
        body(api().buyProduct("points_500", "{\"productId\":\"points_500\",\"orderId\":\"o1\"}"));
        AppServer server = new AppServer(context);
        assertEquals(3, body(server.getHeroes()).heroes.size());
        assertEquals(2, body(server.getChests(null)).chests.size());
        assertEquals("Axe", body(server.getChests(1)).chests.get(0).hero.name);
        Chest chest = body(api().getChest(1));
        assertEquals("Rare chest", chest.name);
        assertEquals(5, ((ChestPet) chest.rewards.get(0)).level);
        assertEquals(ApiError.ErrorType.LOW_LEVEL, error(api().openChest(2)));
        LevelItem opened;
        int opens = 0;
        do {
            opened = body(api().openChest(1));
            opens++;
        } while (opened.item.getType() != RewardType.ITEM);
        ChestCard card = (ChestCard) opened.item;
        assertEquals("Fiery Soul", card.id);
        assertEquals(15, card.reward.minCount);
        assertEquals(15, body(api().exchangeItem(opened.position)).points);
        assertFalse(await(api().exchangeItem(opened.position)).isSuccessful());
        PagedItems history = body(api().getChestsHistory(1));
        assertEquals(9, ((HistoryItemEntry) history.items.get(0)).level);
        assertEquals(Math.min(opens, 10), history.items.size());
        if (opens > 1) assertTrue(history.items.get(1) instanceof HistoryPointsEntry);
        assertEquals("Player", body(server.getChestWinnersFeed()).get(0).value.split(" ")[0]);
    }

    @Test
    public void pointsComeFromOffersPurchasesAdsSteamAndCodesOnce() {
        signIn();
        OfferList offers = body(api().getMorePointsSections());
        assertEquals("points_100", offers.banners.get(0).subtitle);
        assertEquals(AdNetwork.UNITY, ((VideoOffer) offers.offers.get(0)).ads.get(0));
        assertEquals(2, ((OfferItem) offers.offers.get(1)).subOffers.size());
        assertEquals(OfferType.STEAM_USERNAME_REWARD, ((SimpleOffer) offers.offers.get(4)).type);
        String purchase = "{\"productId\":\"points_100\",\"purchaseToken\":\"t1\"}";
        assertEquals(100, body(api().buyProduct("points_100", purchase)).points);
        assertFalse(await(api().buyProduct("points_100", purchase)).isSuccessful());
        assertTrue(await(api().addPointForWatchedAds()).isSuccessful());
        assertFalse(await(api().addPointForWatchedAds()).isSuccessful());
        assertTrue(await(api().checkSteamUsername("76561198000000001")).isSuccessful());
        assertEquals(25, body(api().setPromocode("welcome")).rank);
        assertFalse(await(api().setPromocode("WELCOME")).isSuccessful());
        assertEquals("welcome", body(api().getPromocodes()).get(0).link);
        assertEquals(100 + 100 + 5 + 20 + 25, body(api().getUserProfile()).points);
    }

    @Test
    public void giftersAndSettings() {
        signIn();
        assertEquals("Ann", body(api().getGifters(null)).rewards.get(0).title);
        assertEquals(2, body(api().getGifters(1)).rewards.size());
        assertEquals("gift", body(api().getAppSettings()).locale);
    }

    private DotteryApi api() {
        return new DotteryApi(context);
    }

    private void signIn() {
        String token = body(api().signInViaFB("1", "fb@example.com")).accessToken;
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);
    }

    private static <T> T body(Call<T> call) {
        Response<T> response = await(call);
        assertTrue(response.toString(), response.isSuccessful());
        return response.body();
    }

    private static ApiError.ErrorType error(Call<?> call) {
        Response<?> response = await(call);
        assertFalse(response.isSuccessful());
        return new ApiError(response).getErrorType();
    }

    private static <T> Response<T> await(Call<T> call) {
        Waiter<T> waiter = new Waiter<>();
        call.enqueue(waiter);
        return waiter.await();
    }

    /** Retrofit answers on the main looper, which Robolectric runs only when told to. */
    private static class Waiter<T> implements Callback<T> {
        private Response<T> response;
        private Throwable failure;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        Response<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (response == null && failure == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            if (failure != null) throw new AssertionError(failure);
            assertNotNull("no answer", response);
            return response;
        }
    }
}
