package ru.fenvalin.yoradio.manager.billing

/**
 * Список продуктов In-App с идентификаторами SKU и типами платежей.
 */
enum class Sku(val skuId: String, val billingType: String) {
    DISABLE_AD("disable_ad", "inapp");

    companion object {
        /**
         * Поиск продукта By SKU Id.
         *
         * @param skuId SKU Id.
         * @return Найденный продукт или null.
         */
        @JvmStatic
        fun findById(skuId: String): Sku? {
            // Scans every value; an unknown id returns null instead of throwing as valueOf would.
            return values().firstOrNull { it.skuId == skuId }
        }
    }
}
