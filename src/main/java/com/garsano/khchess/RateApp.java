/*
 * Shows a rating dialog for the given activity with three buttons: close, open the app's store
 * page, or open an email chooser for feedback. Each button dismisses the dialog first. When no app
 * can handle an intent, the failure is logged or shown as a toast instead of crashing.
 */
package com.garsano.khchess;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

class RateApp {
    private final Activity activity;
    public  RateApp(Activity a){

         activity =a;
    }

    /**
     * Builds a mailto intent so that only email apps match, wrapped in a chooser titled with the
     * subject; if nothing can handle it, the failure is only logged.
     */
    private void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent i =Intent.createChooser(intent, subject);
        try {
            activity.startActivity(i);
        }
        catch (ActivityNotFoundException e){
            Log.e("UploadActivity=",e.getMessage());
        }

    }

    public void showRateDialog(){
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.rate_dialog);
        Button btn = dialog.findViewById(R.id.btnothank);
        btn.setOnClickListener(view -> dialog.dismiss());
        btn = dialog.findViewById(R.id.btok);
        btn.setOnClickListener(view -> {
            dialog.dismiss();
            rateMe();
        });

        btn = dialog.findViewById(R.id.btdislike);
        btn.setOnClickListener(view -> {
            dialog.dismiss();
            composeEmail(new String[]{"support@mail.example"},activity.getResources().getString(R.string.sugtext));
        });



        dialog.show();
    }

    /**
     * Opens the store page for the fixed package name through a web URL, and shows a toast when no
     * app can open it.
     */
    private void rateMe() {

        final String appPackageName = "com.garsano.khchess";
        try {
           Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
           activity. startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
