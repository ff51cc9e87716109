/*
 * Decides whether the app holds its runtime permissions, overlay access and system-settings write
 * access, and leads the user to the grant screens for whatever is missing. Each runtime permission
 * is classified into a PermissionState by combining the platform grant check, the rationale flag
 * and a private SharedPreferences record of permissions already requested once. The request flows
 * split permissions into ones that can still be requested in-app and ones only the settings screen
 * can change, then fall back to the overlay, write-settings and app-details screens in that order.
 * Dialog helpers put a confirmation in front of these flows, and intent builders pick an overlay
 * screen, with per-manufacturer fallbacks chosen from system properties. The asked-once record
 * only stays current if callers pass permission results through onRequestPermissionsResult.
 */
package com.welrovan.smart.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.SplashActivity;
import com.welrovan.smart.android.settings.SearchSettings;
import com.welrovan.smart.android.widget.ExpandableLayout;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers and small nested types only; the annotations let the API 23 calls compile, while
 * SDK_INT checks inside the methods decide at run time whether those calls are reached.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressLint("NewApi")
public class PermisssionUtils {
	/**
	 * True on API 23 and later; below that, permissions are granted at install time and the
	 * helpers here treat ordinary permissions as held.
	 */
	public static boolean shouldAskPermission() {
		return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}

	/**
	 * Below API 23 drawing overlays needs no runtime grant, so true is returned without asking the
	 * system.
	 */
	public static boolean canDrawOverlays(Context context) {
		if (shouldAskPermission())
			return Settings.canDrawOverlays(context);
		else
			return true;
	}

	/**
	 * Same pattern as canDrawOverlays, for the permission to modify system settings.
	 */
	public static boolean canWrite(Context context) {
		if (shouldAskPermission())
			return Settings.System.canWrite(context);
		else
			return true;
	}

	/**
	 * True only on API 23+ when the permission is not yet granted; older devices never need
	 * asking.
	 */
	private static boolean shouldAskPermission(Context context, String permission) {
		boolean result = shouldAskPermission();
		if (result) {
			int permissionResult = ContextCompat.checkSelfPermission(context, permission);
			if (permissionResult != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps one permission to a state. PERMITTED when granted or below 23. For an Activity: DENY
	 * when the system would show a rationale, DISABLE when it would not but the permission was
	 * requested before, ASK when it was never requested. Example: camera refused once with a
	 * rationale available gives DENY; refused again so no rationale is offered, with the asked
	 * flag stored, gives DISABLE.
	 */
	public static PermissionState checkPermission(Context context, String permission) {

		if (shouldAskPermission(context, permission)) {

			// Rationale can only be queried on an Activity, so any other context falls through to
			// DENY.
			if (context instanceof Activity) {
				if (((Activity) context).shouldShowRequestPermissionRationale(permission))
					return PermissionState.DENY;
				else {
					// No rationale means either never asked or the system no longer offers the
					// dialog; the stored flag tells the two apart.
					if (isPermissionAsked(context, permission))
						return PermissionState.DISABLE;
					else
						return PermissionState.ASK;

				}

			} else
				return PermissionState.DENY;
		} else
			return PermissionState.PERMITTED;
	}

	/**
	 * Stores true under "asked_first" plus each permission name in the private "_permission" file;
	 * apply writes to disk in the background but updates the in-memory values at once, so
	 * isPermissionAsked sees them immediately.
	 */
	public static void firstTimeAskingPermission(Context context, String[] permissions) {

		SharedPreferences sharedPreference = context.getSharedPreferences("_permission", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		for (String permission : permissions)
			editor.putBoolean("asked_first" + permission, true);
		editor.apply();
	}

	/**
	 * Defaults to false, so a permission with no record counts as never asked and checkPermission
	 * yields ASK rather than DISABLE.
	 */
	public static boolean isPermissionAsked(Context context, String permission) {
		return context.getSharedPreferences("_permission", Context.MODE_PRIVATE).getBoolean("asked_first" + permission,
				false);
	}

	/**
	 * Contract for an activity that runs these flows; each of the eight request codes tags exactly
	 * one requestPermissions or startActivityForResult call in this class, so result handlers can
	 * tell which flow returned.
	 */
	public interface IOnPermissionActivity {
		int REQUEST_CODE_PERMISSIONS_LOCATION = 985;
		int REQUEST_CODE_PERMISSIONS_WALL = 986;
		int REQUEST_CODE_PERMISSIONS_ALL = 987;
		int REQUEST_CODE_PERMISSIONS_SEARCH = 988;
		int REQUEST_CODE_PERMISSIONS_LOCK = 989;
		int REQUEST_CODE_PERMISSIONS_OVERLAY = 990;
		int REQUEST_CODE_PERMISSIONS_WRITE = 991;
		int REQUEST_CODE_PERMISSIONS_APPSETTING = 992;

		void requestPermisssion();

		boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults);

		boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);

		boolean hasPermissions();
	}

	/**
	 * ASK: never requested. DENY: rationale available, or the context is not an Activity; a new
	 * request can still be made. DISABLE: requested before with no rationale offered; only the
	 * settings screen can grant it. PERMITTED: granted, or below API 23.
	 */
	public enum PermissionState {
		ASK, DENY, DISABLE, PERMITTED
	}

	/**
	 * Must be called from the activity's permission callback: every requested permission is marked
	 * as asked whatever the grant results, which is what later lets checkPermission report
	 * DISABLE. requestCode and grantResults are not read.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// save as asked already...
		firstTimeAskingPermission(activity, permissions);

	}

	/**
	 * Bare grant check, without the rationale or asked-once logic of checkPermission; below 23
	 * always true.
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (shouldAskPermission()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
			else
				return true;
		} else
			return true;
	}

	/**
	 * Returns true when it started a request or showed the settings dialog, and false when it did
	 * nothing (below 23, or already PERMITTED).
	 */
	public static boolean onLocationPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};
		PermissionState state = PermisssionUtils.checkPermission(activity, permissions[0]);
		// ASK and DENY can both still raise the system dialog; DISABLE cannot, so the user is sent
		// toward app settings instead.
		if (state == PermissionState.ASK || state == PermissionState.DENY) {
			activity.requestPermissions(permissions, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCATION);
		} else if (state == PermissionState.DISABLE) {
			showAlertForLocation(activity);
		} else
			return false;

		return true;
	}

