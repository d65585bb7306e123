/*
 * Shows the signed-in user's profile (name, points, a points timer, avatar, referral code and
 * whether a Steam ID is set) and sends taps to other screens, host dialogs, a mail app or the
 * store. profileCallback receives the profile, stores points, user id and the payments test flag
 * in preferences, and then calls bindProfile to fill the views. onStop cancels that request and
 * onStart repeats it. An avatar change runs a permission check, then a camera or gallery activity,
 * then onActivityResult, then uploadAvatar, with the chosen file path held in imagePath between
 * those steps. The loading, error and data panels are switched through showLoading, showError,
 * showContent and bindProfile.
 */
package com.solrelix.dottery.android.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.model.ABTesting;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.gifters.GiftersActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.LoadingDataProgress;
import com.solrelix.dottery.android.ui.widget.PointsTimerLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Request codes used below: 321 trade URL screen, 322 more points screen, 323 enter code screen,
 * 324 camera and 325 gallery. 324 and 325 serve both as permission request codes and as activity
 * result codes, so onRequestPermissionsResult and onActivityResult branch on the same numbers.
 */
public class ProfileFragment extends Fragment {

    private final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Both storage permissions are asked for together under one request code;
     * onRequestPermissionsResult reads the first grant result, which belongs to
     * READ_EXTERNAL_STORAGE as the first entry here.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RelativeLayout rootLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView pointsView;
    private TextView steamIdView;
    private TextView referralCodeView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PointsTimerLayout pointsTimerLayout;
    /**
     * Raw Steam ID from the last bound profile. The view shows only a label, so this field is what
     * the trade URL screen receives; it is null until a profile binds.
     */
    private String steamId;
    /**
     * Referral code from the last bound profile, used by the copy row and the contact mail body;
     * it is null until the first successful load.
     */
    private String referralCode;
    /**
     * The profile request in flight. loadProfile and updateProfile set it, and an answer or a
     * non-cancel failure clears it. A cancelled request leaves it set, which lets onStart tell a
     * cut-off load from a finished one.
     */
    private Call<UserProfileResponse> profileCall;
    private Call<UserProfileResponse> avatarUploadCall;

    /**
     * Absolute path of the image to upload. createImageFile sets it for camera photos and
     * onGalleryResult sets it for gallery picks; compressAvatarToFile and scanMediaFile read it
     * later, after the other activity returns.
     */
    private String imagePath;
    /**
     * availablePoints of the last bound profile, passed to the redeem dialog; it is 0 until a
     * profile binds.
     */
    private int requiredPoints;

    //loading component
    private RelativeLayout placeholderContainer;
    private LoadingDataProgress progressBar;
    private TextView errorView;
    /**
     * In every state method, dataContainer is visible exactly when placeholderContainer is hidden.
     */
    private LinearLayout dataContainer;

