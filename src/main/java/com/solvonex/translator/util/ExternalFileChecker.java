/*
 * Checks whether a test file can be opened and read at a fixed place on external storage, a folder
 * named test. followed by the package name, logging each line it reads. It returns true only when
 * the file opens and reading reaches the end without an IOException.
 */
package com.solvonex.translator.util;

import android.os.Environment;
import android.util.Log;

import com.solvonex.translator.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class ExternalFileChecker {
    public static boolean checkExternalFile() {
        File f;
        String path = "";
        // The path is built only when external storage is mounted; otherwise it is left empty.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/test." + DeviceUtils.getPackageName(App.getInstance()) + "/test.txt";
            Log.e("文件读取", "path = " + Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        f = new File(path);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {
                Log.e("文件读取", "file info : " + lineTxt );
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("文件读取", "file info : FileNotFoundException false" );
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("文件读取", "file info : IOException false" );
            return false;
        } finally {
            // Runs on every path, including the early returns, so the stream is closed in each
            // case.
            IoUtils.close(fis);
        }

        return true;
    }
}
