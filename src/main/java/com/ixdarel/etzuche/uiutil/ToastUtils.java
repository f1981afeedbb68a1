/*
 * Shows a message in a short-duration Android toast for the given context.
 */
package com.ixdarel.etzuche.uiutil;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	public static void ToastMessage(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
