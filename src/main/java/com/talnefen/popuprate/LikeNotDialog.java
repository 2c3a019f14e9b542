/*
 * Builds the first dialog of the rating flow: a title with yes and no buttons, all labelled and
 * styled through PopUpDialogsParams. Both buttons share one click handler. It picks the next step
 * in the shared PopUpDialog, rating for yes and corrections for no, then dismisses this fragment
 * and shows the flow. Params and the PopUpDialog come in through setters before onCreateDialog
 * runs. showAllowingStateLoss offers a way to add the fragment that does not fail after the
 * activity has saved its state.
 */
package com.talnefen.popuprate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Opening step of the rating flow: a liked app goes on to the stars, a disliked one to the
 * corrections dialog.
 */
public class LikeNotDialog extends DialogFragment implements View.OnClickListener {

    PopUpDialogsParams params = new PopUpDialogsParams();
    PopUpDialog popUpDialog;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A PopUpDialog given through setPopUp is reused, so all steps share one current ID; only
        // when none was given is a new one created from params.
        if (popUpDialog == null) {
            popUpDialog = new PopUpDialog(getActivity(), params);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.like_not_layout, null);

        // initButton both styles each button and registers this fragment as its listener, so both
        // buttons end up in onClick.
        initButton(view.findViewById(R.id.likeNotYesButton), params.getLikeNotYes());
        initButton(view.findViewById(R.id.likeNotNoButton), params.getLikeNotNo());

        ((TextView)view.findViewById(R.id.likeNotTitle)).setText(params.getLikeNotTitle());

        builder.setView(view);

        return builder.create();
    }

    /**
     * Styling goes through params, so the buttons here get the same shape, tint and text colour as
     * those of the other dialogs.
     */
    private void initButton(Button button, String text) {
        params.initButton(button, text);
        button.setOnClickListener(this);
    }

    public void setParams(PopUpDialogsParams params) {
        this.params = params;
    }

    public void setPopUp(PopUpDialog popUpDialog) {
        this.popUpDialog = popUpDialog;
    }

    /**
     * Like show(), but the transaction may be committed after the activity has saved its state.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after onSaveInstanceState. The cost is that the added fragment may be missing if the
        // activity is recreated.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.likeNotYesButton) {
            popUpDialog.setCurrentID(PopUpDialog.RateDialogID);
        }
        else if (id == R.id.likeNotNoButton) {
            popUpDialog.setCurrentID(PopUpDialog.CorrectionsDialogID);
        }

        // This runs for any clicked view. An ID other than the two buttons leaves the current step
        // unchanged before show() is called.
        dismiss();
        popUpDialog.show();
    }
}
