/*
 * Shows a photo with the emotion scores returned for it and lets the user share it, add it to the
 * gallery or close the screen. The image path, a JSON result string and a camera flag arrive
 * through newInstance's arguments; when the flag is set, the file is decoded, mirrored and
 * rewritten in place before Glide displays it. If the JSON mentions a face rectangle, it is parsed
 * as a list of faces and the first face's eight emotion scores fill the result panel. The
 * strongest score is shown as an icon and its label is highlighted in yellow; otherwise the panel
 * is hidden and a retry dialog is offered. Closing removes the fragment found under the tag
 * "photoTranslateResult".
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.util.BitmapUtils;
import com.solvonex.translator.util.IoUtils;
import com.solvonex.translator.microsoft.contract.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class EmotionTranslateResultFragment extends Fragment {
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Path of the photo. Sharing, saving to the gallery and the camera rewrite all act on this
     * same file.
     */
    private String imagePath;
    private ImageView resultImage;
    private RelativeLayout resultLayout;

    public static EmotionTranslateResultFragment newInstance(String path, String result, boolean isCamera) {
        EmotionTranslateResultFragment fragment = new EmotionTranslateResultFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("result", result);
        // The camera flag is stored under "direction"; onViewCreated reads it and clears it after
        // rewriting the file.
        args.putBoolean("direction", isCamera);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's manager is the one closeFragment searches for the "photoTranslateResult"
        // tag.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emotion_translate_result, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_emotion_result);
        toolbar.setNavigationIcon(R.drawable.return_selector);
        toolbar.setTitle(R.string.camera);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        TextView shareTextView = view.findViewById(R.id.tv_emotion_share);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage(imagePath);
                FirebaseEventTracker.getInstance(context).logEventWithParam("MainAcivity_Camera", "Camera_Translate", "点击分享");
            }
        });
        TextView cancelTextView = view.findViewById(R.id.tv_emotion_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        TextView saveTextView = view.findViewById(R.id.tv_emotion_save);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveToGallery(imagePath);
            }
        });

        resultImage = view.findViewById(R.id.iv_emotion_result);
        resultLayout = view.findViewById(R.id.rl_emotion_translate_result);

        imagePath = getArguments().getString("path");
        boolean isCamera = getArguments().getBoolean("direction");
        // Runs before the image load below, so the displayed picture is the rewritten file. The
        // original file at imagePath is overwritten in place, once: the flag is then cleared, so a
        // recreated view does not rewrite it again.
        if(isCamera){
            compressImageFile();
            getArguments().putBoolean("direction", false);
        }

        // Both Glide caches are bypassed because this path may hold freshly rewritten content, and
        // an entry cached under the same path could show the old picture.
        Glide.with(context).load(imagePath).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).dontAnimate().centerCrop().into(resultImage);
        String json = getArguments().getString("result");
        // The substring test is the only check before parsing. Null, or JSON without
        // "faceRectangle", goes to the retry dialog, while text that has it but fails to parse
        // lands in the catch below.
        if (json != null && json.contains("faceRectangle")) {
            try {
                List<Face> faces = new Gson().fromJson(json, new TypeToken<List<Face>>() {
                }.getType());
                resultLayout.setVisibility(View.VISIBLE);

                // Only the first face is shown, even when the list holds several.
                Face firstFace = faces.get(0);
                double anger = firstFace.faceAttributes.emotion.anger;
                TextView angerText = resultLayout.findViewById(R.id.tv_emotion_translate_result_anger);
                angerText.setText(getResources().getString(R.string.anger) + ":" + anger);
                double sadness = firstFace.faceAttributes.emotion.sadness;
                TextView sadnessText = resultLayout.findViewById(R.id.tv_emotion_translate_result_sadness);
                sadnessText.setText(getResources().getString(R.string.sadness) + ":" + sadness);
                double happiness = firstFace.faceAttributes.emotion.happiness;
                TextView happinessText = resultLayout.findViewById(R.id.tv_emotion_translate_result_happiness);
                happinessText.setText(getResources().getString(R.string.happiness) + ":" + happiness);
                double surprise = firstFace.faceAttributes.emotion.surprise;
                TextView surpriseText = resultLayout.findViewById(R.id.tv_emotion_translate_result_surprise);
                surpriseText.setText(getResources().getString(R.string.surprise) + ":" + surprise);
                double neutral = firstFace.faceAttributes.emotion.neutral;
                TextView neutralText = resultLayout.findViewById(R.id.tv_emotion_translate_result_neutral);
                neutralText.setText(getResources().getString(R.string.neutral) + ":" + neutral);
                double fear = firstFace.faceAttributes.emotion.fear;
                TextView fearText = resultLayout.findViewById(R.id.tv_emotion_translate_result_fear);
                fearText.setText(getResources().getString(R.string.fear) + ":" + fear);
                double disgust = firstFace.faceAttributes.emotion.disgust;
                TextView disgustText = resultLayout.findViewById(R.id.tv_emotion_translate_result_disgust);
                disgustText.setText(getResources().getString(R.string.disgust) + ":" + disgust);
                double contempt = firstFace.faceAttributes.emotion.contempt;
                TextView contemptText = resultLayout.findViewById(R.id.tv_emotion_translate_result_contempt);
                contemptText.setText(getResources().getString(R.string.contempt) + ":" + contempt);

                // Scores and drawables are listed in the same order, so the index of the largest
                // score picks its icon. This order differs from the order in which the labels were
                // filled.
                double[] suppose = {anger, contempt, neutral, fear, surprise, happiness, disgust, sadness};
                int[] expressions = {R.drawable.anger, R.drawable.contempt, R.drawable.neutral, R.drawable.fear, R.drawable.surprise, R.drawable.happiness, R.drawable.disgust, R.drawable.sadness};

                // Pick the strongest emotion
                int maxNum = 0;
                // Starting at 0 with a strict comparison means ties keep the earlier entry, and if
                // every score is 0, index 0 (anger) wins. Example: anger 0.02, happiness 0.91,
                // neutral 0.07 gives maxNum 5 and the happiness icon.
                double maxSup = 0;
                for (int i = 0; i < suppose.length; i++) {
                    if (suppose[i] > maxSup) {
                        maxSup = suppose[i];
                        maxNum = i;
                    }
                }
                ImageView expressionImage = resultLayout.findViewById(R.id.iv_emotion_translate_result_expression);
                expressionImage.setImageResource(expressions[maxNum]);

                // The checks follow the array's order, so on a tie the highlighted label matches
                // the icon picked above; with all scores at 0, anger is highlighted.
                if(maxSup == anger){
                    angerText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == contempt){
                    contemptText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == neutral){
                    neutralText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == fear){
                    fearText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == surprise){
                    surpriseText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == happiness){
                    happinessText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == disgust){
                    disgustText.setTextColor(getResources().getColor(R.color.yellow));
                }else if(maxSup == sadness){
                    sadnessText.setTextColor(getResources().getColor(R.color.yellow));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                resultLayout.setVisibility(View.GONE);
            }
        } else {
            resultLayout.setVisibility(View.GONE);
            showUnknownTipDialog();
        }
    }

    /**
     * Replaces the file at imagePath with a scaled, mirrored JPEG at quality 100. Exceptions are
     * printed and not rethrown, so onViewCreated still goes on to load whatever the path then
     * holds. The finally block hands the stream to IoUtils.close and recycles the last bitmap.
     */
    private void compressImageFile() {
        Bitmap bitmap = null;
        FileOutputStream fout = null;
        try {
            bitmap = BitmapUtils.decodeScaledBitmap(imagePath, 1280);
            // With rotateBitmap's vertical flip, the 180-degree turn yields a left-right mirror.
            bitmap = rotateBitmap(bitmap, 180);
            fout = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(fout);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Applies a vertical flip and then the given rotation. For 180 degrees, a point (x, y) goes to
     * (x, -y) and then to (-x, y), so the result is a horizontal mirror of the same size.
     * createBitmap sizes and places the output from the transformed bounds, with filtering on, and
     * a null source gives null.
     */
    public Bitmap rotateBitmap(Bitmap sourceBitmap, int degree) {
        if (sourceBitmap != null) {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.setScale(1, -1);
            mtx.postRotate(degree);
            return Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending Glide load for this view and releases its image as the view goes
        // away.
        Glide.clear(resultImage);
    }

    private void showUnknownTipDialog() {
        final Dialog tip = new Dialog(context, R.style.dialog);
        tip.setContentView(R.layout.dialog_emotion_unknown_tip);
        // Back or a touch outside only dismisses the dialog and leaves this screen open; only the
        // button also closes the fragment.
        tip.setCancelable(true);
        tip.setCanceledOnTouchOutside(true);
        Button knowBtn = tip.findViewById(R.id.btn_emotion_unknown_tip);
        knowBtn.setText(getResources().getString(R.string.retry).toUpperCase());
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.dismiss();
                closeFragment();
            }
        });
        tip.show();
    }

    private void shareImage(String path) {
        Uri imagePath = Uri.fromFile(new File(path));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, imagePath);
        share.setType("image/*");
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_to)));
    }

    private void saveToGallery(String path){
        // Asks the media scanner to index the existing file; nothing is copied, and the toast
        // appears at once without waiting for the scan.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
        Toast.makeText(context, getResources().getString(R.string.save_to_gallery), Toast.LENGTH_SHORT).show();
    }

    private void closeFragment(){
        // Skipped when the fragment is detached; otherwise it looks itself up under
        // "photoTranslateResult", so it must have been added with that tag.
        if(getActivity()!=null){
            EmotionTranslateResultFragment resultFragment = (EmotionTranslateResultFragment) fragmentManager.findFragmentByTag("photoTranslateResult");
            fragmentManager.beginTransaction().remove(resultFragment).commitAllowingStateLoss();
        }
    }
}
