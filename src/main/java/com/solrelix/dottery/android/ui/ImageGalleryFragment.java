/*
 * Shows a swipeable gallery of images from URLs and opens a full-screen gallery when a page is
 * tapped. onActivityCreated creates the ViewListPagerAdapter and attaches the page listener, so
 * setImages only works after that point. setImages stores the URLs, builds one Fresco-backed page
 * view per URL, and swaps them into the adapter. The page listener keeps the "position of total"
 * label in step and tells an optional InterceptAllowCallback when paging starts and stops.
 */
package com.solrelix.dottery.android.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.loterries.details.FullScreenGalleryActivity;

import java.util.ArrayList;

public class ImageGalleryFragment extends Fragment {

    /**
     * Null until setImages runs; the position label and the tap handler both read its size.
     */
    private ArrayList<String> imageUrls;
    private InterceptAllowCallback interceptCallback;
    private LayoutInflater inflater;

    private ViewPager imagePager;
    private ViewListPagerAdapter pagerAdapter;
    private TextView positionText;

    /**
     * Reports 1-based positions, so selecting page index 2 shows 3.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePositionText(position + 1);

            if (interceptCallback != null) {
                interceptCallback.onRefreshAllow();
            }
        }

        // Dragging and settling disallow the callback's refresh and idle allows it again, which
        // keeps a page swipe from also triggering the host's refresh gesture.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (interceptCallback != null) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    interceptCallback.onRefreshDisallow();
                } else {
                    interceptCallback.onRefreshAllow();
                }
            }
        }
    };

    /**
     * Passes the full URL list and the current page index, so the full-screen gallery can open on
     * the image already shown. Taps on an empty gallery do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!imageUrls.isEmpty()) {
                Intent galleryIntent = new Intent(getActivity(), FullScreenGalleryActivity.class);
                galleryIntent.putStringArrayListExtra("images", imageUrls);
                galleryIntent.putExtra("position", imagePager.getCurrentItem());
                getActivity().startActivity(galleryIntent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View galleryView = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        imagePager = (ViewPager) galleryView.findViewById(R.id.image_gallery_pager);
        positionText = (TextView) galleryView.findViewById(R.id.image_gallery_tv_position);

        return galleryView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pagerAdapter = new ViewListPagerAdapter(itemClickListener);
        imagePager.setAdapter(pagerAdapter);
        imagePager.addOnPageChangeListener(pageChangeListener);
    }

    private ArrayList<View> createPageViews(ArrayList<String> urls) {

        ArrayList<View> views = new ArrayList<>();

        for (String url : urls) {
            // Inflated with no parent because the adapter adds each page to the pager itself.
            RelativeLayout pageItem = (RelativeLayout) inflater.inflate(R.layout.page_item_image, null);
            SimpleDraweeView pageItemImage = (SimpleDraweeView) pageItem.findViewById(R.id.page_item_iv);

            // Autoplay lets animated images start on their own once loaded.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setAutoPlayAnimations(true)
                    .build();

            pageItemImage.setController(controller);

            views.add(pageItem);
        }

        return views;
    }

    /**
     * Requires onActivityCreated to have run, since pagerAdapter is created there. With three URLs
     * and the pager on index 0 the label shows 1 of 3. With no URLs it shows 0 of 0, which is why
     * the empty case skips the +1.
     */
    public void setImages(ArrayList<String> urls) {
        imageUrls = urls;

        pagerAdapter.swapData(createPageViews(urls));

        updatePositionText(getPosition());

        if (urls.size() == 0) {
            updatePositionText(getPosition());
        } else {
            updatePositionText(getPosition() + 1);
        }
    }

    public void setInterceptAllowCallback(InterceptAllowCallback callback) {
        interceptCallback = callback;
    }

    /**
     * Fills the string resource with the given position and the URL count, so imageUrls must
     * already be set.
     */
    private void updatePositionText(int position) {
        String formattedText = String.format(getString(R.string.text_total_images_count), position, imageUrls.size());
        positionText.setText(formattedText);
    }

    public int getPosition() {
        return imagePager.getCurrentItem();
    }

    /**
     * Lets the host know when a refresh gesture should be allowed or blocked while the pager is
     * being swiped.
     */
    public interface InterceptAllowCallback {
        void onRefreshAllow();

        void onRefreshDisallow();
    }

}
