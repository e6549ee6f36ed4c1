/*
 * Runs app-upgrade checks through UpgrageModleHelper along three paths. The automatic path
 * (upgradeAuto to autoUpgradeCheck) queries without any UI and reports through UpdateCallback.
 * When AutoUpdateUtils allows it, it also posts a notification that opens SettingsActivity and
 * then records that notice. updateForSettings only reports the result. The manual path
 * (handleUpgradeAction with action 2 to userUpgradeCheck) shows a progress dialog while querying
 * and passes the answer to the library's download flow. The static flags dialogShowing and
 * userCancelled are shared by all manual checks.
 */
package com.vivo.scanner.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.view.SettingsActivity;
import com.vivo.upgradelibrary.UpgradeConfigure;
import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

@SuppressLint("all")
public class VersionUpgradeManager {
    /**
     * Reset in createProgressDialog for each new dialog, set by the back key or the cancel
     * listener, and read when the manual query answers.
     */
    private static boolean userCancelled = false;
    private static VersionUpgradeManager instance;
    /**
     * True from the start of a manual check until its query result arrives; it is cleared only in
     * that result callback, and any manual check started in between returns at once.
     */
    private static boolean dialogShowing = false;
    /**
     * Both notification variants use this id, so a new upgrade notice replaces the earlier one
     * rather than stacking.
     */
    private static int notificationId = 234868462;
    /**
     * An exit callback that does nothing; it is passed to the library by startUpgradeCheck and
     * autoUpgradeCheck.
     */
    private UpgrageModleHelper.OnExitApplicationCallback exitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        @Override
        public void onExitApplication() {

        }
    };

    public static VersionUpgradeManager getInstance() {
        if (instance == null) {
            instance = new VersionUpgradeManager();
        }
        return instance;
    }

    private VersionUpgradeManager() {
    }

    /**
     * Synchronized on the singleton; a null context does nothing. Action 2 starts a manual check
     * with config id 67108864, action 4 stops the query, and any other value is ignored.
     */
    public synchronized void handleUpgradeAction(Context context, int action, UpgrageModleHelper.OnExitApplicationCallback callback) {
        if (context == null) {
            return;
        }
        switch (action) {
            case 2:
                userUpgradeCheck(context, 67108864, callback);
                break;
            case 4:
                cancelQuery();
                break;
        }
    }

    public void startUpgradeCheck(Context context, int action) {
        Logger.debug("ExampleScan.VersionUpgradeManager", "in VersionUpgradeManager");
        // Calls handleUpgradeAction with the no-op exitCallback, so callers don't supply their
        // own.
        handleUpgradeAction(context, action, exitCallback);
    }

    public void autoUpgradeCheck(Context context, String versionName, UpdateCallback callback) {
        // Passes a null configure; the answer arrives in onUpgradeQueryResult.
        UpgrageModleHelper.getInstance().doQueryProgress(null, new UpgrageModleHelper.OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo info) {
                Logger.info("ExampleScan.VersionUpgradeManager", "onUpgradeQueryResult info1 = " + info);
                if (callback != null) {
                    // The callback gets needUpdate whether or not size is positive; a null info is
                    // reported as false.
                    callback.onUpdateResult(info != null && info.needUpdate);
                }
                // A notification additionally requires a positive size and AutoUpdateUtils'
                // approval.
                if (info != null && info.size > 0 && info.needUpdate) {
                    if (AutoUpdateUtils.getInstance().needShowNotify(info, versionName)) {
                        // API 26 and above require a notification channel, so they use the channel
                        // variant.
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            showNotificationChannel(ScanApplication.getInstance().getApplicationContext(), info.vername, info.vercode);
                        } else {
                            showNotification(ScanApplication.getInstance().getApplicationContext(), info.vername, info.vercode);
                        }
                        // Recorded after the notify call, so the next needShowNotify sees the new
                        // count and time.
                        AutoUpdateUtils.getInstance().saveUpdateInfo(info);
                    }
                } else {
                    Logger.info("ExampleScan.VersionUpgradeManager", "no update");
                }
            }
        }, exitCallback);
        String str = "zj@autoUpgradeCheck :start@";
        str += "end";
        Logger.info("ExampleScan.VersionUpgradeManager", str);
    }

    /**
     * Queries with a null configure and no exit callback and only reports the outcome. A null info
     * or a size of 0 or less reports false; otherwise needUpdate is passed on.
     */
    public void updateForSettings(Context context, UpdateCallback callback) {
        Logger.info("ExampleScan.VersionUpgradeManager", " updateForSettings doQueryProgress start");
        UpgrageModleHelper.getInstance().doQueryProgress(null, new UpgrageModleHelper.OnUpgradeQueryListener() {
            @Override
            public void onUpgradeQueryResult(AppUpdateInfo info) {
                if (info != null && info.size > 0) {
                    if (callback != null) {
                        callback.onUpdateResult(info.needUpdate);
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdateResult(false);
                    }
                }
            }
        }, null);
        Logger.info("ExampleScan.VersionUpgradeManager", " updateForSettings doQueryProgress end");
    }

    private boolean canShowNotification(Context context, String versionName, int versionCode) {
        // Always true, so both show methods always go on past their check.
        return true;
    }

    private void showNotification(Context context, String versionName, int versionCode) {
        if (!canShowNotification(context, versionName, versionCode)) {
            return;
        }
        // The message string is formatted with versionName.
        String contentTitle = context.getResources().getString(R.string.vivo_upgrade_app_new_version_fornotification);
        String contentText = context.getResources().getString(R.string.vivo_update_notify_message, versionName);
        Logger.info("ExampleScan.VersionUpgradeManager", "showNotification: contentTitle=" + contentTitle + ", contentText=" + contentText);

        // Tapping opens SettingsActivity with a flag extra and the version. FLAG_ACTIVITY_NEW_TASK
        // is needed because the caller passes the application context, not an Activity.
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vivo_scan_upgrade_notify", true);
        intent.putExtra("version", versionName);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its
        // extras with this version.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setTicker(contentTitle)
                .setContentIntent(pendingIntent);
        // On API levels above 25 it sets a summary icon extra along with ic_scan; older levels use
        // auto_update_notifi.
        if (android.os.Build.VERSION.SDK_INT > 25) {
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", R.drawable.notify_icon);
            builder.setExtras(bundle);
            builder.setSmallIcon(R.drawable.ic_scan);
        } else {
            builder.setSmallIcon(R.drawable.auto_update_notifi);
        }
        Notification notification = builder.build();
        // Replaces any default flags with sound only.
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Clears any earlier upgrade notice with the same id before posting this one.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
        Logger.info("ExampleScan.VersionUpgradeManager", "showNotification: end context = " + context);
        // Logs an analytics event carrying the notified version.
        DataCollector.getInstance().singleEvent("00002|039",
                ReportParams.versionParam(versionName));
    }

    /**
     * Same as showNotification but for API 26 and above: it builds the notice on channel
     * "channel_1".
     */
    private void showNotificationChannel(Context context, String versionName, int versionCode) {
        if (!canShowNotification(context, versionName, versionCode)) {
            return;
        }
        String contentTitle = context.getResources().getString(R.string.vivo_upgrade_app_new_version_fornotification);
        String contentText = context.getResources().getString(R.string.vivo_update_notify_message, versionName);
        Logger.info("ExampleScan.VersionUpgradeManager", "showNotification_26: contentTitle=" + contentTitle + ", contentText=" + contentText);

        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vivo_scan_upgrade_notify", true);
        intent.putExtra("version", versionName);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Creating a channel whose id already exists does not reset settings the user has changed,
        // so calling this on every notice is harmless.
        NotificationChannel channel = new NotificationChannel("channel_1", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, "channel_1")
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setTicker(contentTitle)
                .setContentIntent(pendingIntent);
        // Always sets the summary icon extra and ic_scan, since this path runs only on API 26 and
        // above.
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.notify_icon);
        builder.setExtras(bundle);
        builder.setSmallIcon(R.drawable.ic_scan);
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // As in showNotification, the previous notice with the shared id is removed before
        // posting.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
        Logger.info("ExampleScan.VersionUpgradeManager", "showNotification_26: end context = " + context);
        DataCollector.getInstance().singleEvent("00002|039",
                ReportParams.versionParam(versionName));
    }

    private void userUpgradeCheck(Context context, int configId, UpgrageModleHelper.OnExitApplicationCallback callback) {
        // 用户手动检测更新
        Logger.debug("ExampleScan.VersionUpgradeManager", "in userUpgradeCheck");
        // Keeps at most one manual check in flight; repeated taps while waiting are dropped.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        // Returns null only for a null context, which handleUpgradeAction already rejects.
        final Dialog dialog = createProgressDialog(context);
        Logger.debug("ExampleScan.VersionUpgradeManager", "showDialog");
        // showDialog returns false without showing when no live Activity is under the dialog, but
        // the query below still runs.
        Logger.debug("ExampleScan.VersionUpgradeManager", "" + showDialog(dialog));

        // The library configure comes from configId, which handleUpgradeAction sets to 67108864.
        UpgrageModleHelper.getInstance().doQueryProgress(UpgradeConfigure.getConfigure(configId),
                new UpgrageModleHelper.OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo info) {
                        Logger.debug("ExampleScan.VersionUpgradeManager", "UpgradeQueryResult is "
                                + info);
                        // Cleared first, so a new manual check can start even when this callback
                        // returns early below.
                        dialogShowing = false;
                        Logger.debug("ExampleScan.VersionUpgradeManager", "dismissDialog");
                        dismissDialog(dialog);
                        // userCancelled is set by the back key or the cancel listener while
                        // waiting. In that case, or without an answer, the query is stopped and
                        // no download starts.
                        if (userCancelled || info == null) {
                            UpgrageModleHelper.getInstance().doStopQuery();
                            return;
                        }
                        // Passes the answer to the library's download flow, whether or not
                        // needUpdate is set.
                        UpgrageModleHelper.getInstance().doDownloadProgress(info);
                        // The click event is sent only while ReportParams is running, then
                        // stopped, so one check produces one report.
                        if (ReportParams.isRunning()) {
                            DataCollector.getInstance().singleEvent(
                                    "00001|039",
                                    ReportParams.isUpdateParam(info.needUpdate),
                                    ReportParams.versionParam(info.vername!= null ? info.vername : "null"),
                                    ReportParams.clickAreaParam(R.id.upgrade_view));
                            ReportParams.stopRunning();
                        }
                    }
                }, callback);
    }

    /**
     * Shows the dialog only when its context unwraps to an Activity that is not finishing; returns
     * whether it was shown.
     */
    private boolean showDialog(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        Activity activity = getActivityFromDialog(dialog);
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        dialog.show();
        return true;
    }

    /**
     * Uses the same Activity guard as showDialog, so a dialog on a finishing Activity is left
     * alone.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Activity activity = getActivityFromDialog(dialog);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        return;
    }

    /**
     * Walks the ContextWrapper chain to the first Activity. A ContextThemeWrapper around an
     * Activity yields that Activity; an Application unwraps to a base that is neither, so the
     * result is null.
     */
    private Activity getActivityFromDialog(Dialog dialog) {
        Context context = dialog.getContext();
        Activity activity = null;

        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity)context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper)context).getBaseContext();
            } else {
                context = null;
            }
        }
        return activity;
    }

    /**
     * 自动检测更新
     *
     * @param context     当前上下文
     */
    public void upgradeAuto(Context context, String versionName, UpdateCallback callback) {
        // Runs the automatic check only when READ_PHONE_STATE is granted; otherwise it only logs,
        // and the callback is never called.
        Logger.error("ExampleScan.VersionUpgradeManager", " upgradeAuto");
        if (ContextCompat.checkSelfPermission(ScanApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            autoUpgradeCheck(context, versionName, callback);
        } else {
            Logger.error("ExampleScan.VersionUpgradeManager", " upgradeAuto else");
        }
    }

    private Dialog createProgressDialog(Context context) {
        if (context == null) {
            return null;
        }
        // Each new dialog starts uncancelled, so a back press during an earlier check does not
        // block this one.
        userCancelled = false;
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("");
        // Not cancelable, so the back key is handled only by the key listener below.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // When the dialog is dismissed, this tries to dismiss it again if it still reports
        // showing; any exception is swallowed.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and marks the check cancelled; returning true consumes
                // the key. The dialog then closes before the query answers, and the answer is
                // dropped.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    userCancelled = true;
                    return true;
                }
                return false;
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel through any other route also marks the check cancelled.
                userCancelled = true;
            }
        });

        return progressDialog;
    }

    private void cancelQuery() {
        // Used by action 4 in handleUpgradeAction.
        UpgrageModleHelper.getInstance().doStopQuery();
    }

    public void cancelUpgrade() {
        // The public counterpart of cancelQuery, making the same stop call.
        UpgrageModleHelper.getInstance().doStopQuery();
    }
}
