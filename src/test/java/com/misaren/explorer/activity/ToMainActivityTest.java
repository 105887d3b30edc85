/*
 * Checks the deep-link entry point. A VIEW intent with the misaren scheme resolves to
 * ToMainActivity, which starts MainActivity with the URI's host and path in the url extra. Without
 * a URI, it starts MainActivity with no such extra.
 */
package com.misaren.explorer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToMainActivityTest {

    @Test
    public void deepLinkOpensMainWithHostAndPath() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("misaren://www.example.com/news/1?key=v"));
        // Resolving through the package manager checks the manifest's intent filter, apart from
        // the activity's code.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ToMainActivity.class.getName(), target.activityInfo.name);

        ToMainActivity activity = Robolectric.buildActivity(ToMainActivity.class, view).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("www.example.com/news/1", next.getStringExtra("url"));
    }

    @Test
    public void withoutUriOpensMainWithoutExtra() {
        ToMainActivity activity = Robolectric.buildActivity(ToMainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without a URI the extra is absent altogether, not set to an empty value.
        assertFalse(next.hasExtra("url"));
    }
}
