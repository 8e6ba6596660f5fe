package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved login accounts, newest first: each account's name with the way it logs in
 * (LoginControl's ways), kept in the preferences as a JSON list of [name, way].
 */
public class AccountInfoControl {
    private static final String KEY_ACCOUNTS = "Saved_Login_Accounts";

    private static JSONArray load(Context ctx) {
        try {
            return new JSONArray(SharedPreferencesControl.getString(ctx, KEY_ACCOUNTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * The saved accounts without username's.
     */
    private static JSONArray without(Context ctx, String username) {
        JSONArray saved = load(ctx);
        JSONArray list = new JSONArray();
        for (int i = 0; i < saved.length(); i++) {
            JSONArray account = saved.optJSONArray(i);
            if (!account.optString(0).equals(username)) {
                list.put(account);
            }
        }
        return list;
    }

    /**
     * Saves the account that just logged in, first in the list.
     */
    public static void saveAccountData(Context ctx, String username, String way) {
        JSONArray list = new JSONArray().put(new JSONArray().put(username).put(way));
        JSONArray others = without(ctx, username);
        for (int i = 0; i < others.length(); i++) {
            list.put(others.opt(i));
        }
        SharedPreferencesControl.putString(ctx, KEY_ACCOUNTS, list.toString());
    }

    public static List<String> getAccountList(Context ctx) {
        JSONArray saved = load(ctx);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            names.add(saved.optJSONArray(i).optString(0));
        }
        return names;
    }

    /**
     * The way the saved account logs in, or "" for an unknown account.
     */
    public static String getAccountWay(Context ctx, String username) {
        JSONArray saved = load(ctx);
        for (int i = 0; i < saved.length(); i++) {
            if (saved.optJSONArray(i).optString(0).equals(username)) {
                return saved.optJSONArray(i).optString(1);
            }
        }
        return "";
    }

    /**
     * True when the account was saved and is removed now.
     */
    public static boolean removeAccountData(Activity act, String username) {
        JSONArray list = without(act, username);
        if (list.length() == load(act).length()) {
            return false;
        }
        SharedPreferencesControl.putString(act, KEY_ACCOUNTS, list.toString());
        return true;
    }
}
