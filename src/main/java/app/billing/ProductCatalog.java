/*
 * Lists the fixed in-app product ids that BillingManager requests details for.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 产品目录类，管理所有的产品 ID
 */
public final class ProductCatalog {

    // 所有的产品 ID（in-app）
    private static final String[] PRODUCT_IDS = {
            "quadedex.apps.movieshareplus.inapp.product1",
            "quadedex.apps.movieshareplus.inapp.product6",
            "quadedex.apps.movieshareplus.inapp.product10",
            "quadedex.apps.movieshareplus.inapp.product30",
            "quadedex.apps.movieshareplus.inapp.product50",
            "quadedex.apps.movieshareplus.inapp.product100"
    };

    /**
     * 根据购买类型返回产品 ID 列表
     */
    public static List<String> getProductIds(String type) {
        // Only the in-app type has ids, returned as a fixed-size view over the array; any other
        // type gets a new empty list, and a null type throws.
        if (type.equals(BillingClient.SkuType.INAPP)) {
            return Arrays.asList(PRODUCT_IDS);
        } else {
            return new ArrayList<>();
        }
    }
}
