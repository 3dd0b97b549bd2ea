/*
 * Shows a user's level in the title and that user's HomeFragment, both built from a UserModel
 * handed over through the launching Intent. start() packs the model as a Parcelable extra under
 * DATA_PARAM, and onCreate reads it back under the same key, so the two must stay in step. The
 * item-button callbacks from HomeFragment are accepted here but do nothing.
 */
package com.zalrotro.schoolboy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.UserModel;

public class UserActivity extends FragmentActivity implements HomeFragment.OnItemButtonClickListener {

    private static final String DATA_PARAM = "DATA_PARAM";
    private static final String USER_FRAGMENT_TAG = "USER_FRAGMENT_TAG";

    public static void start(Context context, UserModel model) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(DATA_PARAM, model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        UserModel model = getIntent().getParcelableExtra(DATA_PARAM);

        TextView title = (TextView) findViewById(R.id.activity_user_title);
        // The level string resource is a format pattern, and model.getLevel() fills its
        // placeholder. If the extra is absent, model is null and this line throws.
        title.setText(String.format(getString(R.string.activity_user_level), model.getLevel()));

        // The fragment is looked up by tag first, because the fragment manager restores fragments
        // when the activity is recreated. Adding unconditionally would stack a second copy.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager()
                .findFragmentByTag(USER_FRAGMENT_TAG);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(model);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_user_fragment, homeFragment, USER_FRAGMENT_TAG)
                    .commit();
        }

    }

    @Override
    public void clickCreateSelfi() {

    }

    @Override
    public void clickGirl() {

    }

    @Override
    public void clickSuit() {

    }

    @Override
    public void clickCar() {

    }

    @Override
    public void clickGadget() {

    }
}
