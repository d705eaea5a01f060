/*
 * Static checks for accounts on the device: one scans AccountManager for an account type
 * containing a fixed string, and the other asks BGUtils for supported providers and reports
 * whether there are any.
 */
package com.motorola.cgallery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

public class SNAccounts {

    /**
     * This is a substring match, so any account type that contains the string counts; with no
     * accounts the loop never runs and false is returned.
     */
    public  static boolean hasMotoblurAccount(Context ctx) {
        AccountManager aManager = AccountManager.get(ctx);

        Account[] aCounts = aManager.getAccounts();
        int size = aCounts.length;
        boolean result = false;
        if (size >= 1) {
            String motoblur = "com.motorola.blur.service.bsutils";
            for (int i = 0; i < size; i++) {
                String accountType = aCounts[i].type;
                if (accountType.contains(motoblur)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasSocialAccount(Context context) {
        ArrayList<?> accounts;
        accounts = BGUtils.getSupportedProviders(context);
        return !accounts.isEmpty();
    }

}
