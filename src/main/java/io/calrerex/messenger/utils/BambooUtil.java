/*
 * Shows an update prompt dialog built from a FieldTO and switches the app's locale between Persian
 * and English. showUpdateDialog inflates the dialog layout and fills its texts from the FieldTO.
 * It wires the update button to open the FieldTO link, and the skip button to close the dialog, or
 * to finish the activity when the update is forced. The language methods set the default locale,
 * push a new configuration into the context's resources and record a flag through
 * SharedPreferencesHandler.
 */
package io.calrerex.messenger.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.calrerex.messenger.R;
import io.calrerex.messenger.models.FieldTO;
import io.calrerex.messenger.models.SharedPreferencesHandler;

import java.util.Locale;

public class BambooUtil {

    /**
     * Any exception while building or showing the dialog is printed and swallowed, so the caller
     * gets no signal that the prompt did not appear.
     */
    public void showUpdateDialog(final FieldTO fieldTO, final Activity activity) {
        try {
            final Dialog dialog = new Dialog(activity);
            Rect displayRectangle = new Rect();
            Window window = activity.getWindow();
            // The visible frame of the activity window supplies the width used to size the dialog.
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_update_version, null);
            // The minimum width is 70% of the visible width; for a 1080-pixel frame that is 756
            // pixels, truncated by the int cast.
            layout.setMinimumWidth((int) (displayRectangle.width() * 0.7f));

            dialog.setContentView(layout);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button download = dialog.findViewById(R.id.btnUpdate);
            Button cancel = dialog.findViewById(R.id.btnSkip);
            TextView title = dialog.findViewById(R.id.update_dialog_title);
            TextView version = dialog.findViewById(R.id.update_dialog_version_number);
            TextView desc = dialog.findViewById(R.id.update_dialog_text_btn);
            TextView forceTv = dialog.findViewById(R.id.mandatory_state);

            if (fieldTO.isForceUpdate())
                forceTv.setText("UPDATE IS MANDATORY");
            else
                forceTv.setText("UPDATE IS NOT MANDATORY");


            desc.setText(fieldTO.getDescription());

            version.setText("Last version is " + fieldTO.getVersion());

            title.setText(fieldTO.getTitle());


            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the link with ACTION_VIEW, so the intent goes to whichever app handles
                    // that URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fieldTO.getLink()));
                    activity.startActivity(browserIntent);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // When the update is forced, skipping finishes the activity instead of letting
                    // the user carry on.
                    if (fieldTO.isForceUpdate())
                        activity.finish();
                    else
                        dialog.dismiss();

                }
            });
            // Back presses and outside taps cannot close the dialog; only the two buttons dismiss
            // it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to Persian by setting the default locale, updating the context's resources and
     * storing true through setLanguage. Views already shown keep their old text until they are
     * rebuilt.
     */
    public void changeLanguageTofa(final Context context) {
        Log.i("myLanguage", "setFa");
        SharedPreferencesHandler memory = new SharedPreferencesHandler(context);
        Locale myLocale = new Locale("fa");
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        memory.setLanguage(true);
    }


    /**
     * English counterpart of the Persian switch; it stores false through setLanguage.
     */
    public void changeLanguageToEn(final Context context) {
        Log.i("myLanguage", "setEn");
        SharedPreferencesHandler memory = new SharedPreferencesHandler(context);
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        memory.setLanguage(false);
    }

    /**
     * Applies the English locale the same way, but writes true through setLanguage.
     */
    public void changeLanguageToEnWithoutPrefChanged(final Context context) {
        SharedPreferencesHandler memory = new SharedPreferencesHandler(context);
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        memory.setLanguage(true);
    }
}
