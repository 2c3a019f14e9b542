/*
 * Builds the last dialog of the positive path, with a title, a description and one button styled
 * through PopUpDialogsParams. A click opens the app's store page through a market: URI built from
 * the package name of the shared PopUpDialog's context. If nothing can handle that URI, a short
 * toast is shown instead. The dialog is dismissed in both cases. As with the other steps, params
 * and the PopUpDialog are passed in through setters before creation.
 */
package com.talnefen.popuprate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Last step for marks of 4 and 5: opens the app's page in the store so that a review can be left.
 */
public class SendReviewDialog extends DialogFragment implements View.OnClickListener {

    PopUpDialogsParams params = new PopUpDialogsParams();
    PopUpDialog popUpDialog;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A PopUpDialog given through setPopUp is reused; otherwise one is built from params, and
        // its context is later used for the store link.
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(getActivity(), params);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.send_review_layout, null);

        Button button = view.findViewById(R.id.sendReviewButton);

        params.initButton(button, params.getSendReviewButton());
        button.setOnClickListener(this);

        ((TextView)view.findViewById(R.id.sendReviewTitle)).setText(params.getSendReviewTitle());
        ((TextView)view.findViewById(R.id.sendReviewDescription)).setText(params.getSendReviewDescription());

        builder.setView(view);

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
        if (view.getId() == R.id.sendReviewButton) {
            Context context = popUpDialog.getContext();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // startActivity throws ActivityNotFoundException when no installed app handles
                // market: URIs; the catch turns that into a toast instead of a crash.
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "GooglePlay не найден.", Toast.LENGTH_SHORT).show();
            }

            // This is reached both after the store opened and after the toast, so the dialog
            // always closes on a click.
            dismiss();
        }
    }
}
