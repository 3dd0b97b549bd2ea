/*
 * View models for the shop screen. Category pairs a title with a list of SBStoreItem. Item carries
 * a product id, display strings, a currency and a StoreItemCallback. ItemMoney extends Item with
 * an extra money amount and its currency. Only Item's title, value and paid flag can change after
 * construction.
 */
package com.zalrotro.schoolboy.model;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ShopData {

    public static class Category {

        private String title;

        private List<SBStoreItem> items;

        public Category(String title, List<SBStoreItem> items) {
            this.title = title;
            this.items = items;
        }

        public List<SBStoreItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Adds addMoney and addCurrency to a regular Item and passes every other argument to the Item
     * constructor unchanged.
     */
    public static class ItemMoney extends Item {

        private long addMoney;
        private SBCurrency addCurrency;

        public ItemMoney(String productId, String title, String bonus, String image, SBCurrency currency,
                         String value, StoreItemCallback callback, long addMoney, SBCurrency addCurrency) {
            super(productId, title, bonus, image, currency, value, callback);
            this.addMoney = addMoney;
            this.addCurrency = addCurrency;
        }

        public SBCurrency getAddCurrency() {
            return addCurrency;
        }

        public long getAddMoney() {
            return addMoney;
        }
    }

    public static class Item {

        private String productId;
        private String title;
        private String bonus;
        private String image;
        private SBCurrency currency;
        /**
         * value is kept as display text, not a number, and setValue can replace it later.
         */
        private String value;

        /**
         * Stored exactly as given, so it may be null; this class only returns it and never calls
         * it.
         */
        private StoreItemCallback mCallback;

        public Item(String productId, String title, String bonus, String image, SBCurrency currency, String value,
                    StoreItemCallback callback) {
            this.productId = productId;

            this.title = title;
            this.bonus = bonus;
            this.image = image;
            this.currency = currency;
            this.value = value;
            mCallback = callback;
        }

        public String getBonus() {
            return bonus;
        }

        public StoreItemCallback getCallback() {
            return mCallback;
        }

        public SBCurrency getCurrency() {
            return currency;
        }

        public String getImage() {
            return image;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        /**
         * Starts false and changes only through setIsPaid.
         */
        private boolean mIsPaid;

        public boolean isPaid() {
            return mIsPaid;
        }

        public void setIsPaid(boolean isPaid) {
            this.mIsPaid = isPaid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
