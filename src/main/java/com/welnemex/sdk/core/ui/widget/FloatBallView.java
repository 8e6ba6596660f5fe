/*
 * Shows a draggable logo in a panel window above the host activity, with a horizontal menu of
 * shortcuts that folds out beside it, all held by one shared instance. createFloatView must run
 * first: it inflates the layout, wires the listeners and adds the root to the WindowManager while
 * hidden. showFloatView then makes it visible, places it, rebuilds the menu and starts the idle
 * thread. Touches on the logo either drag it or toggle the menu. The idle thread, the touch
 * handler and isShowFloatView share idleSeconds, and after about ten idle seconds the thread asks
 * a main-thread handler to fade the logo and tuck half of it against the screen edge. Most steps
 * edit the shared layoutParams and then push them with updateViewLayout.
 */
package com.welnemex.sdk.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.black.tools.log.BlackLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.config.ConfigInitializer;
import com.welnemex.sdk.core.control.CustomerServiceControl;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.UGCoinControl;
import com.welnemex.sdk.core.data.entity.FloatBallEntity;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.ReboundUtil;

/**
 * 前端悬浮球视图
 */
public class FloatBallView implements View.OnTouchListener, View.OnClickListener{
    private static final String TAG = "FloatBallView";
    private Activity activity;
    private WindowManager windowManager;//屏幕管理
    private WindowManager.LayoutParams layoutParams;//布局参数
    private final int logoHideDelayMs = 100;
    private HorizontalScrollView menuScrollView;
    private ImageButton logoButton;
    /**
     * Set once a move passes the 20 px drag threshold and cleared on ACTION_DOWN or ACTION_CANCEL;
     * ACTION_UP reads it to choose between snapping after a drag and treating the touch as a tap.
     */
    private boolean dragging = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int logoSize = 0;
    /**
     * Idle counter shared with the idle thread: a positive value counts seconds up by one each
     * tick, and zero or less pauses counting. The value -2 is used as the pause marker, and only a
     * touch release puts it back to 1.
     */
    private int idleSeconds = 1;
    /**
     * Volatile because destroyFloatView writes it on one thread while the idle thread reads it
     * every second to learn whether it is still the current timer.
     */
    private volatile Thread idleThread;
    /**
     * Single shared instance created lazily by getInstance, so every caller acts on the same
     * window, widgets and idle state.
     */
    private static FloatBallView instance;
    /**
     * Set only when a tap on the logo is released, and read by showMenu for the slide direction,
     * by refreshMenuState for logo gravity and menu margins, and by onConfigurationChanged to
     * re-pin the ball after rotation.
     */
    private boolean menuOnRightSide;          // 菜单在屏幕左边或者右边

    private RelativeLayout logoLayout;      // LOGO layout
    private LinearLayout menuLayout;        // 菜单 layout
    private LinearLayout userMenuItem;      // 个人中心
    private LinearLayout websiteMenuItem;   // 游戏官网
    private LinearLayout ugCoinMenuItem;    // UG Coin中心
    private LinearLayout facebookMenuItem;  // FB页面
    private LinearLayout praiseMenuItem;    // 五星好评
    private LinearLayout gamMenuItem;       // GAM
    private LinearLayout feedbackMenuItem;  // 意见反馈
    private LinearLayout hideMenuItem;      // 隐藏悬浮球

    private ImageView logoRedDot;           // LOGO小红点
    private ImageView userRedDot;           // 个人中心小红点
    private ImageView websiteRedDot;        // 游戏官网小红点
    private ImageView ugCoinRedDot;         // UG Coin中心小红点
    private ImageView facebookRedDot;       // FB页面小红点
    private ImageView praiseRedDot;         // 五星好评小红点
    private ImageView gamRedDot;            // GAM小红点
    private ImageView feedbackRedDot;       // 意见反馈小红点
    private ImageView hideRedDot;           // 隐藏悬浮球小红点

    private ViewGroup rootView;
    /**
     * Passed to the slide-in animation as a start offset whose sign follows menuOnRightSide, with
     * 0 as the end value.
     */
    private final int menuSlideDistance = 50;

    private Handler handler;

