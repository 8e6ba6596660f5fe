/*
 * Builds the virtual-coin center screen inside a PurchaseDialog: it shows the user's id, user type
 * and coin balance, and offers recharge, order list and course rows that each open a WebDialog on
 * a link from FloatBallInfo. initView sets the dialog's content, looks up the views, makes this
 * layout handle clicks and touches, and then calls restoreState. restoreState hides any row whose
 * link fails CheckUtil.checkLink, together with the divider tied to it. All views are looked up on
 * the dialog, so setContentView has to run before any findViewById call.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.UGCoinControl;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * <p>
 * Title:虚拟币用币中心界面
 * </p>
 */

public class UGCoinUseCenterLayout extends BaseLayout {

    private static final String TAG = "UGCoinUseCenterLayout";
    /**
     * Hosts the layout's content; the close button dismisses it.
     */
    private final PurchaseDialog dialog;
    private ImageView closeIv;// 关闭按钮
    private RelativeLayout rechargeLayout;
    private View rechargeDivider;
    private RelativeLayout orderLayout;
    private View orderDivider;
    private RelativeLayout courseLayout;

    public UGCoinUseCenterLayout(PurchaseDialog dialog, Activity act) {
        super(act);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {
        // 设置浮球首次进入用户中心页面的标记为false
        FloatBallControl.closeAutoUserAccountCenterPopup(mGameAct);
    }

    @Override
    protected void initView() {
        // Must come first, since every findViewById below searches this content.
        dialog.setContentView(R.layout.vsdk_layout_ugcoin_usecenter);

        closeIv = dialog
                .findViewById(R.id.layout_ugcoin_usecenter_close_iv);
        closeIv.setOnClickListener(this);

        ((TextView) dialog.findViewById(R.id.layout_ugcoin_usecenter_default_uid_tv))
                .setText(SdkUserInfo.getInstance().getUserId());
        ((TextView) dialog.findViewById(R.id.layout_ugcoin_usecenter_usertype_tv))
                .setText(SdkUserInfo.getInstance().getUserTypeName());
        TextView balanceNumTv = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_balance_num_tv);
        // The unit keeps a trailing space so it stays apart from the number.
        String ugcoinUnit = mGameAct.getResources().getString(R.string.vsdk_ugcoin_unit) + " ";
        int ugCoinBalance = SdkUserInfo.getInstance().getUGCoinBalance();
        BlackLog.showLogI(TAG, "ugcoinUnit:" + ugcoinUnit + " ugCoinBalance:" + ugCoinBalance);
        // For a balance of 120 the text is the unit, a space, then 120; a balance of zero or below
        // shows a bare "0" with no unit.
        balanceNumTv.setText(ugCoinBalance > 0 ? (ugcoinUnit + ugCoinBalance) : "0");

        rechargeLayout = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_recharge_rl);

        rechargeDivider = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_recharge_to_order_divider);
        orderLayout = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_order_rl);
        orderDivider = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_order_to_course_divider);
        courseLayout = dialog.findViewById(
                R.id.layout_ugcoin_usecenter_course_rl);


        // Each row sends both clicks and touches to this layout, which tells them apart by view
        // identity.
        rechargeLayout.setOnClickListener(this);
        rechargeLayout.setOnTouchListener(this);
        orderLayout.setOnClickListener(this);
        orderLayout.setOnTouchListener(this);
        courseLayout.setOnClickListener(this);
        courseLayout.setOnTouchListener(this);

        // Has to stay after the lookups above, because it changes the visibility of those fields.
        restoreState();
    }

    private void openWebDialog(String url) {
        // The stored link is passed through UGCoinControl.makeUGCoinUrl before loading; no second
        // argument is given.
        WebDialog.create(mGameAct)
                .loadUrl(UGCoinControl.makeUGCoinUrl(mGameAct, url), null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a click on any other view does
        // nothing.
        if (closeIv == v) {
            // Dismisses only when the dialog is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (rechargeLayout == v) {// 充值
            openWebDialog(FloatBallInfo.getInstance().getUGCoinRechargeUrl());
        } else if (orderLayout == v) {// 订单中心
            openWebDialog(FloatBallInfo.getInstance().getUGCoinOrderListUrl());
        } else if (courseLayout == v) {
            openWebDialog(FloatBallInfo.getInstance().getUGCoinCourseUrl());
        }
    }

    @Override
    public void onPresentSuccess(int requestCode,
                                 BaseEntity.Response responseObj) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo info) {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    /**
     * Nothing is saved; restoreState reads the current links from FloatBallInfo every time it
     * runs.
     */
    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // The recharge row has no divider of its own, so only the row is hidden.
        if (!CheckUtil.checkLink(FloatBallInfo.getInstance().getUGCoinRechargeUrl())) {
            rechargeLayout.setVisibility(View.GONE);
        }
        // The divider between recharge and order goes with the order row, so no line is left over
        // when order is hidden.
        if (!CheckUtil.checkLink(FloatBallInfo.getInstance().getUGCoinOrderListUrl())) {
            rechargeDivider.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
        }
        // Likewise the divider between order and course is hidden with the course row.
        if (!CheckUtil.checkLink(FloatBallInfo.getInstance().getUGCoinCourseUrl())) {
            orderDivider.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);
        }
    }
}
