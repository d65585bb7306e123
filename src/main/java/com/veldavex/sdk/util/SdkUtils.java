/*
 * Static helpers for opening links, filling the user id into offer URLs, setting up the image
 * loader, reading colors and runtime permissions across API levels, fetching the advertising id
 * through AdvertisingIdTask and its static cache, and checking that the Play services ads classes
 * are present.
 */
package com.veldavex.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.atomic.AtomicInteger;

public class SdkUtils {

    private final static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * A null url is only logged; if no app handles ACTION_VIEW, a short toast asks for a browser
     * instead of letting ActivityNotFoundException escape.
     */
    public static void openInWebBrowser(Context context, Uri url) {
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No application can handle this request. Please install a web browser", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Logger.e("openInWebBrowser() url null");
        }
    }

    /**
     * Replaces every literal "[USER_ID]" token: "a=[USER_ID]&b=[USER_ID]" with user 7 becomes
     * "a=7&b=7". A null on either side yields null.
     */
    public static String normalizeOfferUrl(String offerUrl, String userId) {
        if (offerUrl == null || userId == null) return null;
        return offerUrl.replace("[USER_ID]", userId);
    }

    /**
     * Sets up the ImageLoader singleton with a FIFO task queue, one cached size per image in
     * memory, a 2 MB LRU memory cache and a disk cache capped at 10 MB and 100 files.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.denyCacheImageMultipleSizesInMemory();
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        config.memoryCache(new WeakMemoryCache());
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        config.diskCacheSize(10 * 1024 * 1024);
        config.diskCacheFileCount(100);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Context.getColor exists from API 23; older releases use the deprecated Resources.getColor.
     */
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }

    public static boolean isGrantedPermission(final Context context, String permission) {
        // For versions Lollipop and lower, permissions are always granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing below API 23; above it, the answer arrives in the activity's
     * onRequestPermissionsResult under requestCode.
     */
    public static void requestPermissions(final Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static void getAAID(Context context) {
        getAAID(context, null);
    }

    /**
     * With a cached id the callback runs at once on the calling thread; otherwise a new task
     * starts and the callback fires later, possibly with null or "". Calls made before the first
     * lookup finishes each start their own task.
     */
    public static void getAAID(Context context, AdvertisingIdTask.AaidCallback callback) {
        if (TextUtils.isEmpty(AdvertisingIdTask.aaid)) {
            new AdvertisingIdTask(context, callback).execute();
        } else {
            if (callback != null) {
                callback.onAAIDCallback(AdvertisingIdTask.aaid);
            }
        }
    }

    public static boolean isDependenciesConnected(Context context) {
        boolean isDependenciesConnected = true;
        try {
            // Probes for the advertising id client class by name; if absent, an info dialog about
            // the dependency is shown and false returned.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException ex) {
            Dialogs.show(Dialogs.getInfoDialog(context, "Error!", "AcmeAds SDK requires Google Mobile Ads to be integrated. " +
                    "Following statement - compile 'com.google.android.gms:play-services-ads:x.x.x' - " +
                    "should be added to dependencies section in build.gradle"));
            isDependenciesConnected = false;
        }

        return isDependenciesConnected;
    }
}
