package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsParams.
 */
public final class QueryProductDetailsParams {
    private final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public List<Product> getProductList() {return mProductList;}

    public static Builder newBuilder() {return new Builder();}

    public static final class Builder {
        private List<Product> mProductList;

        public Builder setProductList(List<Product> productList) {
            mProductList = productList;
            return this;
        }

        /**
         * Builds with a null or empty list, which Play Billing rejects.
         */
        public QueryProductDetailsParams build() {return new QueryProductDetailsParams(mProductList);}
    }

    public static final class Product {
        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        public String getProductId() {return mProductId;}

        public String getProductType() {return mProductType;}

        public static Builder newBuilder() {return new Builder();}

        public static final class Builder {
            private String mProductId;
            private String mProductType;

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            /**
             * Builds with a null id or type, where Play Billing's Product.Builder.build() throws
             * IllegalArgumentException.
             */
            public Product build() {return new Product(mProductId, mProductType);}
        }
    }
}
