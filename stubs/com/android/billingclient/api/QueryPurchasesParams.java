package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's QueryPurchasesParams.
 */
public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public String getProductType() {return mProductType;}

    public static Builder newBuilder() {return new Builder();}

    public static final class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * Builds with no product type, where Play Billing's build() throws.
         */
        public QueryPurchasesParams build() {return new QueryPurchasesParams(mProductType);}
    }
}
