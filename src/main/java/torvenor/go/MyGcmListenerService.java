/*
 * Receives push messages and reads their title and subtitle. When the subtitle is the reminder
 * value, a review flag is saved. A notification is shown unless the stored notification preference
 * holds a value other than the enabled one. The notification opens ActivitySpc and, in the
 * reminder case, adds an extra for it.
 */
package torvenor.go;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private String notify_identifikator;

    String MY_PREFERENCES = "MyPrefs";


    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // message is read but not used further; title and subtitle go into the notification.
        String message = data.getString("message");
        String title = data.getString("title");
        Log.i("DATA",data.toString());
        String subtitle = data.getString("subtitle");
        Log.i("TITLE",String.valueOf(title));
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // This is the same MyPrefs file that the Notification fragment reads the user id from.
        SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        // Writing the comparison as a literal first keeps a missing subtitle from throwing.
        // apply() saves the flag asynchronously.
        if("Nezabudni".equals(subtitle)){
            prefs.edit().putBoolean("review",true).apply();
        }
        notify_identifikator = prefs.getString("notification_typ",null);

        // A missing preference counts as enabled. Any stored value other than zapnute suppresses
        // the notification. The default assigned here lives only in this field and is not saved.
        if (notify_identifikator == null) {
            notify_identifikator = "zapnute";
            sendNotification(title,subtitle);

        } else if (notify_identifikator.equals("zapnute")) {

            sendNotification(title,subtitle);

        }

    }

    private void sendNotification(String title, String subtitle) {
        Intent intent = new Intent(this, ActivitySpc.class);
        // Reminder messages mark the launch intent, so the activity can tell them apart from other
        // notifications.
        if ("Nezabudni".equals(subtitle)){
            Log.i("NOTIFY:","HODNOTENIE");
            intent.putExtra("hodnotenie", true);
        }
        // If ActivitySpc is already in the task, the activities above it are closed and that
        // instance receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is fixed at 0, so each new message replaces the one still on screen
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
