/*
 * Dialog fragment offering photo, gallery or cancel, and reporting the choice to an optional
 * ImageSourceListener set through setOptionsSelectedCallback. Every option dismisses the dialog.
 * Photo and gallery first notify the listener when one is set; cancel never notifies it.
 */
package com.solrelix.dottery.android.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class ImageSourceDialog extends DialogFragment {
    /**
     * Held only in this field and set by the owner after creating the fragment; when it is null,
     * the choices just close the dialog.
     */
    private ImageSourceListener listener;

    interface ImageSourceListener {
        void onPhotoSelected();
        void onGallerySelected();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog hosts it through setView.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_source, null);
        TextView photoButton = (TextView) layout.findViewById(R.id.dialog_image_source_tv_photo);
        TextView galleryButton = (TextView) layout.findViewById(R.id.dialog_image_source_tv_gallery);
        TextView cancelButton = (TextView) layout.findViewById(R.id.dialog_image_source_tv_cancel);

        photoButton.setOnClickListener(photoClickListener);
        galleryButton.setOnClickListener(galleryClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // Cancelling this way also closes the dialog without calling the listener.
        builder.setCancelable(true);
        return builder.create();
    }

    public void setOptionsSelectedCallback(ImageSourceListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener == null) {
                dismiss();
            } else {
                listener.onPhotoSelected();
                dismiss();
            }
        }
    };

    private View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener == null) {
                dismiss();
            } else {
                listener.onGallerySelected();
                dismiss();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            dismiss();
        }
    };

}
