/*
 * Runs the game's main screen: a status bar of progress bars and counters, four category tabs and
 * an 11-page ViewPager whose pages come from the nested Adapter. Game state lives in the App-wide
 * UserDataManager and GameManager, and setupViews copies it into the widgets on start and on every
 * UpdateUiEvent. Other parts of the game reach this screen through EventBus events. Because the
 * activity registers in onStart and unregisters in onStop, these arrive on the main thread only
 * while it is started. Most handlers inflate an overlay into the root TouchView or show a toast or
 * Crouton banner, and the lifecycle callbacks are forwarded to the ad, payment and Play Games
 * helpers.
 */
package com.zalrotro.schoolboy.ui;

import android.Manifest;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.ad.AdHelper;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.billing.PaymentHelper;
import com.zalrotro.schoolboy.billing.StoreItemAction;
import com.zalrotro.schoolboy.helper.GameSounds;
import com.zalrotro.schoolboy.helper.SoundClickListener;
import com.zalrotro.schoolboy.helper.VkHelper;
import com.zalrotro.schoolboy.model.GameManager;
import com.zalrotro.schoolboy.model.NeededParams;
import com.zalrotro.schoolboy.model.PreferenceParam;
import com.zalrotro.schoolboy.model.SBAction;
import com.zalrotro.schoolboy.model.SBBonus;
import com.zalrotro.schoolboy.model.SBConfig;
import com.zalrotro.schoolboy.model.SBHint;
import com.zalrotro.schoolboy.model.SBHintType;
import com.zalrotro.schoolboy.model.SBLevel;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.SBSubCategory;
import com.zalrotro.schoolboy.model.StartServerRequestsHelper;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.playgames.PlayGamesHelper;
import com.zalrotro.schoolboy.task.ShareTask;
import com.zalrotro.schoolboy.ui.events.AlertDieEvent;
import com.zalrotro.schoolboy.ui.events.ApiExceptionEvent;
import com.zalrotro.schoolboy.ui.events.BonusEvent;
import com.zalrotro.schoolboy.ui.events.BuyItemEvent;
import com.zalrotro.schoolboy.ui.events.CreateSelfi;
import com.zalrotro.schoolboy.ui.events.DieEvent;
import com.zalrotro.schoolboy.ui.events.FinishCrisisEvent;
import com.zalrotro.schoolboy.ui.events.FinishEvent;
import com.zalrotro.schoolboy.ui.events.HideBannerEvent;
import com.zalrotro.schoolboy.ui.events.LiveEvent;
import com.zalrotro.schoolboy.ui.events.NeedStepsEvent;
import com.zalrotro.schoolboy.ui.events.NeededParamsEvent;
import com.zalrotro.schoolboy.ui.events.NewLevelEvent;
import com.zalrotro.schoolboy.ui.events.OurAdsEvent;
import com.zalrotro.schoolboy.ui.events.ScreenshotEvent;
import com.zalrotro.schoolboy.ui.events.ShowEvent;
import com.zalrotro.schoolboy.ui.events.ShowHint;
import com.zalrotro.schoolboy.ui.events.ShowItemEvent;
import com.zalrotro.schoolboy.ui.events.StartCrisisEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.ui.widget.BonusLayout;
import com.zalrotro.schoolboy.ui.widget.NewLevelLayout;
import com.zalrotro.schoolboy.ui.widget.TouchView;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.google.android.gms.ads.AdView;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the HomeFragment button callbacks. Of these, clickCreateSelfi and clickSuit are
 * marked as overrides here. The click methods switch pages by fixed pager indexes that must match
 * Adapter.getItem.
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnItemButtonClickListener {

    /**
     * Pager index of the home page. It is also the last index, because Adapter.getCount returns
     * 11. The back button returns here before leaving the activity.
     */
    public static final int PROFILE_PAGE = 10;
    /**
     * Request code passed to requestPermissions in clickCreateSelfi and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_DISK = 2;
    /**
     * Intent extra holding the account string. onCreate passes it to initSingletons only when no
     * UserDataManager exists yet.
     */
    public static final String ACCOUNT_KEY = "ACCOUNT_KEY";
    /**
     * Step threshold: when an UpdateUiEvent finds fewer steps than this, the ad helper is asked to
     * request a video.
     */
    public static final int STEPS_START_LOAD_ADS = 40;

    /**
     * Intent extra whose value, when non-empty, is logged as an analytics event by handleIntent.
     */
    public static final String REFERER_PARAM = "REFERER_PARAM";
    /**
     * True from onResume until onPause. Being static, it is shared by every instance of this
     * activity.
     */
    public static boolean isActive = false;

    /**
     * Created in onCreate. The death and crisis overlays use it to find store items, and
     * BuyItemEvent uses it for purchases without a gold cost.
     */
    public PaymentHelper paymentHelper;

    private ProgressBar mXpProgress;
    private View mNewHealthTab;
    private View mNewMoodTab;
    private View mNewStudyTab;
    public AdHelper mAdHelper;
    private View mNewJobTab;
    private ProgressBar mHealthProgress;
    private ProgressBar mMoodProgress;
    private ProgressBar mStudyProgress;
    private TextView mLevelText;
    private TextView mRubleText;
    private ImageView mSafeIcon;
    /**
     * Crouton built by the latest ShowEvent. It is hidden before a new one replaces it, so only
     * one event banner is on screen at a time.
     */
    private Crouton mShowEvent;
    private FrameLayout mShowEventContainer;
    /**
     * Toast from the latest AlertDieEvent. The root layout's touch listener cancels it on the next
     * touch and clears the field.
     */
    private Toast mDieAlert;
    private GameManager mGameManager;
    /**
     * Taken from the App singleton when the activity object is constructed, so App must already be
     * set up before the activity is created.
     */
    private GameSounds gameSounds = App.getInstance().getGameSounds();
    private PlayGamesHelper mPlayGamesHelper;
    private ImageView mHealthPeriod;
    private ImageView mHealthPercent;
    private ImageView mMoodPeriod;
    private ImageView mMoodPercent;
    private ImageView mStudyPeriod;
    private ImageView mStudyPercent;
    private Adapter mAdapter;
    private ViewPager mPagerScreen;
    private TextView mStepsText;
    private ImageButton mHealthTab;
    private ImageButton mMoodTab;
    private ImageButton mStudyTab;
    private ImageButton mJobTab;
    private TextView mGoldText;
    private StartServerRequestsHelper mStartServerRequestsHelper;
    private UserDataManager mUserDataManager;

    /**
     * Builds the intent with the account extra. Uses only the given context, so any caller can
     * open the main screen.
     */
    public static void start( Context context, String account ) {
        Intent starter = new Intent( context, MainActivity.class );

        starter.putExtra( ACCOUNT_KEY, account );

        context.startActivity( starter );
    }

    /**
     * Needs a BitmapDrawable in the view and a root that is already laid out, because both sizes
     * feed the scale. The bitmap is scaled so that half its height equals half the root's
     * diagonal. This way the picture still covers the corners at any rotation. Example: a
     * 1080x1920 root gives a radius of sqrt(540² + 960²) ≈ 1101.4. With a bitmap 1000 px high, the
     * scale is ≈ 2.203.
     */
    private ValueAnimator startRaysAnimation( ImageView rays ) {
        rays.setScaleType( ImageView.ScaleType.MATRIX );

        Drawable drawable = rays.getDrawable();
        final Bitmap bitmap = ( ( BitmapDrawable ) drawable ).getBitmap();

        double radius = Math.sqrt( Math.pow( mRootLayout.getHeight() / 2.0, 2 ) + Math.pow( mRootLayout.getWidth() / 2.0, 2 ) );
        final float scale = ( float ) ( radius / ( bitmap.getHeight() / 2.0 ) );

        final Matrix matrix = new Matrix();
        matrix.postScale( scale, scale );
        // Centres the scaled bitmap on the root. Example: 1000 px wide × 2.203 = 2203. Subtract
        // 1080 to get 1123, and the negative half gives dx ≈ -561.5, so the bitmap's centre lands
        // on the root's centre.
        float dx = -( bitmap.getWidth() * scale - mRootLayout.getWidth() ) / 2;
        float dy = -( bitmap.getHeight() * scale - mRootLayout.getHeight() ) / 2;
        matrix.postTranslate( dx, dy );
        rays.setImageMatrix( matrix );

        // 36000 degrees over 600000 ms is 100 full turns in ten minutes, that is one turn every
        // six seconds.
        ValueAnimator animator = ValueAnimator.ofFloat( 0, 360 * 100 );
        animator.setDuration( 10 * 60 * 1000 );
        // Identity interpolator, so the rays turn at a constant speed. The animator's default
        // interpolator would speed up at the start and slow down at the end.
        animator.setInterpolator( new TimeInterpolator() {
            @Override
            public float getInterpolation( float input ) {
                return input;
            }
        } );

        // Holds the view weakly, so the animator cancels itself once the view is gone, the root
        // layout is null or the activity is finishing. The pending animator then stops touching
        // the layout.
        final WeakReference<ImageView> weakRays = new WeakReference<>( rays );
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            // Last animated value seen. Each frame rotates by the difference from it, because
            // postRotate adds to the rotation already stored in the shared matrix instead of
            // setting an absolute angle.
            private float currentValue = 0;

            @Override
            public void onAnimationUpdate( ValueAnimator valueAnimator ) {
                ImageView imageView = weakRays.get();

                if( imageView != null && mRootLayout != null && !isFinishing() ) {
                    float animValue = ( Float ) valueAnimator.getAnimatedValue();
                    float delta = animValue - currentValue;
                    currentValue = ( Float ) valueAnimator.getAnimatedValue();

                    // Rotates about the root's centre. That is the point the scale and translate
                    // steps moved the bitmap's centre onto, so the rays spin in place.
                    matrix.postRotate( delta, mRootLayout.getWidth() / 2.0f, mRootLayout.getHeight() / 2.0f );
                    imageView.setImageMatrix( matrix );
                } else {
                    valueAnimator.cancel();
                }

            }
        } );

        animator.start();

        return animator;
    }

    /**
     * Parent for every overlay added by the event handlers. Its touch listener dismisses the death
     * warning toast.
     */
    private TouchView mRootLayout;

    /**
     * Uses the notification id defined in SBNotificationBuilder. onResume calls it each time.
     */
    private void cancelStepNotification() {
        NotificationManager nMgr = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );
        // Removes the step notification whenever the game comes to the foreground.
        nMgr.cancel( SBNotificationBuilder.STEP_NOTIFICATION_ID );
    }

    /**
     * A running instance gets later intents here and treats them like the launch intent. getIntent
     * keeps returning the original intent.
     */
    @Override
    protected void onNewIntent( Intent newIntent ) {
        super.onNewIntent( newIntent );

        handleIntent( newIntent );
    }

    /**
     * Checks only the first entry of grantResults. When clickCreateSelfi asks for write access, it
     * puts it first. If the first result is not granted, nothing is posted and the selfie is not
     * created.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
        if( requestCode == REQUEST_WRITE_DISK && grantResults.length > 0
                && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {

            EventBus.getDefault().post( new CreateSelfi() );
        }
    }

    /**
     * Called from onCreate after mAdHelper exists and from onNewIntent. The order matters because
     * clickCup calls mAdHelper.checkSecret. A data URI whose host equals the rating_host string
     * opens the ratings page.
     */
    private void handleIntent( Intent receivedIntent ) {
        final String referer = receivedIntent.getStringExtra( REFERER_PARAM );

        if( !TextUtils.isEmpty( referer ) ) {
            Logger.logEvent( referer );
        }

        final Uri uri = receivedIntent.getData();
        if( uri != null  ) {
            if( getString( R.string.rating_host ).equals( uri.getHost() ) ) {
                clickCup( null );
            }
        }

    }

    /**
     * Copies the current user and game state into every status widget. The XP bar covers only the
     * span from the current level's threshold to the next one. Example: current level xp 100, next
     * entry xp 250 and user xp 180 give max 150 and progress 80. At the last level, when the level
     * number equals levels.length, the bar is left unchanged.
     */
    private void setupViews() {
        SBLevel[] levels = App.getInstance().getRules().getLevels();
        long xp = mUserDataManager.getXpParam().getValue();
        SBLevel currentLevel = App.getInstance().getGameManager().getCurrentLevel();
        if( currentLevel.getLevel() != levels.length ) {
            // The array entry at the index equal to the current level number supplies the upper
            // threshold. The guard above keeps that index inside the array.
            mXpProgress.setMax( levels[ currentLevel.getLevel() ].getXp() - currentLevel.getXp() );
            mXpProgress.setProgress( ( int ) ( xp - currentLevel.getXp() ) );
        }

        // A tab's "new" badge shows while its sub-category name is in the set. The matching click
        // method removes the name and hides the badge.
        mNewHealthTab.setVisibility( mUserDataManager.getNewSubCategories().contains( "food" ) ? View.VISIBLE : View.GONE );
        mNewMoodTab.setVisibility( mUserDataManager.getNewSubCategories().contains( "joy" ) ? View.VISIBLE : View.GONE );
        mNewStudyTab.setVisibility( mUserDataManager.getNewSubCategories().contains( "duty" ) ? View.VISIBLE : View.GONE );
        mNewJobTab.setVisibility( mUserDataManager.getNewSubCategories().contains( "business" ) ? View.VISIBLE : View.GONE );


        // Long values are cast to int for the ProgressBar API, so values beyond the int range
        // would wrap.
        mHealthProgress.setMax( ( int ) mUserDataManager.getHealthParam().getMaxValue() );
        mHealthProgress.setProgress( ( int ) mUserDataManager.getHealthParam().getValue() );
        mHealthPeriod.setVisibility( mGameManager.isHealthPeriod() ? View.VISIBLE : View.GONE );
        mHealthPercent.setVisibility( mGameManager.isHealthPercent() ? View.VISIBLE : View.GONE );


        mMoodProgress.setMax( ( int ) mUserDataManager.getMoodParam().getMaxValue() );
        mMoodProgress.setProgress( ( int ) mUserDataManager.getMoodParam().getValue() );
        mMoodPeriod.setVisibility( mGameManager.isMoodPeriod() ? View.VISIBLE : View.GONE );
        mMoodPercent.setVisibility( mGameManager.isMoodPercent() ? View.VISIBLE : View.GONE );

        mStudyProgress.setMax( ( int ) mUserDataManager.getStudyParam().getMaxValue() );
        mStudyProgress.setProgress( ( int ) mUserDataManager.getStudyParam().getValue() );
        mStudyPeriod.setVisibility( mGameManager.isStudyPeriod() ? View.VISIBLE : View.GONE );
        mStudyPercent.setVisibility( mGameManager.isStudyPercent() ? View.VISIBLE : View.GONE );

        mRubleText.setText( CodeUtils.amountToString( mUserDataManager.getRubParam().getValue() ) );
        mGoldText.setText( String.valueOf( mUserDataManager.getGoldParam().getValue() ) );
        mLevelText.setText( String.valueOf( currentLevel.getLevel() ) );

        PreferenceParam stepsParam = mUserDataManager.getStepsParam();
        // Infinite steps are shown as the locale's infinity symbol from DecimalFormatSymbols, not
        // as a number.
        mStepsText.setText(stepsParam.isInfinity() ? DecimalFormatSymbols.getInstance().getInfinity() : String.valueOf( stepsParam.getValue() ) );

        // The safe icon shows only while the user data manager reports the safe as enabled.
        mSafeIcon.setVisibility( mUserDataManager.isSafeEnable() ? View.VISIBLE : View.GONE );

    }

    /**
     * Hands every result to all four helpers without checking the request code, so each helper
     * must ignore codes it does not own.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        paymentHelper.onActivityResult( requestCode, resultCode, data );
        mPlayGamesHelper.onActivityResult( requestCode, resultCode, data );
        mAdHelper.onActivityResult( requestCode, resultCode, data );
        VkHelper.onActivityResult( this, requestCode, resultCode, data );

    }

    /**
     * Handles back in priority order. The ad helper may consume it first. Otherwise an open crisis
     * overlay is closed by simulating its click, which keeps the four-second rule for a first
     * crisis. Next comes the new-level overlay, then any page other than home switches to home.
     * Only on the home page does the default back run.
     */
    @Override
    public void onBackPressed() {
        if( !mAdHelper.onBackPressed() ) {
            if( findViewById( R.id.layout_crisis ) != null ) {
                findViewById( R.id.layout_crisis ).callOnClick();
            } else if( findViewById( R.id.new_level_layout ) != null ) {
                NewLevelLayout layout = ( NewLevelLayout ) findViewById( R.id.new_level_layout );
                layout.dismiss();
            } else if( mPagerScreen.getCurrentItem() != PROFILE_PAGE ) {
                clickProfile( null );
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * If the App already has a UserDataManager, the existing game state is reused and the account
     * extra is ignored. setContentView must precede all findViewById calls.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Intent i = getIntent();
        String account = i.getStringExtra( ACCOUNT_KEY );


        if( App.getInstance().getUserDataManager() == null ) {
            App.getInstance().initSingletons( account );
        }
        mUserDataManager = App.getInstance().getUserDataManager();
        mGameManager = App.getInstance().getGameManager();

        setContentView( R.layout.activity_main );

        // Volume keys then adjust the music stream, which game sounds play on.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        mPlayGamesHelper = new PlayGamesHelper( this );
        paymentHelper = new PaymentHelper( this );

        mRootLayout = ( TouchView ) findViewById( R.id.root_layout );
        // Returns true only when a pending death warning toast was cancelled by this touch. All
        // other touches return false.
        mRootLayout.setTouchListener( new TouchView.TouchListener() {
            @Override
            public boolean onTouch( MotionEvent ev ) {
                boolean result = false;
                if( mDieAlert != null ) {
                    mDieAlert.cancel();
                    mDieAlert = null;
                    result = true;
                }

                return result;
            }
        } );
        mXpProgress = ( ProgressBar ) findViewById( R.id.progress_xp );
        mNewHealthTab = findViewById( R.id.new_health_tab );
        mNewMoodTab = findViewById( R.id.new_mood_tab );
        mNewStudyTab = findViewById( R.id.new_study_tab );
        mNewJobTab = findViewById( R.id.new_job_tab );

        // Unlike the other tabs, the war tab is not wrapped in SoundClickListener.
        findViewById( R.id.war_tab ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickWar( v );
            }
        } );
        mHealthTab = ( ImageButton ) findViewById( R.id.health_tab );
        mHealthTab.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickHealth( v );
            }
        } ) );
        mMoodTab = ( ImageButton ) findViewById( R.id.mood_tab );
        mMoodTab.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickMood( v );
            }
        } ) );
        mStudyTab = ( ImageButton ) findViewById( R.id.study_tab );
        mStudyTab.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickStudy( v );
            }
        } ) );

        mJobTab = ( ImageButton ) findViewById( R.id.job_tab );
        mJobTab.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickJob( v );
            }
        } ) );
        mHealthProgress = ( ProgressBar ) findViewById( R.id.progress_health );
        mHealthPeriod = ( ImageView ) findViewById( R.id.period_health );
        mHealthPercent = ( ImageView ) findViewById( R.id.percent_health );

        mMoodProgress = ( ProgressBar ) findViewById( R.id.progress_mood );
        mMoodPeriod = ( ImageView ) findViewById( R.id.period_mood );
        mMoodPercent = ( ImageView ) findViewById( R.id.percent_mood );

        mStudyProgress = ( ProgressBar ) findViewById( R.id.progress_study );
        mStudyPeriod = ( ImageView ) findViewById( R.id.period_study );
        mStudyPercent = ( ImageView ) findViewById( R.id.percent_study );

        mLevelText = ( TextView ) findViewById( R.id.text_level );
        mRubleText = ( TextView ) findViewById( R.id.text_ruble );
        mGoldText = ( TextView ) findViewById( R.id.text_gold );
        // Tapping the gold counter opens the shop, the same action as the shop button.
        mGoldText.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickShop( v );
            }
        } ) );

        // Tapping the steps counter opens the steps dialog. clickSteps skips it when steps are
        // infinite.
        mStepsText = ( TextView ) findViewById( R.id.text_steps );
        mStepsText.setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickSteps( v );
            }
        } ) );

        mSafeIcon = ( ImageView ) findViewById( R.id.safe_icon );
        mShowEventContainer = ( FrameLayout ) findViewById( R.id.show_event_container );

        mPagerScreen = ( ViewPager ) findViewById( R.id.pager_screen );
        // Pages are created lazily by the nested Adapter. Position meanings are listed on that
        // class.
        mAdapter = new Adapter( getSupportFragmentManager() );
        mPagerScreen.setAdapter( mAdapter );

        // Fills the status bar, then shows the home page. clickProfile does not touch mAdHelper,
        // so it is safe to run before the ad helper is built below.
        setupViews();
        clickProfile( null );

        final AdView contentBanner = ( AdView ) findViewById( R.id.ad_view );
        final FrameLL frameLL = ( FrameLL ) findViewById( R.id.frameLL );
        // The FrameLL container is given the banner view, and both are passed to AdHelper.
        frameLL.setView( contentBanner );
        mAdHelper = new AdHelper( frameLL, contentBanner, this );
        // The helper is only constructed here. Its requests start from onStart.
        mStartServerRequestsHelper = new StartServerRequestsHelper( this );

        handleIntent( getIntent() );


        findViewById( R.id.button_profile ).setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickProfile( v );
            }
        } ) );

        findViewById( R.id.button_shop ).setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickShop( v );
            }
        } ) );

        findViewById( R.id.button_setting ).setOnClickListener( new SoundClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                clickSetting( v );
            }
        } ) );

    }

    @Override
    protected void onDestroy() {
        mAdHelper.onDestroy();
        paymentHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Sticky, so a share result posted while the activity was stopped is delivered when onStart
     * registers again. Only the "selfie" type is handled. Removing the sticky event stops it being
     * delivered again on the next registration. commitAllowingStateLoss lets the dialog be removed
     * even after state has been saved.
     */
    @Subscribe( sticky = true, threadMode = ThreadMode.MAIN )
    public void onEvent( ShareTask.ShareEvent event ) {
        if( "selfie".equals( event.getShareType() ) ) {
            EventBus.getDefault().removeStickyEvent( event );

            final Fragment dialog = getSupportFragmentManager().findFragmentByTag( SelfieDialog.TAG );

            if( dialog != null ) {
                getSupportFragmentManager().beginTransaction().remove( dialog ).commitAllowingStateLoss();
            }

            Toast.makeText( this, R.string.share_money_will_be_added, Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * The shown number is 7 plus the event's minute value. Example: getMin() of 3 shows 10. The
     * toast is kept in mDieAlert so the next touch on the root can cancel it.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( final AlertDieEvent event ) {


        mDieAlert = Toast.makeText( this,
                String.format( getString( R.string.die_notification ), 7L + event.getMin() ), Toast.LENGTH_SHORT );
        mDieAlert.show();
    }

    /**
     * Shows the exception message followed by the name of the failed operation, separated by a
     * space.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( ApiExceptionEvent event ) {
        Toast.makeText( this, String.format( "%s %s", event.getException().getMessage(), event
                .getOperationNameFail() ), Toast.LENGTH_SHORT ).show();
    }

    /**
     * Logs the open, adds the bonus overlay to the root and starts it. The bonus value is added to
     * gold only when the popup is dismissed, so closing the activity first never credits it.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( final BonusEvent event ) {
        Logger.logEvent( "eServerAlert_OPEN" );

        final SBBonus.SBBonusInner bonus = event.getBonus();
        final BonusLayout popView = ( BonusLayout ) getLayoutInflater().inflate( R.layout.bonus_view, mRootLayout, false );
        mRootLayout.addView( popView );
        popView.start( mRootLayout, bonus, new BonusLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                mUserDataManager.getGoldParam().plusValue( bonus.getValue() );
            }
        } );

    }

    /**
     * Items with a cost are paid in gold inside the game. Items without one go to
     * paymentHelper.buy with their Google id. A purchase goes ahead only when gold minus cost is
     * zero or more. Example: 50 gold and a cost of 80 give rest -30, so a NeedParamsDialog asking
     * for 30 gold is shown instead.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( final BuyItemEvent event ) {
        final SBStoreItem item = event.getItem();
        if( item.getType() != null ) {
            switch( item.getType() ) {
                case REGULAR:
                    Logger.logEvent( "eStore_RUBBLES_CLICK", CodeUtils.paramsToMap( "itemId", item.getId() ) );
                    break;
                case FEATURES:
                    Logger.logEvent( "eStore_FEATURES_CLICK", CodeUtils.paramsToMap( "itemId", item.getId() ) );
                    break;
                case PREMIUM:
                    Logger.logEvent( "eStore_GOLD_CLICK", CodeUtils.paramsToMap( "itemId", item.getId() ) );
                    break;
            }
        }

        if( item.getCost() != null ) {
            long rest = App.getInstance().getUserDataManager().getGoldParam().getValue() - item.getCost().getAmount();
            if( rest >= 0 ) {
                new AlertDialog.Builder( this )
                        .setTitle( R.string.confirm_purchacese )
                        .setMessage( String.format( getString( R.string.confirm_purchase_text ), item.getTitle(),
                        String.valueOf( item.getCost().getAmount() ) ) )
                        .setPositiveButton( R.string.confirm_purchase_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                // When the event has a callback, the callback does all the work
                                // and no gold is taken here. The analytics, the server spend
                                // report and the UI refresh below still run in both cases.
                                if( event.getCallback() != null ) {
                                    event.getCallback().success();
                                } else {
                                    App.getInstance().getUserDataManager().getGoldParam()
                                            .plusValue( item.getCost().getAmount() * -1 );
                                    // FEATURES items run their StoreItemAction and REGULAR items
                                    // add their value to rubles. Any other type only loses the
                                    // gold cost.
                                    if( item.getType() == SBStoreItem.Type.FEATURES ) {
                                        StoreItemAction.call( item );
                                    } else if( item.getType() == SBStoreItem.Type.REGULAR ) {
                                        App.getInstance().getUserDataManager().getRubParam().plusValue( item.getValue() );
                                    }
                                }
                                if( item.getType() != null ) {
                                    switch( item.getType() ) {
                                        case REGULAR:
                                            Logger.logEvent( "eStore_RUBBLES_SUCCESS", CodeUtils
                                                    .paramsToMap( "itemId", item.getId() ) );
                                            break;
                                        case FEATURES:
                                            Logger.logEvent( "eStore_FEATURES_SUCCESS", CodeUtils
                                                    .paramsToMap( "itemId", item.getId() ) );
                                            break;
                                    }

                                    // Reports the spend off the main thread. The ruble balance and
                                    // level are read when the task runs, after the local credit
                                    // above. Types other than FEATURES and REGULAR are reported as
                                    // "default".
                                    CodeUtils.executeAsync( new Runnable() {
                                        @Override
                                        public void run() {
                                            String spendFee;
                                            switch( item.getType() ) {
                                                case FEATURES:
                                                    spendFee = "features";
                                                    break;
                                                case REGULAR:
                                                    spendFee = "money";
                                                    break;
                                                default:
                                                    spendFee = "default";
                                                    break;
                                            }

                                            int level = App.getInstance().getGameManager().getCurrentLevel().getLevel();
                                            App.getInstance().getApi()
                                                    .spend( level, spendFee, item.getId(), App.getInstance().getUserDataManager().getRubParam().getValue() );
                                        }
                                    } );
                                }
                                // Refreshes the counters so the new gold and ruble amounts show at
                                // once.
                                EventBus.getDefault().post( new UpdateUiEvent() );
                            }
                        } )
                        .setNegativeButton( R.string.confirm_purchase_cancel, null ).show();
            } else {
                // Math.abs turns the negative rest into the missing amount of gold.
                NeededParams neededParams = new NeededParams();
                neededParams.setGold( Math.abs( rest ) );

                NeedParamsDialog.newInstance( neededParams )
                        .show( getSupportFragmentManager(), "NeedParamsDialog" );
            }
        } else {
            paymentHelper.buy( item.getGoogleId() );
        }
    }


    /**
     * Logs the open and adds the death overlay only if none is showing. The reset button calls
     * GameManager.die and refreshes the UI but does not remove the overlay. The LiveEvent handler
     * removes the view with the die_layout_content id.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( DieEvent event ) {
        Logger.logEvent( "eDeathOpen" );

        if( findViewById( R.id.die_layout_content ) == null ) {

            final ViewGroup dieLayout = ( ViewGroup ) getLayoutInflater().inflate( R.layout.die_layout, mRootLayout, false );
            mRootLayout.addView( dieLayout );

            final Button loss = ( Button ) dieLayout.findViewById( R.id.die_layout_loss );
            loss.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Logger.logEvent( "eDeathOpen_RESET" );
                    mGameManager.die();

                    EventBus.getDefault().post( new UpdateUiEvent() );
                }
            } );

            // Shows the refill-features store item with a shop item holder (view type 1) instead
            // of a separate layout. The title and description are replaced after bindData so they
            // read as a death offer.
            final SBStoreItem item = paymentHelper.findItemById( StoreItemAction.REFILL_FEATURES.getId() );

            final ShopFragment.Adapter shopAdapter = new ShopFragment.Adapter( paymentHelper );
            ViewGroup itemContainer = ( ViewGroup ) dieLayout.findViewById( R.id.die_layout_item_container );
            final ShopFragment.ItemHolder recoveryFeaturesHolder = ( ShopFragment.ItemHolder ) shopAdapter
                    .onCreateViewHolder( itemContainer, 1 );

            recoveryFeaturesHolder.bindData( item );
            recoveryFeaturesHolder.mTitle.setText( R.string.die_layout_item_header );
            recoveryFeaturesHolder.mDesc.setText( R.string.die_layout_item_text );
            recoveryFeaturesHolder.itemView.setBackgroundResource( R.drawable.cell_background_selector );
            // Logs the buy click, then hands it to the holder's own click handler, which performs
            // the store action.
            recoveryFeaturesHolder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Logger.logEvent( "eDeathOpen_BUY" );

                    recoveryFeaturesHolder.onClick( v );
                }
            } );
            itemContainer.addView( recoveryFeaturesHolder.itemView );

            final Animation in = AnimationUtils.loadAnimation( this, R.anim.fade_in_die );
            dieLayout.startAnimation( in );
        }
    }


    /**
     * Removes the sticky event first so it is not delivered again, then restarts playback and
     * shows the short end-of-crisis overlay. It shows only if none is on screen. The overlay
     * removes itself when its animation ends.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( FinishCrisisEvent event ) {
        EventBus.getDefault().removeStickyEvent( event );

        if( findViewById( R.id.layout_crisis_end ) == null ) {
            gameSounds.restartPlayback();

            final ViewGroup crisisLayout = ( ViewGroup ) getLayoutInflater().inflate( R.layout.layout_crisis_end, mRootLayout, false );
            final Animation ani = AnimationUtils.loadAnimation( this, R.anim.fade_in_out_short );

            mRootLayout.addView( crisisLayout );
            ani.setAnimationListener( new Animation.AnimationListener() {

                @Override
                public void onAnimationStart( Animation animation ) {
                }

                @Override
                public void onAnimationEnd( Animation animation ) {
                    mRootLayout.removeView( crisisLayout );
                }

                @Override
                public void onAnimationRepeat( Animation animation ) {
                }
            } );

            crisisLayout.startAnimation( ani );
        }
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( FinishEvent event ) {
        Logger.logEvent( "eFinishGame_OPEN" );

        // Shown at most once at a time. The rays animation runs until the restart button cancels
        // it, its view is collected or the activity finishes.
        if( findViewById( R.id.finish_game_layout_root ) == null ) {
            // Starts the ending track, then adds the finish overlay and starts the rays once the
            // overlay is in the root.
            gameSounds.startPlayback( R.raw.the_end, false );

            final ViewGroup finishLayout = ( ViewGroup ) getLayoutInflater().inflate( R.layout.finish_game_layout, mRootLayout, false );
            mRootLayout.addView( finishLayout );

            Button again = ( Button ) finishLayout.findViewById( R.id.finish_game_layout_again );
            final ImageView rays = ( ImageView ) finishLayout.findViewById( R.id.finish_game_layout_rays );
            final ValueAnimator valueAnimator = startRaysAnimation( rays );
            again.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Logger.logEvent( "eFinishGame_RESET" );

                    // Removes the overlay and restarts the game. It then opens name entry with the
                    // flag set, stops the rays and closes this activity, so the new game starts in
                    // a fresh screen.
                    mRootLayout.removeView( finishLayout );
                    mGameManager.restartGame();
                    EnterNameActivity.start( MainActivity.this, true );
                    valueAnimator.cancel();
                    finish();
                }
            } );

            finishLayout.findViewById( R.id.finish_game_layout_share ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // The shared text is a random line from finish_dialog_texts, a blank line, and
                    // the user's ref string. It is sent through the system chooser as plain text.
                    String text = String.format( "%s\n\n%s",
                            CodeUtils.getRandomItem( getResources().getStringArray( R.array.finish_dialog_texts ) ),
                            App.getInstance().getUserDataManager().getRef() );
                    Logger.logEvent( "eDeathOpen_BUY" );

                    final Intent shareIntent = new Intent();
                    shareIntent.setAction( Intent.ACTION_SEND );
                    shareIntent.putExtra( Intent.EXTRA_TEXT, text );
                    shareIntent.setType( "text/plain" );

                    // Let the user pick an app to share the text with
                    startActivity( Intent.createChooser( shareIntent, getString( R.string.share_friend ) ) );
                }
            } );

            final Animation in = AnimationUtils.loadAnimation( this, R.anim.fade_in_die );
            finishLayout.startAnimation( in );
        }
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( HideBannerEvent event ) {
        // Only forwards to the ad helper, which decides how the banner is hidden.
        mAdHelper.hideBanner();
    }

    /**
     * Removes the death overlay found by the die_layout_content id. Nothing happens when it is not
     * showing.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( LiveEvent event ) {
        final View dieLayoutContent = findViewById( R.id.die_layout_content );
        if( dieLayoutContent != null ) {
            mRootLayout.removeView( dieLayoutContent );
        }
    }

    /**
     * Plays the moves sound, then opens the steps dialog unless steps are infinite.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( NeedStepsEvent event ) {
        gameSounds.moves();
        clickSteps( null );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( NeededParamsEvent event ) {
        // Shows the dialog with an empty tag, so it cannot be looked up by tag later.
        NeedParamsDialog.newInstance( event.getNeededParams() ).show( getSupportFragmentManager(), "" );
    }

    /**
     * Updates the Play Games score and saved game, then reports progress to the server on a
     * background thread. Infinite steps are sent as -1, and the business set is joined with
     * commas. Last, the new-level overlay is added and animated, and back can dismiss it.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( NewLevelEvent event ) {
        mPlayGamesHelper.updateScore( mGameManager.calcPlayGamesScore() );
        mPlayGamesHelper.saveGame();

        CodeUtils.executeAsync( new Runnable() {
            @Override
            public void run() {
                App app = App.getInstance();
                int level = app.getGameManager().getCurrentLevel().getLevel();
                UserDataManager manager = app.getUserDataManager();
                app.getApi()
                        .progress( level,
                                manager.getRubParam().getValue(),
                                manager.getGoldParam().getValue(),
                                manager.getStepsParam().isInfinity() ? -1 : manager.getStepsParam().getValue(),
                                manager.getGadget().getLast(),
                                manager.getCar().getLast(),
                                manager.getClothe().getLast(),
                                manager.getGirl().getLast(),
                                TextUtils.join( ",", manager.getBusiness().getSet() ) );
            }
        } );

        NewLevelLayout v = ( NewLevelLayout ) LayoutInflater.from( this ).inflate( R.layout.new_level_view, mRootLayout, false );
        mRootLayout.addView( v );
        v.startAnimation( mRootLayout );
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( OurAdsEvent event ) {

        OurAdsActivity.start( this, event.getSbOurAds() );

    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( ScreenshotEvent event ) {
        // The flash view stays visible only while the animation runs and is hidden again at its
        // end.
        final View screenshot = findViewById( R.id.screenshot );
        final Animation animation = AnimationUtils.loadAnimation( this, R.anim.screenshot );
        screenshot.setVisibility( View.VISIBLE );
        animation.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart( Animation animation ) {
            }

            @Override
            public void onAnimationEnd( Animation animation ) {
                screenshot.setVisibility( View.GONE );
            }

            @Override
            public void onAnimationRepeat( Animation animation ) {
            }
        } );
        screenshot.startAnimation( animation );
    }

    /**
     * Hides any previous banner first, so new events replace old ones. A tap or 5000 ms hides this
     * one.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( ShowEvent event ) {
        if( mShowEvent != null ) {
            mShowEvent.hide();
        }

        // With a non-null root, inflate attaches the layout and returns that root. If no view with
        // event_layout_root id is in the window, the root is null and the new layout itself is
        // returned.
        View view = LayoutInflater.from( this ).inflate( R.layout.event_layout,
                ( ViewGroup ) findViewById( R.id.event_layout_root ) );

        TextView title = ( TextView ) view.findViewById( R.id.event_layout_title );
        TextView description = ( TextView ) view.findViewById( R.id.event_layout_text );
        title.setText( event.getEvent().getTitle() );
        description.setText( event.getEvent().getDescription() );

        mShowEvent = Crouton.make( this, view, mShowEventContainer ).setConfiguration(
                new Configuration.Builder().setDuration( 5000 ).build() );

        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if( mShowEvent != null ) {
                    mShowEvent.hide();
                }
            }
        } );

        mShowEvent.show();
    }

    /**
     * Logs the hint type, then shows it for 12000 ms. Non-joke hints get a random title from the
     * hints array, and joke hints get an empty one. An item image is shown when the hint names an
     * item. Otherwise the icon is INVISIBLE, so it still keeps its space.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( ShowHint event ) {
        final SBHint hint = event.getSbHint();
        Logger.logEvent( "eShowHint", CodeUtils.paramsToMap( "type", hint.getType().name(), hint.getName() ) );

        View view = LayoutInflater.from( this ).inflate( R.layout.hint_layout, null );
        ImageView icon = ( ImageView ) view.findViewById( R.id.hint_layout_image );
        final TextView title = ( TextView ) view.findViewById( R.id.hint_layout_title );
        TextView description = ( TextView ) view.findViewById( R.id.hint_layout_description );

        if( !TextUtils.isEmpty( hint.getItem() ) ) {
            icon.setImageResource( CodeUtils.imageIdByName( this, hint.getItem() ) );
            icon.setVisibility( View.VISIBLE );
        } else {
            icon.setVisibility( View.INVISIBLE );
        }
        String[] titles = getResources().getStringArray( R.array.hints );

        if( hint.getType() != SBHintType.JOKE ) {
            title.setText( titles[ new Random().nextInt( titles.length ) ] );
        } else {
            title.setText( "" );
        }

        description.setText( hint.getMessage() );

        final Crouton crouton = Crouton.make( this, view ).setConfiguration(
                new Configuration.Builder().setDuration( 12000 ).build() );

        view.setClickable( true );
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Calls the ShowItemEvent handler directly instead of posting, so the item page
                // opens at once before the banner hides.
                if( !TextUtils.isEmpty( hint.getItem() ) ) {
                    onEvent( new ShowItemEvent( hint.getItem() ) );
                }
                Crouton.hide( crouton );
            }
        } );

        crouton.show();
    }

    /**
     * Clears the tab highlight and maps the item's sub-category to a page: partner to 5, device to
     * 6, transport to 7, impress to 8. Each has a premium variant on the same page. Any other
     * sub-category throws IllegalStateException. The action is opened only when the current page
     * is an ActionFragment.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( ShowItemEvent event ) {
        unselectTabs();
        SBAction action = mGameManager.findAction( event.getItem() );
        SBSubCategory subCategory = mGameManager.findSubCategory( action );

        switch( subCategory.getName() ) {
            case "partner":
            case "partner_premium":
                clickGirl();
                break;
            case "transport":
            case "transport_premium":
                clickCar();
                break;
            case "impress":
            case "impress_premium":
                clickSuit();
                break;
            case "device":
            case "device_premium":
                clickGadget();
                break;
            default:
                throw new IllegalStateException();
        }
        Fragment fragment = CodeUtils.getCurrentPage( mPagerScreen, getSupportFragmentManager() );
        if( fragment instanceof ActionFragment ) {
            ( ( ActionFragment ) fragment ).openAction( subCategory, action );
        }
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( final StartCrisisEvent event ) {
        // Start time for the four-second lock on a first crisis. It is taken before anything else
        // so the lock counts from delivery.
        final long startMils = System.currentTimeMillis();

        // The sticky event and music restart run even when a crisis overlay is already shown. The
        // overlay itself is added at most once.
        EventBus.getDefault().removeStickyEvent( event );
        gameSounds.restartPlayback();

        if( findViewById( R.id.layout_crisis ) == null ) {
            final ViewGroup crisisLayout = ( ViewGroup ) getLayoutInflater().inflate( R.layout.layout_crisis, mRootLayout, false );
            final Animation pulseAnimation = AnimationUtils.loadAnimation( this, R.anim.crisis_pulse );
            final View backView = crisisLayout.findViewById( R.id.layout_crisis_back );

            mRootLayout.addView( crisisLayout );
            crisisLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // on the first crisis the layout can only be closed after 4 seconds
                    if( !event.isFirst() || ( System.currentTimeMillis() - startMils ) >= 4000L ) {
                        pulseAnimation.cancel();
                        mRootLayout.removeView( crisisLayout );
                    }
                }
            } );

            // Looked up through mRootLayout, so the text view is found only because the overlay
            // was added to the root above.
            int stepsToSafe = App.getInstance().getUserDataManager().getCrisisDays();

            ( ( TextView ) mRootLayout.findViewById( R.id.layout_crisis_end_steps ) ).setText(
                    String.format( getResources().getQuantityString( R.plurals.crisis_steps, stepsToSafe ),
                            stepsToSafe ) );

            backView.startAnimation( pulseAnimation );

            LinearLayout content = ( LinearLayout ) crisisLayout.findViewById( R.id.layout_crisis_content );
            // Builds one action cell for the "partner_premium_4" action. Its click first tries to
            // close the overlay, which may still be locked, then runs the cell's click with false.
            final ActionCellAdapter partnerAdapter = new ActionCellAdapter();
            final ActionCellAdapter.Holder partnerHolder = partnerAdapter.onCreateViewHolder( content, 0 );

            partnerAdapter.onBindViewHolder( partnerHolder, App.getInstance().getGameManager().findAction( "partner_premium_4" ) );
            partnerHolder.getClickable().setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    crisisLayout.callOnClick();
                    partnerHolder.clickEvent( false );
                }
            } );
            content.addView( partnerHolder.itemView );

            // store
            final ShopFragment.Adapter shopAdapter = new ShopFragment.Adapter( paymentHelper );
            final ShopFragment.ItemHolder buyAntiCrisis = ( ShopFragment.ItemHolder ) shopAdapter
                    .onCreateViewHolder( content, 1 );

            buyAntiCrisis.bindData( paymentHelper.findItemById( "crisis_repair" ) );
            buyAntiCrisis.mCurrency.setImageResource( R.drawable.ic_coins );
            buyAntiCrisis.itemView.setBackgroundResource( R.drawable.cell_background_selector );
            buyAntiCrisis.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    crisisLayout.callOnClick();
                    buyAntiCrisis.onClick( v );
                }
            } );

            content.addView( buyAntiCrisis.itemView );
        }
    }

    /**
     * Refreshes all status widgets. Below STEPS_START_LOAD_ADS steps it asks for a video ad.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( UpdateUiEvent event ) {
        setupViews();
        if( mUserDataManager.getStepsParam().getValue() < STEPS_START_LOAD_ADS ) {
            mAdHelper.requestVideo();
        }

    }

    /**
     * Clears isActive and stops helpers and music before the base class pauses.
     */
    @Override
    protected void onPause() {
        isActive = false;
        mAdHelper.onPause();
        paymentHelper.onPause();
        gameSounds.stopPlayBack();
        super.onPause();
    }

    /**
     * The ad helper is told whether this is not the user's first start. onResume also clears the
     * step notification, restarts the music and logs each launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        paymentHelper.onResume();
        boolean isFirstStart = mUserDataManager.isFirstStart();

        mAdHelper.onResume( !isFirstStart );

        cancelStepNotification();
        gameSounds.startPlayback();

        Logger.logEvent("eTrackAppLaunch");
    }

    /**
     * Registration comes before setupViews and checkDie. If checkDie posts an event on the main
     * thread, this activity is already subscribed and gets it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mPlayGamesHelper.onStart();
        mAdHelper.onStart();
        mStartServerRequestsHelper.onStart();
        App.getInstance().getStepsManager().onStart( this );

        EventBus.getDefault().register( this );
        setupViews();

        mGameManager.checkDie();
    }

    /**
     * Unregisters, so events posted while stopped are lost unless sticky. Any pending Crouton
     * banners are cancelled with it.
     */
    @Override
    public void onStop() {
        mPlayGamesHelper.onStop();
        mAdHelper.onStop();
        EventBus.getDefault().unregister( this );

        Crouton.cancelAllCroutons();
        App.getInstance().getStepsManager().onStop( this );
        super.onStop();
    }

    /**
     * Opens the ratings page at index 0. It logs view "200", the same code clickWar uses. v is
     * never read, so null is accepted.
     */
    public void clickCup( View v ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "200" ) );

        mAdHelper.checkSecret();

        unselectTabs();
        mPagerScreen.setCurrentItem( 0, false );

    }

    /**
     * Asks for whichever storage permissions are missing in one request. When both are granted it
     * posts CreateSelfi at once. Otherwise onRequestPermissionsResult posts it after approval.
     */
    @Override
    public void clickCreateSelfi() {
        List<String> permissionsNeeded = new ArrayList<>();
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            permissionsNeeded.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            permissionsNeeded.add( Manifest.permission.READ_EXTERNAL_STORAGE );
        }

        if( permissionsNeeded.size() > 0 ) {
            final String[] permissions = new String[ permissionsNeeded.size() ];
            permissionsNeeded.toArray( permissions );

            ActivityCompat.requestPermissions( this, permissions, REQUEST_WRITE_DISK );

        } else {
            EventBus.getDefault().post( new CreateSelfi() );
        }
    }

    /**
     * Pages 1 to 8 are ActionFragments whose index is one less than the page, so page 5 here is
     * action index 4.
     */
    public void clickGirl() {
        mPagerScreen.setCurrentItem( 5, false );
    }


    public void clickCar() {
        mPagerScreen.setCurrentItem( 7, false );
    }

    @Override
    public void clickSuit() {
        mPagerScreen.setCurrentItem( 8, false );
    }

    public void clickGadget() {
        mPagerScreen.setCurrentItem( 6, false );
    }

    /**
     * Clears the highlight on all four category tabs. Every page switch calls it, and the tab
     * clicks then mark their own button.
     */
    private void unselectTabs() {
        mHealthTab.setSelected( false );
        mStudyTab.setSelected( false );
        mMoodTab.setSelected( false );
        mJobTab.setSelected( false );
    }

    /**
     * The button must not be null because it is marked selected. Opens page 1 and clears the
     * "food" badge.
     */
    public void clickHealth( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "201" ) );
        mAdHelper.checkSecret();

        unselectTabs();

        button.setSelected( true );

        mPagerScreen.setCurrentItem( 1, false );
        mUserDataManager.getNewSubCategories().remove( "food" );
        mNewHealthTab.setVisibility( View.GONE );
    }

    /**
     * Opens page 2 and clears the "duty" badge. It follows the same steps as clickHealth, so the
     * button must not be null.
     */
    public void clickStudy( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "203" ) );
        mAdHelper.checkSecret();

        unselectTabs();

        button.setSelected( true );

        mPagerScreen.setCurrentItem( 2, false );
        mUserDataManager.getNewSubCategories().remove( "duty" );
        mNewStudyTab.setVisibility( View.GONE );
    }

    /**
     * Opens page 3 and clears the "joy" badge. The button must not be null.
     */
    public void clickMood( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "202" ) );
        mAdHelper.checkSecret();

        unselectTabs();

        button.setSelected( true );

        mPagerScreen.setCurrentItem( 3, false );
        mUserDataManager.getNewSubCategories().remove( "joy" );
        mNewMoodTab.setVisibility( View.GONE );
    }

    /**
     * Opens page 4 and clears the "business" badge. The button must not be null.
     */
    public void clickJob( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "204" ) );
        mAdHelper.checkSecret();

        unselectTabs();

        button.setSelected( true );

        mPagerScreen.setCurrentItem( 4, false );
        mUserDataManager.getNewSubCategories().remove( "business" );
        mNewJobTab.setVisibility( View.GONE );
    }

    /**
     * Accepts null and is used by onCreate and back handling to return to the home page.
     */
    public void clickProfile( View button ) {
        unselectTabs();

        mPagerScreen.setCurrentItem( PROFILE_PAGE, false );
    }

    /**
     * Logs two events, then opens the shop page at index 9.
     */
    public void clickShop( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "205" ) );
        Logger.logEvent( "eStore_OPEN" );

        mAdHelper.checkSecret();

        unselectTabs();

        mPagerScreen.setCurrentItem( 9, false );
    }

    /**
     * Shows the settings dialog under the tag "12".
     */
    public void clickSetting( View button ) {
        new SettingDialog().show( getSupportFragmentManager(), "12" );

    }

    /**
     * Shows no dialog while steps are infinite.
     */
    public void clickSteps( View button ) {
        if( !App.getInstance().getUserDataManager().getStepsParam().isInfinity() ) {
            new StepsDialog().show( getSupportFragmentManager(), "" );

        }
    }

    /**
     * When the battle config is on, opens the package named by its Android scheme. If that app is
     * not installed, it opens the app's store page through a market: URI. If no app handles that,
     * it falls back to the web store URL. When the config is off, the war dialog is shown instead.
     */
    public void clickWar( View button ) {
        Logger.logEvent( "eOpenView", CodeUtils.paramsToMap( "pView", "200" ) );
        mAdHelper.checkSecret();
        unselectTabs();

        SBConfig.Battle battle = App.getInstance().getUserDataManager().getConfig().getBattle();

        if( battle.isStatus() ) {
            String link = battle.getScheme().getAndroid();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage( link );
            if( launchIntent != null ) {
                startActivity( launchIntent );
            } else {
                try {
                    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + link ) ) );
                } catch( ActivityNotFoundException anfe ) {
                    startActivity( new Intent( Intent.ACTION_VIEW,
                            Uri.parse( "https://play.google.com/store/apps/details?id=" + link ) ) );
                }
            }
        } else {
            WarDialog.show( getSupportFragmentManager() );
        }
    }

    /**
     * Exposes the shared sound player to the fragments.
     */
    public GameSounds getGameSounds() {
        return gameSounds;
    }

    /**
     * Exposes the Play Games helper created in onCreate.
     */
    public PlayGamesHelper getPlayGamesHelper() {
        return mPlayGamesHelper;
    }

    /**
     * Carries no data: the class type alone identifies the event.
     */
    public static class HideVkSharingLoadingEvent {
    }

    /**
     * Maps 11 positions: 0 ratings, 1 to 8 ActionFragment with index position - 1, 9 shop and 10
     * home. FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs
     * only the first time a position is needed.
     */
    static class Adapter extends FragmentPagerAdapter {

        public Adapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            Fragment result;

            switch( position ) {
                case 0:
                    result = RatingsTabFragment.newInstance();
                    break;
                case PROFILE_PAGE:
                    result = HomeFragment.newInstance();
                    break;
                case 9:
                    result = ShopFragment.newInstance();
                    break;
                default:
                    result = ActionFragment.newInstance( position - 1 );
                    break;

            }

            return result;
        }

        @Override
        public int getCount() {
            // Must stay one more than PROFILE_PAGE, and must cover the indexes used by the click
            // methods.
            return 11;
        }

    }
}
