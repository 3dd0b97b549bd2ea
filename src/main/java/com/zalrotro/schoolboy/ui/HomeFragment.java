/*
 * Shows the player's room: hero outfit, partner, transport and gadget images, a background set
 * chosen by outfit, and buttons that open the shop tabs, the safe, a crisis and a selfie. The host
 * activity receives tab and selfie clicks through OnItemButtonClickListener. Each bind fills the
 * images either from a UserModel passed in the arguments, with every button hidden, or from a
 * model built from the local GameManager and UserDataManager. EventBus delivers UpdateUiEvent and
 * CreateSelfi only between onStart and onStop. A selfie hides the buttons, captures the view to a
 * JPEG, rebinds and opens SelfieDialog with the file path.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.ApiZalroTroTask;
import com.zalrotro.schoolboy.api.BaseModel;
import com.zalrotro.schoolboy.api.UserModel;
import com.zalrotro.schoolboy.helper.SoundClickListener;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.CreateSelfi;
import com.zalrotro.schoolboy.ui.events.ScreenshotEvent;
import com.zalrotro.schoolboy.ui.events.StartCrisisEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.zalrotro.schoolboy.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for the home screen; the view fields below are set in onViewCreated and read by
 * bindViews, so binding must not run before the view exists.
 */
public class HomeFragment extends BaseFragment {

    private ImageView mHeroImage;
    private ImageView mGirlImage;
    private ImageView mCarImage;
    private ImageView mGadgetImage;

    /**
     * Small "new" markers over the shop tabs, each tied to one key of the user data's
     * new-subcategory collection.
     */
    private View mNewSuitTab;
    private View mNewCarTab;
    private View mNewGirlTab;
    private View mNewGadgetTab;

    private ImageView mSuitTab;
    private ImageView mGirlTab;
    private ImageView mCarTab;
    private ImageView mGadgetTab;
    private ImageButton mCrisis;

    private ImageView mSafeTab;

    private ImageButton mSelfiButton;

    /**
     * Host activity cast in onAttach; tab and selfie clicks are forwarded to it.
     */
    private OnItemButtonClickListener mOnItemButtonClickListener;

    /**
     * Argument key under which newInstance(UserModel) stores the model that bindViews displays
     * instead of local data.
     */
    private static final String USER_DATA = "USER_DATA";
    private static final int REQUEST_WRITE_DISK = 2;

    private UserDataManager mUserDataManager;
    private ImageView background;
    private ImageView top;
    private ImageView table;
    private TextView remarkSelfieText;

    /**
     * Prefix for image resource names, e.g. an item value "x" is looked up as "screen_x".
     */
    public static final String HOME_PREFIX = "screen_";

    public interface OnItemButtonClickListener {
        void clickSuit();
        void clickGirl();
        void clickCar();
        void clickGadget();
        void clickCreateSelfi();
    }

