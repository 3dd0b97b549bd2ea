/*
 * Wraps the Play Store in-app billing service for one activity: it binds to the service, loads and
 * caches prices for premium packs and the disable-ads item, starts purchases, and applies their
 * results. The constructor binds the service, and the connection callback starts a background
 * SkuDetailsTask. That task posts a sticky SkuDetailsEvent, which onSkuDetailsLoaded turns into
 * the static googlePlayPurchases list and disableAds item. Because those fields are static, the
 * cache lasts past a recreated helper. The owner must call onResume and onPause in pairs so event
 * subscribers are registered, and it must forward onActivityResult so purchases are credited.
 */
package com.zalrotro.schoolboy.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.api.Logger;
import com.zalrotro.schoolboy.model.SBStore;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.task.CheckPurchaseTask;
import com.zalrotro.schoolboy.task.LoadShopTask;
import com.zalrotro.schoolboy.task.Task;
import com.zalrotro.schoolboy.task.TaskManager;
import com.zalrotro.schoolboy.ui.MainActivity;
import com.zalrotro.schoolboy.ui.ShopFragment;
import com.zalrotro.schoolboy.ui.events.HideBannerEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.zalrotro.schoolboy.utils.UiUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class PaymentHelper {

    /**
     * Public tag, so other classes can refer to the shop-loading task by the same key.
     */
    public final static String LOAD_SHOP_TASK = "LOAD_SHOP_TASK";

    private final static String CHECK_PURCHASE_TASK = "CHECK_PURCHASE_TASK";

    /**
     * Billing API version passed to every service call made here.
     */
    private static final int API = 3;

    /**
     * Request code for the purchase flow; onActivityResult handles a result only when it carries
     * this same value.
     */
    private static final int BUY_REQUEST = 1001;
    private static final String SKU_TYPE = "inapp";
    /**
     * The response code the billing service returns on success; every other code is treated as
     * failure.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final String SKU_DETAILS_TASK = "SKU_DETAILS_TASK";

    /**
     * 5 * 60 * 1000 = 300000 ms, so cached prices are refreshed at most once every five minutes.
     */
    private final static long CACHE_LIVE = 5 * 60 * 1000;

    /**
     * Premium packs that Play returned details for, in the order Play listed them. This list stays
     * empty until the first details load finishes.
     */
    private static List<SBStoreItem> googlePlayPurchases = new ArrayList<>();
    /**
     * Stays null until the price details include the disable-ads SKU; onActivityResult checks for
     * null before comparing SKUs.
     */
    private static SBStore.DisableAds disableAds;
    /**
     * Time, in epoch milliseconds, of the last applied details load; the cache age is measured
     * from it.
     */
    private static long lastUpdate;

    private final UserDataManager userDataManager;
    private SBStore store;

    private IInAppBillingService service;
    private MainActivity activity;

    private PaymentListener paymentListener;

    private SecureRandom secureRandom = new SecureRandom();
    /**
     * Payload and product of the most recent buy call; both are overwritten on each call.
     */
    private String lastDeveloperToken;
    private String productId;
    public TaskManager taskManager = TaskManager.instance;
    public EventBus bus = EventBus.getDefault();

    /**
     * The serviceConnection field is initialized before this body runs, so it is already set when
     * bindService receives it.
     */
    public PaymentHelper(MainActivity activity) {
        this.activity = activity;
        userDataManager = App.getInstance().getUserDataManager();
        this.store = App.getInstance().getStore();
        // The explicit package limits the bind to the Play Store app; the service arrives later,
        // in onServiceConnected.
        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Consumes every owned in-app item except the disable-ads SKU, so those items can be bought
     * again while disable-ads stays owned. It returns quietly if the service call fails.
     */
    public static void consumePurchases(IInAppBillingService service, String packageName) {
        Bundle ownedItems;
        try {
            ownedItems = service.getPurchases(API,
                    packageName, SKU_TYPE, "");
        } catch (RemoteException e) {
            return;
        }
        ArrayList<String> purchaseDataList =
                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // The list is null when the bundle has no such key; in that case nothing is consumed.
        if (purchaseDataList != null) {
            String disable_ads = App.getInstance().getStore().getDisableAds().getAndroid();
            for (String purchaseData : purchaseDataList) {
                // An error on one entry, whether in parsing or in consuming, is swallowed so the
                // remaining entries are still processed.
                try {
                    Purchase purchase = new Purchase(purchaseData, "");
                    if (!disable_ads.equals(purchase.getSku())) {
                        service.consumePurchase(PaymentHelper.API, packageName, purchase.getToken());
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Logs the success event at once; the server report runs off the calling thread and reads the
     * level and gold balance when it executes, not when it is queued.
     */
    private void sendSuccessPurchase(final String productId, final String purchaseToken) {
        Logger.logEvent("eStore_SUCCESS", CodeUtils.paramsToMap("itemId", productId));
        CodeUtils.executeAsync(new Runnable() {
            @Override
            public void run() {
                int level = App.getInstance().getGameManager().getCurrentLevel().getLevel();
                App.getInstance().getApi().iap(productId, purchaseToken, level, userDataManager.getGoldParam().getValue());
            }
        });
    }

    /**
     * Starts a details refresh only when three things hold: the service is bound, no task with the
     * SKU_DETAILS_TASK tag is running, and the cache is empty or stale. Despite their names, the
     * two booleans below are true when a refresh is allowed.
     */
    private void updateStoreDetails() {
        boolean wait_for_skuDetails_task = !taskManager.isRunning(SKU_DETAILS_TASK);
        // Example: with a non-empty list loaded 200000 ms ago this is false, so no refresh runs;
        // at 300001 ms it becomes true.
        boolean wait_for_time = googlePlayPurchases.size() == 0 || System.currentTimeMillis() - lastUpdate > CACHE_LIVE;
        if (service != null && wait_for_skuDetails_task && wait_for_time) {
            String packageName = App.getInstance().getPackageName();
            TaskManager.instance.startTask(new SkuDetailsTask(service, store, packageName), SKU_DETAILS_TASK);
        }
    }

    /**
     * Does nothing when the service is not bound. The result arrives through the activity and must
     * be passed to onActivityResult.
     */
    public void buy(String productId) {
        if (service != null) {
            // A random 130-bit number written in base 32, so the token has at most 26 characters
            // (130 / 5).
            BigInteger nextId = new BigInteger(130, secureRandom);
            lastDeveloperToken = nextId.toString(32);
            this.productId = productId;
            try {
                Bundle bundle = service.getBuyIntent(
                        PaymentHelper.API,
                        activity.getPackageName(),
                        productId,
                        SKU_TYPE,
                        lastDeveloperToken);

                // Any failure is reported to the user through UiUtils, including a missing intent
                // or a remote error.
                PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        BUY_REQUEST, new Intent(), 0, 0, 0);
            } catch (Exception e) {
                UiUtils.showException(activity, e);
            }
        }
    }


    /**
     * Searches Google Play packs first, then features, then regular packs; the first item whose id
     * matches wins, and the result is null if none matches.
     */
    public SBStoreItem findItemById(String itemId) {

        List<SBStoreItem> list = new ArrayList<>();
        list.addAll(googlePlayPurchases);
        list.addAll(store.getFeatures());
        list.addAll(store.getRegularPacks());

        for (SBStoreItem item : list) {
            if (item.getId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Returns the first item, in list order, whose value is at least the given gold amount;
     * otherwise it returns the last item, or null if the list is empty. Example: with values 100,
     * 500, 1000, a gold amount of 300 gives 500 and 2000 gives 1000.
     */
    public SBStoreItem findNeedMoney(long gold, boolean use_google_pack) {
        Iterable<SBStoreItem> source = use_google_pack ? googlePlayPurchases : store.getRegularPacks();
        SBStoreItem last = null;
        for (SBStoreItem item : source) {
            last = item;
            if (item.getValue() >= gold) {
                return item;
            }
        }
        return last;
    }

    /**
     * Carries parsed SKU details from the background task to the main-thread subscriber.
     */
    public static class SkuDetailsEvent {
        private final List<Purchase> result;

        public SkuDetailsEvent(List<Purchase> result) {
            this.result = result;
        }

        public List<Purchase> getResult() {
            return result;
        }
    }

    /**
     * Lets the owning screen react to loaded prices and to confirmed purchases.
     */
    public interface PaymentListener {
        void onSkuDetailsLoaded(List<SBStoreItem> result);

        void onCheckedPurchase(String productId);
    }

    public List<SBStoreItem> getGooglePlayPurchases() {
        return googlePlayPurchases;
    }

    public SBStore.DisableAds getDisableAds() {
        return disableAds;
    }

    /**
     * Background task that consumes leftover purchases and then queries Play for prices of every
     * premium pack and the disable-ads item.
     */
    public static class SkuDetailsTask implements Task<List<Purchase>> {

        private IInAppBillingService service;
        private final SBStore store;
        private final String packageName;

        public SkuDetailsTask(IInAppBillingService service, SBStore store, String packageName) {
            this.service = service;
            this.store = store;
            this.packageName = packageName;
        }

        @Override
        public String getTag() {
            return SKU_DETAILS_TASK;
        }

        /**
         * The tag is fixed by getTag, so a value set here is ignored.
         */
        @Override
        public void setTag(String tag) {

        }

        @Override
        public List<Purchase> onRun() throws Exception {
            consumePurchases(service, packageName);
            if (service == null) {
                throw new IllegalStateException("null service");
            }

            List<SBStoreItem> premiumPacks = store.getPremiumPacks();
            ArrayList<String> skuList = new ArrayList<>(premiumPacks.size());
            for (SBStoreItem premiumPack : premiumPacks) {
                skuList.add(premiumPack.getGoogleId());
            }
            // The query asks for n + 1 SKUs: one per premium pack plus the disable-ads SKU.
            skuList.add(store.getDisableAds().getAndroid());

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = service.getSkuDetails(PaymentHelper.API, packageName,
                    SKU_TYPE, querySkus);

            // Any non-OK response throws, and because onFail is empty, no event is posted and the
            // cache keeps its old contents.
            if (skuDetails.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                throw new IllegalStateException("fail details");
            }

            List<Purchase> result = new ArrayList<>();
            for (String responseLine : skuDetails.getStringArrayList("DETAILS_LIST")) {
                Purchase question = new Purchase(responseLine, "");
                result.add(question);
            }

            return result;

        }

        /**
         * The sticky post is kept until a subscriber removes it, so a helper that registers after
         * the task ends still receives the result.
         */
        @Override
        public void onSuccess(List<Purchase> result) {
            EventBus.getDefault().postSticky(new SkuDetailsEvent(result));
        }

        @Override
        public void onFail(Exception e) {

        }
    }

    /**
     * Runs on the main thread; removing the sticky event first means each result is applied only
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onSkuDetailsLoaded(SkuDetailsEvent event) {
        bus.removeStickyEvent(event);
        List<Purchase> result = event.getResult();
        List<SBStoreItem> display = new ArrayList<>();
        // Every premium pack whose Google id matches a returned SKU gets that SKU's price and is
        // added, so the display order follows the order of Play's response.
        List<SBStoreItem> premiumPacks = store.getPremiumPacks();
        for (Purchase purchase : result) {
            for (SBStoreItem item : premiumPacks) {
                if (purchase.getSku().equals(item.getGoogleId())) {
                    item.setGpPrice(purchase.getPrice());
                    display.add(item);
                }
            }
            if (purchase.getSku().equals(store.getDisableAds().getAndroid())) {
                disableAds = store.getDisableAds();
                disableAds.setGpPrice(purchase.getPrice());
            }
        }
        // The cache is replaced, not merged; packs that Play did not return drop out.
        googlePlayPurchases = display;
        if (paymentListener != null) {
            paymentListener.onSkuDetailsLoaded(googlePlayPurchases);
        }
        // The timestamp is updated only after a successful load, so after a failure
        // updateStoreDetails will try again the next time it runs.
        lastUpdate = System.currentTimeMillis();
        bus.postSticky(new ShopFragment.UpdateShopEvent());
    }

    /**
     * The sticky event is not removed here, so every register call applies the latest loaded
     * features again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onShopLoaded(LoadShopTask.LoadShopEvent loadEvent) {
        store.setFeatures(loadEvent.getStore().getFeatures());
    }

    /**
     * Consumes the sticky event, then confirms the purchase with a short toast and notifies the
     * listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onCheckedPurchase(CheckPurchaseTask.FightCheckPurchaseEvent event) {
        bus.removeStickyEvent(event);
        Toast.makeText(activity, "Покупка успешно совершена", Toast.LENGTH_SHORT).show();
        if (paymentListener != null) {
            paymentListener.onCheckedPurchase(event.getProductId());
        }
    }

    /**
     * Keeps the service field in step with the binding; buy and updateStoreDetails skip their work
     * while it is null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PaymentHelper.this.service = IInAppBillingService.Stub.asInterface(service);
            updateStoreDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PaymentHelper.this.service = null;
        }
    };


    /**
     * Registers the subscribers above; it must be paired with onPause.
     */
    public void onResume() {
        bus.register(this);
    }

    public SBStore getStore() {
        return store;
    }

    /**
     * Only a successful purchase result is handled. A missing intent or missing extra yields -100,
     * which never equals the OK code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BUY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                int responseCode = data == null ? -100 : data.getIntExtra("RESPONSE_CODE", -100);

                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    try {
                        Purchase purchase = new Purchase(purchaseData, dataSignature);

                        // The disable-ads item is not consumed, so it stays owned; ads are blocked
                        // and the banner is hidden before the server is told.
                        if (disableAds != null && purchase.getSku().equals(disableAds.getAndroid())) {
                            App.getInstance().getUserDataManager().blockAds();
                            EventBus.getDefault().post(new HideBannerEvent());
                            sendSuccessPurchase(disableAds.getAndroid(), purchase.getToken());
                            return;
                        }


                        // A gold pack is consumed before gold is added. The gold amount comes from
                        // the cached pack whose Google id matches the SKU; if no pack matches,
                        // nothing is credited.
                        service.consumePurchase(API, activity.getPackageName(), purchase.getToken());
                        for (SBStoreItem item : googlePlayPurchases){
                            if (item.getGoogleId().equals(purchase.getSku())){
                                userDataManager.getGoldParam().plusValue(item.getValue());
                                EventBus.getDefault().post(new UpdateUiEvent());
                                sendSuccessPurchase(item.getGoogleId(), purchase.getToken());
                                return;
                            }

                        }

                    } catch (Exception e) {
                        // Parses the data again just to log the failed SKU; if that parse also
                        // fails, nothing is logged.
                        try {
                            String sku = new Purchase(purchaseData, dataSignature).getSku();
                            Logger.logEvent("eStore_FAILURE", CodeUtils.paramsToMap("itemId", sku));
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        }
    }

    public void onPause() {
        bus.unregister(this);
    }


    /**
     * Unbinds only if a service connection exists, then drops the activity and listener, so the
     * helper must not be used after this call.
     */
    public void onDestroy() {
        if (service != null) {
            activity.unbindService(serviceConnection);
            service = null;
        }
        activity = null;
        paymentListener = null;
    }


    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }
}
