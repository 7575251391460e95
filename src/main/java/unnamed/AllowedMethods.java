/*
 * Holds a fixed set of four billing method names, which both getters return unchanged.
 */
package unnamed;

import java.util.Set;

public abstract class AllowedMethods {
    public static final Set billingMethods = ArraySets.setOf(new String[]{"billingStatus", "querySubscriptionOffers", "launchSubscriptionPurchase", "restoreSubscriptions"});

    public static Set getBillingMethods() {
        return billingMethods;
    }

    public static Set methods() {
        return billingMethods;
    }
}
