/*
 * Live camera preview in which a spinner picks a detection model and a toggle switches between two
 * camera facings. createCameraSource turns the chosen model name into a frame processor on one
 * CameraSource, and startCameraSource hands that source and the overlay to CameraSourcePreview.
 * The source is only made once the camera permission is granted, so each start path checks it for
 * null. It is released in onDestroy and also dropped when starting fails.
 */
package com.solvonex.translator.picturetranslate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.common.annotation.KeepName;
import com.solvonex.translator.R;
import com.solvonex.translator.picturetranslate.textrecognition.TextRecognitionProcessor;
import com.solvonex.translator.picturetranslate.common.CameraSource;
import com.solvonex.translator.picturetranslate.common.CameraSourcePreview;
import com.solvonex.translator.picturetranslate.common.GraphicOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@KeepName
public final class LivePreviewActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "LivePreviewActivity";

    /**
     * Null until the camera permission is granted, and set back to null when starting fails. Once
     * made, it is reused across model and facing changes.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;

    /**
     * Must equal a spinner entry and a case label in createCameraSource; the default matches the
     * spinner's first entry.
     */
    private String selectedModel = "Face Detection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_live_preview);

        preview = (CameraSourcePreview) findViewById(R.id.firePreview);
        if (preview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = (GraphicOverlay) findViewById(R.id.fireFaceOverlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        List<String> options = new ArrayList<>();
        // These labels are the exact strings createCameraSource switches on. A label changed here
        // without its case there falls to the default branch and only logs.
        options.add("Face Detection");
        options.add("Text Detection");
        options.add("Barcode Detection");
        options.add("Label Detection");
        options.add("Classification");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_style,
                options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(this);

        ToggleButton facingSwitch = (ToggleButton) findViewById(R.id.facingSwitch);
        facingSwitch.setOnCheckedChangeListener(this);

        // The default "Face Detection" installs no processor. The preview itself is started in
        // onResume. Without the camera permission no source is made: it is asked for here, and
        // the source is made once it is granted.
        createCameraSource(selectedModel);
        if (!isPermissionGranted(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        preview.stop();
        createCameraSource(selectedModel);
        startCameraSource();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "Set facing");
        if (cameraSource != null) {
            if (isChecked) {
                cameraSource.setFacing(1);
            } else {
                cameraSource.setFacing(0);
            }
        }
        preview.stop();
        startCameraSource();
    }

    /**
     * Makes the source only when it is missing, then sets its processor by model name. Without the
     * camera permission it returns before anything is set, so a later call must pass the model
     * again, as onRequestPermissionsResult does with selectedModel.
     */
    private void createCameraSource(String model) {
        // If there's no existing cameraSource, create one, once the camera may be opened.
        if (cameraSource == null) {
            if (!isPermissionGranted(this, Manifest.permission.CAMERA)) {
                return;
            }
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        // Exceptions from building a processor are only logged, and the source itself is kept.
        try {
            switch (model) {
                case "Text Detection":
                    Log.i(TAG, "Using Text Detector Processor");
                    cameraSource.setFrameProcessor(new TextRecognitionProcessor());
                    break;
                case "Barcode Detection":
                    Log.i(TAG, "Using Barcode Detector Processor");
                    break;
                case "Face Detection":
                    Log.i(TAG, "Using Face Detector Processor");
                    break;
                case "Label Detection":
                    Log.i(TAG, "Using Image Label Detector Processor");
                    break;
                case "Classification":
                    Log.i(TAG, "Using Custom Image Classifier Processor");
                    break;
                default:
                    Log.e(TAG, "Unknown model: " + model);
            }
        }catch(Exception e){
            Log.e(TAG, "can not create camera source: " + model);
        }

    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (preview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                // An IOException releases and drops the source, so later starts do nothing until
                // createCameraSource runs again on a model change or a permission result.
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Starts the preview on every resume. This is also how a source made in the permission
        // callback is first shown.
        startCameraSource();
    }

    /** Stops the camera. */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview but keeps the source so onResume can start it again; the source is
        // only released in onDestroy.
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    /**
     * Returns every permission the manifest declares, or an empty array when there are none or the
     * package lookup throws.
     */
    private String[] getRequiredPermissions() {
        try {
            PackageInfo info =
                    this.getPackageManager()
                            .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                return permissions;
            } else {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * With an empty list from getRequiredPermissions, the loop never runs and the result is true.
     */
    private boolean allPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Permission granted!");
        // Makes the source with the selected model once the camera permission is granted. It does
        // not start the preview; onResume does.
        if (isPermissionGranted(this, Manifest.permission.CAMERA)) {
            createCameraSource(selectedModel);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Thin wrapper over ContextCompat.checkSelfPermission that logs the outcome either way.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }
}
