package com.tappx.sdk.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.tappx.a.a.b.a_2;
import com.tappx.a.a.b.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ITest {

    @Test
    public void optionsSurviveAParcelAndAMissingOptionStaysMissing() {
        // The null given for the b_2 option does not survive the trip: it comes back as b_2.NONE,
        // as the third assert shows.
        I copy = copy(new I().a(3).a(true).a((b_2) null).b(4).c(5).b(false).c(true).a(a_2.NONE));
        assertEquals(3, copy.a());
        assertTrue(copy.b());
        assertSame(b_2.NONE, copy.c());
        assertEquals(4, copy.d());
        assertEquals(5, copy.e());
        assertFalse(copy.f());
        assertTrue(copy.g());
        assertSame(a_2.NONE, copy.h());

        assertNull(copy(new I()).h());
    }

    private static I copy(I options) {
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound or
        // createFromParcel would start reading past everything that was written.
        parcel.setDataPosition(0);
        return I.CREATOR.createFromParcel(parcel);
    }
}
