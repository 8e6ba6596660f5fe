/*
 * Keeps a SQLite record of subscription purchases, keyed by Play order ID. Each record holds the
 * time it was written, the auto-renew flag, the purchase's original JSON and its signature.
 * isSaveNeeded reports whether a purchase is new or its renew flag has changed. savePurchase
 * writes it as an upsert: it queries by order ID, then updates or inserts. The table has no key
 * constraint, so rows stay one per order only while writes go through savePurchase.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

public class SubsResultDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here only logs, so a schema change
     * needs code there.
     */
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "vsdk_subs_results";
    public static final String COLUMN_ORDER_ID = "google_order_id";
    public static final String COLUMN_NOTIFY_TIME = "notify_time";
    public static final String COLUMN_AUTO_RENEWING = "auto_renewing";
    public static final String COLUMN_ORIGINAL_JSON = "pruchase_original_json";
    public static final String COLUMN_SIGNATURE = "pruchase_signature";
    public static final String DB_NAME = "vsdk_subs_result_db";


    public SubsResultDbHelper(Context context) {
        super(context, DB_NAME,null, DB_VERSION);
    }

    /**
     * Rebuilds a Purchase from stored JSON and signature. Malformed JSON makes the constructor
     * throw; the exception is printed and nothing is saved.
     */
    public void savePurchaseJson(String originalJson, String signature) {
        try {
            Purchase purchase = new Purchase(originalJson, signature);
            savePurchase(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the order ID is not in the table, or when the stored flag differs from the
     * purchase's current flag. Example: stored auto_renewing 1 with isAutoRenewing() now false
     * gives true, and matching flags give false. A null purchase or an empty order ID gives false.
     */
    public boolean isSaveNeeded(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return false;
        }


        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase == null) {
            return false;
        }
        boolean result = false;
        Cursor query = sqLiteDatabase.query(TABLE_NAME, null, "google_order_id=?", new String[] {googleOrderId}, null, null, null);
        // Only the first matching row is read.
        if (query != null && query.getCount() > 0 && query.moveToNext()) {
            int autoRenewing = query.getInt(query.getColumnIndex(COLUMN_AUTO_RENEWING));
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is already in the db -> AUTO_RENEWING:" + autoRenewing);
            // The flag is stored as 1 or 0, so any positive value means renewing.
            boolean savedAutoRenewing = autoRenewing > 0;
            if (savedAutoRenewing != purchase.isAutoRenewing()) {
                result = true;
            }
        } else {
            result = true;
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is not in the db");
        }

        StreamUtils.closeStream(query);
        StreamUtils.closeStream(sqLiteDatabase);
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("google subs pay result db onCreate() called");
        // IF NOT EXISTS makes a repeated onCreate harmless. SQLite does not enforce the declared
        // varchar lengths, so longer JSON is stored whole.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + "google_order_id varchar(1024),"
                + "notify_time int(11),"
                + "auto_renewing int(1),"
                + "pruchase_original_json varchar(512),"
                + "pruchase_signature varchar(512));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("google subs pay result db onUpgrade() called");
    }

    /**
     * Upsert keyed by order ID: the row is updated when it exists and inserted when it does not,
     * with notify_time refreshed either way. A null purchase or an empty order ID writes nothing.
     */
    public void savePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        if (sqLiteDatabase != null) {
            Cursor query = sqLiteDatabase.query(TABLE_NAME, null, "google_order_id=?", new String[] {googleOrderId},
                    null, null, null);
            ContentValues values = new ContentValues();
            values.put("google_order_id", googleOrderId);
            // Milliseconds since the epoch; the column's integer affinity holds the full 64-bit
            // value despite the int(11) declaration.
            values.put("notify_time", Long.valueOf(System.currentTimeMillis()));
            values.put("auto_renewing", Integer.valueOf(purchase.isAutoRenewing() ? 1 : 0));
            values.put("pruchase_original_json", purchase.getOriginalJson());
            values.put("pruchase_signature", purchase.getSignature());
            long updatedId;
            if (query != null && query.getCount() > 0 && query.moveToNext()) {
                updatedId = sqLiteDatabase.update(TABLE_NAME, values, "google_order_id=?", new String[] {googleOrderId});
            } else {
                updatedId = sqLiteDatabase.insert(TABLE_NAME, null, values);
            }

            // update returns the number of rows changed and insert returns the new row ID or -1,
            // so any value above zero counts as a successful write.
            if (updatedId > 0L) {
                BlackLog.showLogD("A order is inserted or updated to db successfully");
            } else {
                BlackLog.showLogW("A order is inserted or updated to db unsuccessfully");
            }

            StreamUtils.closeStream(query);
            StreamUtils.closeStream(sqLiteDatabase);
        }
    }
}
