/*
 * Builds the dialog shown after a mark of 4 and lets the user move on to the send-review step. It
 * inflates a layout with no parent and fills in the title, the description and the single button
 * from PopUpDialogsParams. A click moves the shared PopUpDialog to its send-review step, dismisses
 * this fragment and shows the flow again. setParams and setPopUp must be called before
 * onCreateDialog runs for their values to be used; otherwise the default texts and a new
 * PopUpDialog are used.
 */
package com.talnefen.popuprate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Reached for a mark of 4: asks for the fifth star and leads on to the store review.
 */
public class GiveFiveDialog extends DialogFragment implements View.OnClickListener {

    PopUpDialogsParams params = new PopUpDialogsParams();
    PopUpDialog popUpDialog;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A PopUpDialog passed in through setPopUp is kept, so every step shares one object that
        // holds the current step ID. A new one is built from params only when none was given.
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(getActivity(), params);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.give_five_layout, null);

        Button button = view.findViewById(R.id.giveFiveButton);

        params.initButton(button, params.getGiveFiveButton());
        button.setOnClickListener(this);

        ((TextView)view.findViewById(R.id.giveFiveTitle)).setText(params.getGiveFiveTitle());
        ((TextView)view.findViewById(R.id.giveFiveDescription)).setText(params.getGiveFiveDescription());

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
        if (view.getId() == R.id.giveFiveButton) {
            // The ID is set before show() is called, so that call already sees the send-review
            // step.
            popUpDialog.setCurrentID(PopUpDialog.SendReviewDialogID);

            // This fragment is dismissed before the flow is shown again, so it does not stay open
            // underneath the next dialog.
            dismiss();
            popUpDialog.show();
        }
    }
}
