package com.altero.pugpig.net.auth;

/**
 * One source of authorisation: a sign-in provider or a store. Changes are announced with the
 * AuthorisationUpdated broadcast, whose "type" extra is a ChangeType.
 */
public interface Authorisation {
    enum ChangeType {userinfo, login, error, access, restore, subscribe, purchase}

    /** The configured name of this authorisation source. */
    String key();

    /** True when the source grants access to the given product (feed) identifier. */
    boolean hasPurchasedProductIdentifier(String productId);

    /** True when the source reports an active subscription. */
    boolean isSubscribed();
}
