package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.NLService;

import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_ADD;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_CLEAR;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_CLEAR_ALL;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_REMOVED;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_SHOW_ALL;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_NOTIFICATION_UPDATE;

/**
 * The notification list of the lock view: rows for the entries of NLService._notifications, kept
 * in step with NLService's local ADD / REMOVED / UPDATE broadcasts. Dismissing a row asks NLService
 * (CLEAR) to cancel the notification; its REMOVED broadcast then takes the row away. Tapping a
 * row hands its contentIntent to onOpen; the clear-all control (shown while a clearable one is
 * listed) sends CLEAR_ALL.
 */
public class NotificationViewController {

    public static class NTBean {
        public String title;
        public String appName;
        public String packageName;
        public RemoteViews viewSmall;
        public boolean hasLarge;
        public boolean cancelable;
        public String mKey;
        public int mId;
        public PendingIntent pIntent;
    }

    private final Context mContext;
    private final ViewGroup mList;
    private final View mClearAll;
    private final Consumer<PendingIntent> mOnOpen;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra(NLService.EVENT_KEY);
            if (ACTION_NOTIFICATION_ADD.equals(intent.getAction())) {
                // The entry is read from NLService's map by key; one already gone adds no row.
                NTBean bean = NLService._notifications.get(key);
                if (bean != null) {
                    add(bean);
                }
            } else if (ACTION_NOTIFICATION_REMOVED.equals(intent.getAction())) {
                // Also the route by which a dismissed row disappears.
                remove(key);
            } else {
                // UPDATE: NLService rebuilds its map and sends an ADD for each entry.
                mList.removeAllViews();
            }
            // Recomputed after every event from the whole map, not from the rows shown.
            showClearAll();
        }
    };

    /**
     * True when the user has given this app notification access (NLService).
     */
    public static boolean isEnabled(Context context) {
        // This app's package among the enabled listener packages means notification access is
        // granted.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public NotificationViewController(Context context, ViewGroup list, View clearAll, Consumer<PendingIntent> onOpen) {
        mContext = context;
        mList = list;
        mClearAll = clearAll;
        mOnOpen = onOpen;
        // Rows for notifications already present; later ones arrive as broadcasts.
        for (NTBean bean : NLService._notifications.values()) {
            add(bean);
        }
        showClearAll();
        // Rows stay here; each goes when its REMOVED broadcast arrives.
        clearAll.setOnClickListener(v -> LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent(ACTION_NOTIFICATION_CLEAR_ALL)));
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_ADD);
        filter.addAction(ACTION_NOTIFICATION_REMOVED);
        filter.addAction(ACTION_NOTIFICATION_UPDATE);
        // Stays registered until destroy(); the owner must call it when the view goes away.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
    }

    /**
     * Asks NLService to post its active notifications again.
     */
    public void refresh() {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ACTION_NOTIFICATION_SHOW_ALL));
    }

    public void destroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    private void add(final NTBean bean) {
        // Dropping any row with the same key first keeps one row per notification, so an ADD for a
        // known key replaces it.
        remove(bean.mKey);
        View row = LayoutInflater.from(mContext).inflate(R.layout.lock_notification_item, mList, false);
        // The key as tag is how remove() finds the row.
        row.setTag(bean.mKey);
        TextView appName = row.findViewById(R.id.nt_app);
        appName.setText(bean.appName);
        TextView dismiss = row.findViewById(R.id.nt_dismiss);
        TextView title = row.findViewById(R.id.nt_title);
        title.setText(bean.title);
        if (bean.viewSmall != null) {
            try {
                ((ViewGroup) title.getParent()).addView(bean.viewSmall.apply(mContext, mList));
                title.setVisibility(View.GONE);
                // The content view's template is drawn for a light background; the row's own
                // texts turn dark on it.
                row.setBackgroundColor(Color.WHITE);
                appName.setTextColor(0x8A000000);
                dismiss.setTextColor(0xDE000000);
            } catch (RuntimeException e) {
                // A content view this process cannot inflate leaves the title.
                e.printStackTrace();
            }
        }
        // pIntent may be null; onOpen receives it as it is.
        row.setOnClickListener(v -> mOnOpen.accept(bean.pIntent));
        dismiss.setVisibility(bean.cancelable ? View.VISIBLE : View.GONE);
        // Only asks NLService; the row stays until REMOVED arrives.
        dismiss.setOnClickListener(v -> LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent(ACTION_NOTIFICATION_CLEAR).putExtra(NLService.EVENT_KEY, bean.mKey)
                        .putExtra(NLService.EVENT_ID, bean.mId).putExtra(NLService.EVENT_PACKAGE, bean.packageName)));
        // Index 0 puts the newest on top.
        mList.addView(row, 0);
    }

    private void showClearAll() {
        boolean clearable = false;
        for (NTBean bean : NLService._notifications.values()) {
            // Visible while any listed notification can be cancelled.
            clearable |= bean.cancelable;
        }
        mClearAll.setVisibility(clearable ? View.VISIBLE : View.GONE);
    }

    private void remove(String key) {
        View row = mList.findViewWithTag(key);
        if (row != null) {
            mList.removeView(row);
        }
    }
}
