/*
 * Rebuilds the GAM window from GamInfo every time initLayout runs: the player's invite code, the
 * invite binding box, and one row per event in the like, share, invite and five-star lists. A
 * row's button either does the event's action and then logs it, or claims the reward once the
 * event is ready. Each successful server reply changes the in-memory event items or GamInfo and
 * then calls initLayout again, so the window redraws from that shared state. Failed replies show
 * their message in messageTv through the Reply base class.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

/**
 * The GAM window: the like, share, invite and five-star events with their icons, texts and rewards,
 * and binding a friend's invite code. Doing an event's action logs it (gam.operateLog); an event
 * whose count reached its target can be claimed (gam.rewardReceive). A reward shows its prize code
 * when the game's reward give type is the prize code, else it went to the role.
 */
public class GamWindowDialog extends BaseDialog {
    /**
     * These event type keys are also sent as the type with gam.operateLog; FIVE_STAR matches the
     * "fivestar" string that FiveStarReviewDialog logs.
     */
    private static final String LIKE = "like";
    private static final String SHARE = "share";
    private static final String INVITE = "invite";
    private static final String FIVE_STAR = "fivestar";

    /**
     * These three views are replaced on every initLayout. Listeners read the fields at call time,
     * so they always reach the views currently shown.
     */
    private LinearLayout eventsLayout;
    private TextView messageTv;
    private EditText bindEt;

    private GamWindowDialog(Activity activity) {
        super(activity);
        that = this;
    }

    public static GamWindowDialog create(Activity activity) {
        return new GamWindowDialog(activity);
    }

