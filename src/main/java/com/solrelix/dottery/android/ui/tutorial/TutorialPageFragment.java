/*
 * Shows one tutorial page with an image, a title and a message, plus a continue button that is
 * visible only on the last page. newInstance stores the values in the arguments Bundle, and
 * onCreateView reads them back under the same four keys, so the keys must match in both places.
 * Continue opens LoginActivity and finishes the hosting activity.
 */
package com.solrelix.dottery.android.ui.tutorial;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.auth.LoginActivity;

public class TutorialPageFragment extends Fragment {

    /**
     * Values travel in the arguments Bundle rather than in fields, so the framework can rebuild
     * the fragment with them after recreation. imageId must be a drawable resource id.
     */
    public static TutorialPageFragment newInstance(int imageId, boolean isLast, String title, String message) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("drawableId", imageId);
        args.putBoolean("isLast", isLast);
        args.putString("titleText", title);
        args.putString("messageText", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This assumes the fragment came from newInstance; one built with the bare constructor has
        // null arguments, and this line then throws.
        int imageId = getArguments().getInt("drawableId");
        String titleText = getArguments().getString("titleText");
        String messageText = getArguments().getString("messageText");
        boolean isLast = getArguments().getBoolean("isLast");

        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ImageView imageView = (ImageView)v.findViewById(R.id.fragment_tutorial_iv);
        TextView titleTv = (TextView)v.findViewById(R.id.fragment_tutorial_tv_title);
        TextView messageTv = (TextView)v.findViewById(R.id.fragment_tutorial_tv_message);
        Button continueButton = (Button)v.findViewById(R.id.fragment_tutorial_btn_continue);

        // The id is resolved against the hosting activity, so the fragment must be attached when
        // its view is created.
        Drawable d = ContextCompat.getDrawable(getActivity(), imageId);
        imageView.setImageDrawable(d);
        titleTv.setText(titleText);
        messageTv.setText(messageText);
        // GONE, rather than INVISIBLE, keeps the hidden button from taking layout space on the
        // earlier pages.
        continueButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        // The listener is set on every page, but a GONE button receives no clicks, so only the
        // last page can trigger it.
        continueButton.setOnClickListener(continueClickListener);
        return v;
    }

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            // Finishes the hosting activity, not just the fragment, so Back from login skips the
            // tutorial.
            getActivity().finish();
        }
    };
}
