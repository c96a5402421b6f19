/*
 * Keeps the list of accounts that have logged in on this device, each with its refresh token,
 * expiry, profile fields and last login time, serialized to JSON through AccountStore. Every read
 * goes through loadAccounts, which returns the stored list sorted newest login first. Every write
 * loads that list, changes it in memory and saves the whole list back as JSON. saveLogin is the
 * entry point after a successful login: it records the username as the last account, hands the
 * Login to SessionManager and then merges the account into the stored list.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.AccountStore;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.Login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 管理登录过的账号、token 等信息。
 */

public class AccountManager {
    /**
     * Writes LAST_ACCOUNT_KEY before the list is saved, so getLastAccount can match it against the
     * account field that saveAccount fills from the same username.
     */
    public static void  saveLogin(Context context, Login login, AccountIdType accountIdType) {
        PrefsHelper.putString2("LAST_ACCOUNT_KEY", login.getUser().getUsername());
        SessionManager.getInstance().setLogin(login);
        saveAccount(context, login, accountIdType);
    }

    /**
     * An empty or null account returns before any load or save; otherwise the list is saved again
     * even when no entry matched.
     */
    public static void removeAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        List<AccountInfo> accountInfoList = loadAccounts();
        for (AccountInfo accountInfo : accountInfoList) {
            if (account.equals(accountInfo.getAccount())) {
                // The break right after removing keeps the for-each iterator from advancing over
                // the changed list, and it means only the first entry with that account is
                // removed.
                accountInfoList.remove(accountInfo);
                break;
            }
        }

