/*
 * Chooses, when the service is created, between passing "test" or "TranslateV10" to a_2.a().a,
 * depending on whether a marker file on external storage can be opened and read. When a() is
 * called, it forwards the value from FirebaseInstanceId.a().d() to an analytics event. hasTestFile
 * decides the first step and saveUserId does the second. The two paths share no state.
 */
package com.solvonex.translator.service;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.a_2;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onCreate() {
        super.onCreate();
        //测试阶段 发送到 test,而其他都是发送到 正式版 的数据
        if (hasTestFile()) {
            a_2.a().a("test");
            Log.e(FILE, "file info : " + "test");
        } else {
            a_2.a().a("TranslateV10");
            Log.e(FILE, "file info : " + "translatorV1");
        }
    }

    private static final String FILE = "文件读取";
    /**
     * Returns true only when the file opens and every line reads without IOException. The contents
     * are logged but never checked, so even an empty file yields true, and any open or read
     * failure returns false.
     */
    private boolean hasTestFile() {
        String path = "";
        // The file path is filled in only when external storage reports MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath()+"/test.com.nick.translator/test.txt";
            Log.e(FILE, "path = " + Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        File file = new File(path);
        FileInputStream instream = null;
        try {
            instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line="";
            //分行读取
            while (( line = buffreader.readLine()) != null) {
                Log.e(FILE, "file info : " + line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(FILE, "file info : " + "FileNotFoundException " + false);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(FILE, "file info : " + "IOException " + false);
            return false;
        } finally {
            // Runs on every exit, including both early false returns, so a stream that did open is
            // always passed to close.
            IoUtils.close(instream);
        }
        return true;
    }

    @Override
    public void a() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.a().d();

        //Displaying token on logcat
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        saveUserId(refreshedToken);
    }

    private void saveUserId(String id) {
        // Records the value as a "user_id" event through the shared tracker, then writes it to the
        // log twice.
        FirebaseEventTracker.getInstance(this).logEvent("user_id", id);
        Log.e("id", id);
        Log.e("id===========", id);
    }
}
