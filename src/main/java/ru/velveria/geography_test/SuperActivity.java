/*
 * Base activity that every screen extends to share its setup: it loads two fonts, picks the
 * fullscreen and status bar style from the concrete class's simple name, keeps launch counters in
 * the my_settings preferences, shows a rating prompt at one counter value, copies the bundled
 * database into place and configures an ad banner for some screens. Subclasses must call
 * super.onCreate before they use typeRobotoM, typeRobotoR, mSettings or myDbHelper; onDestroy
 * releases the banner and the database helper. Because branches are chosen by comparing
 * getSimpleName() strings, renaming a subclass changes which setup it gets.
 */
package ru.velveria.geography_test;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;

public class SuperActivity extends AppCompatActivity{

    protected static String APP_PREFERENCES = "my_settings";
    protected static String APP_PREFERENCES_SHADOW = "test_shadow";
    protected static String APP_PREFERENCES_GEO_UPDATE2;
    protected static String APP_PREFERENCES_ASK1 = "ask";
    protected static String APP_PREFERENCES_COUNTRUNALLACTIVITY = "countrunallactivity";
    protected static String APP_PREFERENCES_COUNTRUNREZ = "countrunrez";
    /**
     * Both start at 1 and are replaced by stored values when present; each onCreate increments and
     * saves them.
     */
    protected int COUNTRUNALLACTIVITY = 1;
    protected int COUNTRUNREZ = 1;
    protected com.google.android.gms.ads.AdRequest adRequest;
    protected com.google.android.gms.ads.AdView adView;
    /**
     * update and ask stay 0 when their keys are absent, because the field defaults apply.
     */
    protected int update;
    protected int ask;
    protected Typeface typeRobotoM;
    protected Typeface typeRobotoR;
    protected Window window;
    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor edit;
    /**
     * With the default false, the branches below choose a white status bar with dark icons.
     */
    protected boolean darkM = false;
    protected DataBaseHelper myDbHelper;
    protected android.app.AlertDialog.Builder alert = null;
    protected RelativeLayout layout = null;
    protected android.content.DialogInterface.OnClickListener dialogPlus = null;
    protected android.content.DialogInterface.OnClickListener dialogMinus = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeRobotoM = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        typeRobotoR = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        /** делаем полноэкранный режим для расширенных телефонов и телефонов с кнопками навигации*/
        window = getWindow();
        // The class name picks the window style: MainActivity goes fullscreen, the tema, error and
        // test screens get a light status bar, and Activity_rez gets the themed status bar color.
        if (this.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_tema") ||
                this.getClass().getSimpleName().equalsIgnoreCase("Activity_error") ||
                this.getClass().getSimpleName().equalsIgnoreCase("Activity_test") ){
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (darkM) {window.setStatusBarColor(Color.argb(255, 0, 0, 0));}
                else {window.setStatusBarColor(Color.argb(255, 255, 255, 255));}
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                if (!darkM) {decorView.setSystemUiVisibility(decorView.getWindowSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);}
                else if (darkM){decorView.setSystemUiVisibility(0);}
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemBarTheme sets the light-bar bit, then setMiuiStatusBarDarkMode tries
                // extra vendor window flags by reflection and falls back to standard flags when
                // they are missing.
                setSystemBarTheme(window, darkM);
                setMiuiStatusBarDarkMode(window,  darkM);
            }
        }
        if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_rez")) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBarTema));
            }
        }


        /** создаем доступ к настройкам*/
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        edit = mSettings.edit();
        /** проверяем настройки*/
        if (mSettings.contains(APP_PREFERENCES_ASK1)) {
            ask = mSettings.getInt(APP_PREFERENCES_ASK1, 0);
        }
        if (mSettings.contains(APP_PREFERENCES_GEO_UPDATE2)) {
            update = mSettings.getInt(APP_PREFERENCES_GEO_UPDATE2, 1);
        }
        if (mSettings.contains(APP_PREFERENCES_COUNTRUNALLACTIVITY)) {
            COUNTRUNALLACTIVITY = mSettings.getInt(APP_PREFERENCES_COUNTRUNALLACTIVITY, 0);
        }
        if (mSettings.contains(APP_PREFERENCES_COUNTRUNREZ)) {
            COUNTRUNREZ = mSettings.getInt(APP_PREFERENCES_COUNTRUNREZ, 0);
        }
        /** Выводим окно-оценки приложения и количества запусков активити*/
        if (ask==15) {
            // The builder and listeners are created lazily and then reused while the activity
            // lives; onDestroy clears them.
            if (alert == null) {
                alert = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            }
            alert.setMessage("Если Вам понравилось это приложение, пожалуйста оцените его на GOOGLE PLAY.");
            if (dialogPlus == null) {
                dialogPlus = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store page through the market scheme; if no app can handle
                            // it, the exception is caught and a toast is shown instead.
                            intent.setData(Uri.parse("market://details?id="
                                    + "ru.velveria.geography_test"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getBaseContext(), "GooglePlay не найден.", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            }
            if (dialogMinus == null) {
                dialogMinus = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                };
            }
            alert.setPositiveButton(" Оценить ", dialogPlus);
            alert.setNeutralButton(" Позже ", dialogMinus);
            alert.show();
        }
        /** Обновляем базу ask и countalllaunchactivity*/
        if (!this.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            ask++;
        }
        edit.putInt(APP_PREFERENCES_ASK1, ask);
        // Raised for every screen, while COUNTRUNREZ is raised only for Activity_rez, but both are
        // written each time.
        COUNTRUNALLACTIVITY++;
        edit.putInt(APP_PREFERENCES_COUNTRUNALLACTIVITY, COUNTRUNALLACTIVITY);
        if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_rez")) {
            COUNTRUNREZ++;
        }
        edit.putInt(APP_PREFERENCES_COUNTRUNREZ, COUNTRUNREZ);
        edit.apply();

        /** Обновляем базу данных и переменную загрузки*/
        if (myDbHelper==null) {myDbHelper = new DataBaseHelper(this);}
        try {myDbHelper.createDataBase();}
        catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        // MainActivity overwrites the database from assets only while update equals 1, then
        // increments and saves update: a stored 1 copies and leaves 2, and later launches skip the
        // copy.
        if (this.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            if (update == 1) {
                try {myDbHelper.updateDataBase();}
                catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
            }
            update++;
            edit.putInt(APP_PREFERENCES_GEO_UPDATE2, update);
            edit.apply();
        }
        /** Создаем баннер*/
            if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_test")  ||
                    this.getClass().getSimpleName().equalsIgnoreCase("Activity_rez")||
                    this.getClass().getSimpleName().equalsIgnoreCase("Activity_error")) {
                // The banner is created only for the test, result and error screens, and is given
                // its unit id and smart banner size here.
                if (adView == null){adView = new com.google.android.gms.ads.AdView(this);}
                adView.setAdUnitId(getResources().getString(R.string.code_admob));
                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            }
    }
    /**
     * Keeps the other visibility flags and changes only the light status bar bit: dark clears it
     * so the icons turn light, light sets it so they turn dark.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setSystemBarTheme(final Window pWindow, final boolean pIsDark) {
        // Fetch the current flags.
        final int lFlags = pWindow.getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility dependening on whether we want a Light or Dark theme.
        pWindow.getDecorView().setSystemUiVisibility(pIsDark ? (lFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (lFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }
    /**
     * Looks up the extra dark-mode flag field and the setExtraFlags method by reflection; when
     * both exist, it sets or clears the flag and returns true. Any lookup or invoke failure goes
     * to the catch, and the standard fallback below runs and returns false.
     */
    protected boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        Class clazz = window.getClass();
        try {
            Class layoutParams = Class.forName("android.view.WindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            if(darkmode){
                setExtraFlags.invoke(window,darkModeFlag,darkModeFlag);//状态栏透明且黑色字体
            }else{
                setExtraFlags.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            // On API 23 and later this replaces all visibility flags, overwriting the bits that
            // setSystemBarTheme set just before.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(darkmode){
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                else{
                    window.getDecorView().setSystemUiVisibility(0);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fallback for devices without the MIUI extra flags
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION_CODES.HONEYCOMB <= android.os.Build.VERSION.SDK_INT) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null on screens that never created a banner; the broad catch absorbs that case
        // as well as any failure in destroy.
        try {
            adView.removeAllViews();
            adView.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        adRequest = null;
        adView = null;
        layout = null;
        typeRobotoM = null;
        typeRobotoR = null;
        window = null;
        // Closing the helper also closes the database opened through openDataBase, because
        // DataBaseHelper.close does both.
        if(myDbHelper != null){
            myDbHelper.close();
            myDbHelper = null;
        }
        layout = null;
        dialogPlus = null;
        dialogMinus = null;
        alert = null;
    }

    /**
     * Called from MainActivity.onDestroy; it does nothing here unless a subclass overrides it.
     */
    protected void displayInterstitial() {

    }
}
