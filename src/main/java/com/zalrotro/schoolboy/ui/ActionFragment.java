/*
 * Shows one category from the app rules as a row of tabs above a pager, with one page per
 * sub-category. A premium sub-category gets a swipeable ActionFragmentPager page; any other gets
 * an ActionFragmentList page. The category index stored by newInstance is read back in
 * onViewCreated. That index and the page position are then passed to each child page through
 * setupArgsSubFragment, and the child turns them back into its sub-category with getSubCategory.
 * Each tab's id equals its page position. While started, the fragment refreshes the
 * business-income line on each UpdateUiEvent, and openAction jumps to a given action through
 * ShowAction.
 */
package com.zalrotro.schoolboy.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBAction;
import com.zalrotro.schoolboy.model.SBCategory;
import com.zalrotro.schoolboy.model.SBSubCategory;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    private static final String SUB_CATEGORY_INDEX = "SUB_CATEGORY_INDEX";

    private TextView mTitle;
    private RadioGroup mTabs;
    private ViewPager mViewPager;
    private int mCategoryIndex;
    Adapter adapter;
    private TextView incomeView;

    /**
     * Implemented by child pages so that openAction can bring an action into view by its index in
     * the sub-category's actions array.
     */
    public interface ShowAction {
        public void showAction(int pos);
    }


    /**
     * Creates one page per sub-category, so the page count always equals the number of tabs built
     * in onViewCreated.
     */
    class Adapter extends FragmentPagerAdapter {
        private final SBCategory mSBCategory;

        public Adapter(FragmentManager fm, SBCategory sbCategory) {
            super(fm);
            this.mSBCategory = sbCategory;
        }

        @Override
        public int getCount() {
            return mSBCategory.getSubCategories().length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (mSBCategory.getSubCategories()[position].isPremium()) {
                fragment = new ActionFragmentPager();
            } else {
                fragment = new ActionFragmentList();
            }
            // Reads the outer mCategoryIndex, which onViewCreated sets before this adapter is
            // created; the child pages depend on it to look up the right category.
            setupArgsSubFragment(mCategoryIndex, position, fragment);
            return fragment;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Works only because onViewCreated gives every tab the id of its position, so the checked
        // id is also the page index.
        mViewPager.setCurrentItem(checkedId);
        // Tabs built in onViewCreated each carry their SBSubCategory as a tag, and the cast below
        // relies on that. Selecting a premium tab logs a store-open event with the sub-category
        // name.
        if (group.getChildCount() > 1) {
            SBSubCategory sbSubCategory = (SBSubCategory) group.getChildAt(checkedId).getTag();
            if (sbSubCategory.isPremium()) {
                Logger.logEvent("ePREMIUM_STORE_OPEN", CodeUtils.paramsToMap("category", sbSubCategory.getName()));
            }
        }
    }

    /**
     * Needs arguments written by setupArgsSubFragment; indices that no longer fit the rules arrays
     * throw ArrayIndexOutOfBoundsException.
     */
    public static SBSubCategory getSubCategory(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        int indexCat = bundle.getInt(CATEGORY_INDEX);
        int indexSubCat = bundle.getInt(SUB_CATEGORY_INDEX);

        // The arguments hold only indices, so the sub-category is looked up again in the current
        // rules on every call.
        return App.getInstance().getRules().getCategories()[indexCat].getSubCategories()[indexSubCat];
    }

    /**
     * Stores only the category position; onViewCreated reads it back to find the category.
     */
    public static ActionFragment newInstance(int categoryPosition) {
        Bundle args = new Bundle();
        args.putInt(CATEGORY_INDEX, categoryPosition);
        ActionFragment fragment = new ActionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces any earlier arguments on the fragment with the two indices that getSubCategory
     * reads.
     */
    public static void setupArgsSubFragment(int categoryIndex, int subCategoryIndex, Fragment fragment) {
        Bundle args = new Bundle();
        args.putInt(CATEGORY_INDEX, categoryIndex);
        args.putInt(SUB_CATEGORY_INDEX, subCategoryIndex);
        fragment.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actions_layout, container, false);
        mTitle = (TextView) view.findViewById(R.id.action_layout_title);
        mTabs = (RadioGroup) view.findViewById(R.id.action_layout_tabs);
        mTabs.setOnCheckedChangeListener(this);
        mViewPager = (ViewPager) view.findViewById(R.id.subcategory_pager);

        return view;
    }

    /**
     * Set in onViewCreated; onEvent and openAction both use it, so they may only run after the
     * view exists.
     */
    private SBCategory mSBCategory;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUiEvent event) {

        boolean isShow = false;
        for (SBSubCategory subCategory : mSBCategory.getSubCategories()) {
            if ("business".equals(subCategory.getName())) {
                isShow = true;
                break;
            }
        }
        incomeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            UserDataManager userDataManager = App.getInstance().getUserDataManager();
            double income = App.getInstance().getGameManager().businessIncome();

            if (userDataManager.isCrisisEnable()) {
                income *= 1 - userDataManager.getConfig().getCrisis().getBusinessDecrease();
                incomeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                incomeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            // The cast to long drops the fraction, so 699.9 is shown as 699.
            String text = String.format(getString(R.string.income_month), CodeUtils.amountToString((long) income));
            incomeView.setText(text);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the income line straight away, because updates posted while stopped were
        // missed. This relies on incomeView and mSBCategory already being set, since onViewCreated
        // runs before onStart.
        onEvent(null);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the register call in onStart, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoryIndex = getArguments().getInt(CATEGORY_INDEX);
        // get category by get arguments
        mSBCategory = App.getInstance().getRules().getCategories()[mCategoryIndex];
        adapter = new Adapter(getChildFragmentManager(), mSBCategory);
        mViewPager.setAdapter(adapter);
        // Keeps up to 100 pages on each side alive instead of destroying and recreating them
        // during swipes.
        mViewPager.setOffscreenPageLimit(100);

        // The title always comes from the first sub-category; an empty sub-category array would
        // throw here.
        SBSubCategory firstSubCategory = mSBCategory.getSubCategories()[0];
        mTitle.setText(firstSubCategory.getTitle().toUpperCase());
        // Tabs are built only for two or more sub-categories, and any views the layout already
        // placed in the group are removed first.
        if (mSBCategory.getSubCategories().length > 1) {
            mTabs.removeAllViews();
            int index = 0;
            // If any sub-category is premium, every plain tab is marked selected, which changes
            // its state-based styling.
            boolean isPremExist = false;
            for (SBSubCategory subCategory : mSBCategory.getSubCategories()) {
                if (subCategory.isPremium()) {
                    isPremExist = true;
                }
            }
            for (SBSubCategory subCategory : mSBCategory.getSubCategories()) {
                RadioButton radioButton;
                if (subCategory.isPremium()) {
                    // Premium tabs get no text; instead they reveal a separate premium marker view
                    // in the layout.
                    view.findViewById(R.id.action_layout_tab_premium).setVisibility(View.VISIBLE);
                    radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.tab_view_premium, mTabs, false);
                } else {
                    radioButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.tab_view, mTabs, false);
                    radioButton.setSelected(isPremExist);
                    radioButton.setText(subCategory.getTitle().toUpperCase());
                }
                radioButton.setTag(subCategory);
                radioButton.setId(index);
                // Starts with the first tab checked to match page 0 of the pager.
                if (index == 0)
                    radioButton.setChecked(true);
                mTabs.addView(radioButton);
                index++;
            }
        }


        // Assigned last in this method; onStart's call to onEvent depends on it being set.
        incomeView = (TextView) view.findViewById(R.id.action_layout_income);
    }

    /**
     * открытие действия: переход на его подкатегорию и показ действия в ней
     */
    public void openAction(SBSubCategory sbSubCategory, SBAction sbAction) {
        // Both indexOf calls compare with equals; a sub-category or action that is not found gives
        // -1.
        List<SBSubCategory> sbSubCategories = Arrays.asList(mSBCategory.getSubCategories());
        int index = sbSubCategories.indexOf(sbSubCategory);
        List<SBAction> sbActions = Arrays.asList(sbSubCategory.getActions());
        int position = sbActions.indexOf(sbAction);
        // Jumps without animation so that the page fetched next is already the target page.
        mViewPager.setCurrentItem(index, false);
        Fragment currentPage = CodeUtils.getCurrentPage(mViewPager, getChildFragmentManager());
        // Only pages that implement ShowAction receive the action's position; any other page is
        // left as it is.
        if (currentPage instanceof ShowAction) {
            ((ShowAction) currentPage).showAction(position);
        }
    }
}
