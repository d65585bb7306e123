/*
 * Sends a support request about an offer: send starts a MissingInfoTask that posts the request's
 * token, ids, user details and description as a multipart form on a background thread. Each image
 * path that loads is added as a file part, and images with a side over 1200 pixels are first
 * passed through PhotoHelper.resizeBitmap. The JSON reply is read for error_desc, and the outcome
 * reaches MissingInfoCallback on the main thread through a MissingInfoResult. A reply without
 * error_desc is treated as a failure.
 */
package com.veldavex.sdk.network.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldavex.sdk.model.SupportRequest;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.net.MultipartRequest;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;
import com.veldavex.sdk.util.PhotoHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingInfoSender extends ApiTask {
    /**
     * The task is returned to the caller and not kept in the inherited task field, so
     * cancelAsyncTask does not reach it.
     */
    public MissingInfoTask send(SupportRequest supportRequest, MissingInfoSender.MissingInfoCallback callback) {
        MissingInfoTask task = new MissingInfoTask(callback);
        task.execute(supportRequest);
        return task;
    }

    public class MissingInfoTask extends AsyncTask<SupportRequest, String, MissingInfoTask.MissingInfoResult> {
        private MissingInfoCallback callback;
        private String missingUrl;
        private String responseBody;

        public MissingInfoTask(MissingInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        protected MissingInfoResult doInBackground(SupportRequest... supportRequests) {
            try {
                SupportRequest missing = supportRequests[0];

                this.missingUrl = UrlBuilder.buildMissingUrl();

                MultipartRequest http = new MultipartRequest(this.missingUrl, "UTF-8");
                http.addHeaderField("User-Agent", "ExampleAndroidSdk");

                http.addFormField("wU", missing.getSecToken());
                http.addFormField("app_id", missing.getAppId());
                http.addFormField("offer_id", Long.toString(missing.getOfferId()));
                http.addFormField("username", missing.getUsername());
                http.addFormField("email", missing.getEmail());
                http.addFormField("description", missing.getDescription());

                // Taken after the form fields and before any image is added, so file data added
                // later cannot be part of this logged string.
                this.missingUrl = this.missingUrl + http.getBody();

                ArrayList<String> imagesPath = missing.getImagesPath();

                Bitmap bitmapToUpload;
                // loadImageSync blocks on this background thread; a path that yields no bitmap is
                // skipped, but i still advances, so with three paths and the second unreadable the
                // parts are named photo_file+0 and photo_file+2.
                for (int i = 0; i < imagesPath.size(); i++) {
                    String imagePath = imagesPath.get(i);
                    bitmapToUpload = ImageLoader.getInstance().loadImageSync(imagePath);
                    if (bitmapToUpload != null) {
                        // Resizing happens only when a side exceeds 1200 pixels; for example a
                        // 1600x900 image goes to resizeBitmap, while a 1200x1200 image is sent as
                        // loaded.
                        if (bitmapToUpload.getHeight() > 1200 || bitmapToUpload.getWidth() > 1200) {
                            bitmapToUpload = PhotoHelper.resizeBitmap(1200, bitmapToUpload);
                        }
                        http.addFile("photo_files[]", "photo_file+" + i, bitmapToUpload);
                    }
                }

                List<String> response = http.finish();

                // A null list falls through to the throw below and becomes the generic 1000 error;
                // an empty list fails in get(0) with the same result.
                if (response != null && response.size() >= 0) {
                    this.responseBody = response.get(0);

                    JSONObject responseObject = new JSONObject(response.get(0));

                    String errorDesc = responseObject.optString("error_desc");

                    // A non-empty error_desc is the success path: its text becomes the description
                    // handed to onSuccessful.
                    if (!TextUtils.isEmpty(errorDesc)) {
                        return new MissingInfoResult(errorDesc);
                    }
                }
                // Without a description in the response the request counts as failed
                throw new Exception();
            } catch (UnknownHostException e) {
                return new MissingInfoResult(ErrorFactory.buildError(1005,
                        "Connection failed. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new MissingInfoResult(ErrorFactory.buildError(1006,
                        "Connection closed due to timeout. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (JSONException e) {
                // Parse failures are logged under the rewarded video placement with the URL text
                // and raw body, without an offer id.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.REWARDED_VIDEO,
                        this.missingUrl, this.responseBody);
                return new MissingInfoResult(ErrorFactory.buildError(1007,
                        "The request did not succeed, unable to parse the response"
                        , ErrorType.ERROR));
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                return new MissingInfoResult(ErrorFactory.buildError(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly."
                        , ErrorType.ERROR));
            }
        }

        @Override
        protected void onPostExecute(MissingInfoResult result) {
            // Runs on the main thread; any result built from a description reaches onSuccessful.
            if (result.getError() == null) {
                callback.onSuccessful(result.getResponseDescription());
            } else {
                callback.onError(result.getError());
            }
        }

        class MissingInfoResult {
            private OTException error;
            private String responseDescription;

            public MissingInfoResult(String responseDescription) {
                this.responseDescription = responseDescription;
            }

            public MissingInfoResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }

            public String getResponseDescription() {
                return responseDescription;
            }
        }
    }

    public interface MissingInfoCallback {
        void onSuccessful(String description);

        void onError(OTException e);
    }
}
