/*
 * Shows the given text as a short toast on the given context.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String info){
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }
}
