/*
 * Shows five stars and a button. Clicking a star fills the stars up to it and stores its number in
 * mark; the button then picks the next step from mark. A mark below 4 leads to CorrectionDialog, 4
 * leads to GiveFiveDialog and 5 leads to SendReviewDialog, each shown by calling PopUpDialog.show
 * after this dialog is dismissed. Title, description and button text come from the params that
 * PopUpDialog.show sets.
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
import android.widget.ImageView;
import android.widget.TextView;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    PopUpDialogsParams params  = new PopUpDialogsParams();
    PopUpDialog popUpDialog;
    /**
     * The inflated layout is kept so onClick can change all five star images, whichever view was
     * clicked. onClick's own parameter hides this field, which is why onClick uses this.view.
     */
    View view;
    /**
     * Selected star count, which stays 0 until a star is clicked.
     */
    int mark = 0;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Android recreates the fragment without its flow (after a rotation, say): the flow goes on
        // from the new activity.
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(getActivity(), params);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.rate_layout, null);
        this.view = view;
        builder.setView(view);

        // All five stars and the button share this fragment as their listener, and onClick tells
        // them apart by id.
        view.findViewById(R.id.star1).setOnClickListener(this);
        view.findViewById(R.id.star2).setOnClickListener(this);
        view.findViewById(R.id.star3).setOnClickListener(this);
        view.findViewById(R.id.star4).setOnClickListener(this);
        view.findViewById(R.id.star5).setOnClickListener(this);

        Button button = view.findViewById(R.id.buttonRate);

        params.initButton(button, params.getRateButton());

        button.setOnClickListener(this);

        ((TextView)view.findViewById(R.id.rateAppTextTitle)).setText(params.getRateTitle());
        ((TextView)view.findViewById(R.id.whichMarkTitle)).setText(params.getRateDescription());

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
        int id = view.getId();

        // Each star branch gives star_copy to the stars up to the clicked one and star_copy_2 to
        // the rest. So clicking star 3 after star 5 turns stars 4 and 5 back to star_copy_2.
        if (id == R.id.star1) {
            ((ImageView)this.view.findViewById(R.id.star1)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star2)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star3)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star4)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star5)).setImageResource(R.drawable.star_copy_2);
            mark = 1;
            // Stars 1 and 2 also set the corrections step at once. The button sets the step again
            // from mark, so the step after the button is the same either way.
            popUpDialog.setCurrentID(PopUpDialog.CorrectionsDialogID);
        }
        else if (id == R.id.star2) {
            ((ImageView)this.view.findViewById(R.id.star1)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star2)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star3)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star4)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star5)).setImageResource(R.drawable.star_copy_2);
            mark = 2;
            popUpDialog.setCurrentID(PopUpDialog.CorrectionsDialogID);
        }
        else if (id == R.id.star3) {
            ((ImageView)this.view.findViewById(R.id.star1)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star2)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star3)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star4)).setImageResource(R.drawable.star_copy_2);
            ((ImageView)this.view.findViewById(R.id.star5)).setImageResource(R.drawable.star_copy_2);
            mark = 3;
        }
        else if (id == R.id.star4) {
            ((ImageView)this.view.findViewById(R.id.star1)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star2)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star3)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star4)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star5)).setImageResource(R.drawable.star_copy_2);
            mark = 4;
        }
        else if (id == R.id.star5) {
            ((ImageView)this.view.findViewById(R.id.star1)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star2)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star3)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star4)).setImageResource(R.drawable.star_copy);
            ((ImageView)this.view.findViewById(R.id.star5)).setImageResource(R.drawable.star_copy);
            mark = 5;
        }
        else if (id == R.id.buttonRate) {

            // Example: pressing the button with no star clicked leaves mark at 0, which also leads
            // to corrections; mark 4 leads to GiveFiveDialog and mark 5 to SendReviewDialog.
            if (mark < 4) {
                //если оценка ниже 4, переход на форму с исправлениями
                popUpDialog.setCurrentID(PopUpDialog.CorrectionsDialogID);
            }
            else if (mark == 4) {
                popUpDialog.setCurrentID(PopUpDialog.GiveFiveDialogID);
            }
            else {
                popUpDialog.setCurrentID(PopUpDialog.SendReviewDialogID);
            }

            // This dialog is dismissed before the next step is shown, so only the next step's
            // dialog stays on screen.
            dismiss();
            popUpDialog.show();
        }
    }
}
