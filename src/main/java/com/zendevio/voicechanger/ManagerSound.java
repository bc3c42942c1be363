/*
 * Registers one sound file in the MediaStore and makes it the default ringtone, notification or
 * alarm sound. Each public setter first asks MainActivity for write permission; below API level M
 * it calls SetSoundFile directly, and from M on only if the app may write system settings,
 * otherwise it opens the system screen to grant that. SetSoundFile deletes any MediaStore row for
 * the file's path, inserts a new row flagged for the chosen type and sets the inserted URI as the
 * default, reporting the outcome with a toast.
 */
package com.zendevio.voicechanger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.dravoria.voicechanger.MainActivity;

import java.io.File;

public class ManagerSound {
    private String soundFile;
    private String soundName;
    private ContentResolver mCr;
    private Context context;
    private File newSoundFile;

    /**
     * The setters cast context to MainActivity, so it must be one.
     */
    public ManagerSound(Context context, String soundFile) {
        this.context = context;
        mCr = context.getContentResolver();
        this.soundFile = soundFile;
        // Title is the last path segment cut to its first four underscore parts, e.g.
        // "/x/a_b_c_d_e.wav" gives "a_b_c_d"; a name with fewer than four parts throws
        // ArrayIndexOutOfBoundsException.
        String[] path = soundFile.split("/");
        soundName = path[path.length - 1];
        String[] nameParts = soundName.split("_");
        soundName = nameParts[0] + "_" + nameParts[1] + "_" + nameParts[2] + "_" + nameParts[3];

        newSoundFile = new File(soundFile);
    }


    public void SetSoundRingtone() {
        ((MainActivity) context).requestPermissionWrite();
        // Nothing happens when writePermission is false.
        if (((MainActivity) context).writePermission)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SetSoundFile(RingtoneManager.TYPE_RINGTONE);
            } else {
                // setActualDefaultRingtoneUri writes system settings, which from API level M needs
                // this grant.
                if (Settings.System.canWrite(context)) {
                    SetSoundFile(RingtoneManager.TYPE_RINGTONE);
                } else {
                    // This path sets nothing; the user must grant the setting and choose the
                    // option again.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets the screen start from a context that may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
    }

    public void SetSoundAlarm() {
        ((MainActivity) context).requestPermissionWrite();
        if (((MainActivity) context).writePermission)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SetSoundFile(RingtoneManager.TYPE_ALARM);
            } else {
                if (Settings.System.canWrite(context)) {
                    SetSoundFile(RingtoneManager.TYPE_ALARM);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
    }

    public void SetSoundNotification() {
        ((MainActivity) context).requestPermissionWrite();
        if (((MainActivity) context).writePermission)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SetSoundFile(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                if (Settings.System.canWrite(context)) {
                    SetSoundFile(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

    }

    public void SetSoundFile(int type) {

        ContentValues values = new ContentValues();

        // The DATA column holds the absolute path, and the deletes below match rows on it.
        values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, soundName);
        // The MIME type is always audio/wav, whatever the file holds.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");

        values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));

        // Any type other than ringtone or notification is treated as alarm.
        boolean isRingtone = type == RingtoneManager.TYPE_RINGTONE;
        boolean isNotification = type == RingtoneManager.TYPE_NOTIFICATION;

        // For an alarm a row flagged IS_ALARM is inserted and set as default here, outside the
        // try, before the shared steps below delete and insert it again.
        if (!isRingtone && !isNotification) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
            mCr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{newSoundFile.getAbsolutePath()});

            RingtoneManager.setActualDefaultRingtoneUri(
                    context,
                    type,
                    mCr.insert(uri, values)
            );
        }

        values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
        // IS_ALARM is true only when neither of the other two types was asked for.
        values.put(MediaStore.Audio.Media.IS_ALARM, !isRingtone && !isNotification);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // getContentUriForPath chooses the external or internal audio table from where the path
        // lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
        // Removing the existing row for this path keeps repeated calls from adding a second row
        // for the same file.
        mCr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{newSoundFile.getAbsolutePath()});
        try
        {
            // Any Throwable from the insert or from setting the default is caught here, so it
            // never reaches the caller; the toast tells which way it went.
            RingtoneManager.setActualDefaultRingtoneUri(
                    context,
                    type,
                    mCr.insert(uri, values)
            );
            Toast.makeText(context,
                    context.getResources().getString(R.string.successful),
                    Toast.LENGTH_SHORT).show();
        }catch (Throwable e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.failed),
                    Toast.LENGTH_SHORT).show();
        }

    }
}
