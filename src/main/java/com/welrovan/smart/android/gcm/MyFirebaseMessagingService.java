/*
 * Turns each incoming Firebase Cloud Messaging push into one notification, and keeps the latest
 * registration token. onMessageReceived downloads an optional banner and icon named in the data
 * payload with Glide, falling back to getBitmapfromUrl, and takes title and text from the
 * notification payload or from defaults. When a theme_package key is present, ThemeUtils looks the
 * theme up, and on a network thread any image still missing is taken from the theme's promo or
 * icon URL before sendNotification runs; otherwise the notification is posted at once.
 * sendNotification opens ThemesActivity with the theme JSON when there is one, and Launcher
 * otherwise.
 */
package com.welrovan.smart.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    /**
     * Instance fields, not locals, so the async theme callback can fill in whichever image the
     * payload did not supply; each message starts with none.
     */
    private Bitmap bitmap, icon;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token overwrites the one stored under this key, so only the latest survives;
        // apply() writes it to disk asynchronously.
        String TOKEN = "token";
        SharedPreferences sharedPreferences = getSharedPreferences("GameZop", MODE_PRIVATE);
        sharedPreferences.edit().putString(TOKEN, token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        bitmap = icon = null;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a imgurl and convert to bitmap.
        if (remoteMessage.getData().containsKey("imgurl")) {
            String imgurl = remoteMessage.getData().get("imgurl");
            try {
                // The banner is requested at full screen width and half that height, e.g. 1080
                // wide gives 1080x540; get() blocks this thread until Glide finishes or throws.
                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                bitmap = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imgurl)
                        .into(width, width / 2)
                        .get();
            } catch (Exception e) {
                // Any Glide failure falls back to a direct HTTP download, which yields null when
                // it fails too, so the notification then has no big picture.
                bitmap = getBitmapfromUrl(imgurl);
                e.printStackTrace();
            }
        }
        // Check if message contains a imgicon and convert to bitmap.
        if (remoteMessage.getData().containsKey("imgicon")) {
            String imgurl = remoteMessage.getData().get("imgicon");
            try {
                // The large icon is decoded at 96x96 pixels (48*2).
                icon = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imgurl)
                        .into(48 * 2, 48 * 2)
                        .get();
            } catch (Exception e) {
                icon = getBitmapfromUrl(imgurl);
                e.printStackTrace();
            }
        }
        // Stays null unless the data payload names a package; that null chooses both the branch at
        // the end of this method and the activity a tap opens.
        String theme = null;
        if (remoteMessage.getData().containsKey("theme_package")) {
            theme = remoteMessage.getData().get("theme_package");
        }
        // The message starts empty, so a data-only push without a theme shows the app name with
        // empty text.
        String title = null, message = "";
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        } else {
            // A data-only push has no title of its own, so the application name is used.
            title = getResources().getString(R.string.application_name);
            if (theme != null){
                message = "Did you check new Theme";
            }
        }
        // Final copies so the anonymous reader and the lambda inside it can capture them.
        final String _title = title;
        final String _message = message;
        if (theme != null) {
            ThemeUtils.get().getThemeByPackage(getApplicationContext(), theme, new ThemeUtils.ThemeReader() {
                @Override
                public void onTheme(ThemeEntity entity) {
                    // An unknown theme package posts no notification at all. The reader runs on
                    // the main thread, where Glide's blocking get() is refused: the images load on
                    // a network thread.
                    if (entity != null) AppExecutors.INSTANCE.networkIO().execute(() -> {
                        // A banner from the payload takes precedence; the theme's promo is used
                        // only when none loaded and the promo is an http or https URL.
                        if (bitmap == null && entity.getPromo().startsWith("http")) {
                            try {
                                DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
                                int width = displayMetrics.widthPixels;
                                bitmap = Glide.with(getApplicationContext())
                                        .asBitmap()
                                        .load(entity.getPromo())
                                        .into(width, width / 2)
                                        .get();
                            } catch (Exception e) {
                                // This fallback prints no stack trace; a null result leaves the
                                // notification without a big picture.
                                bitmap = getBitmapfromUrl(entity.getPromo());
                            }
                        }
                        if (icon == null && entity.getIcon().startsWith("http")) {
                            try {
                                icon = Glide.with(getApplicationContext())
                                        .asBitmap()
                                        .load(entity.getIcon())
                                        .into(48 * 2, 48 * 2)
                                        .get();
                            } catch (Exception e) {
                                icon = getBitmapfromUrl(entity.getIcon());
                            }
                        }
                        com.welrovan.smart.android.utils.Log.i("MyFirebaseMessagingService", "sendNotification", "THEME:" + entity.getPackageName());
                        // Passing the theme's JSON makes sendNotification route the tap to
                        // ThemesActivity with that theme.
                        sendNotification(_title, _message, icon, bitmap, entity.toJSonString());
                    });
                }
            });
        } else {
            com.welrovan.smart.android.utils.Log.i("MyFirebaseMessagingService", "sendNotification", "MESSAGE:" + _message);
            // With no theme the notification goes out on the current thread with whatever images
            // loaded above.
            sendNotification(_title, _message, icon, bitmap, null);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, Bitmap iconBitmap, Bitmap bitmap, String theme) {
        // The tap target depends only on whether theme JSON was passed in.
        Intent intent;
        if (theme == null) {
            intent = new Intent(this, Launcher.class);
        } else {
            intent = new Intent(this, ThemesActivity.class);
        }
        // If the target activity is already in the task, the activities above it are finished and
        // that instance is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (theme != null) {
            intent.putExtra("THEME", theme);
            intent.putExtra("FROM", "PROMO_NOTIFICATION");
        }

        // The pending intent can be used only once
        int pendingIntentFlags;

        // API 31 requires a mutability flag to be supplied on the PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        }


        // Request code 0 with FLAG_UPDATE_CURRENT: an untapped earlier pending intent is reused
        // with this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                pendingIntentFlags);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 every notification needs a channel; the id comes from
            // WelcomeWizard.getNotificationChannelId for this id and name.
            notificationBuilder = new NotificationCompat.Builder(this, WelcomeWizard.getNotificationChannelId(getApplicationContext(), "theme_notification_1", "Theme Recommendation"));
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        if (iconBitmap != null) {
            notificationBuilder.setLargeIcon(iconBitmap);
        }
        // The body is shown twice: as the content text and as the content info.
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_home)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentInfo(messageBody);

        if (this.bitmap != null) {
            NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody);
            notificationBuilder.setStyle(bigPicture);
        }
        // Auto-cancel removes the notification once the user taps it.
        notificationBuilder.setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each push replaces the notification from the previous one instead of
        // adding another.
        int notificationId = 1;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Blocking plain GET: getInputStream throws for error statuses and decodeStream gives null for
     * undecodable data, so the caller gets either a bitmap or null and never an exception. It must
     * not run on the main thread.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream and frees the socket, after a success or a failure.
            if (connection != null) connection.disconnect();
        }
    }
}
