/*
 * Checks that the text from Privacy.INSTANCE holds two clickable spans. Each span must start an
 * activity whose data URL ends in the app name, URL-encoded as UTF-8.
 */
package com.misaren.explorer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.misaren.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void privacyLinksOpenTheirPagesWithTheAppName() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CharSequence text = Privacy.INSTANCE.getClickableSpan(activity);
        ClickableSpan[] spans = ((Spanned) text)
                .getSpans(0, text.length(), ClickableSpan.class);
        // Span 0 must open the privacy page and span 1 the service page, so their order matters.
        assertEquals(2, spans.length);
        // The expected URLs use the app name encoded the same way, so non-ASCII characters compare
        // equal.
        String name = URLEncoder.encode(activity.getString(R.string.app_name), "utf-8");
        TextView widget = new TextView(activity);
        spans[0].onClick(widget);
        assertEquals("https://api.provider.example/law/privacy/?p=" + name,
                shadowOf(activity).getNextStartedActivity().getData().toString());
        spans[1].onClick(widget);
        assertEquals("https://api.provider.example/law/privacy/service3.html?p=" + name,
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
