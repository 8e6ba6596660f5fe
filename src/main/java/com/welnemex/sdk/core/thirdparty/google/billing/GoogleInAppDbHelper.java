package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

/**
 * Google pay results waiting to reach the SDK server, one row per SDK order id, kept across
 * restarts until the server took them. The columns are those of
 * IabPayResultRequest.toContentValues.
 */
public class GoogleInAppDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "vsdk_google_inapp_db";
    public static final String TABLE_NAME = "vsdk_google_inapp_results";
    private final Context context;

    public GoogleInAppDbHelper(Context ctx) {
        super(ctx, DB_NAME, null, 1);
        this.context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + RechargeEntity.IabPayResultRequest.IAB_ORDER + " varchar(1024) PRIMARY KEY,"
                + RechargeEntity.IabPayResultRequest.IAB_ORIGINAL_JSON + " text,"
                + "pruchase_signature text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized boolean containsOrder(String sdkOrderId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, RechargeEntity.IabPayResultRequest.IAB_ORDER + "=?",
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
            db.insertOrThrow(TABLE_NAME, null, request.toContentValues());
        } finally {
            StreamUtils.closeStream(db);
        }
    }

    public synchronized void deleteOrder(RechargeEntity.IabPayResultRequest request) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TABLE_NAME, RechargeEntity.IabPayResultRequest.IAB_ORDER + "=?", new String[]{request.getOrderId()});
        BlackLog.showLogD("GoogleInAppDbHelper", "deleteOrder " + request.getOrderId() + " -> " + rows);
        StreamUtils.closeStream(db);
    }

    public synchronized ArrayList<RechargeEntity.IabPayResultRequest> getAllOrders() {
        ArrayList<RechargeEntity.IabPayResultRequest> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            RechargeEntity.IabPayResultRequest request = RechargeEntity.IabPayResultRequest.buildPayResultFromCursor(context, cursor, "google");
            if (request != null) {
                list.add(request);
            }
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return list;
    }
}
