/*
 * Full-screen portrait screen that takes a photo or a gallery image, runs text recognition on it
 * and opens TextTranslateActivity with the recognized text. onCreate wires the JCameraView
 * callbacks and fills the source and target labels from the language pair HistoryDao keeps under
 * key 0. Tapping a label opens SelectLanguageActivity, and its result is written back to
 * HistoryDao. A captured bitmap goes to TextRecognitionProcessor.processBitmap, which answers
 * through onTextRecognized or onTextRecognitionFailed. The gallery path asks for storage
 * permission through Permissions4M, picks an image and sets isFromGallery so the next onResume
 * skips cameraView.b() once.
 */
package com.solvonex.translator.picturetranslate;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.a.b_2;
import com.cjt2325.cameralibrary.a.c;
import com.cjt2325.cameralibrary.a.d;
import com.joker.api.Permissions4M;
import com.joker.api.wrapper.Wrapper;
import com.solvonex.translator.App;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.LanguageRepository;
import com.solvonex.translator.db.HistoryDao;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.picturetranslate.textrecognition.TextRecognitionProcessor;
import com.solvonex.translator.picturetranslate.common.GraphicOverlay;
import com.solvonex.translator.ui.activity.SelectLanguageActivity;
import com.solvonex.translator.ui.activity.TextTranslateActivity;
import com.solvonex.translator.util.BitmapUtils;
import com.solvonex.translator.util.DensityUtil;
import com.solvonex.translator.util.ToastUtils;

import java.io.File;

