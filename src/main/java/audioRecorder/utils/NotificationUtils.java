package audioRecorder.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Messages shown to the user by the recorder.
 */
public class NotificationUtils {

    /** Shows message in a dialog with an OK button. */
    public static void showInfoDialog(Context context, String message) {
        // The androidx AlertDialog needs a context with an AppCompat theme. The OK button only
        // dismisses the dialog, and no result is sent back.
        new AlertDialog.Builder(context)
                .setTitle("Information")
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
