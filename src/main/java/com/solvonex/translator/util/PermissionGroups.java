/*
 * Holds runtime permission names grouped by category and checks whether this process holds a
 * permission. For RECORD_AUDIO a granted answer is confirmed by actually opening the microphone,
 * so a device that grants the permission but cannot record is reported as denied.
 */
package com.solvonex.translator.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionGroups {

    public static String[] calendarPermissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static String[] contactPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] microphonePermissions = {Manifest.permission.RECORD_AUDIO};
    public static String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, "com.android.voicemail.permission.ADD_VOICEMAIL", Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS};
    public static String[] sensorPermissions = {Manifest.permission.BODY_SENSORS};
    public static String[] smsPermissions = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS};
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static HashMap<String, Object> cache = new HashMap<>();

    public static int checkPermissionGranted(Context context, String permission) {
        int res = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        // The name match ignores case, and the audio probe runs only when the platform already
        // reports the permission granted.
        if (android.Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission) && res == PackageManager.PERMISSION_GRANTED) {
            if (canRecordAudio()) {
                res = PackageManager.PERMISSION_GRANTED;
            } else {
                res = PackageManager.PERMISSION_DENIED;
            }
        }
        return res;
    }

    private static boolean canRecordAudio() {
        // Asks for the smallest buffer that 8 kHz mono 16-bit PCM recording allows.
        int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The read buffer is 800 / 5 * 4 = 640 bytes, which at 2 bytes per sample and 8000 samples
        // per second is 320 samples, about 40 ms of audio.
        byte[] buf = new byte[800 / 5 * 4];
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (Exception e) {
            // An exception from construction or startRecording means the microphone cannot be
            // used; the recorder is released if it was created.
            if (recorder != null) {
                recorder.release();
            }
            return false;
        }
        // Starting can return without entering the recording state, so the state is checked before
        // reading.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            return false;
        }
        // A read of zero bytes or a negative error code counts as failure.
        if (recorder.read(buf, 0, buf.length) <= 0) {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            return false;
        }
        // The recorder is stopped and released on the success path as well, so each exit frees it.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        return true;
    }
}
