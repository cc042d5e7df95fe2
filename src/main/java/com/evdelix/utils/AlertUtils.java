/*
 * Small helpers for user messages: a long toast when there is no connection, and a one-button
 * alert dialog that showErrors also uses to list the errors from a JSON report.
 */
package com.evdelix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evdelix.R;

import java.util.ArrayList;

public class AlertUtils {

	public static void showErrors(Context ctx, String json_reportedErrors) {
		// Each parsed error becomes one line of the form "param:message", so two errors give
		// "email:taken\nname:empty\n". An empty list still shows the dialog, with an empty
		// message.
		ArrayList<com.evdelix.db.Error> erros = JsonUtils.jsonToErrors(json_reportedErrors);
		String errorStr = "";
		for (int i = 0; i<erros.size(); i++){
			errorStr += erros.get(i).param + ":" + erros.get(i).message +"\n";
		}
		
		AlertUtils.showOKAlert(ctx,"Errors", errorStr, null);
			
	}

	
	public static void showInternetERROR(Context context) {
		Toast toast = Toast.makeText(context,
								context.getString(R.string.no_internet),
								Toast.LENGTH_LONG);

		toast.show();
		
	}


	/*
	 * Just Show the alert ("Title/OK")
	 */
	public static void showOKAlert(final Context ctx, final String title, final String message, final DialogInterface.OnClickListener listner){
	    // A null listener is allowed, and OK then only dismisses the dialog. ctx must be able to
	    // host a window, such as an Activity.
	    new AlertDialog.Builder(ctx)
	        .setTitle(title)
	        .setMessage(message)
	        .setPositiveButton(android.R.string.ok, listner)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .show();
	}

}
