/*
 * Shows a menu of twelve geography topics, lets the user enter those up to a saved level, and
 * shows each entered topic's stored score. onCreate finds the views, starts Glide loads for the
 * backgrounds, reads the level into x_shadow, wires one click listener to all buttons and fills
 * the labels through OpenedTests, which styles them and reads counts from the Stat table. x_shadow
 * is the shared state: the oval-background callback, the click listener, the score query and the
 * dialog all read it, so initOpenLevel must run before them. A tap on an open topic starts
 * Activity_test with its id; a locked one shows the NotOpenedTest dialog, whose positive button
 * opens topic x_shadow.
 */
package ru.velveria.geography_test;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class Activity_tema extends SuperActivity{

    /**
     * The twelve topic buttons plus the root layout; button N is unlocked when x_shadow is at
     * least N.
     */
    RelativeLayout btn_tema_1, btn_tema_2, btn_tema_3, btn_tema_4, btn_tema_5, btn_tema_6, btn_tema_7, btn_tema_8,
            btn_tema_9, btn_tema_10, btn_tema_11, btn_tema_12, fon_root_tema;
    /**
     * Score labels, one per topic, plus the view that gets the shadow image; asw N shows the count
     * for id_razdel N.
     */
    TextView textViewTemaShadow, asw1, asw2, asw3, asw4, asw5, asw6, asw7, asw8, asw9, asw10, asw11,
            asw12;
    /**
     * Highest unlocked topic number, loaded from preferences by initOpenLevel; it stays 1 when
     * nothing is saved.
     */
    int x_shadow;
    float k; // Плотность экрана (Оценочная)
    NotOpenedTest notOpenedTest;
    /**
     * Kept between taps so OpenTest reuses one Intent instead of building a new one each time.
     */
    Intent intent_tema;
    NotOpenedTest.DialogListener dialogListenerNotOpenedTest;

    View.OnClickListener ElementClickListener;

    SimpleTarget<Drawable> FonBackSimpleTarget;
    SimpleTarget<Drawable> ShadowsSimpleTarget;
    SimpleTarget<Drawable> FonBackElementSimpleTarget;

    SQLiteDatabase db_rez;
    statistica stat;
    Cursor cur_rez;
    String query_rez;
    /**
     * Number of rows the last score query returned; it is only stored here.
     */
    int rez_long;
    /**
     * Gradient drawable from Glide, kept so the same instance can be set on every button.
     */
    Drawable resourceElementTema;
    SimpleTarget<Drawable> FonBackClosedElementSimpleTarget;
    Drawable FonBackClosedElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density turns the dp-like constants in OpenedTests into pixels; for example 2.0 makes
        // 29.5 become 59.
        k = getBaseContext().getResources().getDisplayMetrics().density;
        setContentView(R.layout.activity_tema);
        fon_root_tema = findViewById(R.id.fon_root_tema);
        FonBackSimpleTarget = new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                fon_root_tema.setBackground(resource);}};
        Glide.with(this).load(R.drawable.rectangle_fon_blue).into(FonBackSimpleTarget);
        textViewTemaShadow = findViewById(R.id.textViewTemaShadow);
        ShadowsSimpleTarget = new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                textViewTemaShadow.setBackground(resource);}};
        Glide.with(this).load(R.drawable.shadow).into(ShadowsSimpleTarget);
        asw1 = findViewById(R.id.asw1);
        asw2 = findViewById(R.id.asw2);
        asw3 = findViewById(R.id.asw3);
        asw4 = findViewById(R.id.asw4);
        asw5 = findViewById(R.id.asw5);
        asw6 = findViewById(R.id.asw6);
        asw7 = findViewById(R.id.asw7);
        asw8 = findViewById(R.id.asw8);
        asw9 = findViewById(R.id.asw9);
        asw10 = findViewById(R.id.asw10);
        asw11 = findViewById(R.id.asw11);
        asw12 = findViewById(R.id.asw12);
        asw1.setTypeface(typeRobotoR);
        asw2.setTypeface(typeRobotoR);
        asw3.setTypeface(typeRobotoR);
        asw4.setTypeface(typeRobotoR);
        asw5.setTypeface(typeRobotoR);
        asw6.setTypeface(typeRobotoR);
        asw7.setTypeface(typeRobotoR);
        asw8.setTypeface(typeRobotoR);
        asw9.setTypeface(typeRobotoR);
        asw10.setTypeface(typeRobotoR);
        asw11.setTypeface(typeRobotoR);
        asw12.setTypeface(typeRobotoR);
        btn_tema_1 = findViewById(R.id.button_tema1);
        btn_tema_2 = findViewById(R.id.button_tema2);
        btn_tema_3 = findViewById(R.id.button_tema3);
        btn_tema_4 = findViewById(R.id.button_tema4);
        btn_tema_5 = findViewById(R.id.button_tema5);
        btn_tema_6 = findViewById(R.id.button_tema6);
        btn_tema_7 = findViewById(R.id.button_tema7);
        btn_tema_8 = findViewById(R.id.button_tema8);
        btn_tema_9 = findViewById(R.id.button_tema9);
        btn_tema_10 = findViewById(R.id.button_tema10);
        btn_tema_11 = findViewById(R.id.button_tema11);
        btn_tema_12 = findViewById(R.id.button_tema12);
        FonBackElementSimpleTarget = new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // One Drawable instance is shared as the background of all twelve buttons.
                resourceElementTema = resource; btn_tema_1.setBackground(resourceElementTema);
                btn_tema_2.setBackground(resourceElementTema); btn_tema_3.setBackground(resourceElementTema);
                btn_tema_4.setBackground(resourceElementTema); btn_tema_5.setBackground(resourceElementTema);
                btn_tema_6.setBackground(resourceElementTema); btn_tema_7.setBackground(resourceElementTema);
                btn_tema_8.setBackground(resourceElementTema); btn_tema_9.setBackground(resourceElementTema);
                btn_tema_10.setBackground(resourceElementTema); btn_tema_11.setBackground(resourceElementTema);
                btn_tema_12.setBackground(resourceElementTema);
            }};
        Glide.with(this).load(R.drawable.gradient_cirle).into(FonBackElementSimpleTarget);
        // x_shadow must be set here, before the oval load below starts and before OpenedTests,
        // because both read it.
        initOpenLevel();
        FonBackClosedElementSimpleTarget = new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                FonBackClosedElement = resource;
                // Cases fall through on purpose, so every label from asw{x_shadow} down to asw1
                // gets the oval; x_shadow = 3 sets asw3, asw2 and asw1. A value outside 1..12,
                // such as 0, takes the default and still sets only asw1.
                switch (x_shadow) {
                    case 12: asw12.setBackground(FonBackClosedElement);
                    case 11: asw11.setBackground(FonBackClosedElement);
                    case 10: asw10.setBackground(FonBackClosedElement);
                    case 9: asw9.setBackground(FonBackClosedElement);
                    case 8: asw8.setBackground(FonBackClosedElement);
                    case 7: asw7.setBackground(FonBackClosedElement);
                    case 6: asw6.setBackground(FonBackClosedElement);
                    case 5: asw5.setBackground(FonBackClosedElement);
                    case 4: asw4.setBackground(FonBackClosedElement);
                    case 3: asw3.setBackground(FonBackClosedElement);
                    case 2: asw2.setBackground(FonBackClosedElement);
                    case 1: asw1.setBackground(FonBackClosedElement); break;
                    default: asw1.setBackground(FonBackClosedElement);
                }
            }};
        Glide.with(this).load(R.drawable.oval_blue).into(FonBackClosedElementSimpleTarget);
        // The positive button opens topic x_shadow, the highest unlocked one, not the locked topic
        // that was tapped.
        dialogListenerNotOpenedTest = new NotOpenedTest.DialogListener() {
            @Override
            public void onDialogPositiveClick() {
                //Нажимаем на плашку (переход сквозь плашку)
                OpenTest(x_shadow);}
            @Override
            public void onDialogNegativeClick() { }};

        // A single listener serves all twelve buttons and picks the topic from the tapped view's
        // id.
        ElementClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Topic 1 has no else branch: with x_shadow below 1 a tap does nothing. Every
                    // other locked topic shows the dialog with one less than its own number, e.g.
                    // tapping topic 5 calls showNotOpenedTest(4).
                    case R.id.button_tema1: if (x_shadow >= 1) {OpenTest(1);}break;
                    case R.id.button_tema2: if (x_shadow >= 2) {OpenTest(2);}else{showNotOpenedTest(1);}break;
                    case R.id.button_tema3: if (x_shadow >= 3) {OpenTest(3);}else{showNotOpenedTest(2);}break;
                    case R.id.button_tema4: if (x_shadow >= 4) {OpenTest(4);}else{showNotOpenedTest(3);}break;
                    case R.id.button_tema5: if (x_shadow >= 5) {OpenTest(5);}else{showNotOpenedTest(4);}break;
                    case R.id.button_tema6: if (x_shadow >= 6) {OpenTest(6);}else{showNotOpenedTest(5);}break;
                    case R.id.button_tema7: if (x_shadow >= 7) {OpenTest(7);}else{showNotOpenedTest(6);}break;
                    case R.id.button_tema8: if (x_shadow >= 8) {OpenTest(8);}else{showNotOpenedTest(7);}break;
                    case R.id.button_tema9: if (x_shadow >= 9) {OpenTest(9);}else{showNotOpenedTest(8);}break;
                    case R.id.button_tema10: if (x_shadow >= 10) {OpenTest(10);}else{showNotOpenedTest(9);}break;
                    case R.id.button_tema11: if (x_shadow >= 11) {OpenTest(11);}else{showNotOpenedTest(10);}break;
                    case R.id.button_tema12: if (x_shadow >= 12) {OpenTest(12);}else{showNotOpenedTest(11);}break;}}};

        btn_tema_1.setOnClickListener(ElementClickListener); btn_tema_2.setOnClickListener(ElementClickListener);
        btn_tema_3.setOnClickListener(ElementClickListener); btn_tema_4.setOnClickListener(ElementClickListener);
        btn_tema_5.setOnClickListener(ElementClickListener); btn_tema_6.setOnClickListener(ElementClickListener);
        btn_tema_7.setOnClickListener(ElementClickListener); btn_tema_8.setOnClickListener(ElementClickListener);
        btn_tema_9.setOnClickListener(ElementClickListener); btn_tema_10.setOnClickListener(ElementClickListener);
        btn_tema_11.setOnClickListener(ElementClickListener); btn_tema_12.setOnClickListener(ElementClickListener);
        // Runs last, once the labels are found and x_shadow is known.
        OpenedTests();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The typeface fields come from the superclass; clearing them here affects only this
        // instance's references.
        typeRobotoR = null; typeRobotoM = null;
        FonBackSimpleTarget = null; ShadowsSimpleTarget = null; FonBackElementSimpleTarget = null;
        dialogListenerNotOpenedTest = null;
        // OpenedTests normally closes and clears db_rez itself, so this only matters if it is
        // still set at this point.
        if (db_rez != null) {if (db_rez.isOpen()) {db_rez.close();} db_rez = null;}
        if (stat != null) {stat.close(); stat = null;}
        btn_tema_1.setOnClickListener(null); btn_tema_2.setOnClickListener(null); btn_tema_3.setOnClickListener(null); btn_tema_4.setOnClickListener(null);
        btn_tema_5.setOnClickListener(null); btn_tema_6.setOnClickListener(null); btn_tema_7.setOnClickListener(null); btn_tema_8.setOnClickListener(null);
        btn_tema_9.setOnClickListener(null); btn_tema_10.setOnClickListener(null); btn_tema_11.setOnClickListener(null); btn_tema_12.setOnClickListener(null);
        ElementClickListener = null; FonBackClosedElement = null;
        // The dialog's listener is detached first so a dialog that outlives the activity no longer
        // calls back into it.
        if (notOpenedTest != null) {notOpenedTest.dialogListener = null;} notOpenedTest = null;
        dialogListenerNotOpenedTest = null;
        resourceElementTema = null; FonBackClosedElementSimpleTarget = null; textViewTemaShadow = null;
        btn_tema_1 = null; btn_tema_2 = null; btn_tema_3 = null; btn_tema_4 = null; btn_tema_5 = null;
        btn_tema_6 = null; btn_tema_7 = null; btn_tema_8 = null; btn_tema_9 = null; btn_tema_10 = null;
        btn_tema_11 = null; btn_tema_12 = null;
        asw1 = null; asw2 = null; asw3 = null; asw4 = null; asw5 = null; asw6 = null; asw7 = null;
        asw8 = null; asw9 = null; asw10 = null; asw11 = null; asw12 = null;
    }

    /**
     * Without a saved level x_shadow is 1, so only topic 1 can be opened.
     */
    void initOpenLevel(){if (mSettings.contains(APP_PREFERENCES_SHADOW)){x_shadow = mSettings.getInt(APP_PREFERENCES_SHADOW, 1);} else {x_shadow = 1;}}

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is set up once while the flag is set; clearing the flag stops later resumes from
        // repeating it.
        if (MyApp.isAdFlag()){MyApp.initAd(getApplicationContext());MyApp.setAdFlag(false);}
    }

    /**
     * Styles the unlocked labels, then overwrites their text with counts from the Stat table.
     */
    private void OpenedTests(){
        int fore = getResources().getColor(R.color.White);
        // Casting to int truncates: with k = 1.5 the start margin is 44 px, the end 39 px and the
        // bottom 15 px.
        int x_asw = (int)(k * 29.5F);
        int end_asw = (int)(k * 26.5F); //отступ справа
        int xy_asw = (int)(k * 10.5F); //отступ снизу

        // Falls through from x_shadow down to 2, so x_shadow = 4 styles asw4, asw3 and asw2; case
        // 1 and any other value style nothing, and asw1 keeps its layout style.
        switch (x_shadow){
            case 12: initOpenedTest(asw12, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 11: initOpenedTest(asw11, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 10: initOpenedTest(asw10, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 9: initOpenedTest(asw9, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 8: initOpenedTest(asw8, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 7: initOpenedTest(asw7, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 6: initOpenedTest(asw6, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 5: initOpenedTest(asw5, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 4: initOpenedTest(asw4, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 3: initOpenedTest(asw3, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 2: initOpenedTest(asw2, 10.0F, fore, x_asw, end_asw, xy_asw);
            case 1: break;
            default: break;}

        // A new helper is created on each call, and stat keeps the latest one until onDestroy
        // closes it.
        stat = new statistica(this, "stat", null, 3);
        db_rez = stat.getReadableDatabase();
        if (db_rez != null) {
            // Only rows for topics up to the current level are read; x_shadow = 3 selects ids 1, 2
            // and 3.
            query_rez = "SELECT * FROM Stat WHERE id_razdel <= " + x_shadow + " ;";
            cur_rez = db_rez.rawQuery(query_rez, null);
            if (cur_rez != null) {
                rez_long = cur_rez.getCount();
                if (cur_rez.moveToFirst()) {
                    // Each row's count_true goes to the label matching its id_razdel; a topic with
                    // no row keeps the "0/10" set earlier.
                    do {write(cur_rez.getInt(cur_rez.getColumnIndex("count_true")),
                            cur_rez.getInt(cur_rez.getColumnIndex("id_razdel")));}
                    while (cur_rez.moveToNext());}}
            // Cursor and database are closed right after reading, so nothing stays open between
            // refreshes.
            if (cur_rez != null) {if (!cur_rez.isClosed()) {cur_rez.close();} cur_rez = null;}
            db_rez.close(); db_rez = null;}
    }

    private void write(int countTrue, int idR) {
        switch (idR) {
            // Example: countTrue = 7 shows "7/10". Ids outside 1..12 are ignored by the default branch.
            case 1: asw1.setText(String.valueOf(countTrue) + "/10"); break;
            case 2: asw2.setText(String.valueOf(countTrue) + "/10"); break;
            case 3: asw3.setText(String.valueOf(countTrue) + "/10"); break;
            case 4: asw4.setText(String.valueOf(countTrue) + "/10"); break;
            case 5: asw5.setText(String.valueOf(countTrue) + "/10"); break;
            case 6: asw6.setText(String.valueOf(countTrue) + "/10"); break;
            case 7: asw7.setText(String.valueOf(countTrue) + "/10"); break;
            case 8: asw8.setText(String.valueOf(countTrue) + "/10"); break;
            case 9: asw9.setText(String.valueOf(countTrue) + "/10"); break;
            case 10: asw10.setText(String.valueOf(countTrue) + "/10"); break;
            case 11: asw11.setText(String.valueOf(countTrue) + "/10"); break;
            case 12: asw12.setText(String.valueOf(countTrue) + "/10"); break;
            default: break;}}

    /**
     * sp_asw is in sp, the three margins are in pixels, and the top margin is always 0.
     */
    void initOpenedTest(TextView asw, float sp_asw, int fore, int startX, int endX, int bottomX){
        asw.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_asw); //sp
        asw.setTextColor(fore);
        // Passing the current typeface keeps the family set in onCreate and only adds bold.
        asw.setTypeface(asw.getTypeface(), Typeface.BOLD);
        initMarginsTV(asw, startX, 0, endX, bottomX);
        // Placeholder shown until a Stat row for this topic replaces it.
        asw.setText("0/10");
    }

    /**
     * The cast requires the TextView's parent to be a RelativeLayout; any other parent throws
     * ClassCastException.
     */
    private void initMarginsTV(TextView tv, int startX, int topX, int endX, int bottomX){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        lp.setMargins(startX, topX, endX, bottomX);
        // Start and end margins follow layout direction, and they are set only above API 17; below
        // that only the left and right values from setMargins apply.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){lp.setMarginStart(startX); lp.setMarginEnd(endX);}
        tv.setLayoutParams(lp);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initOpenLevel();
        OpenedTests();
    }

    void OpenTest(int razdel_id) {
        // The old topic extra is removed before the new one is put, so the Intent carries only the
        // id of the latest tap.
        if (intent_tema!=null){intent_tema.removeExtra("id_razdel");} else {intent_tema = new Intent(this, Activity_test.class);}
        intent_tema.putExtra("id_razdel", razdel_id);
        // REORDER_TO_FRONT brings an Activity_test already in the task to the front instead of
        // stacking a new one.
        intent_tema.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent_tema);
    }

    void showNotOpenedTest(int requiredTema){
        // The dialog gets both the current level and the topic that must be finished first, for
        // example 4 when topic 5 was tapped.
        notOpenedTest = NotOpenedTest.newInstance(x_shadow, requiredTema);
        if (notOpenedTest!=null){notOpenedTest.dialogListener = dialogListenerNotOpenedTest;}
        if (notOpenedTest!=null){
            // If the dialog is already attached it is dismissed and shown again under the same
            // tag, so only one copy is on screen.
            if (!notOpenedTest.isAdded()){notOpenedTest.show(getSupportFragmentManager(), "dialogFragment");}
            else if(notOpenedTest.isAdded()){notOpenedTest.dismiss();notOpenedTest.show(getSupportFragmentManager(), "dialogFragment");}}
    }
}
