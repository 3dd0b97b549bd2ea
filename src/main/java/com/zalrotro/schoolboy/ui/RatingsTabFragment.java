/*
 * Fragment that shows a top list and a friends list, both filled from one RatingModel that a
 * background RatingTask fetches. onResume starts the task behind the ProgressView overlay, but
 * only while no result has been shown and no earlier task is still running. On success the task
 * hands the payload to showRating, which sets mLoaded and rebuilds both lists through fillList. On
 * failure it only removes the overlay, so the next resume tries again.
 */
package com.zalrotro.schoolboy.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.ApiZalroTroTask;
import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.api.RatingModel;
import com.zalrotro.schoolboy.model.SBRatingUser;
import com.dravonor.progressview.ProgressView;

import java.util.List;

/**
 * Ratings page: the top 100 and the friends lists from /rating. Loads on resume until one load
 * succeeds; a failure goes out as ApiExceptionEvent and the next resume tries again.
 */
public class RatingsTabFragment extends BaseFragment {

    private ProgressView mProgress;
    private LinearLayout mTopList;
    private LinearLayout mFriendsList;
    private View mTopEmpty;
    private View mFriendsEmpty;
    private RatingTask mTask;
    private boolean mLoaded;

    public static Fragment newInstance() {
        return new RatingsTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ratings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressView) view.findViewById(R.id.ratings_progress);
        mTopList = (LinearLayout) view.findViewById(R.id.ratings_top_list);
        mFriendsList = (LinearLayout) view.findViewById(R.id.ratings_friends_list);
        mTopEmpty = view.findViewById(R.id.ratings_top_empty);
        mFriendsEmpty = view.findViewById(R.id.ratings_friends_empty);
        // Reset for each new view, so a recreated view loads again even if an earlier view of this
        // fragment was filled.
        mLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result that arrived while paused is dropped by ApiTask, so a finished task without a
        // shown result is started again.
        if (!mLoaded && (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mProgress.showProgress();
            mTask = new RatingTask(this);
            mTask.execute();
        }
    }

    /**
     * A null payload still counts as loaded: both lists are cleared and their empty views shown,
     * and no further load is started on resume.
     */
    private void showRating(RatingModel rating) {
        mLoaded = true;
        mProgress.showContent();
        fillList(mTopList, mTopEmpty, rating != null ? rating.getTop100() : null);
        fillList(mFriendsList, mFriendsEmpty, rating != null ? rating.getFriends() : null);
    }

    /**
     * Rebuilds the list from scratch each time. The empty view is visible exactly when no rows
     * were added, which covers both a null and an empty users list.
     */
    private void fillList(LinearLayout list, View empty, List<SBRatingUser> users) {
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        if (users != null) {
            for (SBRatingUser user : users) {
                View row = inflater.inflate(R.layout.rating_row, list, false);
                ((TextView) row.findViewById(R.id.rating_row_place)).setText(String.valueOf(user.getPlace()));
                ((TextView) row.findViewById(R.id.rating_row_name)).setText(user.getUsername());
                ((TextView) row.findViewById(R.id.rating_row_level)).setText(
                        getString(R.string.ratings_tab_level, user.getLevel()));
                ((TextView) row.findViewById(R.id.rating_row_score)).setText(user.getScore());
                list.addView(row);
            }
        }
        empty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Being a static nested class, it keeps no implicit reference to the fragment; the fragment
     * reaches it through the constructor and comes back as an argument of the callbacks.
     */
    private static class RatingTask extends ApiZalroTroTask<RatingModel, RatingsTabFragment> {

        RatingTask(RatingsTabFragment fragment) {
            super(fragment);
            setOperationNameFail(fragment.getString(R.string.task_fail));
        }

        @Override
        public BaseModel<RatingModel> doInBackground() throws Exception {
            final String key = "RATING_SIGNING_KEY_PLACEHOLDER";
            // The signature covers only the params string and the key.
            String uid = generateUID(key);
            // Runs off the main thread; the hex MD5 of the key is passed to getRating as its uid
            // argument.
            return mApp.getApi().getRating(uid);
        }

        @Override
        public void onException(Exception e, RatingsTabFragment fragment) {
            super.onException(e, fragment);
            // Only the overlay goes away; mLoaded stays false, so the next onResume starts a new
            // task.
            fragment.mProgress.showContent();
        }

        @Override
        public void onSuccess(BaseModel<RatingModel> res, RatingsTabFragment fragment) {
            super.onSuccess(res, fragment);
            fragment.showRating(res.getPayload());
        }
    }
}
