/*
 * IntentService that picks one recommended theme and posts a promotional notification for it.
 * onHandleIntent refreshes theme data through ThemeUtils, then asks for a recommendation, passing
 * the packages already recommended from the "_theme" preferences; the callback moves the work to a
 * network thread. initTheme loads the icon and promo images, appends the theme's package to that
 * stored set and calls deliverNotification. The notification uses id 109; a tap sends the
 * APPLY_THEME action with the theme JSON, and a dismissal tells ThemeNotificationReceiver to
 * re-arm its alarm.
 */
package com.welrovan.smart.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemeNotificationService extends IntentService {
    /**
     * Assigned at the start of each intent and read later by initTheme on the network thread.
     */
    private SharedPreferences mPreferences;

    public ThemeNotificationService() {
        super("New Theme Reminder");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        mPreferences = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);

        ThemeUtils.get().update(getApplicationContext());
        // Copied into a new list, since the set returned by getStringSet must not be modified; the
        // list is also the one initTheme appends to.
        List<String> packs = new ArrayList<>(mPreferences.getStringSet("packages_recommeded", new TreeSet<String>()));


        ThemeUtils.get().getRecommendTheme(getApplicationContext(), packs, new ThemeUtils.ThemeReader() {
            @Override
            public void onTheme(ThemeEntity entity) {
                // The reader runs on the main thread, where Glide's blocking get() is refused: the
                // images load on a network thread.
                if (entity != null) {
                    AppExecutors.INSTANCE.networkIO().execute(() -> initTheme(entity, packs));
                }
            }
        });
    }

    private void initTheme(ThemeEntity themeInfo, List<String> packs) {
        String name, message;
        Bitmap largeIcon = null, prevMap = null;
        name = themeInfo.getName();
        // The notification text is the formatted string resource with the theme's name filled in.
        message = getResources().getString(R.string.notification_msg, name);
        try {
            String icon = null;
            String promo = null;
            icon = themeInfo.getIcon();
            promo = themeInfo.getPromo();

            // Only http or https URLs are fetched; anything else leaves the bitmap null, so the
            // notification goes out without that image. The icon loads at 96x96 and the promo at
            // screen width by half that.
            if (icon != null && icon.startsWith("http")) {
                largeIcon = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(themeInfo.getIcon())
                        .into(48 * 2, 48 * 2)
                        .get();

            }
            if (promo != null && promo.startsWith("http")) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                prevMap = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(themeInfo.getPromo())
                        .into(width, width / 2)
                        .get();
            }

            // The package is recorded only after both images loaded: a Glide failure jumps to the
            // catch, so nothing is stored and no notification is posted for this run.
            packs.add(themeInfo.getPackageName());
            // A HashSet drops duplicates before the list is stored back as the recommended set.
            mPreferences.edit().putStringSet("packages_recommeded", new HashSet<String>(packs)).apply();
            deliverNotification(getApplicationContext(), name, message, largeIcon, prevMap, themeInfo.toJSonString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void deliverNotification(final Context context, final String title, final String message,
                                     final Bitmap bitmap, final Bitmap prev, final String jSonPayload) {

        try {
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //First Cancel previous notification
            nm.cancel(109);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, WelcomeWizard.getNotificationChannelId(getApplicationContext(), "theme_notification_1", "Theme Recommendation"));
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setContentInfo(message);
            if (prev != null) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                        .bigPicture(prev)
                        .setBigContentTitle(title)
                        .setSummaryText(message);
                builder.setStyle(style);
            }
            builder.setWhen(System.currentTimeMillis());
            // Both branches set the same small icon; the large icon is applied only from Lollipop
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_launcher_home);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher_home);
            }

            // The package restricts this implicit action to activities inside this app.
            Intent intent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME").setPackage(context.getPackageName());
            // SINGLE_TOP with CLEAR_TOP delivers the intent to an existing instance instead of
            // creating another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("THEME", jSonPayload);
            intent.putExtra("FROM", "NOTIFICATION");
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier untapped
            // pending intent with this theme's.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, 0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            // Dismissing the reminder broadcasts onReset, and the receiver then re-arms its alarm
            // 7 hours ahead instead of starting this service.
            Intent resetIntent = new Intent(context, ThemeNotificationReceiver.class);
            resetIntent.putExtra("onReset", true);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, resetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            final Notification notification = builder.build();
            notification.deleteIntent = deleteIntent;
            // The defaults are ORed onto the flags build() already set rather than replacing them.
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= 0x10;
            notification.defaults |= 8;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            // From Lollipop the default audio attributes choose the sound's stream; older versions
            // use the notification stream directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
            } else {
                notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
            }
            // The fixed id 109 matches the cancel above, so each reminder replaces the previous
            // one.
            nm.notify(109, notification);
        } catch (Exception e) {
        }

    }

}
