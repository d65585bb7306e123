/*
 * Shows a list of image URLs as swipeable full-screen pages, opened at a chosen index, with a
 * current/total label that follows the selected page. onCreate reads the "images" and "position"
 * extras and builds one page view per URL in createPageViews. It hands those views to a
 * ViewListPagerAdapter and moves the pager to the requested index. The imageUrls field is shared
 * with updatePositionText, which reads its size, so it must be assigned before the first label
 * update.
 */
package com.solrelix.dottery.android.ui.loterries.details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.ViewListPagerAdapter;

import java.util.ArrayList;

public class FullScreenGalleryActivity extends AppCompatActivity {
    private TextView positionText;
    private ArrayList<String> imageUrls;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_images);

        // Position is a zero-based pager index; when the extra is absent it falls back to 0, the
        // first image.
        int position = getIntent().getIntExtra("position", 0);
        // The list must be present, because createPageViews iterates it and updatePositionText
        // reads its size.
        imageUrls = getIntent().getStringArrayListExtra("images");
        ViewPager pager = (ViewPager) findViewById(R.id.fullscreen_gallery_pager);
        positionText = (TextView) findViewById(R.id.fullscreen_gallery_tv_position);
        ImageView closeButton = (ImageView) findViewById(R.id.fullscreen_gallery_btn_close);
        closeButton.setOnClickListener(closeClickListener);

        ViewListPagerAdapter adapter = new ViewListPagerAdapter();
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so neighbouring images stay built
        // while swiping.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(pageChangeListener);

        adapter.swapData(createPageViews(imageUrls));
        // Runs after swapData so the pages exist; the explicit label update below sets the text
        // whether or not the pager reports a selection here.
        pager.setCurrentItem(position);
        // Converts the zero-based index to the one-based number shown; for example, position 2
        // with five URLs formats the label with 3 and 5.
        updatePositionText(position+1);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Called for each newly selected page, so the label follows swipes with the same +1 shift.
        @Override public void onPageSelected(int position) {
            updatePositionText(position+1);
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finish();
        }
    };

    /**
     * Takes the one-based page number; the total is always imageUrls.size().
     */
    private void updatePositionText(int position) {
        String fullText = String.format(getString(R.string.text_total_images_count), position, imageUrls.size());
        positionText.setText(fullText);
    }

    private ArrayList<View> createPageViews(ArrayList<String> imageUrls) {
        ArrayList<View> views = new ArrayList<>();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String url : imageUrls) {
            // Each URL gets its own layout, inflated without a parent, and its own Fresco
            // controller; setAutoPlayAnimations makes animated images start playing on their own.
            RelativeLayout imageLayout = (RelativeLayout) layoutInflater.inflate(R.layout.full_screen_gallery_item, null);
            SimpleDraweeView imageView = (SimpleDraweeView) imageLayout.findViewById(R.id.full_screen_gallery_iv);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setController(controller);
            views.add(imageLayout);
        }
        return views;
    }

}