    /**
     * With menuItemWidthDp these set the menu size: 228 / 40 = 5 items fit in full, and
     * refreshMenuState shrinks the width by 40 dp for each missing item.
     */
    private final int menuWidthDp = 228;
    private final int menuItemWidthDp = 40;
    private final int menuIconSizeDp = 22;
    private final int menuIconPaddingDp = 22;
    /**
     * Reset to 0 at the start of every refreshMenuState and raised once for each item made
     * visible.
     */
    private int visibleMenuCount = 0;

    /**
     * Toggled only by showMenu and hideMenu; showLogoRedDot reads it so the logo dot stays hidden
     * while the menu is open.
     */
    private boolean menuShown = false;

    /**
     * Constructor
     */
    public FloatBallView() {
    }

    /**
     * 隐藏菜单
     */
    private void hideMenu() {
        // Returning early keeps a repeated hide from re-running the red-dot check when the menu is
        // already closed.
        if (!menuShown) {
            return;
        }

        if (menuScrollView != null) {
            menuScrollView.setVisibility(View.GONE);
        }

        // Cleared before the logo dot is re-evaluated, because showLogoRedDot shows the dot only
        // while the menu is closed.
        menuShown = false;

        // 显示LOGO红点
        showLogoRedDot();
    }

    /**
     * 获取可见的父容器布局参数
     *
     */
    private WindowManager.LayoutParams createLayoutParams() {
        // Builds the window parameters for the first addView: a non-focusable panel that lets
        // touches outside it pass to the activity, anchored at the top-left so x and y are plain
        // pixel offsets.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;    // 应用面板 -> 1000
        params.format = PixelFormat.TRANSLUCENT;
        // 不获取焦点，且不拦截窗口外的触摸事件
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = logoSize;

        params.x = 0;
        // Starts one logo height above mid-screen; for example, with a screen height of 1920 and a
        // logoSize of 150, y = 960 - 150 = 810. showFloatView later overwrites y.
        params.y = screenHeight/2 - params.height;

        return params;
    }