        AccountStore.getInstance().saveAccounts(new Gson().toJson(accountInfoList));
    }

    /**
     * 从本地保存的账号中删除指定 accountId 账号的 token 信息
     *
     * @param account 指定用户，如果为 null 则返回本地所有账号。
     * @return clear 后的账号信息列表
     */
    public static List<AccountInfo> clearAccountToken(String account) {
        // A null account returns the sorted list untouched, an empty string also returns it
        // without saving, and any other value blanks the token and sets expire to 0 on every
        // matching entry before the list is saved.
        List<AccountInfo> accountInfoList = loadAccounts();

        if (account == null) {
            return accountInfoList;
        }

        if (!TextUtils.isEmpty(account)) {
            for (AccountInfo accountInfo : accountInfoList) {
                if (account.equals(accountInfo.getAccount())) {
                    accountInfo.setToken("");
                    accountInfo.setExpire(0L);
                }
            }
            AccountStore.getInstance().saveAccounts(new Gson().toJson(accountInfoList));
        }
        return accountInfoList;
    }

    /**
     * 获取最后一次登录的账号
     *
     * @return 最后一次登录的账号，不存在则返回 null
     */
    public static AccountInfo getLastAccount() {
        // The key holds the username written by saveLogin; if it is unset or empty the list is not
        // loaded and null comes back.
        String lastAccountId = PrefsHelper.getStringOrEmpty("LAST_ACCOUNT_KEY");
        if (TextUtils.isEmpty(lastAccountId)) {
            return null;
        }
        List<AccountInfo> accountInfoList = loadAccounts();
        for (AccountInfo accountInfo : accountInfoList) {
            if (lastAccountId.equals(accountInfo.getAccount())) {
                return accountInfo;
            }
        }
        return null;
    }

    /**
     * 从本地保存的账号中查找指定 accountId 的账号信息
     *
     * @param accountId 账号 id
     * @return 账号信息，不存在则返回 null
     */
    public static AccountInfo findAccount(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        List<AccountInfo> accountInfoList = loadAccounts();
        for (AccountInfo accountInfo : accountInfoList) {
            if (accountId.equals(accountInfo.getAccount())) {
                return accountInfo;
            }
        }
        return null;
    }

    /**
     * 保存成功登录的账号信息
     *
     */
    public static void saveAccount(Context context, Login login, AccountIdType accountIdType) {
        // The account entry is built from the refresh token, not the access token, and its login
        // time comes from TimeUtils, so this call makes it the newest entry on the next load.
        List<AccountInfo> accounts = loadAccounts();
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(login.getUser().getUsername());
        accountInfo.setToken(login.getToken().getRefresh().getValue());
        accountInfo.setExpire(login.getToken().getRefresh().getExpire());
        accountInfo.setGameId(AppState.gameId);
        accountInfo.setLastLoginTime(TimeUtils.getTime(context));
        accountInfo.setPhone(login.getUser().getMobile());
        accountInfo.setMobile(accountIdType == AccountIdType.PHONE);
        accountInfo.setIcon(login.getUser().getIcon());
        accountInfo.setGameName(AppUtils.getAppName(context));
        accountInfo.setGameNameIgnoreBox(AppUtils.getAppName(context));
        accountInfo.setNickname(login.getUser().getNickname());

        // 合并同名账号的信息，其余账号最多保留 19 个
        List<AccountInfo> newAccounts = new ArrayList<>();
        // The loop walks the list in newest-first order: a matching account only donates fields,
        // and every other entry is copied until 19 are kept, so the list saved holds at most 20.
        // With 25 stored accounts and no match, the 6 oldest are dropped; a match found after the
        // 19th kept entry is never reached, so nothing is merged from it.
        for (AccountInfo reservedAccount : accounts) {
            if (reservedAccount.getAccount().equals(accountInfo.getAccount())) {
                // Token 登录时沿用已保存的手机号标识
                if (reservedAccount.getMobile() != accountInfo.getMobile() && (accountIdType == AccountIdType.TOKEN)) {
                    accountInfo.setMobile(reservedAccount.getMobile());
                }

                // 补全 gameNameIgnoreBox
                String newGameIgnoreBox = accountInfo.getGameNameIgnoreBox();
                String oldGameIgnoreBox = reservedAccount.getGameNameIgnoreBox();
                if (TextUtils.isEmpty(newGameIgnoreBox) && !TextUtils.isEmpty(oldGameIgnoreBox)) {
                    accountInfo.setGameNameIgnoreBox(oldGameIgnoreBox);
                }

                // 补全 zhiyueLevelMember
                accountInfo.setZhiyueLevelMember(reservedAccount.getZhiyueLevelMember());
            } else {
                newAccounts.add(reservedAccount);
            }
            if (newAccounts.size() == 19) {
                break;
            }
        }
        // 追加当前账号
        newAccounts.add(accountInfo);
        // The current account is appended last, but its newest login time moves it to the front on
        // the next loadAccounts sort.
        AccountStore.getInstance().saveAccounts(new Gson().toJson(newAccounts));
    }

    /**
     * 加载本地保存的账号列表，已排序
     *
     * @return 账号列表，已按登录时间降序排序
     */
    public static ArrayList<AccountInfo> loadAccounts() {
        ArrayList<AccountInfo> accounts = new ArrayList<>();
        try {
            accounts = AccountStore.getInstance().getAccounts();
            if (accounts != null) {
                // The comparator compares the values directly instead of subtracting them, which
                // gives newest-first order without any risk of overflow; equal times return 0 and
                // keep their stored order.
                Collections.sort(accounts, new Comparator<AccountInfo>() {
                    @Override
                    public int compare(AccountInfo o1, AccountInfo o2) {
                        if (o1.getLastLoginTime() > o2.getLastLoginTime()) {
                            return -1;
                        } else if (o1.getLastLoginTime() < o2.getLastLoginTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }

        // If the store throws, the exception is reported and the empty list created above is
        // returned; if only the sort throws, the unsorted list is returned; a null from the store
        // also becomes an empty list, so callers never get null.
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    /**
     * 获取使用手机号登录的账号列表
     *
     * @return 账号列表，按登录时间降序排序
     */
    public static ArrayList<AccountInfo> getMobileAccounts() {
        ArrayList<AccountInfo> mobileAccounts = new ArrayList<>();
        ArrayList<AccountInfo> localAccounts = loadAccounts();
        for (AccountInfo accountInfo : localAccounts) {
            // Both the mobile flag and a non-empty phone are required, and the newest-first order
            // from loadAccounts is kept.
            if (accountInfo.getMobile() && !TextUtils.isEmpty(accountInfo.getPhone())) {
                mobileAccounts.add(accountInfo);
            }
        }
        return mobileAccounts;
    }
}
