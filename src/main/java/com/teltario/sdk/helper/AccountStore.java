/*
 * Keeps the list of saved accounts in two JSON copies, one in external storage and one in the
 * cache, and reconciles them on read. getAccounts compares the raw strings. When they differ, it
 * parses both, merges them by account name keeping the newest login, and writes the merged JSON
 * back to both copies, so the next read finds them equal.
 */
package com.teltario.sdk.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.common.utils.StorageUtils;
import com.teltario.sdk.data.AccountInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 账号缓存
 **/
public class AccountStore {

    private static class InstanceHolder {
        private static final AccountStore INSTANCE = new AccountStore();
    }

    public static AccountStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ArrayList<AccountInfo> getAccounts() {
        // 缓存在外置存储的账号
        final String externalAccountJs = StorageUtils.loadFromExternal();
        // 缓存在SP的账号
        final String cacheAccountJs = StorageUtils.loadFromCache();

        // On any exception, such as malformed JSON, the error is reported and only the cached copy
        // is parsed below.
        try {
            if (!Objects.equals(externalAccountJs, cacheAccountJs)) {
                final ArrayList<AccountInfo> externalAccounts = parseAccounts(externalAccountJs);
                final ArrayList<AccountInfo> cacheAccounts = parseAccounts(cacheAccountJs);

                final ArrayList<AccountInfo> mergedAccounts = mergeAccounts(externalAccounts, cacheAccounts);
                final String mergedAccountJs = new Gson().toJson(mergedAccounts);

                StorageUtils.saveToExternal(mergedAccountJs);
                StorageUtils.saveToCache(mergedAccountJs);
                return mergedAccounts;
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }

        return parseAccounts(cacheAccountJs);
    }

    private ArrayList<AccountInfo> parseAccounts(String accountJs) {
        Type accountsType = new TypeToken<List<AccountInfo>>() {
        }.getType();

        ArrayList<AccountInfo> accounts = new Gson().fromJson(accountJs, accountsType);
        // A null result from Gson becomes an empty list.
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }

    @SafeVarargs
    private final ArrayList<AccountInfo> mergeAccounts(ArrayList<AccountInfo>... accountLists) {
        Map<String, AccountInfo> accountMap = new HashMap<>();
        for (List<AccountInfo> accounts : accountLists) {
            if (accounts != null) {
                for (AccountInfo account : accounts) {
                    final AccountInfo cachedAccount = accountMap.get(account.getAccount());
                    // A later entry replaces the stored one only with a strictly newer login time.
                    // For example, external A at 5 followed by cached A at 9 keeps the cached one,
                    // while a tie at 9 and 9 keeps the external one because it came first.
                    if (cachedAccount != null && account.getLastLoginTime() <= cachedAccount.getLastLoginTime()) {
                        continue;
                    }

                    accountMap.put(account.getAccount(), account);
                }
            }
        }
        // The order of the result follows the HashMap, not login time.
        return new ArrayList<>(accountMap.values());
    }

    public void saveAccounts(String accountJs) {
        StorageUtils.saveToExternal(accountJs);
        StorageUtils.saveToCache(accountJs);
    }

}