    //-------------------------------------------------------------------------------------------
    private void refreshFloatLayout() {
        // Acts as a toggle for a tap on the logo: an open menu closes and a closed menu opens.
        if (menuScrollView != null) {
            if (menuShown) {
                hideMenu();
            } else {
                showMenu();
            }
        }
        if (layoutParams != null) {
            // applyLogoAlpha only edits the logo width and layoutParams, so the updateViewLayout
            // after it is what makes the full-size, opaque logo and any clamped x appear.
            applyLogoAlpha(1.0F);
            // 手指松开后可预期的靠屏幕 边缘或者中间更新位置
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * 隐藏Logo红点
     */
    private void hideLogoRedDot() {
        if (logoRedDot != null) {
            logoRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * 显示Logo红点
     */
    public void showLogoRedDot() {
        // isShowFloatView also pauses the idle counter when the ball is not shown, so calling this
        // while hidden sets idleSeconds to -2.
        if (!isShowFloatView()) {
            return;
        }
        if (logoRedDot != null && !menuShown) {
            logoRedDot.setVisibility(FloatBallInfo.getInstance().hasRedDot()? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 判断当前的父容器是否存在于窗口管理器中
     * @return true or false
     */
    private boolean isAttachedToWindow() {
        // True only between a successful createFloatView and destroyFloatView, while the root is
        // still added to the window manager, whether or not it is visible.
        return (windowManager != null && rootView != null && rootView.getParent() != null);
    }

    /**
     * 显示悬浮窗菜单
     */
    private void showMenu() {
        // 隐藏LOGO红点
        hideLogoRedDot();
        // refreshMenuState runs before the menu becomes visible, so item visibility, red dots,
        // side margins and menu width are already correct when it slides in.
        if (menuScrollView != null) {
            // 显示菜单
            refreshMenuState();
            menuScrollView.setVisibility(View.VISIBLE);
            // On the right side the menu enters from a positive offset, and on the left from a
            // negative one, so it appears to come out of the logo.
            if (menuOnRightSide) {
                ReboundUtil.showAnimByTranslationX(menuScrollView, menuSlideDistance, 0);
            } else {
                ReboundUtil.showAnimByTranslationX(menuScrollView, -menuSlideDistance, 0);
            }
        }

        menuShown = true;
    }

    /**
     * Lets the ternaries in refreshMenuState count an item and return VISIBLE in one expression;
     * it is called only on the branch that shows the item, so hidden items are not counted.
     */
    private int incrementVisibleMenuCount() {
        visibleMenuCount++;
        return View.VISIBLE;
    }

    /**
     * 获得FloatBallView单例对象
     * @return FloatBallView instance
     */
    public static FloatBallView getInstance(){
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (FloatBallView.class) {
                if (instance == null) {
                    instance = new FloatBallView();
                }
            }
        }

        return instance;
    }

    /**
     * 启动空闲时间定时器，默认自己隐藏
     */
    private void startIdleTimer() {
        // Starts nothing unless the ball is visible, which is why showFloatView makes the root
        // visible before calling this.
        if (!isShowFloatView()) {
            return;
        }

        // destroyFloatView clears the reference, so a ball made again starts its own thread; at
        // most one idle thread runs per view.
        if (idleThread != null) {
            return;
        }

        idleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(TAG, "floatViewIdelTime = " + idleSeconds);
                // Ticks about once a second until destroyFloatView replaces idleThread; an
                // interrupt is only logged, and the loop goes on.
                while (true) {
                    try {
                        Thread.sleep(1000);
                        // destroyFloatView clears idleThread; the loop then ends within about
                        // one second.
                        if (idleThread != Thread.currentThread()) {
                            break;
                        }

                        // Paused counters and hidden balls skip the tick; isShowFloatView also
                        // sets the counter to -2 when the ball is hidden, so counting stays paused
                        // until the next touch release.
                        if (idleSeconds <= 0 || !isShowFloatView()) {
                            continue;
                        }
                        idleSeconds++;
                        // Starting from 1 after a touch release, ten ticks bring the counter to
                        // 11, the first value over 10, so the fade message fires about ten seconds
                        // after the finger lifts.
                        if (idleSeconds > 10) {
                            // Window and view changes must run on the main thread, so the
                            // background loop only posts message 100 to the handler bound to the
                            // main looper.
                            handler.sendEmptyMessage(100);
                            // Set to -2 so the fade is sent once per idle period and not on every
                            // later tick.
                            idleSeconds = -2;
                        }
                    } catch (InterruptedException e) {
                        BlackLog.showLogE(TAG, e.toString());
                    }
                }
            }
        });

        idleThread.start();
    }

    /**
     * 创建悬浮窗（优化可调用任意次，不用保证绝对一样）
     * @param activity Activity
     */
    public boolean createFloatView(Activity activity) {
        // 结果返回：存在实例
        if (rootView != null && windowManager != null && rootView.getParent() != null) {
            // If the root is already added, the call returns without rebuilding, so the first
            // activity, window manager and layout parameters are kept.
            return true;
        }

        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // 初始化屏幕尺寸和LOGO大小，尺寸很容易变化，如果涉及，每次都要更新参数
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // The logo is 50 dp converted to pixels; with a density of 3.0 that is 150 px, and every
        // later position and snap computation is based on this value.
        logoSize = (int)(50.0f * dm.density);

        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vsdk_view_floatball, null);

        menuScrollView = rootView.findViewById(R.id.view_floatball_menu_hsv);
        FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams) menuScrollView.getLayoutParams();
        // The menu starts half a logo in from the left so it begins under the logo's centre;
        // refreshMenuState later moves this margin to the right side when needed.
        menuLayoutParams.leftMargin = logoSize / 2;
        menuScrollView.setLayoutParams(menuLayoutParams);
        menuScrollView.setVisibility(View.GONE);

        menuLayout = rootView.findViewById(R.id.view_floatball_menu_ll);
        // !!!为了不影响菜单中的子布局，不使用setMargins，而使用setPadding
        menuLayout.setPadding(menuLayoutParams.leftMargin, menuLayout.getPaddingTop(), menuLayout.getPaddingRight(), menuLayout.getPaddingBottom());

        logoLayout = rootView.findViewById(R.id.view_floatball_logo_rl);
        logoButton = rootView.findViewById(R.id.view_floatball_logo_ib);
        logoRedDot = rootView.findViewById(R.id.view_floatball_logo_red_dot_iv);

        userMenuItem = rootView.findViewById(R.id.view_floatball_menu_user_ll);
        websiteMenuItem = rootView.findViewById(R.id.view_floatball_menu_website_ll);
        ugCoinMenuItem = rootView.findViewById(R.id.view_floatball_menu_ugcoin_ll);
        facebookMenuItem = rootView.findViewById(R.id.view_floatball_menu_fb_ll);
        praiseMenuItem = rootView.findViewById(R.id.view_floatball_menu_praise_ll);
        gamMenuItem = rootView.findViewById(R.id.view_floatball_menu_gam_ll);
        feedbackMenuItem = rootView.findViewById(R.id.view_floatball_menu_feedback_ll);
        hideMenuItem = rootView.findViewById(R.id.view_floatball_menu_hide_ll);

        userRedDot = rootView.findViewById(R.id.view_floatball_menu_user_red_dot_iv);
        websiteRedDot = rootView.findViewById(R.id.view_floatball_menu_website_red_dot_iv);
        ugCoinRedDot = rootView.findViewById(R.id.view_floatball_menu_ugcoin_red_dot_iv);
        facebookRedDot = rootView.findViewById(R.id.view_floatball_menu_fb_red_dot_iv);
        praiseRedDot = rootView.findViewById(R.id.view_floatball_menu_praise_red_dot_iv);
        gamRedDot = rootView.findViewById(R.id.view_floatball_menu_gam_red_dot_iv);
        feedbackRedDot = rootView.findViewById(R.id.view_floatball_menu_feedback_red_dot_iv);
        hideRedDot = rootView.findViewById(R.id.view_floatball_menu_hide_red_dot_iv);

        userMenuItem.setOnClickListener(this);
        userMenuItem.setOnTouchListener(this);

        websiteMenuItem.setOnClickListener(this);
        websiteMenuItem.setOnTouchListener(this);

        ugCoinMenuItem.setOnClickListener(this);
        ugCoinMenuItem.setOnTouchListener(this);

        facebookMenuItem.setOnClickListener(this);
        facebookMenuItem.setOnTouchListener(this);

        praiseMenuItem.setOnClickListener(this);
        praiseMenuItem.setOnTouchListener(this);

        gamMenuItem.setOnClickListener(this);
        gamMenuItem.setOnTouchListener(this);

        feedbackMenuItem.setOnClickListener(this);
        feedbackMenuItem.setOnTouchListener(this);

        hideMenuItem.setOnClickListener(this);
        hideMenuItem.setOnTouchListener(this);

        // The root is added to the window while hidden, and only showFloatView makes it visible.
        rootView.setVisibility(View.GONE);

        // Bound to the main looper so the idle thread's messages are handled on the UI thread,
        // where updateViewLayout and view changes are allowed.
        handler = new Handler(activity.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    // 空闲超时：半透明并收起到屏幕边缘
                    if (layoutParams != null && windowManager != null) {
                        if (isShowFloatView()) {
                            // Fading also shrinks the logo to half width and moves x to an edge,
                            // and updateViewLayout then applies the new x and alpha together.
                            applyLogoAlpha(0.6F);
                            windowManager.updateViewLayout(rootView, layoutParams);
                            // 隐藏菜单（如果是展开的话）
                            hideMenu();
                        }
                    }
                }
            }
        };

