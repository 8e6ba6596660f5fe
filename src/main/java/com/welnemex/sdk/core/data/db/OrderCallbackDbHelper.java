package com.welnemex.sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * The callback state of each stored pay result: whether the SDK server already delivered its order
 * to the game. The server is asked on the first reissue round after the app started and for
 * orders not asked yet; the answer is kept across restarts. Runs on the reissue thread.
 */
public class OrderCallbackDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "OrderCallbackDbHelper";
    public static final String DB_NAME = "vsdk_order_callback_db";
    public static final String TABLE_NAME = "vsdk_order_callback";
    private final Context context;

    public OrderCallbackDbHelper(Context ctx) {
        super(ctx, DB_NAME, null, 1);
        this.context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(order_id varchar(1024) PRIMARY KEY, delivered int(1));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * -1: no longer to be sent (delete it); 1: send it now; anything else: not this round.
     */
    public synchronized int queryCallbackState(RechargeEntity.IabPayResultRequest request, boolean appLaunchRequestFirst) {
        String orderId = request.getOrderId();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"delivered"}, "order_id=?", new String[]{orderId}, null, null, null);
        boolean known = cursor.moveToFirst();
        boolean delivered = known && cursor.getInt(0) == 1;
        StreamUtils.closeStream(cursor);
        if (appLaunchRequestFirst || !known) {
            delivered = isDelivered(request);
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("delivered", delivered ? 1 : 0);
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (delivered) {
            db.delete(TABLE_NAME, "order_id=?", new String[]{orderId});
        }
        StreamUtils.closeStream(db);
        BlackLog.showLogD(TAG, "queryCallbackState " + orderId + " delivered:" + delivered);
        return delivered ? -1 : 1;
    }

    /**
     * Asks the server whether the order reached the game; false when it cannot tell.
     */
    private boolean isDelivered(RechargeEntity.IabPayResultRequest request) {
        String userId = SdkUserInfo.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        boolean sub = request.getProductId() != null && request.getProductId().startsWith("sub_");
        String raw = NetworkUtil.doRequest(new RechargeEntity.QueryOrderRequest(context, userId, request.getOrderId(), sub));
        return new BaseEntity.Response(raw).isSuccess();
    }
}
