/*
 * Tests the floating ball view that the SDK adds through the engine Activity's window manager. It
 * covers when the ball appears for each show state and role level, its menu, its fade and hiding,
 * and the five-star and user-centre states that change with level. start() launches the Activity
 * and waits until FloatBallInfo and GamInfo are filled from the server's answers. ball() looks for
 * the ball among the window manager's views by its logo button id. A test may edit
 * GameApi.floatBall before launching to change the server's settings.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garvetia.mmorpg.tw.mobile.SDK;
import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.ui.dialog.FiveStarReviewDialog;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

import org.botoco.sdk.SDKUnityContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.GameApi;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallControlTest {
    private ActivityController<SDKUnityContext> controller;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        FloatBallControl.onDestroy();
    }

    /** Starts the game with the server's float ball settings. */
    private SDKUnityContext start() throws Exception {
        controller = SdkTestSupport.launch();
        // Waits for a non-negative show state and a non-empty GamInfo before any test reads the
        // ball settings.
        assertTrue(await(() -> FloatBallInfo.getInstance().getFloatBallShowState() >= 0 && !GamInfo.getInstance().isEmpty()));
        return controller.get();
    }

    private static View ball(Activity act) {
        // Searches every view added through the Activity's window manager and returns null when
        // none holds the logo button; the tests read null as "no ball".
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(act.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.view_floatball_logo_ib) != null) {
                return view;
            }
        }
        return null;
    }

    private static void level(int level) {
        // Stores role data with the given level as a string, then calls afterLevelUpRole as a
        // level-up would.
        GameRoleInfo.getInstance().setRoleData("game", "1", "S1", "r1", "Hero", level + "");
        FloatBallControl.afterLevelUpRole();
    }

    private static void tap(View ball) {
        View logo = ball.findViewById(R.id.view_floatball_logo_ib);
        long t = SystemClock.uptimeMillis();
        // Sends a DOWN and an UP event 50 ms apart at (10, 10) through dispatchTouchEvent, so the
        // logo's own touch handling receives a short press.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void afterLoginAndEnteringARoleTheBallShowsItsMenuOpensTargetsAndHidesAndGoes() throws Exception {
        SDKUnityContext engine = start();
        SdkTestSupport.loginAsGuest(engine);
        assertNull("no role yet: level 0 is below the restrict level 1", ball(engine));

        // Entering a role at level 5 clears the restrict level, so the ball is added.
        SdkTestSupport.submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "5");
        View ball = ball(engine);
        assertTrue(ball.isShown());
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        tap(ball);
        assertTrue(ball.findViewById(R.id.view_floatball_menu_hsv).isShown());
        // performClick returns true only if a click listener ran; the website item must then start
        // an Activity whose data is the server's game_website_url.
        assertTrue(ball.findViewById(R.id.view_floatball_menu_website_ll).performClick());
        assertEquals(GameApi.floatBall.getString("game_website_url"), shadowOf(engine).getNextStartedActivity().getDataString());

        // Destroying the Activity must also remove its ball from the window manager.
        controller.pause().stop().destroy();
        assertNull(ball(engine));

        // A new Activity: entering the role makes the ball again, and its idle timer fades it.
        SDKUnityContext again = SdkTestSupport.launch().get();
        SdkTestSupport.submitRole(again, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "5");
        View ball2 = ball(again);
        tap(ball2);
        // The test sleeps ten real seconds, then await idles the main looper for up to ten more
        // until the ball's alpha drops below 1.
        Thread.sleep(10000);
        assertTrue(await(() -> ((WindowManager.LayoutParams) ball2.getLayoutParams()).alpha < 1f));

        tap(ball2);
        // Hiding first shows a PromptDialog, and only its positive button hides the ball.
        ball2.findViewById(R.id.view_floatball_menu_hide_ll).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog);
        prompt.findViewById(R.id.layout_prompt_positive_tv).performClick();
        assertFalse(ball2.isShown());
    }

    @Test
    public void eachShowStateShowsTheBallFromItsStageOn() throws Exception {
        StringBuilder seen = new StringBuilder();
        // Each state gets a fresh process with restrict level 0, so the role level plays no part;
        // a Y or n is recorded after each of the three stages.
        for (int state = 0; state <= 3; state++) {
            SdkTestSupport.freshProcess();
            GameApi.floatBall.put("floatball_show_state", state).put("floatball_restrict_level", 0);
            SDKUnityContext engine = start();
            seen.append(' ').append(state).append(':');
            FloatBallControl.beforeLogin(engine);
            seen.append(FloatBallControl.isShowFloatBall() ? 'Y' : 'n');
            FloatBallControl.afterLogin();
            seen.append(FloatBallControl.isShowFloatBall() ? 'Y' : 'n');
            FloatBallControl.afterEnterGameRole();
            seen.append(FloatBallControl.isShowFloatBall() ? 'Y' : 'n');
            // The ball is torn down before the next state's fresh process.
            FloatBallControl.onDestroy();
        }
        // State 0 never shows the ball, 1 shows it before login, 2 from login on, and 3 only after
        // a role enters the game.
        assertEquals(" 0:nnn 1:YYY 2:nYY 3:nnY", seen.toString());
    }

    @Test
    public void levelUpsMarkTheFiveStarAndUserCentreDotsAndPopUpTheReviewOnceAtATen() throws Exception {
        // The account-centre prompt was answered in an earlier run: from level 20 on, a red dot instead.
        FloatBallControl.closeAutoUserAccountCenterPopup(RuntimeEnvironment.getApplication());
        SDKUnityContext engine = start();
        SdkTestSupport.loginAsGuest(engine);
        // At level 9 the five-star state is 1 and the logo's red dot stays hidden.
        level(9);
        View ball = ball(engine);
        assertEquals(1, FloatBallInfo.getInstance().getFiveStarPraiseState());
        assertFalse(ball.findViewById(R.id.view_floatball_logo_red_dot_iv).isShown());

        // At level 15 the five-star state moves to 2 and the red dot shows, but no review dialog
        // pops up yet; the user-centre state is 1.
        level(15);
        assertEquals(2, FloatBallInfo.getInstance().getFiveStarPraiseState());
        assertTrue(ball.findViewById(R.id.view_floatball_logo_red_dot_iv).isShown());
        assertFalse(ShadowDialog.getLatestDialog() instanceof FiveStarReviewDialog);
        assertEquals(1, FloatBallInfo.getInstance().getUserCenterState());

        // At level 20 the review dialog pops up and the user-centre state becomes 2.
        level(20);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FiveStarReviewDialog);
        assertEquals(2, FloatBallInfo.getInstance().getUserCenterState());
        ShadowDialog.getLatestDialog().dismiss();
        level(30);
        // Level 30 is also a multiple of ten, but the review must have been shown only once in
        // total.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof FiveStarReviewDialog).count());
    }
}
