/*
 * Keeps pay results that still have to reach the SDK server in SQLite, with database and table
 * names built from the pay type so each store has its own file. insertPayResult adds a row,
 * containsOrder checks for one, getAllOrders reads all rows back as requests and deleteOrder
 * removes one. Every method is synchronized on the helper and closes the database it opened.
 */
package com.welnemex.sdk.core.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

/**
 * One store's pay results waiting to reach the SDK server, one row per SDK order id, kept across
 * restarts until the server took them. The columns are those of
 * IabPayResultRequest.toContentValues; rows read back carry the store's pay type.
 */
public class PayResultDbHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String payType;
    private final String table;

    /**
     * Protected, so a subclass supplies the pay type; e.g. pay type abc gives database
     * vsdk_abc_inapp_db and table vsdk_abc_inapp_results.
     */
    protected PayResultDbHelper(Context ctx, String payType) {
        super(ctx, "vsdk_" + payType + "_inapp_db", null, 1);
        this.context = ctx;
        this.payType = payType;
        this.table = "vsdk_" + payType + "_inapp_results";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order id is the primary key, so each SDK order id has at most one row; onUpgrade is
        // empty, so changing this schema needs a new version number and upgrade code.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "("
                + RechargeEntity.IabPayResultRequest.IAB_ORDER + " varchar(1024) PRIMARY KEY,"
                + RechargeEntity.IabPayResultRequest.IAB_ORIGINAL_JSON + " text,"
                + "pruchase_signature text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized boolean containsOrder(String sdkOrderId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, null, RechargeEntity.IabPayResultRequest.IAB_ORDER + "=?",
                new String[]{sdkOrderId}, null, null, null);
        boolean contains = cursor.getCount() > 0;
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return contains;
    }

    /**
     * Throws when the row cannot be written.
     */
    public synchronized void insertPayResult(RechargeEntity.IabPayResultRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A duplicate order id or a failed write throws here; the finally block still closes
            // the database before the exception reaches the caller.
            db.insertOrThrow(table, null, request.toContentValues());
        } finally {
            StreamUtils.closeStream(db);
        }
    }

    public synchronized void deleteOrder(RechargeEntity.IabPayResultRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(table, RechargeEntity.IabPayResultRequest.IAB_ORDER + "=?", new String[]{request.getOrderId()});
        BlackLog.showLogD(getClass().getSimpleName(), "deleteOrder " + request.getOrderId() + " -> " + rows);
        StreamUtils.closeStream(db);
    }

    public synchronized ArrayList<RechargeEntity.IabPayResultRequest> getAllOrders() {
        ArrayList<RechargeEntity.IabPayResultRequest> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Rows that the builder turns into null are skipped, so the list can be shorter than
            // the table; an empty table gives an empty list.
            RechargeEntity.IabPayResultRequest request = RechargeEntity.IabPayResultRequest.buildPayResultFromCursor(context, cursor, payType);
            if (request != null) {
                list.add(request);
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return list;
    }
}