	/**
	 * Same shape as onLocationPermission for the storage permission, with a toast and a direct
	 * jump to app settings in the DISABLE case.
	 */
	public static boolean onWallpaperPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		// From API 33 on the storage permission is never requested here, and false is returned at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return false;

		String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
		PermissionState state = PermisssionUtils.checkPermission(activity, permissions[0]);
		if (state == PermissionState.ASK || state == PermissionState.DENY) {
			activity.requestPermissions(permissions, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WALL);
		} else if (state == PermissionState.DISABLE) {
			Toast.makeText(activity, "Allow Files and Media(Storage) Permission", Toast.LENGTH_LONG).show();
			// startAppSetting opens nothing if hasAllPermission and hasLockerPermission already
			// hold.
			startAppSetting(activity);
		} else
			return false;

		return true;
	}

	/**
	 * Checks only the runtime permissions from getAllPermission, unlike hasAllPermission, which
	 * also needs overlay and write-settings access.
	 */
	public static boolean hasAllPermissionEnabled(Activity activity) {
		if (!shouldAskPermission())
			return true;

		String permissions[] = getAllPermission();
		for (String permission : permissions) {
			if (!hasPermission(activity, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both lists have five entries and share camera, fine and coarse location and contacts; from
	 * API 33 the notification permission takes the place of the storage one.
	 */
	private static String[] getAllPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS,
					android.Manifest.permission.READ_CONTACTS};
		else
			return new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_CONTACTS,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Overlay access is read first because below 23 it is the only thing that can be missing; from
	 * 23 every listed runtime permission, overlay and write settings must all hold.
	 */
	public static boolean hasAllPermission(Activity activity) {
		boolean overlay = canDraw(activity);
		if (!shouldAskPermission())
			return overlay;

		String permissions[] = getAllPermission();
		for (String permission : permissions) {
			if (!hasPermission(activity, permission)) {
				return false;
			}
		}
		if (overlay && canWrite(activity))
			return true;
		else
			return false;
	}

	/**
	 * Returns true only when some permissions are DISABLE and none can be requested, with nothing
	 * launched, leaving the caller to send the user elsewhere; otherwise false, whether or not a
	 * screen was opened. Example: camera DISABLE and contacts ASK requests contacts alone under
	 * the all code; a later call with only camera left returns true.
	 */
	public static boolean onApplyAllPermissionRequest(Activity activity) {
		// Below 23 there are no runtime requests, so only the overlay screen can help.
		if (!shouldAskPermission()) {
			if (!canDraw(activity))
				startOverdraw(activity);

			return false;
		}

		List<String> toRequest = new ArrayList<>();
		List<String> rejected = new ArrayList<>();
		String permissions[] = getAllPermission();
		for (String permission : permissions) {
			PermissionState state = PermisssionUtils.checkPermission(activity, permission);
			// PERMITTED permissions land in neither list and are left alone.
			if (state == PermissionState.ASK || state == PermissionState.DENY) {
				toRequest.add(permission);
			} else if (state == PermissionState.DISABLE) {
				rejected.add(permission);
			}
		}

		// Checked before the special screens, so when everything left is refused, overlay and
		// write settings are not offered.
		if (rejected.size() > 0 && toRequest.size() == 0) {
			return true;
		} else {
			if (toRequest.size() > 0) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					activity.requestPermissions(toRequest.toArray(new String[0]),
							IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_ALL);
				}
			} else {
				// Here no runtime permission is requestable or refused, so only the special grants
				// remain; one screen opens per call, overlay before write settings.
				if (!canDraw(activity)) {
					startOverdraw(activity);
				} else if (!canWrite(activity)) {
					startWrite(activity);
				} else if (rejected.size() > 0) {
					startAppSetting(activity);
				}
			}
			return false;
		}
	}

	/**
	 * Needs contacts plus write-settings access; below 23 true without checking write settings.
	 */
	public static boolean hasAllSearchPermission(Launcher activity) {
		if (!shouldAskPermission())
			return true;

		String permissions[] = {android.Manifest.permission.READ_CONTACTS};
		for (int i = 0; i < permissions.length; i++) {
			if (!hasPermission(activity, permissions[i]))
				return false;
		}

		return canWrite(activity);
	}

	/**
	 * Contacts is requested when ASK or DENY; otherwise a missing write-settings grant is
	 * explained through a dialog, and only when that is held and contacts was refused does the app
	 * settings screen open.
	 */
	public static void onSearchPermissionRequest(Launcher activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		List<String> toRequest = new ArrayList<>();
		List<String> rejected = new ArrayList<>();
		String permissions[] = {android.Manifest.permission.READ_CONTACTS};
		for (String permission : permissions) {
			PermissionState state = PermisssionUtils.checkPermission(activity, permission);
			if (state == PermissionState.ASK || state == PermissionState.DENY) {
				toRequest.add(permission);
			} else if (state == PermissionState.DISABLE) {
				rejected.add(permission);
			}
		}
		if (toRequest.size() > 0) {
			activity.requestPermissions(toRequest.toArray(new String[0]),
					IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_SEARCH);
		} else {
			if (!canWrite(activity)) {
				showWriteSettingsAlert(activity);
			} else if (rejected.size() > 0) {
				startAppSetting(activity);
			}
		}
	}

	/**
	 * No SDK check of its own; hasPermission already returns true below 23.
	 */
	public static boolean hasLockerPermission(Context context) {
		String permissions[] = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA};

		for (int i = 0; i < permissions.length; i++) {
			if (!hasPermission(context, permissions[i]))
				return false;
		}
		return true;
	}

	/**
	 * Same pattern as hasAllPermission for the lock-screen permissions: phone state and camera,
	 * plus overlay and write settings.
	 */
	public static boolean canDrawLock(Context context) {
		boolean overlay = canDraw(context);
		if (!shouldAskPermission())
			return overlay;

		String permissions[] = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA};
		for (int i = 0; i < permissions.length; i++) {
			if (!hasPermission(context, permissions[i]))
				return false;
		}

		if (overlay && canWrite(context))
			return true;
		else
			return false;
	}

	/**
	 * Private, reached from the lock-screen dialogs. Runtime permissions go first; the special
	 * screens are tried only when neither camera nor phone state can be requested, overlay, then
	 * write settings, then app settings for refused ones.
	 */
	private static void onApplyLockerPermission(Activity activity) {
		if (!shouldAskPermission()) {
			if (!canDraw(activity))
				startOverdraw(activity);

			return;
		}

		// Both grants are read up front, and the fallback below uses these values rather than
		// checking again.
		boolean overlayPermission = canDraw(activity);
		boolean writePermission = canWrite(activity);

		List<String> toRequest = new ArrayList<>();
		List<String> rejected = new ArrayList<>();

		String permissions[] = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE};
		for (String permission : permissions) {
			PermissionState state = PermisssionUtils.checkPermission(activity, permission);
			if (state == PermissionState.ASK || state == PermissionState.DENY) {
				toRequest.add(permission);
			} else if (state == PermissionState.DISABLE) {
				rejected.add(permission);
			}
		}
		if (toRequest.size() > 0) {
			activity.requestPermissions(toRequest.toArray(new String[0]),
					IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_LOCK);
		} else {
			if (!overlayPermission) {
				startOverdraw(activity);
			} else if (!writePermission) {
				startWrite(activity);
			} else if (rejected.size() > 0) {
				startAppSetting(activity);
			}
		}
	}

	/**
	 * Returns early when canDrawLock already holds. The dialog is built here and shown through
	 * runOnUiThread; Continue runs the locker flow and Cancel only closes it.
	 */
	public static void showAlertForLockScreen(Activity activity) {
		if (canDrawLock(activity))
			return;

		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_lockscreen)
				.setMessage(R.string.permission_dialog_msg_lockscreen_first)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onApplyLockerPermission(activity);
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * No early check; shown for the DISABLE case, so Continue goes to app settings, where a
	 * refused permission can still be turned on.
	 */
	public static void showAlertForLocation(Activity activity) {
		String title = activity.getString(R.string.permission_dialog_title) + " "
				+ activity.getString(R.string.permission_title_location);
		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(R.string.permission_desc_location)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSetting(activity);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Skipped when overlay access is already held; Continue opens the overlay settings screen.
	 */
	public static void showAlertForLockScreenOverlay(Activity activity) {
		if (canDraw(activity))
			return;

		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_overlay)
				.setMessage(R.string.permission_dialog_msg_lockscreen_overlay)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startOverdraw(activity);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Skipped when write settings access is already held; Continue opens that settings screen.
	 */
	public static void showAlertForLockScreenWrite(Activity activity) {
		if (canWrite(activity))
			return;

		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_title_writesetting)
				.setMessage(R.string.permission_dialog_msg_lockscreen_write)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startWrite(activity);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Skipped when hasAllPermission holds, so it also appears when only overlay or write settings
	 * are missing.
	 */
	public static void showAlertForAllOther(Activity activity) {
		if (hasAllPermission(activity))
			return;

		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_other)
				.setMessage(R.string.permission_dialog_msg_other)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The boolean from onApplyAllPermissionRequest is not used by this button.
						onApplyAllPermissionRequest(activity);
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(() -> dialog.show());
	}

	/**
	 * Same as showAlertForLockScreen but with a different message, and the dialog is dismissed
	 * explicitly after the flow starts.
	 */
	public static void showAlertForLockScreenOther(Activity activity) {
		if (canDrawLock(activity))
			return;

		final Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.permission_dialog_title_lockscreen)
				.setMessage(R.string.permission_dialog_msg_lockscreen)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onApplyLockerPermission(activity);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.btn_cancel, null).create();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Below 23, or with write access held, nothing is shown. The dialog is shown directly rather
	 * than posted, so this must run on the UI thread.
	 */
	public static void showWriteSettingsAlert(Activity activity) {
		if (!shouldAskPermission())
			return;

		if (canWrite(activity))
			return;
		new AlertDialog.Builder(activity).setTitle(R.string.permission_title_writesetting)
				.setMessage(R.string.permission_dialog_msg_search_write)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startWrite(activity);
					}
				}).setNegativeButton(R.string.btn_not_now, null).create().show();

	}

	/**
	 * Posts a reminder that opens the overlay settings screen when tapped. Returns without posting
	 * below 23, with a null context, or on any exception, which is swallowed. Posting again under
	 * the same id replaces an earlier reminder instead of adding another.
	 */
	public static void showAlertNotificationDrawPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;

		if (context == null)
			return;

		try {
			NotificationCompat.Builder builder;
			// From API 26 notifications need a channel; WelcomeWizard.getNotificationChannelId
			// supplies its id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(context, WelcomeWizard
						.getNotificationChannelId(context.getApplicationContext(), "_set_permission_channel",
								"Permission Alert"));
			} else
				builder = new NotificationCompat.Builder(context);
			// Tapping the reminder also dismisses it.
			builder.setAutoCancel(true);
			builder.setContentText(context.getString(R.string.perm_notification_content));
			builder.setContentTitle(context.getString(R.string.perm_notification_title));
			builder.setSmallIcon(R.drawable.ic_launcher_home);

			Intent overlayIntent = getScreenOverlayIntent(context);
			// When no overlay screen resolves, the notification is still posted, just with no tap
			// action.
			if (overlayIntent != null) {
				// setFlags replaces the NO_HISTORY and EXCLUDE_FROM_RECENTS flags set earlier;
				// NEW_TASK is needed to start an activity from a non-Activity context.
				overlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 41 with FLAG_UPDATE_CURRENT replaces any earlier pending intent for
				// this reminder; immutable, so no other app can fill it in.
				builder.setContentIntent(PendingIntent.getActivity(context, 41, overlayIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			}
			Notification notifiction = builder.build();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(237, notifiction);
		} catch (Exception e) {
		}
	}

	/**
	 * Prefers the standard overlay settings action on 23+ when some activity resolves it;
	 * otherwise tries the manufacturer-specific intent; returns null when neither resolves.
	 * isCallable accepts the null that the fallback can return.
	 */
	public static Intent getScreenOverlayIntent(Context context) {
		Intent intent = null;
		if (shouldAskPermission()) {
			intent = getOverayIntentMarshMallow(context);
			if (isCallable(context, intent))
				return intent;
		}

		intent = getOverlayIntentOther(context);
		if (isCallable(context, intent)) {
			// Applied here because the manufacturer builders do not set these flags themselves.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			return intent;
		}

		return null;
	}

	/**
	 * Overlay settings filtered to this package through its "package:" URI.
	 */
	public static Intent getOverayIntentMarshMallow(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	/**
	 * Write-settings screen for this package, built the same way as the overlay intent.
	 */
	public static Intent getWriteSettingsIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
				Uri.parse("package:" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return intent;
	}

	/**
	 * App details page in system settings. If building the first intent throws, the fallback keeps
	 * the same action but has no data URI or flags.
	 */
	public static Intent getAppSettings(Context context) {
		Intent intent;
		try {
			intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} catch (Exception e) {
			// Fallback without the package uri
			intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		}
		return intent;
	}

	/**
	 * Returns false when overlay access is already held or when starting the screen throws,
	 * including when getScreenOverlayIntent found nothing; the result comes back under the overlay
	 * request code.
	 */
	public static boolean startOverdraw(Activity activity) {
		if (canDraw(activity))
			return false;
		try {
			Intent intent = PermisssionUtils.getScreenOverlayIntent(activity);
			activity.startActivityForResult(intent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Same pattern as startOverdraw for the write-settings screen, with the result under the write
	 * request code.
	 */
	public static boolean startWrite(Activity activity) {
		if (canWrite(activity))
			return false;
		try {
			Intent intent = PermisssionUtils.getWriteSettingsIntent(activity);
			activity.startActivityForResult(intent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Skipped when every permission checked by hasAllPermission and hasLockerPermission is already
	 * held.
	 */
	public static boolean startAppSetting(Activity activity) {
		if (hasAllPermission(activity) && hasLockerPermission(activity))
			return false;
		// Any failure to start the settings screen is reported as false rather than thrown.
		try {
			Intent intent = PermisssionUtils.getAppSettings(activity);
			activity.startActivityForResult(intent, IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_APPSETTING);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * True unless the user turned off the "show_search_permission" setting (default true) or every
	 * search permission is already held.
	 */
	public static boolean showSearch(Launcher launcher) {
		return SearchSettings.get().getBool("show_search_permission", true)
				&& !hasAllSearchPermission(launcher);
	}

	/**
	 * Builds an expandable list explaining each permission group and shows it in a dialog with
	 * Continue, Cancel and Skip buttons.
	 */
	public static void showReadMoreDialog(final SplashActivity activity) {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// Inflated with no parent; the dialog becomes the view's container through setView below.
		View view = layoutInflater.inflate(R.layout.inclide_layout_permission, null);

		final ExpandableLayout el = view.findViewById(R.id.el);
		el.setRenderer(R.layout.layout_parent, R.layout.layout_child,
				new ExpandableLayout.Renderer<Permission, Integer>() {

					// Parents show a title, an icon and an arrow that points up while expanded.
					@Override
					public void renderParent(View view, Permission perm, boolean isExpanded, int parentPosition) {
						((TextView) view.findViewById(R.id.tvParent)).setText(perm.textId);
						((ImageView) view.findViewById(R.id.icon)).setImageResource(perm.iconId);
						view.findViewById(R.id.arrow)
								.setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
					}

					// The child is a string resource id, so setText(int) resolves it.
					@Override
					public void renderChild(View view, Integer child, int childPosition) {
						((TextView) view.findViewById(R.id.tvChild)).setText(child);
					}

					// Only the arrow changes on expand or collapse; the title and icon stay as
					// rendered.
					@Override
					public void updateState(int parentPosition, boolean isExpanded, View view) {
						view.findViewById(R.id.arrow)
								.setBackgroundResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
					}
				});
		// Raw type so the same variable can hold each new section in turn.
		ExpandableLayout.Section section;

		// The storage section appears only below API 33 and is the only one that starts expanded,
		// so from 33 the list begins with phone, all collapsed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			section = new ExpandableLayout.Section<Permission, Integer>();
			section.parent = new Permission(R.string.permission_title_storage, R.drawable.ic_folder_black_24dp);
			section.children = R.string.permission_desc_storage;
			section.expanded = true;
			el.addSection(section);
		}

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_phone, R.drawable.ic_call_black_24dp);
		section.children = R.string.permission_desc_phone;
		el.addSection(section);

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_location, R.drawable.ic_place_black_24dp);
		section.children = R.string.permission_desc_location;
		el.addSection(section);

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp);
		section.children = R.string.permission_desc_contact;
		el.addSection(section);

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp);
		section.children = R.string.permission_desc_camera;
		el.addSection(section);

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp);
		section.children = R.string.permission_desc_overlay;
		el.addSection(section);

		section = new ExpandableLayout.Section<Permission, Integer>();
		section.parent = new Permission(R.string.permission_title_writesetting,
				R.drawable.ic_settings_applications_black_24dp);
		section.children = R.string.permission_desc_writesetting;
		el.addSection(section);

		final Dialog dialog = new AlertDialog.Builder(activity).setView(view).setTitle(R.string.permission_dialog_title)
				.setPositiveButton(R.string.btn_continue, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Continue hands control to the activity's requestPermisssion.
						activity.requestPermisssion();
					}
				}).setNegativeButton(R.string.btn_cancel, null)
				.setNeutralButton(R.string.btn_skip, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// From API 33 storage is never requested, so Skip goes straight on to
						// start.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							activity.start();
							return;
						}

						// Below 33, Skip still asks for storage when it is missing on 23+, and
						// starts only once it is held or not needed.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
								!PermisssionUtils.hasPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							activity.requestPermission();
						} else {
							activity.start();
						}
					}
				}).create();

		activity.runOnUiThread(() -> dialog.show());
	}

	/**
	 * Uses the application context. On 23+ asks Settings. On API 19 to 22 the app-op is read
	 * through reflection, and any reflection failure counts as allowed. Below 19 overlay is taken
	 * as held only when no overlay settings screen resolves.
	 */
	public static boolean canDraw(Context context) {
		context = context.getApplicationContext();
		if (shouldAskPermission())
			return canDrawOverlays(context);
		else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				int result;
				try {
					// op 24 is the system alert window op
					Method dispatchMethod = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class,
							String.class);
					dispatchMethod.setAccessible(true);
					// Binder.getCallingUid outside an incoming binder call returns this process's
					// own uid, so the op is checked for the app itself.
					result = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(),
							context.getPackageName());
				} catch (NoSuchMethodException e) {
					// Each caught reflection failure is logged and reported as allowed.
					e.printStackTrace();
					return true;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return true;
				} catch (ClassCastException e) {
					e.printStackTrace();
					return true;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return true;
				}

				return result == AppOpsManager.MODE_ALLOWED;
			} else
				return getScreenOverlayIntent(context) == null;
		}
	}

	/**
	 * Parent item for the read-more list: string and drawable resource ids for the title and icon.
	 */
	private static class Permission {
		public final int textId;
		public final int iconId;

		public Permission(int text, int icon) {
			textId = text;
			iconId = icon;
		}
	}

	/**
	 * Chooses by Build.MANUFACTURER, compared case-insensitively, and returns null for any other
	 * maker; some branches can return null themselves.
	 */
	public static Intent getOverlayIntentOther(Context context) {

		if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
			return Huawei.overlay(context);
		} else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
			return Meizu.getOverlay(context);
		} else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
			return Oppo.getOverlay();
		} else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
			return Xiaomi.getOverlay(context);
		} else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
			return ZTE.getOverlay();
		}

		return null;
	}

	// Huawei
	public static class Huawei {
		/**
		 * Reads the property through getVersion and maps three known major-version prefixes to
		 * "e3", "e4" and "e5"; anything else, including the "1.0" that getVersion returns on
		 * failure, is passed back unchanged.
		 */
		public static String getEmui() {
			String emui = getVersion("ro.build.version.emui");
			if (emui.startsWith("EmotionUI_3")) {
				return "e3";
			}
			if (emui.startsWith("EmotionUI_4")) {
				return "e4";
			}
			if (emui.startsWith("EmotionUI_5")) {
				return "e5";
			}
			return emui;

		}

		public static Intent overlay(Context context) {
			String emui = getEmui();
			// "e3" uses the system manager's launch intent, which can be null; "1.0" falls back to
			// the app details page; every other value uses the permission manager activity.
			switch (emui) {
				case "e3":
					return systemMngrIntent(context);
				case "e5":
					return perIntent();
				case "1.0":
					return getAppSettings(context);
				default:
					return perIntent();
			}
		}

		/**
		 * Explicit component intent for a startup-app list screen in the same system manager
		 * package.
		 */
		public static Intent startupListIntent() {
			Intent intent = new Intent();
			intent.setPackage("com.huawei.systemmanager");
			intent.setClassName("com.huawei.systemmanager",
					"com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
			return intent;
		}

		/**
		 * Explicit component intent; whether it resolves is checked later by isCallable.
		 */
		private static Intent perIntent() {
			Intent intent = new Intent();
			intent.setPackage("com.huawei.systemmanager");
			intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
			return intent;

		}

		/**
		 * getLaunchIntentForPackage returns null when that package is absent or has no launcher
		 * activity.
		 */
		private static Intent systemMngrIntent(Context context) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");

			return intent;
		}
	}

	public static class Xiaomi {
		/**
		 * "V5" goes to the standard app details page; "V8" and every other value go to the
		 * permission editor action.
		 */
		public static Intent getOverlay(Context context) {
			String version = getVersion("ro.miui.ui.version.name");
			switch (version) {
				case "V5":
					return appInfoDetail(context);
				case "V8":
					return permEditor(context);
				default:
					return permEditor(context);
			}
		}

		public static Intent appInfoDetail(Context context) {
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
			return intent;
		}

		private static Intent permEditor(Context context) {
			// The editor receives this app's package name through the "extra_pkgname" extra.
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.addFlags(0);
			intent.putExtra("extra_pkgname", context.getPackageName());
			return intent;
		}
	}

	/**
	 * Implicit intent to the vendor security screen, passing this app's package name as
	 * "packageName".
	 */
	public static class Meizu {
		public static Intent getOverlay(Context context) {
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName", context.getPackageName());

			return intent;
		}
	}

	/**
	 * Action-only intent with no package or extras; isCallable decides later whether anything
	 * handles it.
	 */
	public static class ZTE {
		public static Intent getOverlay() {
			Intent intent = new Intent();
			intent.setAction("com.zte.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
			return intent;
		}
	}

	/**
	 * Only a ROM version starting with "V3" gets the floating-window list activity; anything else
	 * returns null, which isCallable rejects.
	 */
	public static class Oppo {
		public static Intent getOverlay() {
			String version = getVersion("ro.build.version.opporom");
			return version.startsWith("V3") ? new Intent()
					.setClassName("com.coloros.safecenter", ("com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity")) : null;
		}
	}

	/**
	 * Resolves only against activities that accept CATEGORY_DEFAULT (MATCH_DEFAULT_ONLY); a null
	 * intent or no match gives false.
	 */
	public static boolean isCallable(Context context, Intent intent) {
		if (intent == null)
			return false;
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/**
	 * Reads a system property through the hidden SystemProperties.get(String) by reflection; the
	 * method is static, so the receiver passed to invoke is ignored. Each caught reflection
	 * failure is logged and "1.0" returned, which getEmui passes through and the overlay switch
	 * sends to the app details page.
	 */
	public static String getVersion(String property) {
		Class c;
		try {
			c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			return (String) get.invoke(c, property);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "1.0";
	}
}
