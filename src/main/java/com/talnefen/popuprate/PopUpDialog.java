/*
 * Holds the current step of a chain of rating dialogs and shows the fragment for that step. show
 * builds a new dialog fragment for currentID, gives it this object and the shared params, and
 * shows it on the activity's support fragment manager. The dialogs then call setCurrentID and show
 * again to move to the next step, as RateDialog does. The context must be an AppCompatActivity
 * because both constructors cast it.
 */
package com.talnefen.popuprate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.talnefen.popuprate.dialogParameters.ContextSingleton;

public class PopUpDialog {

    /**
     * Step ids matched by show; any other value makes show do nothing.
     */
    public static final int LikeNotDialogID = 0;
    public static final int GiveFiveDialogID = 1;
    public static final int RateDialogID = 2;
    public static final int SendReviewDialogID = 3;
    public static final int CorrectionsDialogID = 4;

    PopUpDialogsParams popUpDialogsParams = new PopUpDialogsParams();
    /**
     * Starts at the first step, so a new PopUpDialog shown without setCurrentID opens
     * LikeNotDialog.
     */
    private int currentID = LikeNotDialogID;
    private Context context;
    FragmentManager fragmentManager;

    public Context getContext() {
        return context;
    }

    public PopUpDialog(Context context){
        fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        this.context = context;

        // Only this constructor initialises ContextSingleton; the two-argument constructor, used
        // by recreated dialogs, does not.
        ContextSingleton.getInstance(context);
    }

    public PopUpDialog(Context context, PopUpDialogsParams params){
        fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        popUpDialogsParams = params;
        this.context = context;
    }

    public int getCurrentID() {
        return currentID;
    }

    public void setCurrentID(int currentID) {
        this.currentID = currentID;
    }

    public void setParams(PopUpDialogsParams params){
        popUpDialogsParams = params;
    }

    public void show(){

        switch (currentID){
            case LikeNotDialogID:

                LikeNotDialog likeNotDialog = new LikeNotDialog();
                likeNotDialog.setPopUp(this);
                likeNotDialog.setParams(popUpDialogsParams);

                // showAllowingStateLoss commits the fragment even after the activity has saved its
                // state, a case where show would throw IllegalStateException; the later steps use
                // plain show.
                likeNotDialog.showAllowingStateLoss(fragmentManager, null);
                break;

            case GiveFiveDialogID:
                GiveFiveDialog giveFiveDialog = new GiveFiveDialog();
                giveFiveDialog.setPopUp(this);
                giveFiveDialog.setParams(popUpDialogsParams);

                giveFiveDialog.show(fragmentManager, null);
                break;

            case RateDialogID:

                RateDialog rateDialog = new RateDialog();
                rateDialog.setPopUp(this);
                rateDialog.setParams(popUpDialogsParams);

                rateDialog.show(fragmentManager, null);
                break;

            case SendReviewDialogID:

                SendReviewDialog sendReviewDialog = new SendReviewDialog();
                sendReviewDialog.setPopUp(this);
                sendReviewDialog.setParams(popUpDialogsParams);

                sendReviewDialog.show(fragmentManager, null);
                break;

            case CorrectionsDialogID:

                CorrectionDialog correctionsDialog = new CorrectionDialog();
                correctionsDialog.setPopUp(this);
                correctionsDialog.setParams(popUpDialogsParams);

                correctionsDialog.show(fragmentManager, null);
                break;

        }
    }
}
