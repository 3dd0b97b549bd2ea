/*
 * Shows the actions of a premium sub-category as horizontal pages, one PremiumActionFragment per
 * action, with a circle indicator below. The sub-category comes from the arguments set by
 * ActionFragment. Each page receives a copy of those arguments together with its own position. On
 * each onStart and every UpdateUiEvent received while started, all pages are rebuilt, because
 * getItemPosition returns POSITION_NONE. Every page selection is logged as a store-scroll event
 * with the action's name.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBSubCategory;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.viewpagerindicator.CirclePageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionFragmentPager extends Fragment implements ActionFragment.ShowAction {

    private Adapter adapter;
    private ViewPager viewPager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.action_fragment_pager, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUiEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.notifyDataSetChanged();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Final because the page listener below reads it to name the selected action.
        final SBSubCategory sbSubCategory = ActionFragment.getSubCategory(this);
        this.adapter = new Adapter(getChildFragmentManager(), sbSubCategory);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps up to 100 neighbouring pages alive instead of destroying them while the user
        // swipes.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // The listener is set on the indicator that is bound to this pager, rather than on the
        // pager itself.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the actions array, the same array that getCount counts, so
                // it stays in range.
                Logger.logEvent("ePREMIUM_STORE_SCROLL", CodeUtils.paramsToMap("item", sbSubCategory.getActions()[position].getName()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void showAction(final int pos) {
        // Moves without animation so the requested action appears immediately.
        viewPager.setCurrentItem(pos, false);
    }

    class Adapter extends FragmentStatePagerAdapter {
        private final SBSubCategory mSBSubCategory;

        public Adapter(FragmentManager fm, SBSubCategory sbSubCategory) {
            super(fm);
            this.mSBSubCategory = sbSubCategory;
        }

        @Override
        public int getCount() {
            return mSBSubCategory.getActions().length;
        }

        @Override
        public Fragment getItem(int position) {
            // Cloning gives each page its own Bundle, so anything written into the copy does not
            // reach this fragment's arguments.
            Bundle bundle = (Bundle) ActionFragmentPager.this.getArguments().clone();
            return PremiumActionFragment.newInstance(bundle, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
            // so no page keeps stale data.
            return POSITION_NONE;
        }
    }

}
