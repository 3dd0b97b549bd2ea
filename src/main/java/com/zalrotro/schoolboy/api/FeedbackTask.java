/*
 * Sends rating and feedback answers to /feedback in the background. The static helpers differ only
 * in what they pass as the message: a fixed marker for cancel, star-cancel and rate, or the user's
 * own text for feedback. The message is signed into u_id alongside the stars but is not sent as
 * its own query parameter, and level is always 0.
 */
package com.zalrotro.schoolboy.api;

import com.zalrotro.schoolboy.ui.BaseActivity;

public class FeedbackTask extends ApiZalroTroTask<Object, BaseActivity> {
    private final String mStars;
    private final String mMessage;

    /**
     * The reason travels in the stars slot, so it is both sent and signed as stars.
     */
    public static void cancelFeedback(final String reason, final BaseActivity activity) {
        runTask(reason, "_FEEDBACK_CANCEL_", activity);
    }

    public static void cancelStar(final BaseActivity activity) {
        runTask("", "_FEEDBACK_STARS_CANCEL_", activity);
    }

    public static void feedback(final String numStars, final String mess, final BaseActivity activity) {
        runTask(numStars, mess, activity);
    }

    public static void rate(final String stars, final BaseActivity activity) {
        runTask(stars, "_FEEDBACK_RATE_IT_", activity);
    }

    private static void runTask(String stars, String mess, BaseActivity activity) {
        new FeedbackTask(activity, stars, mess).execute();
    }

    public FeedbackTask(final BaseActivity activity, final String stars, final String message) {
        super(activity);

        mStars = stars;
        mMessage = message;
    }

    @Override
    public BaseModel<Object> doInBackground() throws Exception {
        final String key = "FEEDBACK_SIGNING_KEY_PLACEHOLDER";

        String uid = generateUID(key, mStars, mMessage);
        return mApp.getApi().feedback(mStars, 0, uid);
    }

    @Override
    public void onException(final Exception e, final BaseActivity activity) {

    }
}
