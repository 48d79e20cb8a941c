package net.renvovan.rainbowav.sdk;

/**
 * The account logged in to the AV server; 0 when none.
 */
public class AccountManager {
    public static long myAccount = 0;
}