    /**
     * With a model in the arguments the screen only displays that model: bindViews hides every
     * button.
     */
    public static HomeFragment newInstance(UserModel user) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_DATA, user);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    /**
     * No arguments, so bindViews builds the displayed model from the local game state.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnItemButtonClickListener, otherwise this cast throws
        // ClassCastException.
        mOnItemButtonClickListener = (OnItemButtonClickListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    /**
     * Any exception from createSelfi, including file write failures, is printed and shown here,
     * and the buttons are restored, so the main-thread handler never throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateSelfi event) {
        try {
            createSelfi();
        } catch (Exception e) {
            e.printStackTrace();
            bindViews();
            remarkSelfieText.setVisibility(View.INVISIBLE);
            UiUtils.showException(getActivity(), e);
        }
    }

    /**
     * Rebinds whenever another part of the app posts UpdateUiEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUiEvent event) {
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here refreshes the images each time the fragment becomes visible, before any
        // event can arrive.
        bindViews();
        // Registration is paired with unregister in onStop, so main-thread events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shared user data; the click handlers and bindViews both read and change its
        // new-subcategory collection.
        mUserDataManager = App.getInstance().getUserDataManager();

        mHeroImage = (ImageView) view.findViewById(R.id.hero);
        // Images are cleared here and filled by bindViews from onStart.
        mHeroImage.setImageDrawable(null);

        mGirlImage = (ImageView) view.findViewById(R.id.girl);
        mGirlImage.setImageDrawable(null);

        mCarImage = (ImageView) view.findViewById(R.id.transport);
        mCarImage.setImageDrawable(null);

        mGadgetImage = (ImageView) view.findViewById(R.id.gadget);
        mGadgetImage.setImageDrawable(null);

        mNewSuitTab = view.findViewById(R.id.new_suit_button);
        mNewCarTab = view.findViewById(R.id.new_car_button);
        mNewGirlTab = view.findViewById(R.id.new_girl_button);
        mNewGadgetTab = view.findViewById(R.id.new_gadget_button);

        mSuitTab = (ImageView) view.findViewById(R.id.suit_button);
        mGirlTab = (ImageView) view.findViewById(R.id.girl_button);
        mCarTab = (ImageView) view.findViewById(R.id.car_button);
        mGadgetTab = (ImageView) view.findViewById(R.id.gadget_button);
        mSafeTab = (ImageView) view.findViewById(R.id.safe_button);

        top = (ImageView) view.findViewById(R.id.home_top);
        background = (ImageView) view.findViewById(R.id.home_background);
        table = (ImageView) view.findViewById(R.id.home_table);

        mSelfiButton = (ImageButton) view.findViewById(R.id.selfi_button);
        mSelfiButton.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemButtonClickListener.clickCreateSelfi();
            }
        }));

        // Opens SafeDialogExpire when isSafeEnable() is true, otherwise SafeDialog.
        mSafeTab.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (mUserDataManager.isSafeEnable() ? new SafeDialogExpire() : new SafeDialog())
                        .show(getFragmentManager(), "");
            }
        }));

        mSuitTab.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemButtonClickListener.clickSuit();

                // Removing the key and hiding the marker together keeps the marker hidden on later
                // binds, since bindViews shows it only while the key is present.
                mUserDataManager.getNewSubCategories().remove("impress");
                mNewSuitTab.setVisibility(View.GONE);
            }
        }));
        mGirlTab.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemButtonClickListener.clickGirl();

                mUserDataManager.getNewSubCategories().remove("partner");
                mNewGirlTab.setVisibility(View.GONE);
            }
        }));
        mCarTab.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemButtonClickListener.clickCar();

                mUserDataManager.getNewSubCategories().remove("transport");
                mNewCarTab.setVisibility(View.GONE);
            }
        }));
        mGadgetTab.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemButtonClickListener.clickGadget();

                mUserDataManager.getNewSubCategories().remove("device");
                mNewGadgetTab.setVisibility(View.GONE);
            }
        }));

        mCrisis = (ImageButton) view.findViewById(R.id.crisis_button);
        mCrisis.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sticky post, so a subscriber that registers after the click still receives the
                // StartCrisisEvent.
                EventBus.getDefault().postSticky(new StartCrisisEvent(false));
            }
        }));

        remarkSelfieText = (TextView) view.findViewById(R.id.selfie_remark);
    }

    private void bindViews() {
        GameManager manager = App.getInstance().getGameManager();

        // A missing argument bundle and a bundle without the model both fall through to building a
        // local model.
        UserModel user = getArguments() != null ? (UserModel) getArguments().getParcelable(USER_DATA) : null;
        // Local model: class and level come from GameManager, the four item names from the last
        // entry of each user-data list, and every button is shown.
        if(user == null) {
            user = new UserModel();
            user.setClassParam(manager.getClassName());
            user.setLevel(manager.getCurrentLevel().getLevel());
            user.setImpress(mUserDataManager.getClothe().getLast());
            user.setGirl(mUserDataManager.getGirl().getLast());
            user.setTransport(mUserDataManager.getCar().getLast());
            user.setGadget(mUserDataManager.getGadget().getLast());

            mSuitTab.setVisibility(View.VISIBLE);
            mGirlTab.setVisibility(View.VISIBLE);
            mCarTab.setVisibility(View.VISIBLE);
            mGadgetTab.setVisibility(View.VISIBLE);
            mSafeTab.setVisibility(View.VISIBLE);

            // Each marker is visible only while its key ("impress", "transport", "partner",
            // "device") is still in the new-subcategory collection.
            mNewSuitTab.setVisibility(mUserDataManager.getNewSubCategories().contains("impress")?View.VISIBLE:View.GONE);
            mNewCarTab.setVisibility(mUserDataManager.getNewSubCategories().contains("transport")?View.VISIBLE:View.GONE);
            mNewGirlTab.setVisibility(mUserDataManager.getNewSubCategories().contains("partner")?View.VISIBLE:View.GONE);
            mNewGadgetTab.setVisibility(mUserDataManager.getNewSubCategories().contains("device")?View.VISIBLE:View.GONE);

            mSelfiButton.setVisibility(View.VISIBLE);
            // Only the current player's own screen offers the crisis button.
            mCrisis.setVisibility(!mUserDataManager.isCrisisEnable() ? View.GONE : View.VISIBLE);
        } else {
            // A passed-in model is shown read-only, with all buttons and markers gone.
            hideAllButtons();
        }

        String impress = user.getImpress();
        // Hero image name is the prefix plus the outfit value, resolved to a drawable id through
        // CodeUtils.
        int resId = CodeUtils.imageIdByName(getActivity(), HOME_PREFIX + impress);
        mHeroImage.setImageResource(resId);

        int backId;
        int topId;
        int tableId;

        // Any outfit value containing "premium" gets its own room set, e.g. "x_premium" loads
        // "bg_x_premium", "cabinet_5_x_premium" and "table_x_premium"; every other outfit uses the
        // shared "bg", "cabinet" and "table".
        if(impress.contains("premium")) {
            backId = CodeUtils.imageIdByName(getActivity(), "bg_" +impress);
            topId = CodeUtils.imageIdByName(getActivity(), "cabinet_5_" +impress);
            tableId = CodeUtils.imageIdByName(getActivity(), "table_" +impress);
        } else {
            backId = CodeUtils.imageIdByName(getActivity(), "bg");
            topId = CodeUtils.imageIdByName(getActivity(), "cabinet");
            tableId = CodeUtils.imageIdByName(getActivity(), "table");
        }

        background.setImageResource(backId);
        top.setImageResource(topId);
        table.setImageResource(tableId);

        // Partner, transport and gadget images follow the same prefix-plus-value naming as the
        // hero.
        String girl = user.getGirl();
        resId = CodeUtils.imageIdByName(getActivity(), HOME_PREFIX + girl);
        mGirlImage.setImageResource(resId);

        resId = CodeUtils.imageIdByName(getActivity(), HOME_PREFIX + user.getTransport());
        mCarImage.setImageResource(resId);

        resId = CodeUtils.imageIdByName(getActivity(), HOME_PREFIX + user.getGadget());
        mGadgetImage.setImageResource(resId);
    }

    /**
     * Picks an age-specific outfit image by scanning indexes 4 down to 1 through heroImage.
     */
    private int clotheImage(UserModel user) {
        GameManager manager = App.getInstance().getGameManager();

        // Age index derived by GameManager from the model's level; it decides which suffix is
        // preferred.
        int age = manager.calcAgeIndex(user.getLevel());

        int resId = 0;
        // Stops at the index equal to the age if that image exists; otherwise keeps the last
        // existing one seen, which is the lowest index. E.g. age 2 with images 4, 3 and 1 returns
        // image 1; age 3 returns image 3. No image at all returns 0.
        for (int i = 4; i >= 1; i--) {
            int id = heroImage(user.getImpress(), i, getActivity());
            if(i == age && id > 0) {
                resId = id;
                break;
            }
            if(id > 0) {
                resId = id;
            }
        }
        return resId;
    }

    /**
     * Runs on the main thread from onEvent(CreateSelfi); any exception here is handled there.
     */
    private void createSelfi() throws Exception {
        // Tells other subscribers a screenshot is being taken before the view is captured.
        EventBus.getDefault().post(new ScreenshotEvent());

        // Buttons are hidden and the remark shown first, so the capture shows the room with the
        // remark instead of the controls.
        hideAllButtons();
        remarkSelfieText.setVisibility(View.VISIBLE);

        View view = getView();
        view.setDrawingCacheEnabled(true);
        // The drawing cache is read while enabled and copied into a separate bitmap before caching
        // is turned off again.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // Always the same file name in the root of external storage, so each selfie replaces the
        // previous one.
        File file = new File(Environment.getExternalStorageDirectory(), "selfi.jpg");
            if (!file.exists())
                file.createNewFile();

            FileOutputStream ostream = null;
            try {
                ostream = new FileOutputStream(file);
                // JPEG at quality 80; flush before the finally block closes the stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                ostream.flush();
                // IOExceptions from creating or writing the file propagate to onEvent, which logs
                // and shows them.
            } finally {
                // Errors while closing are ignored, so only creation and write failures reach the
                // caller.
                try {
                    if (ostream != null)
                        ostream.close();
                } catch (IOException e) { }
            }

        // Restores the buttons and hides the remark once the file is written.
        bindViews();
        remarkSelfieText.setVisibility(View.INVISIBLE);

        // The dialog receives only the absolute path and reads the image from that file.
        SelfieDialog.newInstance(file.getAbsolutePath()).show(getFragmentManager(), SelfieDialog.TAG);
    }

    /**
     * Resource name is prefix, outfit value and age index joined, e.g. "screen_x3"; a return of 0
     * is treated by clotheImage as no image.
     */
    public static int heroImage(String impress, int age, Context context) {
        return CodeUtils.imageIdByName(context, HOME_PREFIX + impress + age);
    }

    /**
     * Hides every control, including the crisis button, for read-only display and for the selfie
     * capture.
     */
    private void hideAllButtons() {
        mSuitTab.setVisibility(View.GONE);
        mGirlTab.setVisibility(View.GONE);
        mCarTab.setVisibility(View.GONE);
        mGadgetTab.setVisibility(View.GONE);
        mSafeTab.setVisibility(View.GONE);

        mNewSuitTab.setVisibility(View.GONE);
        mNewCarTab.setVisibility(View.GONE);
        mNewGirlTab.setVisibility(View.GONE);
        mNewGadgetTab.setVisibility(View.GONE);

        mSelfiButton.setVisibility(View.GONE);

        mCrisis.setVisibility(View.GONE);
    }

    /**
     * Background API task: doInBackground derives an identifier with generateUID from the friend
     * id and sends both to callFriend; on success a long toast is shown in the fragment's context.
     */
    private static class CallFriendTask extends ApiZalroTroTask<Object, BaseFragment> {

        private final String mFriendVkId;

        public CallFriendTask(BaseFragment context, String friendId) {
            super(context);
            this.mFriendVkId = friendId;
        }

        @Override
        public BaseModel<Object> doInBackground() throws Exception {
            String uid = generateUID("YOUR_UID_SECRET", mFriendVkId);
            return mApp.getApi().callFriend(mFriendVkId, uid);
        }

        @Override
        public void onSuccess(BaseModel<Object> objectBaseModel, BaseFragment baseFragment) {
            super.onSuccess(objectBaseModel, baseFragment);
            Toast.makeText(baseFragment.getContext(), R.string.call_friend_success, Toast.LENGTH_LONG).show();
        }
    }

}
