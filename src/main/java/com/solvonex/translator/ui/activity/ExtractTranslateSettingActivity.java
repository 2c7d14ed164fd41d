/*
 * Hosts ExtractSettingFragment in a container. It adds the fragment only on first creation, under
 * the tag "extractFragment", with the transaction on the back stack. Back closes the activity when
 * exactly one fragment is attached, instead of popping that first transaction.
 */
package com.solvonex.translator.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.solvonex.translator.R;
import com.solvonex.translator.ui.fragment.ExtractSettingFragment;

public class ExtractTranslateSettingActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_translate);
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            addExtractFragment();
        }
    }

    private void addExtractFragment(){
        ExtractSettingFragment fragment = ExtractSettingFragment.newInstance();
        fragmentManager.beginTransaction()
                .add(R.id.extract_fragment_container,fragment,"extractFragment")
                .addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // With only the initial fragment attached, popping its transaction would leave the
        // container empty, so the activity finishes. With two or more, the default handling pops
        // the back stack.
        if(fragmentManager.getFragments().size()==1){
            finish();
        }else{
            super.onBackPressed();
        }
    }
}
