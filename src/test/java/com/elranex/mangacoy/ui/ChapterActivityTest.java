/*
 * Opens ChapterActivity for chapter 1 at page index 1 and waits for the counter to show the second
 * of two pages with an image. It then checks that the previous button moves to the first page with
 * a different drawable. SOURCE, MANGA and the site setup come from Screens.
 */
package com.elranex.mangacoy.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.ui.activities.ChapterActivity;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

public class ChapterActivityTest extends Screens {

    @Test
    public void showsFetchedPagesFromRequestedPage() throws Exception {
        RequestWrapper request = new RequestWrapper(SOURCE, MANGA + "/1");
        // The last argument 1 picks the second page, so the counter is expected to read 2 / 2.
        ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class,
                ChapterActivity.newIntent(RuntimeEnvironment.getApplication(), request, 1)).setup().get();
        final TextView number = (TextView) activity.findViewById(R.id.page_number);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2 / 2".equals(number.getText().toString());
            }
        });
        ImageView image = (ImageView) activity.findViewById(R.id.page_image);
        Drawable second = image.getDrawable();
        assertNotNull(second);

        activity.findViewById(R.id.previous_button).performClick();
        // No wait is needed here: the click is expected to update the counter at once.
        assertEquals("1 / 2", number.getText().toString());
        assertNotNull(image.getDrawable());
        // assertNotSame compares identity, so the first page must get its own Drawable object.
        assertNotSame(second, image.getDrawable());
    }
}
