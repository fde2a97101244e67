package com.altero.pugpigbolt.net.tokenmigrator;

/**
 * A custom module (named in R.string.custom_native_modules and found in
 * com.altero.pugpigbolt.net.custom) that carries a sign-in over from where an earlier version of
 * the app kept it. Auth asks each migrator, once providers are set up, for any provider that is
 * not signed in; a token handed over is verified like a fresh sign-in, and the migrator is then
 * told so that it can discard its copy.
 */
public interface TokenMigrator {
    /** The legacy token for the provider with this configured key, or null when there is none. */
    String migratedToken(String providerKey);

    /** Called once the token for this provider has been adopted. */
    void didMigrate(String providerKey);
}
