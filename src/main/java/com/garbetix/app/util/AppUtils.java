/*
 * Collects helpers shared across the app, plus some static state. Server replies go through
 * handleResponse into handleResponseStatus. That method maps a numeric status to a toast, and for
 * some codes it also clears the stored user, broadcasts and opens login. Notifications are posted
 * through showNotification, which cancels and re-posts under a fixed id, so callers that share an
 * id replace one another. The emoticon and icon drawable tables are filled from string resources
 * on the first call. Two static id sets record which chat and group screens are open.
 */
package com.garbetix.app.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garbetix.app.LoginAct;
import com.garbetix.app.MainTabAct;
import com.garbetix.app.MyApplication;
import com.garbetix.app.PersonInfoAct;
import com.garbetix.app.PublishDateAct;
import com.garbetix.app.PublishVideoAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelDateDetailAct;
import com.garbetix.app.UserInfoAct;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SimpleEmoticon;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.volley.BasicResponse;
import com.garbetix.app.volley.ExpandMediaResponse;
import com.garbetix.app.xmpp.XMPPService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities used in many places.
 */
public class AppUtils {

    /**
     * Ids of chat screens now open, kept by addOpenChatId and removeOpenChatId and read by
     * hasOpenChats. Because it is a set, adding the same id twice keeps one entry, so a single
     * remove clears it.
     */
    private static Set<String> openChatIds = new HashSet<String>();
    /**
     * Ids of group screens now open, kept and read the same way as openChatIds.
     */
    private static Set<String> openGroupIds = new HashSet<String>();
    
    /** Badge icon drawables, by index. */
    private static int[] badgeIconIds = new int[] {
        2130837566,
        2130837567,
        2130837568,
        2130837569,
        2130837570,
        2130837571
    };
    
    /**
     * Returns the drawable id at the index in badgeIconIds. An index outside 0..5, such as 6 or
     * -1, throws inside the try, is logged, and falls back to the first entry.
     */
    public static int getBadgeIcon(int index) {
        int iconId;
        try {
            iconId = badgeIconIds[index];
        } catch (Exception e) {
        	LogUtil.logException(e);
            iconId = badgeIconIds[0];
        }
        
        return iconId;
    }
    
    /** All names of months. */
    private static String[] monthNames = null;
    
    /**
     * Returns the name for a zero-based month from a string array that is loaded once and cached
     * in monthNames. Any value outside 0..11 gives the unknown string. Later calls reuse the
     * cached array, even when they pass another context.
     */
    public static String getMonthName(Context context, int month) {
        // Default result, kept when the month is out of range.
        String name = context.getResources().getString(R.string.unknow);
        if (month >= 0 && month <= 11) {
            // The array is loaded only on the first in-range call.
            if (null == monthNames) {
                monthNames = context.getResources().getStringArray(R.array.horoscope);
            }
            name = monthNames[month];
        }
        
        return name;
    }
    
    /**
     * The map of all emoticons.
     * Key: emoticon name.
     * Value: The drawable resource ID of the emoticon image button.
     */
    private static Map<String, Integer> emoticonDrawables = new HashMap<String, Integer>();
    
    // The resource IDs of all emoticon names.
    private static int[] emoticonNameResIds = new int[] {
        R.string.user_tag_01,
        R.string.user_tag_02,
        R.string.user_tag_03,
        R.string.user_tag_04,
        R.string.user_tag_05,
        R.string.user_tag_06,
        R.string.user_tag_07,
        R.string.user_tag_08,
        R.string.user_tag_09,
        R.string.user_tag_10,
        R.string.user_tag_11,
        R.string.user_tag_12,
        R.string.user_tag_13,
        R.string.user_tag_14,
        R.string.user_tag_15,
    };
    
    /**
     * Maps an emoticon's display name to its button drawable. On the first call, while the map is
     * empty, it builds the table: each name resource's text becomes a key, and the drawable name
     * comes from the resource entry name. For example, entry user_tag_01 gives
     * btn_user_tag_01_off. The method is synchronized so two threads cannot fill the map at once.
     */
    public static synchronized int getButtonDrawable(Context context, String name) {
        if (emoticonDrawables.isEmpty()) {
            for (int i = 0; i < emoticonNameResIds.length; i++) {
                String eName = context.getResources().getString(emoticonNameResIds[i]);
                // The entry name is the resource's identifier, not its translated text, so the
                // drawable name found here is the same in every locale.
                String code = context.getResources().getResourceEntryName(emoticonNameResIds[i]);
                // getIdentifier returns 0 when no drawable has that name, and that 0 is then
                // stored as the value.
                int drawableId = context.getResources().getIdentifier("btn_"+code+"_off", 
                       "drawable", context.getPackageName());
                
                // If two name resources had the same text they would share one key, and the later
                // one would win.
                emoticonDrawables.put(eName, drawableId);
            }
        }
        
        // Fallback id when no key matches, which also covers a null name, because equals(null) is
        // false.
        int drawableId = 2130838111;
        // Scans the entries for an exact, case-sensitive key match.
        for (Map.Entry<String, Integer> entry : emoticonDrawables.entrySet()) {
            if (entry.getKey().equals(name)) {
                drawableId = entry.getValue();
                break;
            }
        }
        
        return drawableId;
    }
    
