package valvovex.colorflashlight.subfile;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in an alert with one OK button, on the screen it was built with.
 */
public class Alertdialog {
    private Context context;

    public Alertdialog(Context context) {
        this.context = context;
    }

    public void showAlertdialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