    @Override
    protected void initLayout() {
        GamInfo info = GamInfo.getInstance();
        // setContentView replaces the whole view tree, so redrawing adds rows to a fresh
        // eventsLayout instead of doubling the old ones.
        setContentView(R.layout.vsdk_layout_gam_window);
        eventsLayout = findViewById(R.id.layout_gam_events_ll);
        messageTv = findViewById(R.id.layout_gam_message_tv);
        bindEt = findViewById(R.id.layout_gam_bind_et);
        findViewById(R.id.layout_gam_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.layout_gam_bind_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindInviteCode(bindEt.getText().toString().trim());
            }
        });
        ((TextView) findViewById(R.id.layout_gam_invite_code_tv)).setText(
                superActivity.getString(R.string.vsdk_gam_my_invite_code, info.getInviteCode()));
        // The bind box shows only when the invite state is 1 and no code has been bound yet; after
        // a successful bind, setInvitedCode hides it on the next redraw.
        findViewById(R.id.layout_gam_bind_ll).setVisibility(info.getInviteState() == 1
                && TextUtils.isEmpty(info.getInvitedCode()) ? View.VISIBLE : View.GONE);
        addEvents(LIKE, info.getLikeEventDesc(), info.getLikeEventList(), R.string.vsdk_gam_action_like);
        addEvents(SHARE, info.getShareEventDesc(), info.getShareEventList(), R.string.vsdk_gam_action_share);
        addEvents(INVITE, info.getInviteEventDesc(), info.getInviteEventList(), R.string.vsdk_gam_action_invite);
        addEvents(FIVE_STAR, info.getFiveStarEventDesc(), info.getFiveStarEventList(), R.string.vsdk_gam_action_fivestar);
    }

    public GamWindowDialog build() {
        initLayout();
        return this;
    }

    private void addEvents(final String type, String sectionDesc, final List<GamInfo.EventItem> list, int actionText) {
        // A null list adds no rows, and so does an empty list.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final GamInfo.EventItem item = list.get(i);
            View row = getLayoutInflater().inflate(R.layout.vsdk_layout_gam_event_item, eventsLayout, false);
            TextView section = row.findViewById(R.id.layout_gam_event_section_tv);
            section.setText(sectionDesc);
            // The section heading shows only above the first row of a list, and only when the
            // description is not empty.
            section.setVisibility(i == 0 && !TextUtils.isEmpty(sectionDesc) ? View.VISIBLE : View.GONE);
            String iconPath = GamInfo.getInstance().getEventIconPath(item);
            // decodeFile returns null when the file cannot be read or decoded; the layout's own
            // image then stays.
            Bitmap icon = iconPath == null ? null : BitmapFactory.decodeFile(iconPath);
            if (icon != null) {
                ((ImageView) row.findViewById(R.id.layout_gam_event_icon_iv)).setImageBitmap(icon);
            }
            ((TextView) row.findViewById(R.id.layout_gam_event_desc_tv)).setText(item.eventDesc);
            ((TextView) row.findViewById(R.id.layout_gam_event_reward_tv)).setText(
                    superActivity.getString(R.string.vsdk_gam_reward, item.rewardDesc));
            TextView action = row.findViewById(R.id.layout_gam_event_action_tv);
            // 0 to do, 1 done and the reward waits, 2 the reward received.
            action.setText(item.eventState < 1 ? actionText
                    : item.eventState == 1 ? R.string.vsdk_gam_action_claim : R.string.vsdk_gam_action_claimed);
            action.setBackgroundResource(item.eventState < 1 ? R.drawable.vsdk_gam_btn_todo
                    : item.eventState == 1 ? R.drawable.vsdk_gam_btn_claim : R.drawable.vsdk_gam_btn_done);
            // A received reward disables the button; states 0 and 1 stay clickable.
            action.setEnabled(item.eventState < 2);
            // The listener keeps the same item and list objects this row was built from, so the
            // handlers below change those objects.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEventAction(type, item, list);
                }
            });
            eventsLayout.addView(row);
        }
    }

    private void onEventAction(final String type, final GamInfo.EventItem item, final List<GamInfo.EventItem> list) {
        GamInfo info = GamInfo.getInstance();
        // A ready event claims its reward instead of repeating its action, whatever its type.
        if (item.eventState == 1) {
            GamControl.doRewardReceive(superActivity, item.eventToken, item, new Reply() {
                @Override
                void done(GamEntity.GamResultResponse response) {
                    // The state is set to 2 locally before the redraw; the event lists are not
                    // fetched again.
                    item.eventState = 2;
                    initLayout();
                    // showPrize runs after initLayout because initLayout swaps in a new messageTv,
                    // which would otherwise replace the prize message.
                    showPrize(response.getPrizeCode());
                }
            });
        } else if (LIKE.equals(type)) {
            OpenUrlControl.openFacebookPage(superActivity, info.getFbLikeUrl());
            // The log is sent right after the page opens, without waiting for anything the player
            // does there.
            logAction(type, item, list);
        } else if (FIVE_STAR.equals(type)) {
            OpenUrlControl.openInAppGooglePlayReviews(superActivity);
            logAction(type, item, list);
        } else {
            // Invite links carry the current role's server, role and level (see roleLevel); the
            // last argument is an empty string.
            String url = SHARE.equals(type) ? info.getShareUrl() : info.makeInviteUrl(role().getServerId(),
                    role().getServerName(), role().getRoleId(), role().getRoleName(), roleLevel(), "");
            // Only a successful share logs the action; a cancelled share does nothing, and an
            // error shows its message.
            FacebookApi.getInstance().shareLink(superActivity, 0, url,
                    SHARE.equals(type) ? info.getShareDesc() : info.getInviteDesc(), new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            logAction(type, item, list);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            messageTv.setText(errorInfo.getMsg());
                        }
                    });
        }
    }

    /**
     * Logs the action; the events of its list whose target the user's count reached can be claimed.
     */
    private void logAction(String type, GamInfo.EventItem item, final List<GamInfo.EventItem> list) {
        GamControl.doOperateLog(superActivity, item.eventToken, type, new Reply() {
            @Override
            void done(GamEntity.GamResultResponse response) {
                for (GamInfo.EventItem event : list) {
                    // One count from the server can unlock several events. For example, count 3
                    // with targets 1, 3 and 5 marks the first two as claimable and leaves the
                    // third at 0. Events already at state 1 or 2 are not touched.
                    if (event.eventState < 1 && response.getCount() >= event.targetNum) {
                        event.eventState = 1;
                    }
                }
                initLayout();
            }
        });
    }

    private void bindInviteCode(final String code) {
        // The caller has already trimmed the code, so a code made only of spaces counts as empty.
        if (code.isEmpty()) {
            messageTv.setText(R.string.vsdk_gam_invite_code_empty);
            return;
        }
        GamControl.doInviteCodeBinding(superActivity, code, new Reply() {
            @Override
            void done(GamEntity.GamResultResponse response) {
                // Storing the code before the redraw hides the bind box.
                GamInfo.getInstance().setInvitedCode(code);
                initLayout();
                // The invite prize is requested only after the bind succeeds; if the prize request
                // fails, its message shows through Reply and the bind stays in place.
                GamControl.doBindInvitePrize(superActivity, new Reply() {
                    @Override
                    void done(GamEntity.GamResultResponse response) {
                        showPrize(response.getPrizeCode());
                    }
                });
            }
        });
    }

    private void showPrize(String prizeCode) {
        if (GamControl.isPrizeCodeGamRewardGiveType(superActivity)) {
            messageTv.setText(superActivity.getString(R.string.vsdk_gam_prize_code, prizeCode));
        } else {
            messageTv.setText(R.string.vsdk_gam_reward_sent);
        }
    }

    private static GameRoleInfo role() {
        return GameRoleInfo.getInstance();
    }

    /**
     * Turns the role level string into an int for the invite link.
     */
    private static int roleLevel() {
        String level = role().getRoleLevel();
        // Level "12" gives 12, while null, "" or "12a" give 0; a minus sign is not a digit, so
        // "-1" gives 0 too.
        return TextUtils.isEmpty(level) || !TextUtils.isDigitsOnly(level) ? 0 : Integer.parseInt(level);
    }

    /**
     * A GAM reply: done on success, the server's or the network's message otherwise.
     */
    private abstract class Reply implements ISDK.Callback<String> {
        abstract void done(GamEntity.GamResultResponse response);

        @Override
        public void onSuccess(String raw) {
            // The raw reply is parsed here once for all GAM calls. A server refusal shows its
            // error message, a network error shows its own message, and a cancel shows nothing.
            GamEntity.GamResultResponse response = new GamEntity.GamResultResponse(raw);
            if (response.isSuccess()) {
                done(response);
            } else {
                messageTv.setText(response.getErrorMsg());
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            messageTv.setText(errorInfo.getMsg());
        }
    }
}