        // Decides between drag and tap for the logo; it always returns false, so the button still
        // gets the events for its own handling.
        logoButton.setOnTouchListener(new View.OnTouchListener() {
            /**
             * 手指按下时x坐标
             */
            private float downX = 0;
            /**
             * 手指按下时y坐标
             */
            private float downY = 0;

            // A Manhattan pixel distance: a drag moves the window only when |dx| + |dy| between
            // the stored and new position is over 5 px, which avoids an update for each tiny move.
            final int MOVE_THRESHOLD = 5;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                BlackLog.showLogE("onTouch -> action:" + action);
                switch (action) {
                    // 手指落下屏幕
                    case MotionEvent.ACTION_DOWN:
                        // Pauses the idle counter while the finger is down, so the ball cannot
                        // fade during a touch.
                        idleSeconds = -2;
                        dragging = false;

                        downX = event.getX();
                        downY = event.getY();
                        break;
                    // 手指在屏幕移动
                    case MotionEvent.ACTION_MOVE:
                        // x,y偏移超过20px则视为拖拽
                        if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
                            // Uses the view-relative coordinates saved at ACTION_DOWN; a move of
                            // 21 px on either axis makes the touch a drag for the rest of the
                            // gesture.
                            dragging = true;
                        } else {
                            // Small moves are ignored and leave dragging false, so a slightly
                            // shaky tap still opens the menu on release.
                            return false;
                        }

                        if (dragging) {
                            // Places the window so the finger sits a quarter logo in from the left
                            // and half a logo down; with a logoSize of 150 and a raw point (500,
                            // 900), the window moves to (463, 825).
                            int newX = (int) event.getRawX() - logoSize / 2 / 2;
                            int newY = (int) event.getRawY() - logoSize / 2;
                            // 位置变化超过阈值时才更新
                            if (Math.abs(layoutParams.x - newX) + Math.abs(layoutParams.y - newY) > MOVE_THRESHOLD) {
                                layoutParams.x = newX;
                                layoutParams.y = newY;
                                applyLogoAlpha(1.0F);
                                // 手指移动时更新view的位置
                                windowManager.updateViewLayout(rootView, layoutParams);

                                // A menu left open during a drag would travel with the window, so
                                // it is closed once the ball actually moves.
                                hideMenu();
                            }
                        }

                        break;
                    // 手指抬起离开屏幕
                    case MotionEvent.ACTION_UP:
                        // Resumes idle counting from 1, so the fade comes about ten seconds after
                        // release.
                        idleSeconds = 1;
                        // 判断是否是拖拽
                        if (dragging) {
                            // 浮动球拖拽结束后的位置计算
                            layoutParams.y = (int) event.getRawY() - logoSize / 2;
                            // Keeps the ball off the bottom edge; with a screen height of 1920 and
                            // a logoSize of 150, releasing at y = 1850 gives 1775, which is within
                            // 150 of the bottom, so y becomes 1920 - 225 = 1695.
                            if (screenHeight - layoutParams.y < logoSize) {
                                layoutParams.y = screenHeight - logoSize * 3 / 2;
                            }
                            // Near the top the ball is pinned lower; with a logoSize of 150, any
                            // release above a raw y of 225 sets y to 50. This check runs last, so
                            // it wins over the bottom rule.
                            if ((int)event.getRawY() < logoSize * 3 / 2) {
                                layoutParams.y = logoSize / 3;
                            }

                            // A new params object is built so the red dot's side can be switched;
                            // the rule that takes an anchor of 0 clears the alignment on the other
                            // side.
                            RelativeLayout.LayoutParams redDotLayoutParams = new RelativeLayout.LayoutParams(logoRedDot.getLayoutParams());
                            if ((int)event.getRawX() > screenWidth/2) {
                                layoutParams.x = screenWidth - logoSize;
                                // When snapped to the right edge, the dot lines up with the logo's
                                // left side, which faces the screen centre; on the left edge it
                                // lines up with the right side.
                                redDotLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                                redDotLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, logoButton.getId());
                            } else {
                                layoutParams.x = 0;
                                redDotLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                                redDotLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, logoButton.getId());
                            }
                            logoRedDot.setLayoutParams(redDotLayoutParams);

                            // 显示LOGO红点
                            showLogoRedDot();

                            // Pushes the snapped x and y to the window; the alpha is unchanged,
                            // because a drag already set it to full opacity.
                            windowManager.updateViewLayout(rootView, layoutParams);
                        } else {
                            // 点击事件
                            if (menuShown && menuOnRightSide){
                                // Keeps the menu on the right when it is open there, re-pinning x
                                // to the right edge before the toggle closes it.
                                int menuWidth = DensityUtils.dip2px(activity, 178);
                                if ((int)event.getRawX() + menuWidth > screenWidth/2) {
                                    layoutParams.x = screenWidth - logoSize;
                                    menuOnRightSide = true;
                                }
                            } else if ((int)event.getRawX() > screenWidth/2) {
                                // A tap on the right half keeps the ball within the screen by
                                // capping x at screenWidth - logoSize and opens the menu on the
                                // right.
                                if (layoutParams.x > (screenWidth - logoSize)) {
                                    layoutParams.x = screenWidth - logoSize;
                                }
                                menuOnRightSide = true;
                            } else {
                                // A tap on the left half keeps x from going negative and opens the
                                // menu to the right of the logo.
                                if (layoutParams.x < 0) {
                                    layoutParams.x = 0;
                                }
                                menuOnRightSide = false;
                            }

                            //非拖动，则呼出菜单
                            refreshFloatLayout();
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the button's default press
                // handling still runs.
                return false;
            }
        });

        // Parameters are built only after logoSize and screenHeight are measured above, because
        // both their height and their starting y use those values.
        layoutParams = createLayoutParams();
        windowManager.addView(rootView, layoutParams);

        return true;
    }

    /**
     * 删除悬浮窗（全局唯一）
     */
    public void destroyFloatView() {
        // Removes the view only if it was added, so calling destroy twice or before create does
        // not ask the window manager to remove a view it does not hold.
        if (isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }

        // Clearing idleThread ends the old loop on its next tick and lets a later showFloatView
        // start a new thread; with rootView cleared, isAttachedToWindow returns false until
        // createFloatView runs again.
        idleThread = null;
        rootView = null;
        windowManager = null;
        layoutParams = null;
    }

    /**
     * 隐藏浮动窗（全局唯一）
     */
    public void hideFloatView() {
        // Hides the ball but keeps it in the window; the idle loop then skips ticks and pauses the
        // counter, and showFloatView can make it visible again.
        if (isAttachedToWindow()) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断浮动球是否已展示
     * @return true or false
     */
    public boolean isShowFloatView() {
        // isShown is true only while the root and all its ancestors are visible and attached to a
        // window. The root is read once, as the idle thread calls this while destroy may clear it.
        ViewGroup root = rootView;
        if (root != null && root.isShown()) {
            return true;
        }

        // A side effect callers rely on: any check on a hidden or destroyed ball pauses idle
        // counting, so a fade is never queued for a ball that is not shown.
        idleSeconds = -2;

        return false;
    }

    /**
     * 浮动球的点击事件管理
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Each branch clears the item's red-dot flag before hideMenu, because hideMenu
        // re-evaluates the logo dot and would otherwise read the flag as it was before the click.
        if (v == userMenuItem) {
            FloatBallInfo.getInstance().removeUserCenterRedDot();

            // 收起菜单
            hideMenu();

            // 弹出个人中心
            TakeOverDialog.create(activity).showAndStart().show();

        } else if (v == websiteMenuItem) {
            FloatBallInfo.getInstance().removeGameWebsiteRedDot();

            hideMenu();

            // 打开外部游戏官网
            OpenUrlControl.openLinks(websiteMenuItem.getContext(), FloatBallInfo.getInstance().getGameWebsiteUrl());

        } else if (v == ugCoinMenuItem) {
            FloatBallInfo.getInstance().removeUGCoinRedDot();

            hideMenu();

            // 打开UGCoin中心
            UGCoinControl.showUGCoinUseCenter(activity);

        } else if (v == facebookMenuItem) {
            FloatBallInfo.getInstance().removeFacebookPageRedDot();

            hideMenu();

            // 打开FB页面
            OpenUrlControl.openFacebookPage(activity, FloatBallInfo.getInstance().getFacebookPageUrl());

        } else if (v == praiseMenuItem) {
            FloatBallInfo.getInstance().removeFiveStarPraiseRedDot();

            hideMenu();

            // 弹出googleplay的五星好评窗口
            OpenUrlControl.popUpGooglePlayPraiseDialog(activity);

        } else if (v == gamMenuItem) {
            FloatBallInfo.getInstance().removeGamGiftRedDot();

            hideMenu();

            // 弹出GAM窗口
            GamControl.popUpGamWindow(activity);

        } else if (v == feedbackMenuItem) {
            FloatBallInfo.getInstance().removeCustomerServiceRedDot();

            hideMenu();

            // 打开客服页面
            CustomerServiceControl.openPage(activity);

        } else if (v == hideMenuItem) {
            FloatBallInfo.getInstance().removeHideFloatBallRedDot();

            hideMenu();

            // The hide item does not hide the ball here; it only opens the prompt dialog of the
            // ASK_HIDE_FLOAT_BALL type.
            PromptDialog.create(activity).showType(PromptDialog.DialogTags.ASK_HIDE_FLOAT_BALL).show();

        }
    }

    /**
     * 屏幕旋转监听事件
     * @param newConfig Configuration
     */
    public void onConfigurationChanged(Configuration newConfig) {
        BlackLog.showLogD(TAG, "onConfigurationChanged called~");
        // Runs only between create and destroy; it reads the new display size so that later snaps
        // and idle tucks use the rotated width and height.
        if (windowManager != null && rootView != null && layoutParams != null) {
            final DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            // 旋转后悬浮球变化
            if (menuOnRightSide) {
                // A right-side ball gets x = the new screen width; a left-side ball keeps its
                // current x.
                layoutParams.x = screenWidth;
            }

            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * 设置悬浮球和控件被按下时的效果
     * @param v View
     * @param event MotionEvent
     * @return true/false
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press and release feedback for the menu items; returning false lets the click listener
        // receive the tap and run onClick.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ReboundUtil.onTouchDownByView(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ReboundUtil.onTouchUpByView(v);
                break;
        }

        return false;
    }

    /**
     * 刷新菜单显示状态
     */
    public void refreshMenuState() {
        // Both params objects are read from the live views and changed in place, then set again at
        // the end so the side, padding and width changes take effect.
        FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams) menuScrollView.getLayoutParams();
        FrameLayout.LayoutParams logoLayoutParams = (FrameLayout.LayoutParams) logoLayout.getLayoutParams();

        if (menuOnRightSide) {
            logoLayoutParams.gravity = Gravity.END;
            menuLayoutParams.leftMargin = 0;
            menuLayoutParams.rightMargin = logoSize / 2;
        } else {
            logoLayoutParams.gravity = Gravity.START;
            menuLayoutParams.leftMargin = logoSize / 2;
            menuLayoutParams.rightMargin = 0;
        }

        // !!!为了不影响菜单中的子布局，不使用setMargins，而使用setPadding
        menuLayout.setPadding(menuLayoutParams.leftMargin, menuLayout.getPaddingTop(), menuLayoutParams.rightMargin, menuLayout.getPaddingBottom());
        logoLayout.setLayoutParams(logoLayoutParams);

        // Reset before the items are checked, so the count and the width computed from it reflect
        // only this refresh.
        visibleMenuCount = 0;

        // 菜单： 根据引导状态决定是否显示菜单项、检测菜单数量、显示小红点
        if (userMenuItem != null) {
            // Each item is visible only when its state from FloatBallInfo is above 0 and a
            // condition specific to that item holds; its red dot follows a separate check that the
            // state equals _STATE_SHOW_RED_DOT.
            userMenuItem.setVisibility(FloatBallInfo.getInstance().getUserCenterState() > 0 && !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserToken()) ? incrementVisibleMenuCount() : View.GONE);
            userRedDot.setVisibility(FloatBallInfo.getInstance().getUserCenterState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (websiteMenuItem != null) {
            websiteMenuItem.setVisibility(FloatBallInfo.getInstance().getGameWebsiteState() > 0 && CheckUtil.checkLink(FloatBallInfo.getInstance().getGameWebsiteUrl()) ? incrementVisibleMenuCount() : View.GONE);
            websiteRedDot.setVisibility(FloatBallInfo.getInstance().getGameWebsiteState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (ugCoinMenuItem != null) {
            ugCoinMenuItem.setVisibility(FloatBallInfo.getInstance().getUGCoinState() > 0 && !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserToken()) ? incrementVisibleMenuCount() : View.GONE);
            ugCoinRedDot.setVisibility(FloatBallInfo.getInstance().getUGCoinState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (facebookMenuItem != null) {
            facebookMenuItem.setVisibility(FloatBallInfo.getInstance().getFacebookPageState() > 0 && CheckUtil.checkLink(FloatBallInfo.getInstance().getFacebookPageUrl()) ? incrementVisibleMenuCount() : View.GONE);
            facebookRedDot.setVisibility(FloatBallInfo.getInstance().getFacebookPageState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (praiseMenuItem != null) {
            // 谷歌独有
            switch (ConfigInitializer.channel) {
                case "google":
                    // This item can be shown only for a single configured channel value; for every
                    // other channel it stays hidden and its red dot is left untouched.
                    praiseMenuItem.setVisibility(FloatBallInfo.getInstance().getFiveStarPraiseState() > 0 ? incrementVisibleMenuCount() : View.GONE);
                    praiseRedDot.setVisibility(FloatBallInfo.getInstance().getFiveStarPraiseState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
                    break;
                default:
                    praiseMenuItem.setVisibility(View.GONE);
                    break;
            }
        }
        if (gamMenuItem != null) {
            gamMenuItem.setVisibility(FloatBallInfo.getInstance().getGamGiftState() > 0 && !GamInfo.getInstance().isEmpty() ? incrementVisibleMenuCount() : View.GONE);
            gamRedDot.setVisibility(FloatBallInfo.getInstance().getGamGiftState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (feedbackMenuItem != null) {
            feedbackMenuItem.setVisibility(FloatBallInfo.getInstance().getCustomerServiceState() > 0 && !TextUtils.isEmpty(CustomerServiceControl.getGetUrl(activity)) ? incrementVisibleMenuCount() : View.GONE);
            feedbackRedDot.setVisibility(FloatBallInfo.getInstance().getCustomerServiceState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        if (hideMenuItem != null) {
            hideMenuItem.setVisibility(FloatBallInfo.getInstance().getHideFloatBallState() > 0 ? incrementVisibleMenuCount() : View.GONE);
            hideRedDot.setVisibility(FloatBallInfo.getInstance().getHideFloatBallState() == FloatBallEntity._STATE_SHOW_RED_DOT ? View.VISIBLE : View.GONE);
        }

        // Fewer than five visible items shrink the menu; for example, three items give 228 - (5 -
        // 3) * 40 = 148 dp and none gives 28 dp. Five or more use the full 228 dp, and the scroll
        // view scrolls through the extra items.
        if (visibleMenuCount < menuWidthDp/menuItemWidthDp) {
            menuLayoutParams.width = DensityUtils.dip2px(activity, menuWidthDp-((menuWidthDp/menuItemWidthDp)-visibleMenuCount)*menuItemWidthDp);
        } else {
            menuLayoutParams.width = DensityUtils.dip2px(activity, menuWidthDp);
        }
        menuScrollView.setLayoutParams(menuLayoutParams);
    }

    /**
     * 显示悬浮球（默认显示位置40 %高度）
     */
    public boolean showFloatView() {
        return showFloatView(0, 0.4d);
    }

    /**
     * 显示悬浮球
     * @param xPos       悬浮球位置 0:display left, 其他:display right
     * @param yPosRatio 悬浮球height / displayHeight，用于调整位置
     */
    public boolean showFloatView(final int xPos, final double yPosRatio) {
        // Fails until createFloatView has added the root, so callers must create before they show.
        if (!isAttachedToWindow()) {
            BlackLog.showLogE(TAG, "ShowFloatView Error : show_floatviwe_before_create");
            return false;
        }

        // Made visible before startIdleTimer and showLogoRedDot, because both return early, and
        // the idle counter is paused, unless the root is shown.
        rootView.setVisibility(View.VISIBLE);

        // Any non-zero xPos pins the ball to the right edge; for example, a screen width of 1080
        // and a logoSize of 150 give x = 930.
        if (xPos == 0) {
            layoutParams.x = xPos;
        } else {
            layoutParams.x = screenWidth - logoSize;
        }

        // 刷新菜单状态
        refreshMenuState();

        // 启动定时器
        startIdleTimer();

        // The y position is a fraction of the screen height; the default 0.4 on a 1920 px screen
        // gives y = 768.
        layoutParams.y = (int)(screenHeight * yPosRatio);

        // Restores full size and opacity in case the ball was faded; updateViewLayout below then
        // applies that together with the new position.
        applyLogoAlpha(1.0F);

        // 显示LOGO红点
        showLogoRedDot();

        windowManager.updateViewLayout(rootView, layoutParams);
        return true;
    }

    /**
     * Changes the logo's width and background and the window's x and alpha, but does not call
     * updateViewLayout; every caller must push layoutParams afterwards or the change is not shown.
     * It also needs layoutParams to be set.
     */
    private void applyLogoAlpha(final float newAlpha) {
        ViewGroup.LayoutParams params = logoButton.getLayoutParams();
        // Below full opacity the logo shrinks to half width and moves to the nearer edge, using a
        // background image chosen for that side.
        if (newAlpha < 1.0F) {
            params.width = logoSize / 2;
            // 收起时只露出一半LOGO，并贴靠屏幕边缘
            if (layoutParams.x < (screenWidth / 2)) {
                logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_right);
                layoutParams.x = 0;
            } else {
                logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo_left);
                // On the right half it keeps the half-width logo flush with the edge; with a
                // screen width of 1080 and a logoSize of 150, width = 75 and x = 1005.
                layoutParams.x = screenWidth - params.width;
            }
        } else {
            params.width = logoSize;
            logoButton.setBackgroundResource(R.drawable.vsdk_floatview_logo);
        }
        logoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoButton.setLayoutParams(params);
        // Stored on the window parameters, so the whole floating window fades, the open menu
        // included.
        layoutParams.alpha = newAlpha;
    }
}
