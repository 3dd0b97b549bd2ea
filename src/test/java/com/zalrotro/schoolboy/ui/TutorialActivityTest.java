/*
 * Walks TutorialActivity through every page in the tutorial_pages array and checks that only the
 * last next-click starts MainActivity with the same email and finishes the tutorial.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Intent;
import android.widget.TextView;

import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialActivityTest extends GameTestBase {

    /** The pages one by one, then MainActivity for the same email. */
    @Test
    public void lastPageLeadsToMainForTheEmail() {
        TutorialActivity.start(app, email);
        Intent start = shadowOf(app).getNextStartedActivity();
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, start).setup().get();
        String[] pages = activity.getResources().getStringArray(R.array.tutorial_pages);
        // On each page the shown text matches the array entry, and nothing has been started nor is
        // the activity finishing until next is pressed on the last page.
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], ((TextView) activity.findViewById(R.id.tutorial_text)).getText().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.tutorial_next).performClick();
        }
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The email travels to MainActivity under ACCOUNT_KEY.
        assertEquals(email, main.getStringExtra(MainActivity.ACCOUNT_KEY));
        assertTrue(activity.isFinishing());
    }
}