    //callbacks
    private MainActivity.DialogCallback profileScreenCallback;

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host sets this through setProfileScreenCallback; a tap before that does nothing.
            if (profileScreenCallback != null) {
                profileScreenCallback.onOpenLogoutDialog();
            }
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog is built on each tap, and the user's choice comes back through
            // imageSourceCallback.
            ImageSourceDialog dialog = new ImageSourceDialog();
            dialog.setOptionsSelectedCallback(imageSourceCallback);
            dialog.show(getFragmentManager(), "ChooseImageSourceDialogFragment");
        }
    };

    private ImageSourceDialog.ImageSourceListener imageSourceCallback =
            new ImageSourceDialog.ImageSourceListener() {
        @Override
        public void onGallerySelected() {
            // Both sources go through the permission check first; the code (325 gallery, 324
            // camera) selects the activity once access is granted.
            requestPhotoSourcePermission(325);
        }

        @Override
        public void onPhotoSelected() {
            requestPhotoSourcePermission(324);
        }
    };

    private PointsTimerLayout.RedeemCallback redeemCallback = new PointsTimerLayout.RedeemCallback() {
        @Override
        public void onRedeem() {
            // The dialog receives requiredPoints as set by the last bindProfile.
            if (profileScreenCallback != null) {
                profileScreenCallback.onOpenDialog(requiredPoints);
            }
        }
    };

    private Callback<UserProfileResponse> avatarUploadCallback = new Callback<UserProfileResponse>() {
        @Override
        public void onResponse(Call<UserProfileResponse> call,
                               Response<UserProfileResponse> response) {
            // An answered call is not asked again in onStart.
            profileCall = null;
            // The answer can arrive after the fragment has left its activity; touching views or
            // resources then would throw, so it returns early.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // uploadAvatar switched to the loading panel, so the data panel is restored whatever
            // the outcome.
            showContent();
            if (response.isSuccessful()) {
                // Only the avatar image changes; the other profile views keep their values.
                avatarView.setImageURI(response.body().avatarUrl);
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getActivity(),
                        rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<UserProfileResponse> call, Throwable t) {
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // Network errors and cancelled calls both end here, with the data panel restored and a
            // generic message.
            showContent();
            UiUtils.showSnackbar(getActivity(),
                    rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        avatarView = (SimpleDraweeView) v.findViewById(R.id.profile_iv_avatar);
        rootLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_root);
        nameView = (TextView) v.findViewById(R.id.profile_tv_name);
        pointsView = (TextView) v.findViewById(R.id.profile_tv_points);
        steamIdView = (TextView) v.findViewById(R.id.profile_tv_steam_id_value);
        referralCodeView = (TextView) v.findViewById(R.id.profile_tv_referral_code_value);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.profile_swipe_refresh);
        pointsTimerLayout = (PointsTimerLayout) v.findViewById(R.id.profile_rl_progress_container);

        Button getMoreButton = (Button) v.findViewById(R.id.profile_btn_get_more);

        RelativeLayout referralCodeLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_referral_code);
        RelativeLayout enterCodeLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_enter_code);
        RelativeLayout helpLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_help);
        RelativeLayout steamLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_steam);
        RelativeLayout contactUsLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_contact_us);
        RelativeLayout rateUsLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_rate_us);
        RelativeLayout logoutLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_logout);
        RelativeLayout topGiftersLayout = (RelativeLayout) v.findViewById(R.id.profile_rl_top_gifters);

        //loading component
        placeholderContainer = (RelativeLayout) v.findViewById(R.id.profile_rl_placeholder_container);
        progressBar = (LoadingDataProgress) v.findViewById(R.id.profile_progress_bar);
        errorView = (TextView) v.findViewById(R.id.profile_tv_error);
        dataContainer = (LinearLayout) v.findViewById(R.id.profile_ll_data_container);

        // The listeners are field initializers, so they already exist when onCreateView runs.
        steamLayout.setOnClickListener(tradeUrlClickListener);
        contactUsLayout.setOnClickListener(contactUsClickListener);
        rateUsLayout.setOnClickListener(rateUsClickListener);
        referralCodeLayout.setOnClickListener(copyReferralClickListener);
        enterCodeLayout.setOnClickListener(enterCodeClickListener);
        helpLayout.setOnClickListener(helpClickListener);
        getMoreButton.setOnClickListener(morePointsClickListener);
        logoutLayout.setOnClickListener(logoutClickListener);
        avatarView.setOnClickListener(avatarClickListener);
        topGiftersLayout.setOnClickListener(topGiftersClickListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.timer_blue);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // Redeem taps from the timer view reach redeemCallback, which forwards them to the host.
        pointsTimerLayout.setOnRedeemCallback(redeemCallback);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracked before the network check, so an offline visit is counted too.
        trackScreenView();
        // Offline start shows the error panel and sends no request; profileCall stays null, so
        // onStart does not fetch either.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            showError(R.string.error_no_internet_connection);
        } else {
            showLoading();
            loadProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (profileCall != null) {
            // Cancelling makes profileCallback.onFailure return early with profileCall still set,
            // which onStart then uses to load again.
            profileCall.cancel();
        }
    }

    /**
     * A profile request that onStop cancelled before its answer came is asked again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // profileCall is null after any answer or real failure, so it is both non-null and
        // cancelled only when onStop cut it off.
        if (profileCall != null && profileCall.isCanceled()) {
            loadProfile();
        }
    }

    private void trackScreenView() {
        // The screen view goes to two analytics sinks, with the class name and a fixed label.
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(),
                ProfileFragment.class.getSimpleName(), null);
        AnswersEvents.sendViewEvent("Profile");
    }

    private void dispatchCameraIntent() {
        // With EXTRA_OUTPUT set below, the camera app writes the full image to the given URI
        // instead of returning a small bitmap in the result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.text_camera_not_available, R.color.color_red);
        } else {
            //Create the file where the photo should go
            File photoFile = null;
            try {
                // createImageFile also records imagePath, which the 324 branch of onActivityResult
                // reads when the photo is done.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // If the file can't be made, for example when the Pictures directory is not
                // available, the error is only logged and no camera opens.
                Log.d(TAG, "error creating a file");
            }
            //Continue only if the file was successfully  created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI that the camera app may write to;
                // the authority must match a provider declared for this app, or getUriForFile
                // throws.
                Uri photoUri = FileProvider.getUriForFile(getActivity(),
                        "com.solrelix.dottery.android.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 324);
            }
        }
    }

    private void openGalleryIntent() {
        // ACTION_PICK on the external images collection returns the picked item's content URI in
        // the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        //Ensure that there's a gallery activity to handle the intent
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // With no app to pick images, nothing opens and no message is shown.
            startActivityForResult(intent, 325);
        }
    }

    private File createImageFile() throws IOException {
        //Create an image file name
        String imageFileName = "img_" + System.currentTimeMillis();
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File img = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The path is kept in the field because the camera result arrives later through
        // onActivityResult.
        imagePath = img.getAbsolutePath();
        return img;
    }

    private void loadProfile() {
        // A new request replaces profileCall, so onStop always cancels the latest one. No loading
        // panel is shown here: onActivityCreated calls showLoading first, and a swipe refresh
        // shows its own spinner.
        profileCall = new DotteryApi(getActivity()).getUserProfile();
        profileCall.enqueue(profileCallback);
    }

    private void showLoading() {
        // The placeholder with its spinner is shown, and the error text and the data are hidden.
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        dataContainer.setVisibility(View.GONE);
    }

    private void showError(int errorId) {
        // getString needs an attached fragment; the callers run while added or check isAdded
        // first.
        String message = getString(errorId);
        errorView.setText(message);

        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.GONE);
    }

    /**
     * A null profile leaves all views as they are, so a loading panel stays on screen.
     */
    private void bindProfile(@Nullable UserProfileResponse profile) {
        if (profile != null) {
            referralCode = profile.referralCode;

            // The name format resource takes the first name and then the last name.
            nameView.setText(String.format(getString(R.string.text_name_format),
                    profile.firstName, profile.lastName));
            pointsView.setText(String.valueOf(profile.points));

            // The view shows a fixed label when a Steam ID exists and an empty text otherwise; the
            // ID itself is kept in steamId.
            steamIdView.setText(TextUtils.isEmpty(profile.steamId) ? "" : getString(R.string.steam_id_added));
            steamId = profile.steamId;
            referralCodeView.setText(profile.referralCode);

            // setAndStartTimer releases any running timer before it starts the new one.
            pointsTimerLayout.setAndStartTimer(profile.nextAccrual);

            // The drawee view loads the avatar from the URL string itself.
            avatarView.setImageURI(profile.avatarUrl);

            //state properties
            placeholderContainer.setVisibility(View.GONE);
            dataContainer.setVisibility(View.VISIBLE);
            // The redeem dialog gets availablePoints, not the points total shown in pointsView.
            requiredPoints = profile.availablePoints;
        }
    }

    public void updateProfile() {
        // Returns silently when detached, since getActivity would be null and the views can't be
        // updated.
        if (getActivity() == null || !isAdded()) {
            return;
        } else {
            if (pointsTimerLayout != null) {
                // The old countdown is stopped while the new profile loads; bindProfile starts it
                // again with the new nextAccrual.
                pointsTimerLayout.releaseTimer();
            }
            profileCall = new DotteryApi(getActivity()).getUserProfile();
        }
        // Unlike onActivityCreated, no loading panel is shown, so the old data stays visible until
        // the answer binds.
        profileCall.enqueue(profileCallback);
    }

    private void uploadAvatar() {
        // Offline, only a snackbar appears; the panels and imagePath are left unchanged.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.error_no_internet_connection, R.color.color_red);
        } else {
            // The loading panel goes up before compression, which runs on the calling thread and
            // can take a while for a large photo.
            showLoading();
            File avatarFile = compressAvatarToFile();
            if (avatarFile == null) {
                // the image could not be read, so there is nothing to upload
                showContent();
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.text_internal_error, R.color.color_red);
            } else {
                // The compressed cache file is sent; avatarUploadCallback restores the data panel
                // and shows the new avatar or an error.
                avatarUploadCall = new DotteryApi(getActivity()).editAvatar(avatarFile);
                avatarUploadCall.enqueue(avatarUploadCallback);
            }
        }
    }

    private File compressAvatarToFile() {
        //create file
        File avatarFile = new File(getActivity().getCacheDir(), "avatar");
        try {
            // createNewFile returns false when the file already exists, which is harmless here; an
            // exception is only printed.
            avatarFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Convert bitmap to byte array
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 takes 4 bytes per pixel at full size, since no sample size is set; for
        // example, a 4000 by 3000 photo decodes to 48,000,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null for a missing or unreadable path; then there is no file to upload.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 JPEG scale; the pixel dimensions stay the same and only the
        // compression changes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] bitmapData = outputStream.toByteArray();
        //write bytes in file
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(avatarFile);
            // A write error is only printed, and the file is still returned and uploaded.
            fileOutputStream.write(bitmapData);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return avatarFile;
    }

    private void scanMediaFile() {
        // The broadcast asks the media scanner to index the photo so that gallery apps list it;
        // only the camera path calls this.
        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScannerIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScannerIntent);
    }

    private void showContent() {
        //state properties
        placeholderContainer.setVisibility(View.GONE);
        // The progress bar and error view are reset here, which bindProfile does not do.
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    public void onGalleryResult(Intent data) {
        // The picker returns a content URI, not a file path.
        Uri selectedImage = data.getData();
        String[] filePath = { MediaStore.Images.Media.DATA };
        // Only the MediaStore DATA column, which holds the image's file path, is requested, so it
        // is index 0 of the row.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(0);
                // The cursor is closed on both branches before any upload. A null cursor or a
                // result with no row uploads nothing and shows nothing.
                cursor.close();
                uploadAvatar();
            } else {
                cursor.close();
            }
        }
    }

    // requestCode: 324 = camera photo, 325 = gallery image
    private void requestPhotoSourcePermission(int requestCode) {
        int readPermissions = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissions = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions must already be granted to go straight to the activity; otherwise both
        // are requested under the same code, and onRequestPermissionsResult opens the same
        // activity once access is granted.
        if (readPermissions == PackageManager.PERMISSION_GRANTED &&
                writePermissions == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 325:
                    openGalleryIntent();
                    break;
                case 324:
                    dispatchCameraIntent();
                    break;
            }
        } else {
            // The fragment's own requestPermissions is used, so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(PERMISSIONS, requestCode);
        }
    }

    public void setProfileScreenCallback(MainActivity.DialogCallback profileScreenCallback) {
        // The host sets this; every use checks for null first.
        this.profileScreenCallback = profileScreenCallback;
    }

    //ui callbacks
    private Callback<UserProfileResponse> profileCallback = new Callback<UserProfileResponse>() {
        @Override
        public void onResponse(Call<UserProfileResponse> call,
                               Response<UserProfileResponse> response) {
            // An answered call is not asked again in onStart.
            profileCall = null;
            // onResponse also runs for HTTP error codes; the isSuccessful check below separates
            // those cases.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            swipeRefreshLayout.setRefreshing(false);
            if (response.isSuccessful()) {
                // The points total is stored in preferences before binding, in the same step that
                // reads the body.
                PreferenceUtils.setIntProperty(getActivity(),
                        R.string.user_points, response.body().points);
                // The user id is written only when it differs from the stored one.
                if (response.body().id != PreferenceUtils.getIntProperty(getActivity(),
                                                                        R.string.user_id)) {
                    PreferenceUtils.setIntProperty(getActivity(), R.string.user_id, response.body().id);
                }
                int state = response.body().abTesting.variantOrdinal;
                // The flag is true only when the server's variant number equals ADVANCED's
                // position in ABTesting.Variant; any other number gives false. Reordering that
                // enum therefore changes which server value turns the flag on.
                boolean paymentsTesting = state == ABTesting.Variant.ADVANCED.ordinal();
                PreferenceUtils.setBooleanProperty(getActivity(),
                        R.string.is_payments_ab_testing_enabled, paymentsTesting);
                bindProfile(response.body());
            } else {
                // An HTTP error hides the data panel even if an earlier profile was bound, for
                // example when a refresh fails.
                showError(R.string.text_internal_error);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.text_internal_error, R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<UserProfileResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) {
                return;
            }
            // A real failure clears profileCall, so onStart does not retry it.
            profileCall = null;
            if (!isAdded()) {
                return;
            }
            // The swipe spinner stops on failure as it does on success.
            swipeRefreshLayout.setRefreshing(false);
            showError(R.string.text_internal_error);
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.text_internal_error, R.color.color_red);
        }
    };

    private View.OnClickListener tradeUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent tradeUrlIntent = new Intent(getActivity(), TradeUrlActivity.class);
            // The raw ID goes to the trade URL screen; it is null if no profile has bound yet.
            tradeUrlIntent.putExtra("steamId", steamId);
            startActivityForResult(tradeUrlIntent, 321);
        }
    };

    private View.OnClickListener rateUsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScreenAnalytics.sendActionAnalytics(getActivity().getApplication(),
                    "Click", "Rate us", null);
            // The app's own package name, so the store opens this app's page.
            String packageName = getActivity().getPackageName();
            openMarketPage(packageName);
        }
    };

    private View.OnClickListener morePointsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MorePointsActivity.class);
            // Any RESULT_OK from this screen reloads the profile through the 322 branch.
            startActivityForResult(intent, 322);
        }
    };

    private View.OnClickListener contactUsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The mail address comes from a string resource, and the body carries the current
            // referral code through a format resource.
            String uriText = "mailto:" + getString(R.string.contact_email);
            sendIntent.setData(Uri.parse(uriText));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dottery App feedback");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format(getString(R.string.text_format_referral_code), referralCode));
            // As in openMarketPage, a device with no app for mailto gets a message, not a crash.
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.error_no_email_app, R.color.color_red);
            }
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.text_privacy_title);
            // Title and URL both come from string resources and open in the in-app web view.
            String url = getString(R.string.privacy_policy_url);
            openWebPage(title, url);
        }
    };

    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title = getString(R.string.text_terms_title);
            String url = getString(R.string.term_of_use_url);
            openWebPage(title, url);
        }
    };

    private View.OnClickListener enterCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent codeIntent = new Intent(getActivity(), EnterCodeActivity.class);
            // RESULT_OK from code entry reloads the profile through the 323 branch.
            startActivityForResult(codeIntent, 323);
        }
    };

    private View.OnClickListener copyReferralClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The code from the last bound profile is copied, followed by a green confirmation
            // snackbar.
            DateTimeUtils.copyToClipBoard(getActivity(), referralCode);
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.text_referral_code_copied_to_clip_board, R.color.green);
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
            // Started without a request code, so help returns no result.
            startActivity(helpIntent);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                // The spinner is stopped at once, because no request is sent and no callback would
                // stop it.
                swipeRefreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.error_no_internet_connection, R.color.color_red);
            } else {
                // No loading panel is shown; the swipe spinner shows progress until
                // profileCallback stops it.
                loadProfile();
            }
        }
    };

    private View.OnClickListener topGiftersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network is checked before the gifters screen opens.
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.error_no_internet_connection, R.color.color_red);
            } else {
                Intent gifterIntent = new Intent(getActivity(), GiftersActivity.class);
                startActivity(gifterIntent);
            }
        }
    };

    //open the app's store page, falling back to the web store
    private void openMarketPage(String packageName) {
        // The market scheme is handled by a store app; without one, ActivityNotFoundException
        // leads to the web page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            openPlayStorePage(packageName);
        }
    }

    private void openPlayStorePage(String packageName) {
        try {
            // The web store page needs a browser; with none, a snackbar is shown.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            //you have problem with browser
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.error_no_browser, R.color.color_red);
        }
    }

    private void openWebPage(String title, String url) {
        // The title and URL are passed as the "title" and "url" extras.
        Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
        webIntent.putExtra("title", title);
        webIntent.putExtra("url", url);
        startActivity(webIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored in every branch, including a cancelled camera or
        // gallery pick.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 321:
                    //set steam id
                    // The result carries the "added" label, not the ID, so the profile is reloaded
                    // to keep the steamId field for the next trade URL screen.
                    steamIdView.setText(data.getStringExtra("steamId"));
                    loadProfile();
                    break;
                case 322:
                    // The more points screen may have changed the balance, so the profile is
                    // fetched again.
                    loadProfile();
                    break;
                case 323:
                    // An entered code may have changed the balance, so the profile is fetched
                    // again.
                    loadProfile();
                    break;
                case 324:
                    // The camera wrote to imagePath, so the result data is not read; the upload
                    // starts first and the scan only indexes the file.
                    uploadAvatar();
                    scanMediaFile();
                    break;
                case 325:
                    // The gallery result carries the picked URI in data, so a null data yields no
                    // upload.
                    if (data != null) {
                        onGalleryResult(data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The decision rests on grantResults[0], the READ permission. An empty array, which
        // arrives when the request is interrupted, gets the no-permission snackbar.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 324:
                    dispatchCameraIntent();
                    break;
                case 325:
                    openGalleryIntent();
                    break;
            }
        } else {
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.text_no_permission_avatar, R.color.color_red);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer started in bindProfile is released here so it does not outlive the fragment.
        pointsTimerLayout.releaseTimer();
    }
}
