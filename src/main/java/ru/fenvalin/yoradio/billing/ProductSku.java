/*
 * Lists the products that can be bought. Each one pairs a store product id with the billing type
 * passed to the purchase flow, and an id can be mapped back to its constant.
 */
package ru.fenvalin.yoradio.billing;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum ProductSku {
    /**
     * Arguments are in order skuId, then billingType.
     */
    DISABLE_AD("disable_ad", "inapp");
    public static final Companion Companion = new Companion(null);
    private final String billingType;
    private final String skuId;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Returns the product with this skuId, or null for an unknown id.
         */
        public final ProductSku fromSky(String skuId) {
            // Scans every constant for an exact, case-sensitive match. disable_ad gives
            // DISABLE_AD, while Disable_Ad gives null. A null id also gives null, because equals
            // returns false for it.
            for (ProductSku sku : values()) {
                if (sku.skuId.equals(skuId)) {
                    return sku;
                }
            }
            return null;
        }
    }

    private ProductSku(String skuId, String billingType) {
        Intrinsics.checkParameterIsNotNull(skuId, "skuId");
        Intrinsics.checkParameterIsNotNull(billingType, "billingType");
        this.skuId = skuId;
        this.billingType = billingType;
    }

    public final String getBillingType() {
        return this.billingType;
    }

    public final String getSkuId() {
        return this.skuId;
    }
}
