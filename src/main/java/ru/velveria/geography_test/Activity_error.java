/*
 * Shows one by one the questions stored with rez = 1 in the question table, and highlights one of
 * the last three answer options of each in red. Each call to function_error re-runs the query,
 * reads the row at position number and fills the question and answer views. The Next button moves
 * through the rows and wraps back to the first, and the menu button and the back area close the
 * screen. Glide loads the backgrounds asynchronously through SimpleTarget callbacks, which read
 * the shared answer_avtor field when the load completes. The cursor and the database stay open
 * between calls and are closed in onDestroy.
 */
package ru.velveria.geography_test;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;

public class Activity_error extends SuperActivity implements View.OnClickListener {
    LinearLayout BackPressedError;

    Button btn_next;
    Button btn_err_menu;
    TextView err_question;
    TextView err_answer1;
    TextView err_answer2;
    TextView err_answer3;
    TextView err_answer4;
    String a1_err, a2_err, a3_err, a4_err;

    private Cursor cur_err;
    private SQLiteDatabase db_err;
    private String query_err;

    /**
     * Row count of the most recent query, refreshed on every function_error call; onClick uses it
     * as the bound for stepping forward.
     */
    int err_long;
    /**
     * answer_avtor values 1, 2 and 3 select options 2, 3 and 4 for the error highlight; any other
     * value highlights none. answer is not used in the code shown.
     */
    int answer,answer_avtor;
    /**
     * Zero-based cursor position of the question on screen.
     */
    int number;
    int id_question;
    int id_q;

    Resources resources;

    /**
     * colorerr marks the highlighted option, colordef resets options 2 to 4 for each question, and
     * colortrue is applied only to the first option.
     */
    int colorerr = Color.parseColor("#ff3232");
    int colordef = Color.parseColor("#000000");
    int colortrue = Color.parseColor("#ffffff");

    SimpleTarget<Drawable> simpleTargetbutton_er_def;
    SimpleTarget<Drawable> simpleTargetbutton_error2;
    SimpleTarget<Drawable> simpleTargetbutton_error3;
    SimpleTarget<Drawable> simpleTargetbutton_error4;

    RelativeLayout fon_root_error;
    SimpleTarget<Drawable> simpleTargetfon_root_error;
    TextView textViewCountQuestionsError;


