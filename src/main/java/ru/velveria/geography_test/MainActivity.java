/*
 * Start screen built on SuperActivity: it loads a header image and a button background with Glide,
 * styles its texts with the fonts the base class prepared, and opens Activity_tema with section id
 * 1 when the button is tapped. It sets up a rate-the-app popup checker once in onCreate and runs
 * its check in every onStart. On destroy it may show an interstitial, depending on the shared ask
 * counter, and then drops its view references.
 */
package ru.velveria.geography_test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talnefen.popuprate.PopUpDialogsParams;
import com.talnefen.popuprate.PopUpRateChecker;

public class MainActivity extends SuperActivity {

    View.OnClickListener NextClickListener;
    TextView textViewLabelName;
    TextView textViewLabelDescription;
    Button btn1;
    Intent intent_main;
    SimpleTarget<Drawable> btnBack;
    PopUpRateChecker popUpRateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        AppCompatImageView view = findViewById(R.id.imageViewLabel);
        Glide.with(this)
                .load(R.drawable.compas)
                .into(view);


        btn1 = findViewById(R.id.button_main);
        // Glide delivers into a custom target rather than a view, so the drawable is used as the
        // button background instead of an image source; the field keeps the target referenced
        // while the load runs.
        btnBack = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                btn1.setBackground(resource);
            }
        };

        Glide.with(this)
                .load(R.drawable.bg_fill)
                .into(btnBack);

        // typeRobotoR and typeRobotoM are created in SuperActivity.onCreate, so super.onCreate
        // must run before these lines or the fonts would be null.
        btn1.setTypeface(typeRobotoR);
        textViewLabelDescription = findViewById(R.id.textViewLabelDescription);
        textViewLabelDescription.setTypeface(typeRobotoR);
        textViewLabelName = findViewById(R.id.textViewLabelName);
        textViewLabelName.setTypeface(typeRobotoM);


        NextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new intent is built on each click; the switch reacts only to button_main and
                // passes id_razdel 1 to the next screen.
                intent_main = new Intent(MainActivity.this, Activity_tema.class);
                switch (v.getId()) {
                    case R.id.button_main:
                        intent_main.putExtra("id_razdel", 1);
                        startActivity(intent_main);
                        break;
                }
            }
        };

        btn1.setOnClickListener(NextClickListener);


        // The parameters are applied here, and the check runs in onStart, which the platform calls
        // after onCreate, so the settings are in place before the first check.
        popUpRateChecker = PopUpRateChecker.getInstance(this);

        PopUpDialogsParams params = new PopUpDialogsParams();
        params.setGmail("feedback@mail.example", "YOUR_PASSWORD");

        // Задаем свой цвет для кнопок диалогов
        params.setButtonsColor(Color.parseColor("#008BA4"));
        params.setButtonTextColor(Color.parseColor("#ffffff"));

        // Заданаые PopUpDialogsParams
        popUpRateChecker.setPopUpDialogsParams(params);

    }
    @Override
    protected void onStart() {
        super.onStart();
        popUpRateChecker.check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ask is loaded by SuperActivity and is not incremented for this screen, so it is the
        // stored value: a stored 10 calls displayInterstitial, while 11 does not.
        if (ask%5 == 0) {displayInterstitial();}
        typeRobotoR = null;
        typeRobotoM = null;
        // The listener is detached before the fields are cleared, so the button no longer holds
        // this activity's listener.
        btn1.setOnClickListener(null);
        btn1 = null;
        NextClickListener = null;
        textViewLabelName = null;
        textViewLabelDescription=null;
        btnBack = null;
    }
}
