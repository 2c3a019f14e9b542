/*
 * Shows a form for free-text feedback and, when its button is pressed, mails the text in the
 * background through GMailSender, using the address and password read from PopUpDialogsParams,
 * then closes. The form's title, description and button text come from the params that
 * PopUpDialog.show sets. Toasts posted to the UI thread of the PopUpDialog's activity report the
 * result. A successful send sets popUpDialogDone in the package's PopUpRate preferences, which is
 * the flag PopUpRateChecker.check reads before doing anything.
 */
package com.talnefen.popuprate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnefen.popuprate.tools.GMailSender;

public class CorrectionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Holds a fresh PopUpDialogsParams until setParams replaces it; PopUpDialog.show calls
     * setParams before it shows the fragment.
     */
    PopUpDialogsParams params = new PopUpDialogsParams();
    /**
     * Set by PopUpDialog.show; its context is the activity that the background task posts toasts
     * to and reads preferences from.
     */
    PopUpDialog popUpDialog;
    /**
     * Kept as a field so the background task can read the entered text after the click.
     */
    EditText reviewText;


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated by the system has no PopUpDialog set, so one is built from the
        // current activity with the params held here.
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(getActivity(), params);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.corrections_layout, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        Button button = view.findViewById(R.id.correctionsOkButton);

        params.initButton(button, params.getCorrectionsSend());

        // The fragment itself is the listener; onClick reacts only to this button's id.
        button.setOnClickListener(this);

        reviewText = view.findViewById(R.id.correctionsInputField);


        ((TextView)view.findViewById(R.id.correctionsTitle)).setText(params.getCorrectionsTitle());
        ((TextView)view.findViewById(R.id.correctionsLongtext)).setText(params.getCorrectionsDescription());








        builder.setView(view);

        // Create the AlertDialog object and return it

        return builder.create();
    }

    public void setParams(PopUpDialogsParams params) {
        this.params = params;
    }

    public void setPopUp(PopUpDialog popUpDialog) {
        this.popUpDialog = popUpDialog;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.correctionsOkButton) {
            // The task starts before dismiss. A new task is built on each click because an
            // AsyncTask can run only once.
            SendEmailAsyncTask sendEmailAsyncTask = new SendEmailAsyncTask();
            sendEmailAsyncTask.execute();

            dismiss();
        }
    }


    /**
     * As an inner class, the task reads reviewText, params and popUpDialog from the enclosing
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An empty address or password skips sending and only logs an error. The method
                // still returns true in that case, as it does whenever the try block completes.
                String gmail = params.getGmail();

                String pass = params.getPass();


                if (gmail.equals("") || pass.equals("")) {
                    Log.e("SendingGmail:", "gmail and password not entered");
                }
                else {
                    // texts shorter than 5 characters are not sent and count as a failure
                    boolean sent = false;
                    // Example: a 3-character text leaves sent false and leads to the failure toast
                    // without any network call.
                    if(reviewText.getText().toString().length()>=5) {
                        GMailSender sender = new GMailSender(gmail, pass);

                        // Passes the package name, a body of Build.HARDWARE, Build.MODEL and the
                        // Android release followed by the entered text, and the gmail address
                        // twice.
                        sent = sender.sendMail(popUpDialog.getContext().getPackageName(),
                                "HardWare: " + Build.HARDWARE + " || MODEL: " + Build.MODEL + " || ANDROID VERSION: " + Build.VERSION.RELEASE + "\n\n\nTEXT: \n" + reviewText.getText().toString(),
                                gmail,
                                gmail);
                    }

                    // Toasts and the preference write go through runOnUiThread because
                    // doInBackground runs off the main thread; the cast requires the PopUpDialog's
                    // context to be an Activity.
                    if (sent) {
                        ((Activity) popUpDialog.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(popUpDialog.getContext(), "Исправления успешно отправлены", Toast.LENGTH_LONG).show();

                                SharedPreferences sharedPref = popUpDialog.getContext().getSharedPreferences(
                                        popUpDialog.getContext().getPackageName() + "PopUpRate", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Uses the same file name and key that PopUpRateChecker.check
                                // reads, so after a successful send check returns without counting
                                // runs or showing anything.
                                editor.putBoolean("popUpDialogDone", true);
                                editor.apply();

                            }
                        });
                    }
                    else {
                        ((Activity) popUpDialog.getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(popUpDialog.getContext(), "Ошибка отправки, проверьте интернет соединение", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception thrown in the try block, from reading params to sending, ends here
                // with the failure toast and a false result.
                Log.e("SendingGmail:", e.getMessage(), e);

                ((Activity) popUpDialog.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(popUpDialog.getContext(), "Ошибка отправки, проверьте интернет соединение", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
        }

    }


}
