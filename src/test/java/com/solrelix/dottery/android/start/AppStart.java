/*
 * The single test calls open() twice: first on the manifest's launch intent, then on the intent
 * that pressing skip starts. open builds the activity named by the intent, runs the main looper,
 * prints the visible non-empty texts depth first, then lays the window out at a fixed 480×800 and
 * draws it into a bitmap written as a PNG. The native graphics mode makes the drawing produce real
 * pixels.
 */
package com.solrelix.dottery.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;

/**
 * The README's start command (not part of the test suite): starts the backend stand-in, then the
 * launcher activity that the manifest names, under Robolectric; prints the texts the screen shows and
 * saves a PNG of its window, then presses skip and does the same for the screen it leads to.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The backend listens at the base URL from the app's string resource and loads its data
        // from a seed file, with the path taken relative to the working directory.
        Backend backend = new Backend(app.getString(R.string.api_base_url), "stubs/backend/seed.json");
        backend.start();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity first = open(launch, "target/start-1.png");
            first.findViewById(R.id.tutorial_tv_skip).performClick();
            open(shadowOf(first).getNextStartedActivity(), "target/start-2.png");
        } finally {
            backend.stop();
        }
    }

    private static Activity open(Intent intent, String png) throws Exception {
        // The activity class is resolved from the intent's component, so the same code can open
        // whichever screen the launch or skip intent names.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks the activity posted while starting, so the printed texts and the image
        // show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        printTexts(root);
        // An explicit exact measure and layout gives the window a fixed 480 by 800 size before
        // drawing. Without it, the views would have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   window saved as " + png);
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden subtrees
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