    /**
     * Convert dp to px.
     * @param context the context.
     * @param dp the dp value.
     * @return The corresponding dp value to px.
     */
    public static int dpToPx(Context context, float dp) {
        // Gives 0 when the context is null.
        int result = 0;
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel. 3dp at density 1.75 is
            // 5.25 + 0.5 = 5.75, which casts to 5. 5dp is 8.75 + 0.5 = 9.25, which casts to 9.
            result = (int) (dp * scale + 0.5f);
        }
        
        return result;
    }
    
    /**
     * Join all messages with semicolon.
     */
    public static String joinWithSemicolon(Collection<String> msgList) {
        // A semicolon follows every element, including the last, so [a, b] gives "a;b;". A null or
        // empty collection gives an empty string, and a null element is appended as the text null.
        // splitSemicolon reverses this.
        StringBuilder sb = new StringBuilder();
        if (msgList != null) {
            for (String str : msgList) {
                sb.append(str).append(";");
            }
        }
        
        return sb.toString();
    }    
    
    /**
     * Parse emoticons as object list from the given str.
     */
    public static List<SimpleEmoticon> parseEmoticons(String str) {
        // Never returns null: an empty or null input gives an empty list.
        List<SimpleEmoticon> list = new ArrayList<SimpleEmoticon>();
        if (!TextUtils.isEmpty(str)) {
            // Matches brackets around one or more ASCII letters or CJK ideographs, such as
            // [smile]. Digits, spaces or empty brackets do not match.
            Pattern pattern = Pattern.compile("(\\[[a-zA-Z\u4e00-\u9fa5]+\\])");
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String m = matcher.group();
                SimpleEmoticon em = new SimpleEmoticon();
                // start is the index of the opening bracket and end is one past the closing one.
                // In "hi[ok]" the match runs from 2 to 6, and the stored name keeps its brackets.
                em.setStart(matcher.start());
                em.setEnd(matcher.end());
                em.setName(m);
                list.add(em);
            }
        }
        
        return list;
    }

   
    /**
     * Open map app
     */
    public static void openMap(Activity activity, double latitude, double longitude, 
            String markerStr) {
        try {
            // Open a map app
            Uri uri = Uri.parse(String.format("geo:0,0?q=%f,%f(%s)", latitude, 
                    longitude, markerStr));
            Intent geoIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK together with EXCLUDE_FROM_RECENTS opens the map in its own task, which is
            // left out of the recents list.
            geoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            geoIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(geoIntent);
        } catch (Exception e) {
        	LogUtil.logException(e);
            showToast(activity, R.string.err_map_app_notfound);
        }
    }
    
    /**
     * Open the user's profile by user id.
     */
    public static void openUserProfile(Activity activity, int userId) {
        // Does nothing when no user is logged in. Otherwise the user's own id opens the
        // own-profile screen, and any other id opens the other-user screen.
        boolean isLogin = UserPreference.checkLogin(activity);
        if (isLogin) {
            Integer curUserId = UserPreference.getUserId(activity);
            if (curUserId.intValue() == userId) {
                PersonInfoAct.start(activity);
            } else {
                UserInfoAct.startById(activity, userId);
            }
        }
    }
    
    /**
     * Open the user's profile by user name.
     */
    public static void openUserProfileByName(Activity activity, String userName) {
        boolean isLogin = UserPreference.checkLogin(activity);
        if (isLogin) {
            String curUserName = UserPreference.getUserName(activity);
            // equals is called on the stored name, so the match is case-sensitive, and a differing
            // name opens the other-user screen.
            if (curUserName.equals(userName)) {
                PersonInfoAct.start(activity);
            } else {
                UserInfoAct.startByName(activity, userName);
            }
        }
    }
    
    /**
     * Show generic error.
     */
    public static void showGenericError(Context context) {
        // All generic failures share the network-error message.
        showToast(context, R.string.network_error);
    }
    
    /**
     * Show toast message.
     */
    public static void showToast(Context context, int resId) {
        // A null context is ignored silently.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
    
    
    /**
     * Unregister the local receiver.
     *
     * @param receiver the receiver.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        // Must be given the same receiver instance that was passed to registerLocalReceiver. Local
        // broadcasts never leave the app's own process.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
    
    /**
     * Register the local receiver.
     *
     * @param receiver the receiver.
     * @param filter the filter to register.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers registered here get only intents sent through sendLocalBroadcast, not
        // system-wide broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }
    
    /**
     * Send the message to local.
     *
     * @param context the context.
     * @param intent the intent to send.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        // sendBroadcast queues the intent and returns; receivers run later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * Send broadcast indicating that the user has invalid login.
     */
    public static void sendUserInvalidBroadcast(Context context) {
        // send out broadcast
        Intent intent = new Intent("com.garbetix.app_action_user_invalid");
        // Receivers must filter on exactly this action string. handleResponseStatus sends it when
        // the server reports status 3.
        sendLocalBroadcast(context, intent);
    }
    
    /**
     * Send unread changed broadcast.
     */
    public static void sendUnreadChangedBroadcast(Context context) {
        // send out broadcast
        Intent intent = new Intent("com.garbetix.app_action_session_unread_changed");
        // Sent so screens showing unread counts can refresh; receivers match this exact action.
        sendLocalBroadcast(context, intent);
    }
    
    /**
     * Send broadcast indicating that the user login success.
     */
    public static void sendLoginSuccessBroadcast(Context context) {
        Intent intent = new Intent("com.garbetix.app_action_login_success");
        // Receivers registered for this action learn that login has completed.
        sendLocalBroadcast(context, intent);
    }
    
    /**
     * Send broadcast indicating that the user exit the app.
     */
    public static void sendExitAppBroadcast(Context context) {
        Intent intent = new Intent("com.garbetix.app_action_exit_app");
        // Receivers registered for this action learn that the app is exiting.
        sendLocalBroadcast(context, intent);
    }
    
    /**
     * Send broadcast indicating that the user register success.
     */
    public static void sendRegisterSuccessBroadcast(Context context) {
        Intent intent = new Intent("com.garbetix.app_action_register_success");
        // Receivers registered for this action learn that registration has completed.
        sendLocalBroadcast(context, intent);
    }
    
    /**
     * Show video draft notification.
     */
    public static void showVideoDraftNotification(Context context, VideoDraft draft) {
        // A tap reopens the publish screen with the failed draft in the data extra. VideoDraft
        // must therefore be Parcelable or Serializable to travel in the intent.
        Intent intent = new Intent(context, PublishVideoAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", draft);
        // With request code 0 and FLAG_CANCEL_CURRENT, a newer draft replaces the pending intent,
        // so only the latest draft can be reached.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 
                PendingIntent.FLAG_CANCEL_CURRENT);
        
        String title = context.getString(R.string.video_upload_failed);
        String text = draft.getText();
        // An empty draft text falls back to the app name.
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.app_name);
        }
        // Id 289 is shared with the other publish notifications, so each one replaces whichever of
        // them is showing.
        showNotification(context, text, title, pi, 289);
    }
    
    /**
     * Show video expand media notification.
     *
     * @param ems ExpandMediaResponse
     */
    public static void showExpandMediaNotification(Context context, 
			ExpandMediaResponse ems) {
		String title = context.getString(R.string.video_upload_success);
        // Reads the response chain without null checks, so the response must carry data with a
        // note.
        String text = ems.getData().getNote().getText();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.app_name);
        }
        // The content intent is null, so this notification has no tap action.
        showNotification(context, text, title, null, 289);
	}
    
    /**
     * Show system message notification.
     */
    public static void showSysMsgNotification(Context context, SysMsg msg) {
        // A null message posts nothing.
        if (msg != null) {
            String title = context.getResources().getString(R.string.sys_msg);
            String text = msg.getAlert();
            Intent intent = new Intent(context, MainTabAct.class);
            intent.putExtra("type", 3);
            // FLAG_UPDATE_CURRENT keeps any existing pending intent and refreshes its extras.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Id 290 gives system messages their own slot, apart from chat (288) and publish
            // results (289).
            showNotification(context, title, text, pi, 290);
        }
    }
    
    /**
     * Show publish date notification.
     */
    public static void showPublishDateNotification(Context context, String text) {
        // A tap reopens the publish screen with type 5 in its extras.
        Intent intent = new Intent(context, PublishDateAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 5);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 
                PendingIntent.FLAG_CANCEL_CURRENT);
        
        String title = context.getString(R.string.publish_travel_date_failed);
        showNotification(context, title, text, pi, 289);
    }
    
    /**
     * Show travel date notification.
     */
    public static void showTravelDateNotification(
            Context context, String text, int id) {
        // id travels in the id extra. With request code 0 and FLAG_CANCEL_CURRENT, only the latest
        // id can be reached from the notification.
        Intent intent = new Intent(context, TravelDateDetailAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 
                PendingIntent.FLAG_CANCEL_CURRENT);
        
        String title = context.getString(R.string.publish_travel_date_success);
        showNotification(context, title, text, pi, 289);
    }
    
    /**
     * Show notification in notification bar.
     */
    public static void showNotification(Context context, String title, String text,
           PendingIntent pi, int id) {
        // Each caller picks a fixed id. Cancelling and then notifying under the same id replaces
        // any earlier notification, so at most one is shown per id.
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        
        // cancel old notification.
        nm.cancel(id);
        // build new notification.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification when tapped, and DEFAULT_ALL turns on the default
        // sound, vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        // The ticker repeats the title.
        builder.setTicker(title);
        // pi may be null, and then the notification has no tap action.
        builder.setContentIntent(pi);
        builder.setSmallIcon(2130838059);
        
        nm.notify(id, builder.build());
    }
    
    /**
     * Show chat notification, tapping notification will open MainTabAct now.
     */
    public static void showChatNotification(Context context, ChatMsg msg) {
        // Posts under id 288, the id that cancelChatNotification removes. A tap opens the main tab
        // screen with type 3, whichever chat the message came from.
        if (msg != null) {
            Intent intent = new Intent(context, MainTabAct.class);
            User user = msg.getUser();
            Group group = msg.getGroup();
            intent.putExtra("type", 3);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The title starts as the sender's name and becomes the group's name for group
            // messages. getUser must not return null, since its name and id are read here.
            String title = user.getUsername();
            if (group != null) {
                title = group.getNaturalName();
            }
            
            int id = user.getId();
            // Messages of chat type 1 from user 10000 get the system title.
            if (msg.getChatType() == 1 && 
                    10000 == id) {
                title = context.getResources().getString(
                        R.string.offical_msg);
            }
            // The body comes from getChatMessageText, so non-text messages show a short label
            // instead of raw content.
            showNotification(context, title, AppUtils.getChatMessageText(
                    context, msg), pi,
                    288);
        }
    }
    
    /**
     * Cancel the chat notification.
     */
    public static void cancelChatNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Removes only the chat notification; system and publish notifications stay.
        nm.cancel(288);
    }
    
    
    /** All icon names of button. */
    private static Map<String, Integer> iconDrawables = new HashMap<String, Integer>();
    
    /** Resource IDs of all names of icon buttons. */
    private static int[] iconNameResIds = new int[] {
        R.string.date_tag_01,
        R.string.date_tag_02,
        R.string.date_tag_03,
        R.string.date_tag_04,
        R.string.date_tag_05,
    };
    
    /**
     * Same lazy table as getButtonDrawable, but for tag icons keyed by the tag's display text. For
     * example, entry date_tag_03 maps to drawable ic_date_tag_03. An unmatched name gives the
     * fixed default id.
     */
    public static synchronized int getIconDrawable(Context context, String name) {
        if (iconDrawables.isEmpty()) {
            for (int i = 0; i < iconNameResIds.length; i++) {
                String iName = context.getResources().getString(iconNameResIds[i]);
                String code = context.getResources().getResourceEntryName(iconNameResIds[i]);
                int drawableId = context.getResources().getIdentifier("ic_"+code, 
                       "drawable", context.getPackageName());
                
                iconDrawables.put(iName, drawableId);
            }
        }
        
        int drawableId = 2130837980;
        for (Map.Entry<String, Integer> entry : iconDrawables.entrySet()) {
            if (entry.getKey().equals(name)) {
                drawableId = entry.getValue();
                break;
            }
        }
        
        return drawableId;
    }
    
    /**
     * Returns bitmap of current screen.
     *
     * @return Bitmap object
     */
    public static Bitmap captureScreen(Activity activity) {
        // Returns null for a null activity.
        if (activity == null) {
            return null;
        }
        
        View dv = activity.getWindow().getDecorView();
        // The decor view's drawing cache holds the whole window, status bar included.
        dv.setDrawingCacheEnabled(true);
        dv.buildDrawingCache();
        Bitmap cacheBitmap = dv.getDrawingCache();
        
        Rect outRect = new Rect();
        dv.getWindowVisibleDisplayFrame(outRect);
        // The visible frame's top edge is the status bar height, so the crop starts below it. For
        // a 1080x1920 screen with a 75-pixel bar, the frame is 1080 by 1845, and rows 75 to 1919
        // are kept.
        final int statusBarHeight = outRect.top;
        Bitmap resBitmap = Bitmap.createBitmap(cacheBitmap, 0, 
                statusBarHeight, outRect.width(), outRect.height());
        
        // After the crop, the cache bitmap is recycled and the cache destroyed; the caller owns
        // the bitmap that is returned.
        cacheBitmap.recycle();
        dv.destroyDrawingCache();
        
        return resBitmap;
    }
    
    /**
     * Split a semicolon-separated string as a string list.
     *
     * @param str the string to split.
     * @return The split value.
     */
    public static List<String> splitSemicolon(String str) {
        // Reverses joinWithSemicolon. "a;;b;" gives [a, b] because empty pieces are dropped, and a
        // null or empty string gives an empty list.
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            String[] vArray = str.split(";");
            if (vArray != null && vArray.length > 0) {
                for (int i = 0; i < vArray.length; i++) {
                    if (!TextUtils.isEmpty(vArray[i])) {
                        list.add(vArray[i]);
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * Delete the file for message.
     */
    public static void deleteMessageFile(ChatMsg message) {
        if (message != null) {
            int contentType = message.getContentType();
            int type = message.getType();
            // Only audio messages, content type 3, have a file removed; other content types are
            // left alone.
            switch (contentType) {
            case 3: // audio
                // Type 2 messages keep their own local path. For other types, the path is derived
                // from the audio URL by PathGenerateUtil.
                if (type == 2) {
                    String path = message.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // The delete result is ignored, so a failed delete leaves the file in
                            // place.
                            file.delete();
                        }
                    }
                } else {
                    String path = PathGenerateUtil.generatePath(message.getAudioUrl());
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
               break;
            }
        }
        
    }
    
    /**
     * Delete all files under a directory recursively, keeping the directories themselves.
     *
     * @param file an existing File object represent a directory or file, or null.
     */
    public static void clearDirectory(File file) {
        // Does nothing unless given an existing directory. It recurses into subdirectories and
        // deletes every plain file, but leaves every directory in place, the emptied ones
        // included.
        if (file != null && file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
    }
    
    /**
     * Handle the status of volley response.
     * @return Whether the status is Ok.
     */
    public static boolean handleResponseStatus(Context context, int status, String message) {
        // Status 0 is the only success. Each other listed code shows its message and returns
        // false, and an unlisted code returns false with no message.
        boolean isOk = false;
        
        switch (status) {
        case 0:
            isOk = true;
            break;
        case 1:
            showToast(context, R.string.server_error);
            break;
        case 2:
            showToast(context, R.string.param_error);
            break;
        // Code 3 clears the stored user data, sends the user-invalid broadcast, then opens login.
        case 3:
            showToast(context, R.string.userkey_error);
            UserPreference.clearUser(context);
            sendUserInvalidBroadcast(context);
            LoginAct.start(context);
            break;
        // Code 4 opens login but keeps the stored user.
        case 4:
        	showToast(context, R.string.access_error);
        	LoginAct.start(context);
        	break;
        case 5:
            showToast(context, R.string.account_locked);
            break;
        // Code 6 shows the server's own message text as it is.
        case 6:
        	showCharSequenceToast(context, message);
        	break;
        }
        
        return isOk;
    }    
    
    /**
     * Handle response.
     */
    public static boolean handleResponse(Context context, BasicResponse<?> response) {
        boolean isOk = false;
        
        // A null response counts as a network failure. Otherwise the status and the server message
        // go to handleResponseStatus.
        if (response != null) {
            int status = response.getStatus();
            isOk = handleResponseStatus(context, status, response.getMessage());
        } else {
            showGenericError(context);
        }
        
        return isOk;
    }
    
    /**
     * Check whether the response status is ok or not.
     */
    public static boolean isResponseOk(BasicResponse<?> response) {
        // Same success test as handleResponseStatus, but with no toasts or other side effects.
        if (response == null) {
            return false;
        } else {
            return (response.getStatus() == 0);
        }
    }
    
    /**
     * Show info toast.
     */
    public static void showInfoToast(Context context) {
        showToast(context, R.string.no_data);
    }
    
    /**
     * Show hint toast.
     */
    public static void showHintToast(Context context) {
        showToast(context, R.string.no_more_data);
    }
    
    /**
     * Show character sequence Toast.
     */
    public static void showCharSequenceToast(Context context, CharSequence sep) {
        // A null context is ignored silently.
        if (context != null) {
            Toast.makeText(context, sep, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Open the SMS app with a share message containing the download link.
     */
    public static void shareViaSms(Context context) {
    	try {
    		// Builds the invite text by putting the download link into a string resource. NEW_TASK
    		// lets a context that is not an activity start the SMS composer.
    		String content = 
    				context.getResources().getString(R.string.invite_content_params, 
    						"http://www.wanderly.example/foot/download.html");
    		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
    		sendIntent.putExtra("sms_body",   content); 
    		// This MIME type, with the text in the sms_body extra, opens the SMS composer
    		// pre-filled.
    		sendIntent.setType("vnd.android-dir/mms-sms");
    		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(sendIntent);
    	} catch (Exception e) {
    		LogUtil.logException(e);
    	}
    }
    
    /**
     * Launch the camera.
     *
     * @param activity the activity launch the camera.
     * @return The URI of the image file.
     */
    public static Uri launchCamera(Activity activity) {
   	 	// Returns null and shows a toast when external storage is not mounted. Otherwise it
   	 	// returns the URI the camera will write to, which the caller keeps to read the photo when
   	 	// the result for request code 1 arrives.
   	 	Uri fileUri = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo goes to a file named by the current time in the public DCIM album folder.
            fileUri = Uri.fromFile(createDcimImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            activity.startActivityForResult(intent,
                    1);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.sdcard_not_exist, Toast.LENGTH_SHORT)
                    .show();
        }
        
        return fileUri;
   }
    
    /**
     * Create a temp image file.
     * @return return the file object.
     */
    public static File createTempImageFile() {
       // Creates the temp folder if it is missing. The file itself is not created, only named by
       // the current millisecond time plus .jpg.
       File tempDir = new File(APPConstant.IMAGE_TEMP_PATH);
       if (!tempDir.exists()) {
           tempDir.mkdirs();
       }
       
       String fileName = System.currentTimeMillis() + ".jpg";
       
       return new File(tempDir, fileName);
    }
    
    /**
     * Starts the platform crop activity on the given image with a square crop, writing the result
     * to a new temp file. It returns that file's URI at once, and the caller reads it when the
     * result for request code 3 arrives.
     */
    public static Uri cropImage(Activity activity, Uri uri) {
       Intent intent = new Intent("com.android.camera.action.CROP");
       intent.setDataAndType(uri, "image/*");
       intent.putExtra("crop", true);
       intent.putExtra("crop", "true");

       // aspectX aspectY 是宽高的比例
       intent.putExtra("aspectX", 1);
       intent.putExtra("aspectY", 1);

       Uri cropUri = Uri.fromFile(createTempImageFile());
       intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);

       activity.startActivityForResult(intent, 3);
       
       return cropUri;
    }
    
    /**
     * Pick an image from memory
     *
     * @param activity the activity to launch intent to pick.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
        intent.setType("image/*");
        // The result arrives with request code 2, separate from camera (1) and crop (3).
        activity.startActivityForResult(intent, 2);
    }
    
    /**
     * Open the url in browser.
     *
     * @param activity current activity.
     * @param url the url to open.
     */
    public static void openUrl(Activity activity, String url) {
        // There is no try here: if no app handles the URI, startActivity throws to the caller.
        Uri uri = Uri.parse(url);   
        Intent it = new Intent(Intent.ACTION_VIEW, uri);   
        activity.startActivity(it);
    }
    
    /**
     * Open app market to rate this app
     *
     * @param context the context.
     */
    public static void openAppMarket(Context context) {
    	try {
    		// market: URIs open the installed app store on this app's own listing. Without a
    		// store, the exception is logged and a toast is shown.
    		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logException(e);
			showToast(context, R.string.no_market_found);
		}
    	
    }
    
    /**
     * Judge whether has open chat activity.
     */
    public static boolean hasOpenChats() {
        // True while at least one chat screen has added its id and not yet removed it.
        return !openChatIds.isEmpty();
    }
    
    /**
     * Add chat id to opened chat ids set.
     */
    public static void addOpenChatId(String chatId) {
        openChatIds.add(chatId);
    }
    
    /**
     * Remove chat id from opened chat ids set.
     */
    public static void removeOpenChatId(String chatId) {
        openChatIds.remove(chatId);
    }
    
    /**
     * Judge whether has open group activity.
     */
    public static boolean hasOpenGroups() {
        return !openGroupIds.isEmpty();
    }
    
    /**
     * Add group id to opened group ids set.
     */
    public static void addOpenGroupId(String groupId) {
        openGroupIds.add(groupId);
    }
    
    /**
     * Remove group id from opened group ids set.
     */
    public static void removeOpenGroupId(String groupId) {
        openGroupIds.remove(groupId);
    }
    
    /**
     * Parse the first emoticon from the given str.
     */
    public static SimpleEmoticon parseFirstEmoticon(String str) {
        // Like parseEmoticons, but stops at the first match. Returns null when the string is empty
        // or has no match.
        SimpleEmoticon emoticon = null;
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("(\\[[a-zA-Z\u4e00-\u9fa5]+\\])");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                String m = matcher.group();
                emoticon = new SimpleEmoticon();
                emoticon.setStart(matcher.start());
                emoticon.setEnd(matcher.end());
                emoticon.setName(m);
            }
        }
        
        return emoticon;
    }
    
    /**
     * Start XMPP service to login to chat server
     */
    public static void startXmppService(Context context) {
        // Calling startService on a running service creates no second instance; it delivers
        // another start command.
        Intent chatService = new Intent(context, XMPPService.class);
        context.startService(chatService);
    }
    
    /**
     * Return the display name of chat message.
     */
    public static String getChatMessageText(Context context, ChatMsg message) {
        // Starts from the raw content and replaces it with a label for each known non-text content
        // type. Any other type, plain text included, returns the content unchanged. Types 6, 7,
        // 31, 32 and 33 put a route, note or party name into the label, so that object must be
        // present.
        int type = message.getContentType();
        String chatMsgText = message.getContent();
        switch (type) {
            case 2:
                chatMsgText = context.getResources().getString(R.string.content_image);
                break;
            case 3: // audio
                chatMsgText = context.getResources().getString(R.string.content_audio);
                break;
            case 4:
                chatMsgText = context.getResources().getString(R.string.content_user);
                break;
            case 5:
                chatMsgText = context.getResources().getString(R.string.content_location);
                break;
            case 6: // route
                chatMsgText = context.getResources().getString(R.string.content_route, 
                		message.getRoute().getName());
                break;
            case 7: // travel note
                chatMsgText = context.getResources().getString(R.string.content_note, 
                		message.getTravelNote().getName());
                break;
            case 31: // route
                chatMsgText = context.getResources().getString(R.string.content_offical_route, 
                		message.getRoute().getName());
                break;
            case 32: // travel note
                chatMsgText = context.getResources().getString(R.string.content_offical_note, 
                		message.getTravelNote().getName());
                break;
            case 33: // party
                chatMsgText = context.getResources().getString(R.string.content_offical_party, 
                		message.getParty().getName());
                break;
            case 34:
            	chatMsgText = context.getResources().getString(R.string.content_offical_web);
            	break;
        }
        return chatMsgText;
    }
    
    /**
     * Format the int distance into readable string
     */
    public static String formatDistance(Context context, int distance) {
    	String formatted = null;
    	if (context != null) {
    		// Divides by 1000 and formats with two decimals, then puts the number into the
    		// kilometre string. 1234 gives 1.23 and 500 gives 0.50. Returns null for a null
    		// context.
    		DecimalFormat df = new DecimalFormat("#0.00"); 
    		float kmDistance = distance / 1000.0f;
    		formatted = 
    				context.getString(R.string.distance_kilometer, df.format(kmDistance));
    	}
    	
    	return formatted;
    }
    
    /**
     * Generate an image file name to the DCIM album.
     */
    public static File createDcimImageFile()
    {
		// Names the file by the current millisecond time, so two calls in the same millisecond get
		// the same name. The folders are created if missing, but the file itself is not.
		String fileName =  System.currentTimeMillis() + ".jpg";
		
		File sdcardDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM);
		if (!sdcardDir.exists()) {
			sdcardDir.mkdirs();
		}
		
		// File treats the slashes around the folder name as separators, so this is a subfolder of
		// DCIM.
		File albumDir = new File(sdcardDir, "/Wanderly/");
		if (!albumDir.exists()) {
			albumDir.mkdirs();
		}
		
		return new File(albumDir, fileName);   	
    }
    
    /**
     * Generate an image file name to the Pictures album.
     */
    public static File createPicturesImageFile()
    {
		// Same steps as createDcimImageFile, but under the public Pictures folder.
		String fileName =  System.currentTimeMillis() + ".jpg";
		
		File sdcardDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		if (!sdcardDir.exists()) {
			sdcardDir.mkdirs();
		}
		
		File albumDir = new File(sdcardDir, "/Wanderly/");
		if (!albumDir.exists()) {
			albumDir.mkdirs();
		}
		
		return new File(albumDir, fileName);   	
    }
    
    /**
     * Check whether the string is an url.
     *
     * @param str the string to check.
     * @return true if it contains an url.
     */
    public static boolean isUrl(String str) {
    	// Returns false for null or empty input.
    	if (TextUtils.isEmpty(str)) {
    		return false;
    	}
    	
    	Pattern pattern = Pattern
                .compile("(http:|https:)//[^[A-Za-z0-9\\._\\?%&+\\-=/#:]]*");
    	Matcher matcher = pattern.matcher(str);
    	boolean urlFound = matcher.find();
    	
    	return urlFound;
    }
    
    /**
     * MD5 algorithms.
     *
     * @return md5 as lowercase hex, or null on failure.
     */
    public static String md5(String key) {
    	// Hashes the string's bytes in the platform default charset and writes each byte as two
    	// lowercase hex digits, so a result is 32 characters. A null key throws inside the try and
    	// also gives null.
    	try {
    		MessageDigest md = MessageDigest.getInstance("MD5");  
    		byte[] digest = md.digest(key.getBytes());
    		StringBuilder builder = new StringBuilder(digest.length * 2);
    		for (byte b : digest) {
    			// Masking with 0xFF turns a negative byte such as -1 into 255. Values below 16 get
    			// a leading zero, so 10 becomes 0a.
    			int val = b & 0xFF;
    			if (val < 16) {
    				builder.append("0");
    			}
    			builder.append(Integer.toHexString(val));
    		}
    		
    		return builder.toString();
    	} catch (Exception e) {
    		LogUtil.logException(e);
    	}
    	
    	return null;
    }
    
    /**
     * Delete the directory and all files under it recursively.
     */
    public static void deleteRecursively(File file) {
        // Unlike clearDirectory, this also deletes each emptied subdirectory and finally the
        // directory itself. A plain file passed in is left untouched.
        if (file != null && file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                if (child.isDirectory()) {
                	deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
            file.delete();
        }
    }
    
    /**
     * Build the user agent string from the app version, Android release and device model.
     */
    public static String getUserAgent(Context context) {
        // The result has the form prefix-versionName;Android-release;Model:model. Nothing sits
        // between the hyphen and ;Android when the package info cannot be read.
        StringBuilder sb = new StringBuilder();
        sb.append("Wanderly-");
        try {
            String packageName = context.getPackageName();
            sb.append(context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the version is left out
        }
        return sb.append(";Android-").append(Build.VERSION.RELEASE).append(";Model:").append(Build.MODEL)
                .toString();
    }

    /**
     * Stop the chat service.
     */
    public static void stopPushService(Context context) {
        // Stops the same service class that startXmppService starts.
        context.stopService(new Intent(context, XMPPService.class));
    }

    /**
     * Tell the profile screens that the user's avatar changed.
     */
    public static void avatarBroadcast(Context context) {
        // Sends the user-info-updated action; receivers must register for that exact string.
        sendLocalBroadcast(context, new Intent("com.garbetix.app_action_uinfo_updated"));
    }

    /**
     * Open the dialer with the number filled in.
     */
    public static void callPhoneNumber(Activity activity, String number) {
        // ACTION_DIAL only fills in the dialer and needs no call permission; the user still places
        // the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Six profile backgrounds, picked by index in getUserBgRes.
     */
    private static final int[] USER_BGS = {R.drawable.bg_user_home_01, R.drawable.bg_user_home_02,
            R.drawable.bg_user_home_03, R.drawable.bg_user_home_04, R.drawable.bg_user_home_05,
            R.drawable.bg_user_home_06};

    /**
     * The drawable of a profile background by its index; an unknown index gives the first.
     */
    public static int getUserBgRes(int index) {
        // Checks the range instead of catching: 5 gives the sixth drawable, while 6 or -1 gives
        // the first.
        return USER_BGS[(index >= 0 && index < USER_BGS.length) ? index : 0];
    }

    /* Analytics: pages go to the analytics SDK, screens to the log. */
    public static void onPageStart(String name) {
        // Forwards to the analytics SDK; each start is paired with an onPageEnd call of the same
        // name.
        MobclickAgent.onPageStart(name);
    }

    public static void onPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }

    public static void onActivityStart(String name) {
        LogUtil.log("start " + name);
    }

    public static void onActivityStop(String name) {
        LogUtil.log("stop " + name);
    }

    /**
     * Share a web page to WeChat: type 0 to the moments, any other to a chat.
     */
    public static void shareToWeixin(Context context, String title, String content, String url, int type) {
        // Builds a web page message with the app icon as its thumbnail, converted by BitmapUtil
        // under a 32768-byte limit. It is sent through the API object held by the application
        // instance.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        msg.thumbData = BitmapUtil.bitmapToBytesUnderLimit(bmp, 32 * 1024);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds makes the transaction tag differ between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // type 0 sends scene 1, and every other type sends scene 0.
        req.scene = (type == 0) ? 1 : 0;
        MyApplication.getInstance().getWxApi().sendReq(req);
    }

    /* Publishing of posts (dynamics) and travel notes: the result as a notification. */
    public static void showDynamicSuccess(Context context, String text, long id) {
        // No tap action. It shares id 289 with the other publish notifications, so it replaces
        // whichever of them is showing.
        showNotification(context, context.getString(R.string.publish_dynamic_success), text, null, 289);
    }

    public static void showDynamicFailed(Context context, String text) {
        // Uses the same slot 289, so a failure replaces any earlier publish notification.
        showNotification(context, context.getString(R.string.publish_dynamic_failed), text, null, 289);
    }

    public static void showTravelNoteSuccess(Context context, String text, long id) {
        // Travel note success, also under slot 289 with no tap action.
        showNotification(context, context.getString(R.string.publish_success), text, null, 289);
    }

    public static void showTravelNoteFailed(Context context, String text) {
        // Travel note failure, also under slot 289 with no tap action.
        showNotification(context, context.getString(R.string.publish_failed), text, null, 289);
    }
    
}
