/*
 * Application class that starts two ad SDKs when the process starts and decides once per day of
 * the month whether an interstitial is preloaded. The day's choice and both flags are saved in the
 * AD_PREFS preferences, so later launches on the same day reuse them instead of drawing again.
 * Activities read the day's flag through isAdFlag and change it through setAdFlag, which also
 * saves it.
 */
package ru.velveria.geography_test;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.adcardsdk.CardSDK;

import io.appstat.sdk.AppStatIO;
import io.appstat.sdk.InterstitialAd;
import io.appstat.sdk.listener.InterstitialAdListener;

import java.util.Calendar;
import java.util.Random;

public class MyApp extends Application {

    private static boolean adFlag;
    /**
     * Assigned in onCreate, so setAdFlag needs onCreate to have run first.
     */
    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        /** инициализация cardSdk*/
        CardSDK cardSDK = new CardSDK(getApplicationContext());
        cardSDK.initialize();

        //To show the ad for AppsProfit you need initialization with your siteId
        new AppStatIO(this, 2353);
        // Only the day number is compared: a stored 5 matches the 5th of any month.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        boolean myTargetFlag = false;

        sharedPreferences = getSharedPreferences("AD_PREFS", Context.MODE_PRIVATE);
        if (day != sharedPreferences.getInt("DAY_OF_MONTH", 0)) {
            // rand is in 1..100; values 11..100 (90 of 100) preload an interstitial and keep
            // adFlag false, while 1..10 set both flags true and skip loading.
            int rand = (new Random().nextInt(100)) + 1;
            if (rand > 10) {
                adFlag = false;
                initAd(this);   //загружаем рекламу AppsProfit
            } else {
                adFlag = true;
                myTargetFlag = true;
            }
            // Saved together so that a later launch on the same day takes the else branch with the
            // same decision.
            sharedPreferences.edit().putInt("DAY_OF_MONTH", day).putBoolean("todayFlag", adFlag).putBoolean("myTargetFlag", myTargetFlag).apply();
        } else {
            adFlag = sharedPreferences.getBoolean("todayFlag", false);
            myTargetFlag = sharedPreferences.getBoolean("myTargetFlag", false);
            // On a same-day relaunch an ad is preloaded again only when the day's draw chose the
            // loading branch and setAdFlag has not turned adFlag on.
            if (!adFlag && !myTargetFlag) {
                initAd(this);
            }
        }
    }

    /**
     * Each call makes a new interstitial, registers a listener whose callbacks all do nothing, and
     * starts loading; the ad object is not kept.
     */
    public static void initAd(Context context) {
        InterstitialAd ad = new InterstitialAd(context);

        // 1 - other ad types allowed besides the standard interstitial, 0 - interstitial only
        ad.setAdvertisingType(1);

        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoading() {
            }

            @Override
            public void onInterstitialLoaded(InterstitialAd interstitialAd) {
            }

            @Override
            public void onInterstitialError(io.appstat.sdk.model.Error error) {
            }

            @Override
            public void onInterstitialShowed() {
            }

            @Override
            public void onInterstitialClosed() {
            }

            @Override
            public void onInterstitialClicked() {
            }
        });

        ad.load();
    }

    public static boolean isAdFlag() {
        return adFlag;
    }

    /**
     * Updates both the in-memory flag and the stored todayFlag, so a same-day relaunch reads the
     * new value; myTargetFlag is left unchanged.
     */
    public static void setAdFlag(boolean adFlag) {
        MyApp.adFlag = adFlag;
        sharedPreferences.edit().putBoolean("todayFlag", adFlag).apply();
    }
}
