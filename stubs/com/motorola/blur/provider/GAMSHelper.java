/*
 * Stand-in for the platform's com.motorola.blur.provider.GAMSHelper: finds the device's
 * social-network accounts (AccountManager types "com.motorola.blur.service.bsutils.<provider>")
 * and maps an account type to its provider name.
 */
package com.motorola.blur.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

public final class GAMSHelper {
    public static final String ACCOUNT_TYPE_PREFIX = "com.motorola.blur.service.bsutils.";

    private GAMSHelper() {
    }

    public static ArrayList<Account> getBlurAccounts(Context context) {
        ArrayList<Account> result = new ArrayList<Account>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (account.type != null && account.type.startsWith(ACCOUNT_TYPE_PREFIX)) {
                result.add(account);
            }
        }
        return result;
    }

    public static String parseGAMSAccountType(String accountType) {
        if (accountType != null && accountType.startsWith(ACCOUNT_TYPE_PREFIX)) {
            return accountType.substring(ACCOUNT_TYPE_PREFIX.length());
        }
        return accountType;
    }
}
