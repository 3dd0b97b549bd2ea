/*
 * Shows the store as one RecyclerView list that mixes section headers, purchasable items and
 * partner offers. Adapter.updateData rebuilds the flat list from PaymentHelper in this order: an
 * optional disable-ads row, Google Play purchases, feature items filtered by the player's state,
 * regular packs, then offers. getItemViewType maps each entry's class to a holder type. The
 * fragment rebuilds the list on every start and whenever an UpdateUiEvent or a sticky
 * UpdateShopEvent arrives on the main thread, and it is registered with EventBus only between
 * onStart and onStop. Tapping an item posts a BuyItemEvent, while tapping an offer asks for
 * confirmation and opens its link.
 */
package com.zalrotro.schoolboy.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.billing.PaymentHelper;
import com.zalrotro.schoolboy.helper.SoundClickListener;
import com.zalrotro.schoolboy.model.SBStore;
import com.zalrotro.schoolboy.model.SBStoreItem;
import com.zalrotro.schoolboy.model.SBStoreOffer;
import com.zalrotro.schoolboy.model.ShopData;
import com.zalrotro.schoolboy.ui.events.BuyItemEvent;
import com.zalrotro.schoolboy.ui.events.UpdateUiEvent;
import com.zalrotro.schoolboy.utils.CodeUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopFragment extends Fragment {
    /**
     * Taken from MainActivity in onViewCreated, so this fragment works only inside MainActivity.
     */
    private PaymentHelper paymentHelper;
    /**
     * Created in onViewCreated. onStart and both event handlers call it and rely on the view
     * having been created before the fragment registers for events.
     */
    private Adapter mAdapter;

    public static Fragment newInstance() {
        return new ShopFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUiEvent event) {
        mAdapter.updateData();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Events posted while the fragment was unregistered are missed unless sticky, so this
        // refresh on every start picks up store or user changes made in the meantime.
        mAdapter.updateData();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        RecyclerView rv = ((RecyclerView) v.findViewById(R.id.fragment_shop_rv));
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        paymentHelper = ((MainActivity) getActivity()).paymentHelper;
        mAdapter = new Adapter(paymentHelper);
        rv.setAdapter(mAdapter);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateShop(UpdateShopEvent event) {
        // A sticky event is delivered again on every register() call. Removing it here means it
        // triggers exactly one rebuild instead of one on each later onStart.
        EventBus.getDefault().removeStickyEvent(event);
        mAdapter.updateData();
    }

    /**
     * An empty marker event. Posted sticky, it still refreshes the list on the next registration
     * if the fragment was stopped when it was sent.
     */
    public static class UpdateShopEvent {}

    public static class Adapter extends RecyclerView.Adapter<Holder> {
        /**
         * The rows in display order: ShopData.Category headers, SBStoreOffer entries, and item
         * entries that ItemHolder casts to SBStoreItem. updateData replaces the whole list each
         * time.
         */
        ArrayList<Object> mItems;
        private PaymentHelper paymentHelper;

        public Adapter(PaymentHelper paymentHelper) {
            this.paymentHelper = paymentHelper;
            updateData();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Type codes are 0 for Category, 2 for SBStoreOffer and 1 for anything else.
         * onCreateViewHolder must use the same codes, and StepsDialog asks for 1 to build item
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            Object o = mItems.get(position);
            if (o instanceof ShopData.Category) {
                return 0;
            } else if (o instanceof SBStoreOffer) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.bindData(mItems.get(position));
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());

            Holder holder;
            switch (viewType) {
                case 0: {
                    View view = li.inflate(R.layout.shop_header_layout, parent, false);
                    holder = new HeaderHolder(view);
                    break;
                }
                case 1: {
                    View view = li.inflate(R.layout.shop_item_layout, parent, false);
                    holder = new ItemHolder(view, paymentHelper);
                    break;
                }
                // Offers share the item row layout but bind through OfferHolder, which shows
                // reward text and info instead of a price.
                case 2: {
                    View view = li.inflate(R.layout.shop_item_layout, parent, false);
                    holder = new OfferHolder(view);
                    break;
                }
                // Reached only if a type code comes from outside getItemViewType's three values.
                default: {
                    throw new IllegalArgumentException("ShopFragment.Adapter.onCreateViewHolder viewType=" + viewType);
                }
            }
            return holder;
        }

        /**
         * Also called from the constructor, so mItems is set before any binding. Each call builds
         * a fresh list and notifies the whole data set rather than individual changes.
         */
        public void updateData() {
            mItems = new ArrayList<>();
            final App application = App.getInstance();

            // The disable-ads purchase is wrapped in a synthetic SBStoreItem with an empty id, the
            // disable-ads getAndroid() value, the localized title and the Google Play price. It
            // goes first, with no header. ItemHolder compares that same getAndroid() value with an
            // item's getGoogleId().
            SBStore.DisableAds disableAds = paymentHelper.getDisableAds();
            if (disableAds != null) {
                SBStoreItem item = new SBStoreItem("", disableAds.getAndroid(),
                        application.getString(R.string.purchase_disable_ads), "", "",
                        0, "", "", 0L, null);
                item.setGpPrice(disableAds.getGpPrice());
                mItems.add(item);
            }

            // The coin section appears only when there are Google Play purchases. Its header is
            // given the same list, and each purchase then gets its own row.
            if (paymentHelper.getGooglePlayPurchases().size() > 0) {
                mItems.add(new ShopData.Category(
                        application.getString(R.string.purchase_coins_category),
                        paymentHelper.getGooglePlayPurchases()));
                mItems.addAll(paymentHelper.getGooglePlayPurchases());
            }

            // The feature list is copied, so removing entries while iterating leaves the store's
            // own list unchanged.
            List<SBStoreItem> items = new ArrayList<>(paymentHelper.getStore().getFeatures());
            Iterator<SBStoreItem> iterator = items.iterator();

            boolean isCrisisEnable = application.getUserDataManager().isCrisisEnable();
            boolean isSafeEnable = application.getUserDataManager().isSafeEnable();
            boolean StepsParamIsInfinity = application.getUserDataManager().getStepsParam().isInfinity();
            // For example, a player with crisis disabled, the safe already enabled and infinite
            // steps sees no crisis_repair, buy_safe, infinity_steps or refill_steps rows. The step
            // check is a separate if, but its ids never overlap with the first two, so remove() is
            // never called twice for one element.
            while (iterator.hasNext()) {
                SBStoreItem sbStoreItem = iterator.next();
                if (!isCrisisEnable && "crisis_repair".equals(sbStoreItem.getId())) {
                    iterator.remove();
                } else if (isSafeEnable && "buy_safe".equals(sbStoreItem.getId())) {
                    iterator.remove();
                }
                if (StepsParamIsInfinity && ("infinity_steps".equals(sbStoreItem.getId()) ||
                        "refill_steps".equals(sbStoreItem.getId()))) {
                    iterator.remove();
                }
            }
            // The features header is added even when filtering left no items, unlike the coin
            // section.
            mItems.add(new ShopData.Category(application.getString(R.string.purchase_feature_category), items));
            mItems.addAll(items);

            // Regular packs always get a header. The header's list and the rows come from two
            // separate getRegularPacks() calls.
            mItems.add(new ShopData.Category(application.getString(R.string.purchase_rub_category),
                    paymentHelper.getStore().getRegularPacks()));
            mItems.addAll(paymentHelper.getStore().getRegularPacks());

            List<SBStoreOffer> offers = paymentHelper.getStore().getOffers();
            // With no offers (null or empty), a different header string stands alone, so the offer
            // section never disappears. Offer headers are given null instead of a list.
            if (offers != null && offers.size() > 0) {
                mItems.add(new ShopData.Category(application.getString(R.string.purchase_offer_category), null));
                mItems.addAll(offers);
            } else {
                mItems.add(new ShopData.Category(application.getString(R.string.purchase_offer_category_empty), null));
            }
            notifyDataSetChanged();
        }
    }

    public static class HeaderHolder extends Holder {

        private final TextView mTitle;

        public HeaderHolder(View itemView) {
            super(itemView);
            mTitle = ((TextView) itemView.findViewById(R.id.shop_header_layout_title));
        }

        @Override
        void bindData(Object item) {
            ShopData.Category category = (ShopData.Category) item;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();

            // An empty title collapses the header to zero height rather than removing the row.
            // Non-empty titles get 30dp converted through dpToPx. The height is set on every bind
            // because holders are recycled.
            if (TextUtils.isEmpty(category.getTitle())) {
                params.height = 0;
            } else {
                mTitle.setText(category.getTitle());
                params.height = CodeUtils.dpToPx(30);
            }
            itemView.setLayoutParams(params);
        }
    }

    public static class ItemHolder extends Holder implements View.OnClickListener {
        public final TextView mTitle;
        public final TextView mDesc;
        public final ImageView mCurrency;
        private final ImageView mIcon;
        private final ImageView mProfit;
        private final TextView mAmount;
        private SBStoreItem mItem;
        private PaymentHelper paymentHelper;

        public ItemHolder(View itemView, PaymentHelper paymentHelper) {
            super(itemView);
            this.paymentHelper = paymentHelper;
            itemView.setOnClickListener(new SoundClickListener(this));
            mIcon = (ImageView) itemView.findViewById(R.id.shop_cell_action_image_action);
            mProfit = (ImageView) itemView.findViewById(R.id.shop_cell_action_image_profit);
            mTitle = (TextView) itemView.findViewById(R.id.shop_cell_action_title);
            mDesc = (TextView) itemView.findViewById(R.id.shop_cell_action_desc);
            mCurrency = (ImageView) itemView.findViewById(R.id.shop_cell_action_currency);
            mAmount = (TextView) itemView.findViewById(R.id.shop_cell_action_amount);
        }

        @Override
        void bindData(Object item) {
            mItem = (SBStoreItem) item;
            // The disable-ads row is disabled once ads are blocked, matched by Google id. Both
            // branches set the enabled state explicitly, because a recycled holder may carry the
            // previous row's state.
            if (paymentHelper.getDisableAds() != null &&
                    paymentHelper.getDisableAds().getAndroid().equals(mItem.getGoogleId())
                    && App.getInstance().getUserDataManager().isAdsBlock()) {
                itemView.setEnabled(false);
            } else {
                itemView.setEnabled(true);
            }
            if (!TextUtils.isEmpty(mItem.getIcon())) {
                Picasso.with(itemView.getContext()).load(mItem.getIcon()).into(mIcon);
            } else {
                // Clears any icon left over from the row this recycled holder showed before.
                mIcon.setImageResource(0);
            }
            mTitle.setText(mItem.getTitle());

            if (TextUtils.isEmpty(mItem.getExtra())) {
                mProfit.setVisibility(View.GONE);
            } else {
                mProfit.setVisibility(View.VISIBLE);
                // Only "hit" and "max_discount" map to badges; any other non-empty extra hides the
                // badge.
                switch (mItem.getExtra()) {
                    case "hit":
                        mProfit.setImageResource(R.drawable.hit);
                        break;
                    case "max_discount":
                        mProfit.setImageResource(R.drawable.max_discount);
                        break;
                    default:
                        mProfit.setVisibility(View.GONE);
                        break;
                }
            }

            // Items with a Google id show their Google Play price and shrink the currency icon to
            // zero width. Other items show getCost().getAmount() with the icon at its natural
            // width.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCurrency.getLayoutParams();
            String googleId = mItem.getGoogleId();
            if (!TextUtils.isEmpty(googleId)) {
                lp.width = 0;
                mAmount.setText(String.valueOf(mItem.getGpPrice()));
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mAmount.setText(String.valueOf(mItem.getCost().getAmount()));
            }
            mCurrency.setLayoutParams(lp);
        }

        @Override
        public void onClick(View v) {
            // The holder does not perform the purchase. It posts a BuyItemEvent with the item from
            // the latest bindData for a subscriber to handle.
            EventBus.getDefault().post(new BuyItemEvent(mItem));
        }
    }

    public static class OfferHolder extends Holder implements View.OnClickListener {

        public final TextView mTitle;
        public final TextView mDesc;
        private final ImageView mCurrency;
        private final ImageView mIcon;
        private final ImageView mProfit;
        private final TextView mAmount;
        private SBStoreOffer mItem;

        public OfferHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new SoundClickListener(this));

            mIcon = (ImageView) itemView.findViewById(R.id.shop_cell_action_image_action);
            mProfit = (ImageView) itemView.findViewById(R.id.shop_cell_action_image_profit);
            mTitle = (TextView) itemView.findViewById(R.id.shop_cell_action_title);
            mDesc = (TextView) itemView.findViewById(R.id.shop_cell_action_desc);
            mCurrency = (ImageView) itemView.findViewById(R.id.shop_cell_action_currency);
            mAmount = (TextView) itemView.findViewById(R.id.shop_cell_action_amount);
        }

        @Override
        void bindData(Object item) {
            mItem = (SBStoreOffer) item;

            if (!TextUtils.isEmpty(mItem.getIcon())) {
                Picasso.with(itemView.getContext()).load(mItem.getIcon()).into(mIcon);
            } else {
                mIcon.setImageResource(0);
            }
            mTitle.setText(mItem.getTitle());
            mDesc.setText(mItem.getInfo());
            // The reward gets a "+ " prefix, so a reward of 50 is shown as "+ 50".
            mAmount.setText(String.format("+ %s", mItem.getReward()));
        }

        @Override
        public void onClick(View v) {
            // Only the positive button opens the offer link through CodeUtils.openUrl; the
            // negative button has no listener and just closes the dialog.
            new AlertDialog.Builder(itemView.getContext())
                    .setMessage(R.string.dialog_offer_text)
                    .setCancelable(true)
                    .setNegativeButton(R.string.dialog_offer_cancel, null)
                    .setPositiveButton(R.string.dialog_offer_install,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CodeUtils.openUrl(itemView.getContext(), mItem.getLink());
                                }
                            }).create().show();
        }
    }

    public static abstract class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }

        /**
         * Package-private; called by Adapter.onBindViewHolder and also directly by StepsDialog in
         * the same package.
         */
        abstract void bindData(Object item);
    }

}
