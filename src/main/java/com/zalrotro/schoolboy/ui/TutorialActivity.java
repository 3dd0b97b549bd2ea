/*
 * Activity that steps through the string array tutorial_pages one page at a time. A counter such
 * as "2 / 5" shows the position, and the button reads tutorial_next until the last page, where it
 * reads tutorial_play. start records the email and whether the caller was MainActivity. When the
 * last page is passed, finishTutorial opens MainActivity for that email only if some other screen
 * started the tutorial, then finishes.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrotro.schoolboy.R;

import java.util.Locale;

/**
 * A few pages of rules shown one after another; the last page leads to the main screen for the
 * given email. Opened from the main screen (Settings > help), it only closes at the end.
 */
public class TutorialActivity extends AppCompatActivity {

    private static final String EMAIL_PARAM = "EMAIL_PARAM";
    private static final String FROM_MAIN_PARAM = "FROM_MAIN_PARAM";

    private String[] mPages;
    /**
     * Zero-based index into mPages; it is not saved, so it starts at 0 on every onCreate.
     */
    private int mPage;
    private TextView mText;
    private TextView mCounter;
    private Button mNext;

    public static void start(Context context, String email) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.putExtra(EMAIL_PARAM, email);
        intent.putExtra(FROM_MAIN_PARAM, context instanceof MainActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mPages = getResources().getStringArray(R.array.tutorial_pages);
        mText = (TextView) findViewById(R.id.tutorial_text);
        mCounter = (TextView) findViewById(R.id.tutorial_counter);
        mNext = (Button) findViewById(R.id.tutorial_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only up to the last index (length - 1); a click on the last page ends
                // the tutorial instead.
                if (mPage < mPages.length - 1) {
                    mPage++;
                    showPage();
                } else {
                    finishTutorial();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        mText.setText(mPages[mPage]);
        // Locale.ENGLISH keeps the digits Western whatever the device language; at index 1 of a
        // 5-page array this shows "2 / 5".
        mCounter.setText(String.format(Locale.ENGLISH, "%d / %d", mPage + 1, mPages.length));
        mNext.setText(mPage < mPages.length - 1 ? R.string.tutorial_next : R.string.tutorial_play);
    }

    private void finishTutorial() {
        // Defaults to false, so an intent without this extra also opens MainActivity before
        // finishing.
        if (!getIntent().getBooleanExtra(FROM_MAIN_PARAM, false)) {
            MainActivity.start(this, getIntent().getStringExtra(EMAIL_PARAM));
        }
        finish();
    }
}
