/*
 * Wraps Firebase app setup, Crashlytics, dynamic links and push tokens behind one lazily created
 * singleton. Each public method except updatePushToken first asks isClassRun, given a frame of the
 * current call stack, whether the Firebase classes are usable. When they are not, it returns early
 * with an empty string, nothing or a cancel callback. The pushToken field is a cache shared by the
 * deprecated getter, the asynchronous getPushToken(callback) and updatePushToken, which
 * FirebaseMessagingService calls on each new token. init creates or configures the default
 * FirebaseApp that the other Firebase calls use.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseAppLifecycleListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;

import java.util.List;

public class FirebaseApi extends BaseThirdPartyApi {
    private static FirebaseApi instance;
    private static final String LOG_TAG = FirebaseApi.class.getSimpleName();
    /**
     * Cached FCM token; null until first set, and never cleared, because updatePushToken ignores
     * empty input.
     */
    private String pushToken;
    private FirebaseApi() {
    }

    private boolean isAnalyticsRunning(StackTraceElement usedSTE) {
        try {
            // Because the isClassRun override ignores the classes it is given, this checks the
            // same fixed Firebase list; a missing class or any exception yields false.
            return this.isClassRun(usedSTE, FirebaseAnalytics.class, FirebaseCrashlytics.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(LOG_TAG, e.toString());
            return false;
        }
    }

    public static FirebaseApi getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check keeps two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FirebaseApi.class) {
                if (instance == null) {
                    instance = new FirebaseApi();
                }
            }
        }
        return instance;
    }

    public void getDynamicLink(Activity activity, Intent activityIntent, ISDK.Callback<Uri> callback) {
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        // When the Firebase check fails, the callback is cancelled and no link lookup starts.
        if (!isClassRun(usedSTE)) {
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }

        FirebaseDynamicLinks.getInstance().getDynamicLink(activityIntent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData == null) {
                            BlackLog.showLogW(LOG_TAG, "getDynamicLink:onSuccess -> pendingDynamicLinkData == null");
                            if (null != callback) {
                                callback.onCancel();
                            }
                            return;
                        }

                        // getLink may still be null here, and that null is passed to onSuccess.
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        BlackLog.showLogI(LOG_TAG, "getDynamicLink:onSuccess -> deepLink:"+deepLink);

                        if (null != callback) {
                            callback.onSuccess(deepLink);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        BlackLog.showLogW(LOG_TAG, "getDynamicLink:onFailure -> "+e.toString());
                        if (null != callback) {
                            // A failed lookup is reported as an error, while a missing link above
                            // is a cancel.
                            callback.onError(SdkError.ERR_RESPONSE_NULL);
                        }
                    }
                });
    }

    public String getPushId() {
        String sReturnId = "";
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(usedSTE)) {
            return "";
        }

        // sReturnId stays empty if getId throws, so the caller gets an empty string both when
        // Firebase is absent and when the lookup fails.
        try {
            //update PushId
            sReturnId = FirebaseInstanceId.getInstance().getId();
        } catch (Exception e) {
        }

        BlackLog.showLogI(LOG_TAG, "Firebase PushId = " + sReturnId);
        return sReturnId;
    }

    @Deprecated
    public String getPushToken() {
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(usedSTE)) {
            return "";
        }

        // Only an empty cache triggers a fresh lookup, and once a token is cached, newer ones
        // arrive only through updatePushToken. The result can be null if the lookup throws before
        // anything was cached.
        if (TextUtils.isEmpty(pushToken)) {
            try {
                //update PushId
                pushToken = FirebaseInstanceId.getInstance().getToken();
            } catch (Exception e) {
            }
        }
        BlackLog.showLogI(LOG_TAG, "Firebase sPushToken = " + pushToken);
        return pushToken;
    }

    public void init(Context context) {
        // The base init runs before the Firebase check, so it happens even when Firebase is
        // unavailable.
        super.init();

        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(usedSTE)) {
            return;
        }

        try {
            // This first call sets up the default app from the app's resources; getApps then shows
            // whether that worked.
            FirebaseApp.initializeApp(context);

            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            // With no app after that, one is built from the GameConfig values instead.
            if(apps.isEmpty()){
                BlackLog.showLogW(LOG_TAG, "getApps Empty");
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setApiKey(GameConfig.getFirebaseApiKey());
                builder.setApplicationId(GameConfig.getFirebaseApplicationId());
                builder.setDatabaseUrl(GameConfig.getFirebaseDatabaseUrl());
                builder.setGcmSenderId(GameConfig.getFirebaseGcmSenderId());
                builder.setProjectId(GameConfig.getFirebaseProjectId());
                builder.setStorageBucket(GameConfig.getFirebaseStorageBucket());
                FirebaseApp app = FirebaseApp.initializeApp(context, builder.build());
                // Both branches turn on data collection and register a listener that only logs
                // deletion.
                app.setDataCollectionDefaultEnabled(true);
                app.addLifecycleEventListener(new FirebaseAppLifecycleListener() {
                    @Override
                    public void onDeleted(String appName, FirebaseOptions firebaseOptions) {
                        BlackLog.showLogI(LOG_TAG, "FirebaseAppEmpty LifecycleEventListener.onDeleted called -> appName:"+appName+" firebaseOptions:"+firebaseOptions.toString());
                    }
                });
                BlackLog.showLogI(LOG_TAG, "FirebaseAppEmpty initializeApp called -> getName:"+app.getName()+" toString:"+app.toString()+" getPersistenceKey:"+app.getPersistenceKey()+" toString:"+app.getOptions().toString());
            }else{
                BlackLog.showLogD(LOG_TAG, "getApps UnEmpty");
                FirebaseApp app = FirebaseApp.getInstance();
                FirebaseOptions options = app.getOptions();
                BlackLog.showLogD(LOG_TAG, "ApiKey -> "+options.getApiKey());
                BlackLog.showLogD(LOG_TAG, "ApplicationId -> "+options.getApplicationId());
                BlackLog.showLogD(LOG_TAG, "DatabaseUrl -> "+options.getDatabaseUrl());
                BlackLog.showLogD(LOG_TAG, "GcmSenderId -> "+options.getGcmSenderId());
                BlackLog.showLogD(LOG_TAG, "ProjectId -> "+options.getProjectId());
                BlackLog.showLogD(LOG_TAG, "StorageBucket -> "+options.getStorageBucket());

                app.setDataCollectionDefaultEnabled(true);
                app.addLifecycleEventListener(new FirebaseAppLifecycleListener() {
                    @Override
                    public void onDeleted(String appName, FirebaseOptions firebaseOptions) {
                        BlackLog.showLogI(LOG_TAG, "FirebaseApp LifecycleEventListener.onDeleted called -> appName:"+appName+" firebaseOptions:"+firebaseOptions.toString());
                    }
                });
                BlackLog.showLogI(LOG_TAG, "FirebaseApp initializeApp called -> getName:"+app.getName()+" toString:"+app.toString()+" getPersistenceKey:"+app.getPersistenceKey()+" toString:"+app.getOptions().toString());
            }
        } catch (Exception e) {
            // A setup failure is only logged; the analytics block below still runs.
            BlackLog.showLogE(LOG_TAG, "FirebaseApp -> Exception:"+e.toString());
        }

        //初始化FirebaseAnalytics，集成Crashlytics
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

            // Crashlytics is keyed to the stored Google advertising id until
            // setCrashlyticsUserIdentifier sets another id.
            FirebaseCrashlytics.getInstance().setUserId(SoleIdInfo.getGoogleAdIdFromSP(context));
        } catch (Exception e) {
            BlackLog.showLogE(LOG_TAG, "FirebaseApp -> Exception:"+e.toString());
        }
    }//end init()

    /**
     * Creates an app from resource options only when none exists; unlike init, it sets no flags or
     * listeners and drops any exception without logging.
     */
    public void initFromRes(Context context) {
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(usedSTE)) {
            return;
        }

        try {
            List<FirebaseApp> apps;
            apps = FirebaseApp.getApps(context);
            if(apps.isEmpty()){
                FirebaseOptions options = FirebaseOptions.fromResource(context);
                FirebaseApp app = FirebaseApp.initializeApp(context, options);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement usedSTE, Class... classes) {
        try {
            // The classes passed in are ignored, and the base check always gets this fixed
            // Firebase list. A NoClassDefFoundError, raised when a library is absent at runtime,
            // is caught along with exceptions and counts as not running.
            return super.isClassRun(usedSTE, FirebaseApp.class, FirebaseAnalytics.class,
                    FirebaseInstanceIdReceiver.class, FirebaseInstanceIdInternal.class,
                    FirebaseMessaging.class, com.google.firebase.messaging.FirebaseMessagingService.class,
                    AppMeasurementReceiver.class, AnalyticsConnector.class, AnalyticsConnectorImpl.class);
        } catch (NoClassDefFoundError | Exception e) {
            BlackLog.showLogW(LOG_TAG, e.toString());
            return false;
        }
    }

    public void setCrashlyticsUserIdentifier(String uid) {
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isAnalyticsRunning(usedSTE)) {
            return;
        }

        FirebaseCrashlytics.getInstance().setUserId(uid);
    }

    public void updatePushToken(String token) {
        // Empty tokens are dropped, so a blank value never overwrites a cached token.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        pushToken = token;
    }

    /**
     * Cancel is sent when Firebase is unavailable, the call throws, the task fails, or the token
     * is empty.
     */
    public void getPushToken(ISDK.Callback<String> callback) {
        final StackTraceElement usedSTE = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(usedSTE)) {
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }

        try {
            // Get new FCM registration token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                BlackLog.showLogW(LOG_TAG, "Fetching FCM registration token failed", task.getException());
                                if (null != callback) {
                                    callback.onCancel();
                                }
                                return;
                            }

                            String sToken = task.getResult();
                            BlackLog.showLogI(LOG_TAG, "Firebase " + "getPushTokenNew" + " PushToken = " + sToken);
                            //空值容错为Cancel
                            if (TextUtils.isEmpty(sToken)) {
                                if (null != callback) {
                                    callback.onCancel();
                                }
                            } else {
                                // The cache is updated before the callback, so a later
                                // getPushToken() returns this token without a lookup.
                                updatePushToken(sToken);
                                if (null != callback) {
                                    callback.onSuccess(sToken);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            if (null != callback) {
                callback.onCancel();
            }
            return;
        }
    }
}//end FirebaseApi
