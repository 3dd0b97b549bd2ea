/*
 * Tests the shop page of MainActivity: which rows it lists and in what order, how the list changes
 * with game state, and what buying each kind of row does to gold, steps, rubles and the server.
 * openShop must run first in each test: it waits out the start bonus so gold values stay put,
 * opens the shop and waits for the coin packs. The helpers read titles from the adapter's items,
 * lay out the RecyclerView to get the row for a title, and press the positive button of the latest
 * dialog.
 */
package com.zalrotro.schoolboy.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrotro.schoolboy.GameTestBase;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.model.PreferenceParam;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.SBStoreOffer;
import com.zalrotro.schoolboy.model.ShopData;
import com.zalrotro.schoolboy.model.UserDataManager;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import run.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends GameTestBase {
    /**
     * Both are set by openShop and used by every helper below.
     */
    private MainActivity activity;
    private RecyclerView list;

    private static long bonusPopups() {
        // Counts "eServerAlert_OPEN" events logged to Firebase, the marker that the bonus popup
        // opened.
        return FirebaseAnalytics.getLoggedEvents().stream().filter(e -> e.name.equals("eServerAlert_OPEN")).count();
    }

    private void openShop() {
        // The count is taken before start, so only the popup of this start satisfies the wait.
        long popups = bonusPopups();
        activity = startMain().get();
        // The start bonus adds its gold when its popup goes: let that happen first.
        assertTrue(idleUntil(() -> bonusPopups() > popups && activity.findViewById(R.id.bonus_title) == null));
        activity.findViewById(R.id.button_shop).performClick();
        idle();
        list = (RecyclerView) activity.findViewById(R.id.fragment_shop_rv);
        // The coin packs appear once the billing stand-in's SKU details arrive.
        assertTrue(idleUntil(() -> titles().contains("100 монет")));
    }

    private ShopFragment.Adapter adapter() {
        return (ShopFragment.Adapter) list.getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Object o : adapter().mItems) {
            // Items come in three kinds: category headers (shown with a "# " prefix), offers and
            // store items; any other type fails the cast.
            titles.add(o instanceof ShopData.Category ? "# " + ((ShopData.Category) o).getTitle()
                    : o instanceof SBStoreOffer ? ((SBStoreOffer) o).getTitle() : ((SBStoreItem) o).getTitle());
        }
        return titles;
    }

    /** The shown row of the item with this title. */
    private View row(String title) {
        // A title that is not listed gives -1 and fails below.
        int position = titles().indexOf(title);
        list.scrollToPosition(position);
        // Scrolling alone binds nothing: the list is measured and laid out at 480 by 800 so the
        // row's view holder exists before it is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String amount(String title) {
        return ((TextView) row(title).findViewById(R.id.shop_cell_action_amount)).getText().toString();
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the latest platform AlertDialog, then idles so the
        // purchase takes effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void shopListsPacksFeaturesByStateAndOffers() {
        openShop();
        // Expected order: disable ads, then the coin, feature, ruble and offer categories, each
        // followed by its rows.
        assertEquals(Arrays.asList(activity.getString(R.string.purchase_disable_ads),
                "# " + activity.getString(R.string.purchase_coins_category), "100 монет", "550 монет", "1200 монет",
                "# " + activity.getString(R.string.purchase_feature_category),
                "Пополнить ходы", "Бесконечные ходы", "Сейф", "Полное восстановление",
                "# " + activity.getString(R.string.purchase_rub_category), "5 000 рублей", "30 000 рублей", "150 000 рублей",
                "# " + activity.getString(R.string.purchase_offer_category), "Игра партнёра"), titles());
        // Coin and ad prices come from the SKU details; a feature shows its gold cost, 20 for the
        // refill.
        assertEquals("99 RUB", amount("100 монет"));
        assertEquals("99 RUB", amount(activity.getString(R.string.purchase_disable_ads)));
        assertEquals("20", amount("Пополнить ходы"));

        UserDataManager udm = app.getUserDataManager();
        // With crisis days, safe days and infinite steps set, UpdateUiEvent makes the shop rebuild
        // its list.
        udm.setCrisisDays(3);
        udm.plusDaysToSafe(10);
        udm.getStepsParam().setInfinity();
        EventBus.getDefault().post(new UpdateUiEvent());
        idle();
        List<String> titles = titles();
        int from = titles.indexOf("# " + activity.getString(R.string.purchase_feature_category));
        // The feature category then holds only the crisis and full-recovery rows, and the ruble
        // category follows at once.
        assertEquals(Arrays.asList("Закончить кризис", "Полное восстановление"), titles.subList(from + 1, from + 3));
        assertEquals("# " + activity.getString(R.string.purchase_rub_category), titles.get(from + 3));
    }

    @Test
    public void goldItemsConfirmAndApplyShortfallAsksCoinPackUnpaidThenPaidOfferOpensLink() {
        openShop();
        UserDataManager udm = app.getUserDataManager();
        // Gold starts at 100 so the costs can be traced: refill 100 to 80, then 30 000 rubles 80
        // to 30.
        udm.getGoldParam().setValue(100);
        PreferenceParam steps = udm.getStepsParam();
        // At max the +1 per 40 s adds nothing, so only the refill counts.
        steps.setValue(steps.getMaxValue());
        long full = steps.getValue();
        long rub = udm.getRubParam().getValue();

        row("Пополнить ходы").performClick();
        idle();
        confirm();
        // The refill adds 100 steps on top of the full value.
        assertEquals(full + 100, steps.getValue());
        assertEquals(80, udm.getGoldParam().getValue());
        // The spend is reported with spend_id refill_steps and mode features.
        assertTrue(idleUntil(() -> server.lastQuery(email, "spend") != null));
        assertEquals("refill_steps", server.lastQuery(email, "spend").get("spend_id"));
        assertEquals("features", server.lastQuery(email, "spend").get("mode"));

        row("30 000 рублей").performClick();
        idle();
        confirm();
        assertEquals(rub + 30000, udm.getRubParam().getValue());
        assertEquals(30, udm.getGoldParam().getValue());
        assertTrue(idleUntil(() -> "money".equals(server.lastQuery(email, "spend").get("mode"))));
        assertEquals("rub_medium", server.lastQuery(email, "spend").get("spend_id"));

        // With 30 gold the largest ruble pack cannot be paid, so NeedParamsDialog opens and the
        // rubles stay unchanged.
        row("150 000 рублей").performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NeedParamsDialog"));
        assertEquals(rub + 30000, udm.getRubParam().getValue());

        // A coin pack goes to the store's checkout: unpaid, nothing changes and no error shows.
        int toasts = ShadowToast.shownToastCount();
        row("550 монет").performClick();
        idle();
        Host.checkoutNotPaid(activity);
        idle();
        assertEquals(30, udm.getGoldParam().getValue());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Paid, as only a test answers: the pack's gold is added and /iap is sent.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_550\",\"purchaseToken\":\"token-550\"}");
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, paid);
        // Gold goes from 30 to 580, the 550 of the pack.
        assertEquals(580, udm.getGoldParam().getValue());
        assertTrue(idleUntil(() -> server.lastQuery(email, "iap") != null));
        assertEquals("coins_550", server.lastQuery(email, "iap").get("product_id"));
        assertEquals("token-550", server.lastQuery(email, "iap").get("purchase_token"));

        // The offer row asks for confirmation in a support AlertDialog; confirming opens the offer
        // link as a view intent.
        row("Игра партнёра").performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://offer.example/partner-game", link.getDataString());
    }
}