    SimpleTarget<Drawable> simpleTargetbtn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        BackPressedError = findViewById(R.id.BackPressedError);
        BackPressedError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_error.this.finish();
            }
        });

        fon_root_error = findViewById(R.id.fon_root_error);
        simpleTargetfon_root_error = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                fon_root_error.setBackground(resource);
            }
        };
        Glide.with(this)
                .load(R.drawable.rectangle_fon)
                .into(simpleTargetfon_root_error);

        textViewCountQuestionsError = findViewById(R.id.textViewCountQuestionsError);
        textViewCountQuestionsError.setTypeface(typeRobotoM);

        btn_next = findViewById(R.id.button_test_err);
        btn_next.setTypeface(typeRobotoR);
        btn_err_menu = findViewById(R.id.button_err_menu);
        btn_err_menu.setTypeface(typeRobotoR);
        err_question = findViewById(R.id.textView_question_err);
        err_question.setTypeface(typeRobotoR);
        err_answer1 = findViewById(R.id.textView_answer1_err);
        err_answer1.setTypeface(typeRobotoR);
        err_answer2 = findViewById(R.id.textView_answer2_err);
        err_answer2.setTypeface(typeRobotoR);
        err_answer3 = findViewById(R.id.textView_answer3_err);
        err_answer3.setTypeface(typeRobotoR);
        err_answer4 = findViewById(R.id.textView_answer4_err);
        err_answer4.setTypeface(typeRobotoR);

        // Set once here and never changed by function_error, so the first option keeps this color
        // for every question, unlike options 2 to 4.
        err_answer1.setTextColor(colortrue);

        // Opened once and reused by every function_error call.
        db_err = new DataBaseHelper(this).getWritableDatabase();

        resources = getResources();
        number = 0;

        simpleTargetbutton_er_def = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The option marked as the error keeps its highlight, whichever load ends last.
                if (answer_avtor != 1) err_answer2.setBackground(resource);
                if (answer_avtor != 2) err_answer3.setBackground(resource);
                if (answer_avtor != 3) err_answer4.setBackground(resource);
            }
        };

        // These error targets ignore the loaded drawable, so the red text and the error background
        // appear only after Glide finishes loading.
        simpleTargetbutton_error2 = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                err_answer2.setTextColor(colorerr);
                err_answer2.setBackgroundResource(R.drawable.button_error);
            }
        };
        simpleTargetbutton_error3 = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                err_answer3.setTextColor(colorerr);
                err_answer3.setBackgroundResource(R.drawable.button_error);
            }
        };
        simpleTargetbutton_error4 = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                err_answer4.setTextColor(colorerr);
                err_answer4.setBackgroundResource(R.drawable.button_error);
            }
        };

        // function_error passes the targets above to Glide, so it must run after they are created;
        // it starts at position 0.
        function_error(number);


        btn_next.setOnClickListener(this);
        btn_err_menu.setOnClickListener(this);


        simpleTargetbtn_next = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                btn_next.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.bg_fill)
                .into(simpleTargetbtn_next);


        // getClass() gives the runtime class, so for this activity the third branch is the one
        // that matches, unless a subclass with another name runs this code.
        if(getClass().getSimpleName().equalsIgnoreCase("Activity_test")) {
            layout = findViewById(R.id.mainLayout_test);
        }else if (getClass().getSimpleName().equalsIgnoreCase("Activity_rez")){
            layout = findViewById(R.id.mainLayout_rez);
        }else if (getClass().getSimpleName().equalsIgnoreCase("Activity_error")){
            layout = findViewById(R.id.mainLayout_error);
        }

        // The ad view is attached only when a matching layout was found, and an existing adRequest
        // is reused instead of being built again.
        if(layout != null){
            layout.addView(adView);

            if (adRequest == null) adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_err_menu:
                finish();
                break;

            case R.id.button_test_err:
                // Wraps around: with err_long = 3, number goes 0, 1, 2, then (2 + 1) < 3 is false
                // and it returns to 0.
                if ((number + 1) < err_long) {
                    number++;
                    function_error(number);
                } else {
                    number = 0;
                    function_error(number);
                }
                break;
        }
    }

    public void function_error(int number) { //отображение вопросов из БД после проваленного теста
        // Closes the previous cursor before the query runs again, so at most one cursor stays open
        // across calls.
        if (cur_err != null && !cur_err.isClosed()) cur_err.close();
        query_err = "SELECT * FROM question WHERE rez = 1"; //все вопросы, по которым была допущена ошибка при актуальном прохождении теста
        cur_err = db_err.rawQuery(query_err, null);
        // Recounted on each call, so the wrap-around bound in onClick follows the current rows of
        // the table.
        err_long = cur_err.getCount();

        // The label is one-based: number 0 is shown as question 1.
        textViewCountQuestionsError.setText("Вопрос " + String.valueOf(number+1));

        // The return value of moveToPosition is not checked, so number must be below err_long for
        // the reads below to find a row.
        cur_err.moveToPosition(number);
        id_q = cur_err.getInt(cur_err.getColumnIndex("id_question")); //id_вопроса
        answer_avtor = cur_err.getInt(cur_err.getColumnIndex("avtor_answer"));  //какой из вариантов 2-4 подсветить как ошибочный
        err_question.setText(cur_err.getString(cur_err.getColumnIndex("name_question"))); //текст вопроса
        a1_err = cur_err.getString(cur_err.getColumnIndex("answer1")); //текст первого варианта ответа
        a2_err = cur_err.getString(cur_err.getColumnIndex("answer2")); //текст второго варианта ответа
        a3_err = cur_err.getString(cur_err.getColumnIndex("answer3")); //текст третьего варианта ответа
        a4_err = cur_err.getString(cur_err.getColumnIndex("answer4")); //текст четвертого варианта ответа

        err_answer1.setText(a1_err);
        err_answer2.setText(a2_err);
        err_answer3.setText(a3_err);
        err_answer4.setText(a4_err);


        // Resets the colors so that a red highlight from the previous question does not carry
        // over; only the newly marked option turns red again when its load completes.
        err_answer2.setTextColor(colordef);
        err_answer3.setTextColor(colordef);
        err_answer4.setTextColor(colordef);

        // Gives options 2 to 4, but the one marked below, the default background. The error
        // targets below set their background from the resource id rather than from the loaded
        // drawable.
        Glide.with(this).load(R.drawable.button_er_def)
                .into(simpleTargetbutton_er_def);

        // Example: avtor_answer = 2 loads the error background into simpleTargetbutton_error3, so
        // err_answer3 turns red and the default target skips it. A value of 0 matches no case, and
        // all three options get the default background.
        switch (answer_avtor) {
            case 1:
                Glide.with(this).load(R.drawable.button_error)
                        .into(simpleTargetbutton_error2);
                break;
            case 2:
                Glide.with(this).load(R.drawable.button_error)
                        .into(simpleTargetbutton_error3);
                break;
            case 3:
                Glide.with(this).load(R.drawable.button_error)
                        .into(simpleTargetbutton_error4);
                break;
        }
    }


    @Override
	protected void onDestroy()
	{
		// Calls super first, then releases the views, the targets and the database resources held
		// by the fields.
		super.onDestroy();

        typeRobotoR = null;
        typeRobotoM = null;

        btn_next = null;
        btn_err_menu = null;
        err_question = null;
        err_answer1 = null;
        err_answer2 = null;
        err_answer3 = null;
        err_answer4 = null;
        a1_err = null;
        a2_err = null;
        a3_err = null;
        a4_err = null;
        // The cursor and the database were left open by function_error for later navigation, so
        // they are closed only here, when the screen is destroyed.
        if (cur_err != null) {
            if (!cur_err.isClosed()) cur_err.close();
            cur_err = null;
        }
        if (db_err != null) {
            if (db_err.isOpen()) db_err.close();
            db_err = null;
        }
        BackPressedError = null;
        textViewCountQuestionsError = null;
        resources = null;
        simpleTargetbutton_er_def = null;
        simpleTargetbutton_error2 = null;
        simpleTargetbutton_error3 = null;
        simpleTargetbutton_error4 = null;
        fon_root_error = null;
        simpleTargetfon_root_error = null;
        simpleTargetbtn_next = null;
	}

}