public class CameraActivity extends AppCompatActivity implements
                                                        View.OnClickListener,TextRecognitionProcessor.TextRecognitionListener {

    private static final String TAG = "CameraActivity";
    private JCameraView cameraView;

    /**
     * May stay null when its constructor throws in onCreate; the capture callback builds it again
     * before use, so the field must be checked for null.
     */
    private TextRecognitionProcessor textRecognitionProcessor;
    // set after a gallery image was picked, so the next onResume keeps showing it
    private boolean isFromGallery = false;
    /**
     * Main-thread handler used only for the delayed retry step when the processor still can't be
     * built after a capture.
     */
    private Handler handler = new Handler();

    private LanguageRepository languageResolver;
    /**
     * Holds the chosen language pair under key 0; the second argument of updateChooseLanguage is 0
     * for the source code and 1 for the target code.
     */
    private HistoryDao languageSettings;
    private TextView tvFromLanguage,tvToLanguage;
    /**
     * Codes are the stored values, where the source may be "detect"; names are what the labels
     * show. swapLanguages and the selector results keep code and name in step, so a change to one
     * field must also change its partner.
     */
    private String fromLanguageName, toLanguageName,fromLanguageCode,toLanguageCode;
    private GraphicOverlay graphicOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        FirebaseEventTracker.getInstance(this).logEvent("拍照翻译页面","页面浏览");

        languageResolver = new LanguageRepository(this);
        languageSettings =  HistoryDao.getInstance(this);

        // A failure here only shows a toast and leaves the field null; the capture callback tries
        // to build the processor again.
        try {
            textRecognitionProcessor = new TextRecognitionProcessor();
            textRecognitionProcessor.setListener(this);
        } catch (Exception e) {
            ToastUtils.showToast( App.getInstance(), getString(R.string.unable_use_alter));
        }

        graphicOverlay = (GraphicOverlay) findViewById(R.id.gol_text_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        cameraView = (JCameraView) findViewById(R.id.jcameraview);

        // The path is set here, but the two-argument capture callback below ignores the String it
        // receives and only finishes the activity.
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        cameraView.setFeatures(257);
        cameraView.setTip("");
        cameraView.setMediaQuality(1600000);
        // The a() callback ends the screen with result code 103 and an empty intent; b() only
        // shows a toast and leaves the camera running.
        cameraView.setErrorLisenter(new c(){
            @Override
            public void a() {
                //错误监听
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                CameraActivity.this.setResult(103, intent);
                CameraActivity.this.finish();
            }

            @Override
            public void b() {
                Toast.makeText(CameraActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new d(){
            // Receives the captured bitmap. If the processor is still null it is built here; if
            // that fails again, the callback calls cameraView.g() one second later unless
            // cameraView.f() is true, and it returns without running recognition.
            @Override
            public void a(Bitmap bitmap) {
                if(textRecognitionProcessor==null){
                     try {
                         textRecognitionProcessor = new TextRecognitionProcessor();
                         textRecognitionProcessor.setListener(CameraActivity.this);
                    } catch (Exception e) {
                         ToastUtils.showToast( App.getInstance(), getString(R.string.unable_use_alter));
                         handler.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 if(!cameraView.f()){
                                     cameraView.g();
                                 }
                             }
                         },1000);
                         return;
                    }
                }
                // The result does not come back from this call: it arrives later through
                // onTextRecognized or onTextRecognitionFailed. cameraView.e() runs as soon as
                // processBitmap returns, whatever the outcome.
                textRecognitionProcessor.processBitmap(bitmap,graphicOverlay);
                cameraView.e();
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","确定按钮点击");
            }

            @Override
            public void a(String url, Bitmap firstFrame) {
                CameraActivity.this.finish();
            }
        });

        cameraView.setCancelClickListener(new b_2() {
            @Override
            public void a() {
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","取消按钮点击");
            }
        });

        // The gallery is never opened directly: openGallery runs only from permissionGranted
        // inside requestStoragePermission.
        cameraView.setLeftClickListener(new b_2() {
            @Override
            public void a() {
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","打开相册按钮点击");
                requestStoragePermission();
            }
        });

        // Only logs an event here; no camera call is made.
        cameraView.setRightClickListener(new b_2() {
            @Override
            public void a() {
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","闪光灯按钮点击");
            }
        });

        Log.i("CJT", DensityUtil.getDeviceDensity());

        initLanguageViews();
    }

    /**
     * Binds the four language-bar controls to onClick and fills both labels from the stored pair.
     * A stored origin of "detect" shows the detect string instead of a looked-up name. An empty
     * stored value leaves that label and its name field unset, so fromLanguageName or
     * toLanguageName can stay null.
     */
    private void initLanguageViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView iv_exchange = (ImageView) findViewById(R.id.iv_exchange_from_to);
        LinearLayout ll_from_container = (LinearLayout)
                findViewById(R.id.ll_from_language);
        LinearLayout ll_to_container = (LinearLayout)
                findViewById(R.id.ll_to_language);

        iv_back.setOnClickListener(this);
        iv_exchange.setOnClickListener(this);
        ll_from_container.setOnClickListener(this);
        ll_to_container.setOnClickListener(this);


        tvFromLanguage = (TextView) findViewById(R.id.tv_from_language);
        tvToLanguage = (TextView) findViewById(R.id.tv_to_language);
        ContentValues cv = languageSettings.getChooseLanguage(0);
        String origin = cv.getAsString("origin");
        String target = cv.getAsString("target");
        if (!TextUtils.isEmpty(origin)) {
            if("detect".equals(origin)){
                tvFromLanguage.setText(R.string.detect);
                this.fromLanguageName = getString(R.string.detect);
            }else{
                this.fromLanguageName = languageResolver.getFullName(0, cv.getAsString("origin"));
                tvFromLanguage.setText(this.fromLanguageName);
            }
        }
        if (!TextUtils.isEmpty(target)) {
            this.toLanguageName = languageResolver.getFullName(0, target);
            tvToLanguage.setText(this.toLanguageName);
        }
        // The codes are copied even when they are empty; an empty code is what makes swapLanguages
        // skip the swap.
        this.fromLanguageCode = cv.getAsString("origin");
        this.toLanguageCode = cv.getAsString("target");
    }

    @Override
    protected void onStart() {
        super.onStart();
        //隐藏状态栏
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){//4.4以上版本
            //这个属性就是隐藏掉底部的虚拟按键（4.4以上odk都才支持）
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{//4.4以下版本
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFromGallery is used up here: after a gallery pick, one resume skips cameraView.b() and
        // resets the flag, and every later resume calls it again.
        if(!isFromGallery){
           cameraView.b();
        }else{
            isFromGallery = false;
        }
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the gallery, the language selector or
        // TextTranslateActivity comes to the front.
        cameraView.c();
        Log.e(TAG, "onPause");
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 sends the picked image to case 2 of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without an intent is dropped whatever its request code, so neither the
        // languages nor the shown image change.
        if (intent == null) {
            Log.e("TAG", "ActivityResult resultCode error");
            return;
        }
        switch (requestCode){
            // Source selector result: the "shorthand" extra is the code and "name" is the label.
            // Both go to the fields, and the code is stored as the source (second argument 0).
            case 0:
                this.fromLanguageCode =  intent.getStringExtra("shorthand");
                this.fromLanguageName =  intent.getStringExtra("name");
                tvFromLanguage.setText(this.fromLanguageName);
                languageSettings.updateChooseLanguage(0,0, this.fromLanguageCode);
                break;
            // Target selector result, handled the same way but stored as the target (second
            // argument 1).
            case 1:
                this.toLanguageName = intent.getStringExtra("name");
                tvToLanguage.setText(this.toLanguageName);
                this.toLanguageCode =  intent.getStringExtra("shorthand");
                languageSettings.updateChooseLanguage(0,1, this.toLanguageCode);
                break;
            case 2:
				// Only URIs with an authority are read. The file path comes from the MediaStore
				// DATA column of the first row the query returns.
				if (!TextUtils.isEmpty(intent.getData().getAuthority())) {
                    // Set before onResume runs, because Android delivers onActivityResult first;
                    // this way the resume that follows the picker sees the flag.
                    isFromGallery = true;
					//更新选择图片显示
					Uri uri = intent.getData();
					String[] pro = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(pro[0]));
					cursor.close();
					Log.e(TAG, "onActivityResult");
					// The image is decoded scaled to the screen width. cameraView.b(bitmap, true)
					// is then posted to run 200 ms later on the main thread.
					final Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path, DensityUtil.getScreenWidth(App.getInstance()));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraView.b(bitmap, true);
                        }
                    },200);
				}
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes the screen and the exchange icon swaps the pair. The source bar opens the
     * selector as type 2 and the target bar as type 3; each passes its current name and the other
     * label's text as "notSelect".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","页面退出");
                finish();
                break;
            case R.id.iv_exchange_from_to:
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","语言交换");
                swapLanguages();
                break;
            case R.id.ll_from_language:
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","源语言点击");
                openLanguageSelector(2, this.fromLanguageName, tvToLanguage.getText().toString());
                break;
            case R.id.ll_to_language:
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","目标语言点击");
                openLanguageSelector(3, this.toLanguageName, tvFromLanguage.getText().toString());
                break;
        }
    }


    /**
     * Type 2 is sent with request code 0 and type 3 with code 1, which tells onActivityResult
     * which side to update. Any other type starts nothing.
     */
    private void openLanguageSelector(int languageType, String oldLanguage, String other) {
        Intent intent = new Intent(this, SelectLanguageActivity.class);
        intent.putExtra("type", languageType);
        intent.putExtra("oldName", oldLanguage);
        intent.putExtra("notSelect", other);

        switch (languageType) {
            case 2:
                startActivityForResult(intent, 0);
                break;
            case 3:
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void swapLanguages() {
        // Does nothing while the source shows the detect label or a side has no stored language.
        // Otherwise codes, names, labels and both stored settings are exchanged together.
        if (!TextUtils.isEmpty(fromLanguageCode) && !TextUtils.isEmpty(toLanguageCode)
                && !fromLanguageName.equals(getResources().getString(R.string.detect))) {

            // Example: source en/English and target zh/Chinese become source zh/Chinese and target
            // en/English, and HistoryDao then stores zh as source and en as target.
            String swapKey = new String(this.fromLanguageCode);
            this.fromLanguageCode = this.toLanguageCode;
            this.toLanguageCode = swapKey;

            String swapValue = new String(toLanguageName);
            toLanguageName = this.fromLanguageName;
            fromLanguageName = swapValue;

            tvFromLanguage.setText(this.fromLanguageName);
            tvToLanguage.setText(toLanguageName);

            languageSettings.updateChooseLanguage(0,0, this.fromLanguageCode);
            languageSettings.updateChooseLanguage(0,1, this.toLanguageCode);
        }
    }

    /**
     * Opens TextTranslateActivity only when cameraView.f() is false; otherwise the recognized text
     * is dropped. The text travels inside a PushMessageBean of type "need_translate" under the
     * "translate_content" key.
     */
    @Override
    public void onTextRecognized(String text) {
        if(!cameraView.f()){
            FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","提取文字成功");
            PushMessageBean messageBean = new PushMessageBean();
            messageBean.setWords_ori(text);
            messageBean.setType("need_translate");
            Intent intent = new Intent(this,TextTranslateActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("translate_content", messageBean);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    @Override
    public void onTextRecognitionFailed(String exception) {
        FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("拍照翻译页面","提取文字失败");
        Toast.makeText(CameraActivity.this, "Failed to get picture text", Toast.LENGTH_LONG).show();

        if(!cameraView.f()){
            cameraView.g();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Permissions4M gets the result first so it can call the listener registered in
        // requestStoragePermission.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Matched only inside the Permissions4M listener; it is kept apart from the request codes that
     * onActivityResult handles.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 0x02;

    /**
     * Asks for WRITE_EXTERNAL_STORAGE. A grant opens the gallery and a denial shows a toast. The
     * rationale callback only logs, so the gallery stays closed in that case.
     */
    private void requestStoragePermission() {
        Permissions4M.get(this).requestForce(false)
                .requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .requestCodes(new int[]{WRITE_EXTERNAL_STORAGE_CODE})
                .requestListener(new Wrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {

                        switch(requestCode){
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                Log.e("TAG", "权限授权成功: WRITE_EXTERNAL_STORAGE_CODE ");
                                openGallery();
                                break;

                        }
                    }

                    @Override
                    public void permissionDenied(int requestCode) {

                        switch(requestCode){
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                Log.e("TAG", "权限授权失败: WRITE_EXTERNAL_STORAGE_CODE ");
                                ToastUtils.showToast(CameraActivity.this, getString(R.string.permission_denied));
                                break;

                        }
                    }

                    @Override
                    public void permissionRationale(int requestCode) {
                        switch(requestCode){
                            case WRITE_EXTERNAL_STORAGE_CODE:
                                Log.e("TAG", "请开启权限: WRITE_EXTERNAL_STORAGE_CODE ");
                                break;

                        }
                    }
                })
                .request();
    }
}
