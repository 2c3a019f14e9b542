/*
 * Decides on each call to check whether to open the rating dialog chain, using counters kept in
 * the package's PopUpRate preferences. Each call that finds the threshold not yet reached counts
 * one run. Once at least two runs are counted and five days have passed since the stored first-run
 * date, PopUpDialog is shown with the params set here and both counters restart. Nothing happens
 * once popUpDialogDone is true.
 */
package com.talnefen.popuprate;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.talnefen.popuprate.dialogParameters.ContextSingleton;

import java.util.Date;

public class PopUpRateChecker {

    private Context context;
    private static PopUpRateChecker instance = null;
    SharedPreferences sharedPref;
    private PopUpDialogsParams popUpDialogsParams;
    private FragmentManager fragmentManager;

    /**
     * The checker is made anew for each new activity, so a relaunched or recreated activity is not
     * checked against a destroyed one. It must be an AppCompatActivity, which checkFinish and
     * PopUpDialog cast to.
     */
    public static PopUpRateChecker getInstance(Context c) {
        if (instance == null || instance.context != c){
            instance = new PopUpRateChecker(c, ((Activity) c).getFragmentManager());
            instance.sharedPref = c.getSharedPreferences(c.getPackageName() + "PopUpRate", Context.MODE_PRIVATE);

            ContextSingleton.getInstance(c);
        }

        return instance;
    }


    private PopUpRateChecker(Context c, FragmentManager fm){
        fragmentManager = fm;
        context = c;
    }

    /**
     * check hands these params to PopUpDialog as they are, so set them before calling check.
     */
    public void setPopUpDialogsParams(PopUpDialogsParams params){
        popUpDialogsParams = params;
    }

    public void check(){
        SharedPreferences.Editor editor = sharedPref.edit();
        if(!sharedPref.getBoolean("popUpDialogDone", false)){

            // A missing date reads as 0 and is replaced by the current time. apply updates the
            // in-memory preferences at once, so the read below sees the new value.
            if(sharedPref.getLong("FirstRunDate", 0) == 0){

                editor.putLong("FirstRunDate", new Date().getTime());
                editor.apply();
            }

            int RunsCount = sharedPref.getInt("RunsCount", 0);
            Long FirstRunDate = sharedPref.getLong("FirstRunDate", new Date().getTime());

            // The limit is 5 days in milliseconds, 432,000,000, which still fits in an int.
            // Example: with RunsCount at 2 and the first run six days ago, the chain is shown and
            // both values reset.
            if(RunsCount>=2 && ((new Date().getTime() - FirstRunDate) >= (5*24*60*60*1000))){

                // If the activity is finishing, neither counter changes, so the next call to check
                // tries again.
                if(checkFinish()){
                    PopUpDialog popUpDialog = new PopUpDialog(context);
                    popUpDialog.setParams(popUpDialogsParams);

                    popUpDialog.show();

                    editor.putInt("RunsCount", 0);
                    editor.putLong("FirstRunDate", new Date().getTime());
                    editor.apply();
                }
            }
            else{
                RunsCount++;

                editor.putInt("RunsCount", RunsCount);
                editor.apply();
            }
        }
    }

    private boolean checkFinish(){
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(!((AppCompatActivity) context).isFinishing() && !((AppCompatActivity) context).isDestroyed()){
                return true;
            }
        }
        else{
            if(!((AppCompatActivity) context).isFinishing()){
                return true;
            }
        }

        return false;
    }
}
