package com.solrelix.dottery.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.realm.RealmStorage;

import org.junit.Before;

/** Screens against the backend stand-in, with a user signed in as LoginActivity does it. */
public abstract class BackendScreenTest extends BackendTest {

    /** Signs up and stores the user's profile as MainActivity does once it has loaded it. */
    @Before
    public void signIn() {
        signUp("1");
        UserProfileResponse profile = answer(new DotteryApi(context).getUserProfile());
        // The level saved here is the one the screens read from storage.
        new RealmStorage().saveLevel(profile.level, profile.email);
        // Runs main-thread work queued by sign-in and storage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a list to show rows, then lays it out so that each row is bound. */
    protected static RecyclerView rows(View root, int listId, int count) {
        final RecyclerView list = (RecyclerView) root.findViewById(listId);
        // Waits for at least count items, not exactly count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    /** Lays the list out tall enough for its rows, so that each is bound as it stands now. */
    protected static View row(RecyclerView list, int position) {
        // 20000 px is tall enough for every row to get a holder. A position that does not fit has
        // none, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the fragment that an activity shows under the tag, once it is there. */
    protected static View fragmentView(FragmentActivity activity, String tag) {
        // Waits for both the fragment and its view, since a fragment can be added before its view
        // exists.
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
