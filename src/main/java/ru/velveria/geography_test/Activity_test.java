/*
 * Runs a multiple-choice quiz over the rows of the SQLite table question that belong to one
 * section, whose id comes from the launching intent. onCreate counts the section's rows, builds a
 * shuffled order of question ids and a shuffled order of the four answer columns, resets rez in
 * the table, and shows the first question. Glide loads backgrounds and selection drawables
 * asynchronously into fields that the click handlers reuse later. Tapping one of four answer boxes
 * highlights it and records which answer column it shows. The Next button then stores that choice
 * through avtor_answer and either loads the question at the next position or finishes and opens
 * Activity_rez with the same section id. onDestroy closes the cursor and database and drops view
 * and listener references.
 */
package ru.velveria.geography_test;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;

import java.util.Random;

/**
 * Typefaces, the database helper, the ad view, the ad request and the layout field used below are
 * not declared here, so they come from SuperActivity.
 */
public class Activity_test extends SuperActivity {
    Intent intent_rez;
    LinearLayout backPressed;
    View.OnClickListener NextListener;
    /**
     * Index from 0 to 3 of the answer column, answer1 to answer4, whose text is in the box the
     * user last tapped. avtor_answer writes it to the database.
     */
    int ans_itog;
    AppCompatImageView imageViewBackArrowAct;
    private SQLiteDatabase db_test;
    private Cursor cur_test;
    private String query_test;
    /**
     * Section whose questions are asked; it is added to every query and update on the question
     * table.
     */
    int id_razdel;
    /**
     * Question ids from 1 to test_long in shuffled order. arr[position] is the id of the question
     * on screen.
     */
    int[] arr;
    /**
     * Permutation of 0 to 3 that maps a display slot to an answer column: slot k shows
     * string_answer[arr_answer[k]].
     */
    int[]arr_answer;
    /**
     * Texts of columns answer1 to answer4 of the current row, kept in column order; only
     * arr_answer decides where each one is shown.
     */
    String[]string_answer;
    ContentValues updatValues;
    RelativeLayout fon_root_test;
    SimpleTarget<Drawable> simpleTargetfon_root_test;
    SimpleTarget<Drawable> simpleTargettextViewTestShadow;
    SimpleTarget<Drawable> simpleTargetbg_fill;
    SimpleTarget<Drawable> simpleTargetresourceSelectRectPick;
    SimpleTarget<Drawable> simpleTargetresourceSelectRect;
    SimpleTarget<Drawable> simpleTargetresourceSelect;
    SimpleTarget<Drawable> simpleTargetshape;
    TextView textViewTestShadow;
    ContentValues updatedValues;
    /**
     * position is the zero-based index into arr of the question on screen. test_long is the row
     * count of the section.
     */
    int position, test_long;
    Random random;
    /**
     * Scratch values for the swap steps of both shuffles.
     */
    int x1, x2, y;
    View.OnClickListener clickListenerCheckQ;
    Button btn1;
    TextView txt_question;
    TextView textViewCountQuestions;
    TextView txt_answer1;
    TextView txt_answer2;
    TextView txt_answer3;
    TextView txt_answer4;
    TextView txt_answer11;
    TextView txt_answer22;
    TextView txt_answer33;
    TextView txt_answer44;
    /**
     * resourceSelectRect is the background of an unpicked box, resourceSelectRectPick the
     * background of the picked box, and resourceSelect the marker behind the picked box's image.
     * Each stays null until Glide delivers it, and a tap before then passes null to setBackground,
     * which leaves that view with no background.
     */
    Drawable resourceSelectRect;
    Drawable resourceSelect;
    /**
     * 0 while no box is picked for the current question, otherwise the picked slot from 1 to 4.
     * The Next button will not advance while it is 0.
     */
    int selectAsw =0;
    Drawable resourceSelectRectPick;
    AppCompatImageView imageViewans1, imageViewans2, imageViewans3, imageViewans4;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        this.imageViewBackArrowAct=this.findViewById(R.id.imageViewBackArrowAct);
        Glide.with(this.getApplicationContext()).load(R.drawable.backarrow).into(this.imageViewBackArrowAct);

        this.fon_root_test=this.findViewById(R.id.fon_root_test);
        // SimpleTarget is not tied to an ImageView, so onResourceReady must apply the loaded
        // drawable itself, here as the root layout's background.
        this.simpleTargetfon_root_test=new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady( Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.fon_root_test.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.rectangle_fon).into(this.simpleTargetfon_root_test);


        this.textViewTestShadow=this.findViewById(R.id.textViewTestShadow);
        this.simpleTargettextViewTestShadow =new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.textViewTestShadow.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.shadow).into(this.simpleTargettextViewTestShadow);
        this.txt_question = this.findViewById(R.id.textView_question);
        this.txt_question.setTypeface(typeRobotoR);
        this.txt_question.setTextColor(Color.BLACK);
        // Placeholder only; the first question's text replaces it once its row is read below.
        this.txt_question.setText("Новый текст");
        this.backPressed=this.findViewById(R.id.BackPressed);
        // The back arrow area acts like the system back button.
        this.backPressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_test.this.onBackPressed();
            }
        });
        this.textViewCountQuestions=this.findViewById(R.id.textViewCountQuestions);
        this.textViewCountQuestions.setTypeface(typeRobotoM);
        this.txt_answer1 = this.findViewById(R.id.textView_answer1);
        this.txt_answer1.setTypeface(typeRobotoR);
        this.txt_answer2 = this.findViewById(R.id.textView_answer2);
        this.txt_answer2.setTypeface(typeRobotoR);
        this.txt_answer3 = this.findViewById(R.id.textView_answer3);
        this.txt_answer3.setTypeface(typeRobotoR);
        this.txt_answer4 = this.findViewById(R.id.textView_answer4);
        this.txt_answer4.setTypeface(typeRobotoR);
        this.txt_answer11 = this.findViewById(R.id.textView_answer11);
        this.txt_answer22 = this.findViewById(R.id.textView_answer22);
        this.txt_answer33 = this.findViewById(R.id.textView_answer33);
        this.txt_answer44 = this.findViewById(R.id.textView_answer44);
        this.imageViewans1 = this.findViewById(R.id.imageViewans1);
        this.imageViewans2 = this.findViewById(R.id.imageViewans2);
        this.imageViewans3 =this.findViewById(R.id.imageViewans3);
        this.imageViewans4 =this.findViewById(R.id.imageViewans4);
        this.txt_answer1.setTextColor(Color.BLACK);
        this.txt_answer2.setTextColor(Color.BLACK);
        this.txt_answer3.setTextColor(Color.BLACK);
        this.txt_answer4.setTextColor(Color.BLACK);
        // The unpicked background is applied to all four boxes and also kept in
        // resourceSelectRect, so the tap handler and the Next button can restore it later.
        this.simpleTargetresourceSelectRect=new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.txt_answer11.setBackground(resource);
                Activity_test.this.txt_answer22.setBackground(resource);
                Activity_test.this.txt_answer33.setBackground(resource);
                Activity_test.this.txt_answer44.setBackground(resource);
                Activity_test.this.resourceSelectRect =resource;
            }
        };
        Glide.with(this).load(R.drawable.button_selection).into(this.simpleTargetresourceSelectRect);
        this.selectAsw=0;
        // Falls back to section 1 when the intent has no id_razdel extra.
        this.id_razdel = this.getIntent().getIntExtra("id_razdel", 1);
        this.position = 0;
        this.simpleTargetresourceSelect=new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.resourceSelect =resource;
            }
        };
        Glide.with(this).load(R.drawable.fillring).into(this.simpleTargetresourceSelect);
        this.simpleTargetresourceSelectRectPick=new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.resourceSelectRectPick =resource;
            }
        };
        Glide.with(this).load(R.drawable.button_pick).into(this.simpleTargetresourceSelectRectPick);
        // One shape image fills all four image views. The pick marker is set as their background,
        // so the shape is drawn over it.
        this.simpleTargetshape=new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Activity_test.this.imageViewans1.setImageDrawable(resource);
                Activity_test.this.imageViewans2.setImageDrawable(resource);
                Activity_test.this.imageViewans3.setImageDrawable(resource);
                Activity_test.this.imageViewans4.setImageDrawable(resource);
            }
        };
        Glide.with(this).load(R.drawable.shape).into(this.simpleTargetshape);
        myDbHelper = new DataBaseHelper(this);
        db_test = myDbHelper.getWritableDatabase();
        // Counts every row of the section. test_long sets the length of arr and the number of
        // questions asked.
        query_test = "SELECT * FROM question WHERE id_razdel = " + this.id_razdel;
        cur_test = db_test.rawQuery(query_test, null);
        // The counter's denominator is the number of questions asked: ten, or fewer in a smaller
        // section.
        test_long = cur_test.getCount();
        cur_test.close();
        this.textViewCountQuestions.setText("Вопрос " + String.valueOf(1) + "/" + String.valueOf(Math.min(test_long, 10)));
        // arr starts as 1 to test_long. These values are later matched against id_question
        // together with id_razdel, so the section's rows are expected to carry ids in that range.
        arr = new int[test_long];
        for (int j = 0; j < test_long; j++) {
            arr[j] = j + 1;
        }
        this.random = new Random();
        // shuffle question order
        for (int i = 0; i < test_long; i++) {
            // Each slot i is swapped with a random slot y in [0, test_long), so arr stays a
            // permutation of its values. For example, with test_long 3 and arr [1,2,3], i 0 with y
            // 2 gives [3,2,1].
            x1 = arr[i];
            y = this.random.nextInt(test_long);
            x2 = arr[y];
            arr[i] = x2;
            arr[y] = x1;
        }
        // Answer order starts as 0,1,2,3 and gets the same swap shuffle. For example, [2,0,3,1]
        // shows answer3 in the first box and answer1 in the second.
        this.arr_answer=new int[4];
        for (int i = 0; i < 4; i++) {
            this.arr_answer[i] = i;
        }
        for (int i = 0; i < 4; i++) {
            x1 = this.arr_answer[i];
            y = this.random.nextInt(4);
            x2 = this.arr_answer[y];
            this.arr_answer[i] = x2;
            this.arr_answer[y] = x1;
        }
        // One ContentValues object is reused and cleared first, so this update writes only rez.
        if (this.updatValues == null) {
            this.updatValues = new ContentValues();
        }
        this.updatValues.clear();
        this.updatValues.put("rez", 0);
        // Sets rez to 0 on every row with id_question above 0, in all sections, before any answer
        // of this run is stored.
        db_test.update("question", this.updatValues, "id_question > " + 0, null);
        // The section must have at least one row, because arr[0] is read without a check.
        // moveToFirst and getString expect a row with that id in the section.
        query_test = "SELECT * FROM question WHERE id_question = " + arr[this.position] + " AND id_razdel = " + this.id_razdel;
        cur_test = db_test.rawQuery(query_test, null);
        cur_test.moveToFirst();
        String question = cur_test.getString(cur_test.getColumnIndex("name_question"));
        this.string_answer = new String[4];
        this.string_answer[0] = cur_test.getString(cur_test.getColumnIndex("answer1"));
        this.string_answer[1] = cur_test.getString(cur_test.getColumnIndex("answer2"));
        this.string_answer[2] = cur_test.getString(cur_test.getColumnIndex("answer3"));
        this.string_answer[3] = cur_test.getString(cur_test.getColumnIndex("answer4"));
        this.txt_question.setText(question);
        // With arr_answer [2,0,3,1], txt_answer1 shows answer3, txt_answer2 shows answer1,
        // txt_answer3 shows answer4 and txt_answer4 shows answer2.
        this.txt_answer1.setText(this.string_answer[this.arr_answer[0]]);
        this.txt_answer2.setText(this.string_answer[this.arr_answer[1]]);
        this.txt_answer3.setText(this.string_answer[this.arr_answer[2]]);
        this.txt_answer4.setText(this.string_answer[this.arr_answer[3]]);
        // Each branch gives the tapped box the picked background and marker and resets the other
        // three, so exactly one box looks picked. It stores the slot in selectAsw and the answer
        // column in ans_itog. With arr_answer [2,0,3,1], a tap on textView_answer22 gives
        // selectAsw 2 and ans_itog 0.
        this.clickListenerCheckQ = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.textView_answer11) {
                    Activity_test.this.txt_answer11.setBackground(resourceSelectRectPick);
                    Activity_test.this.txt_answer22.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer33.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer44.setBackground(resourceSelectRect);
                    Activity_test.this.imageViewans1.setBackground(resourceSelect);
                    // setBackgroundResource(0) removes any marker left on the other image views by
                    // an earlier tap.
                    Activity_test.this.imageViewans2.setBackgroundResource(0);
                    Activity_test.this.imageViewans3.setBackgroundResource(0);
                    Activity_test.this.imageViewans4.setBackgroundResource(0);
                    selectAsw=1;
                    ans_itog = Activity_test.this.arr_answer[0];

                } else if (id == R.id.textView_answer22) {
                    Activity_test.this.txt_answer11.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer22.setBackground(resourceSelectRectPick);
                    Activity_test.this.txt_answer33.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer44.setBackground(resourceSelectRect);
                    Activity_test.this.imageViewans2.setBackground(resourceSelect);
                    Activity_test.this.imageViewans1.setBackgroundResource(0);
                    Activity_test.this.imageViewans3.setBackgroundResource(0);
                    Activity_test.this.imageViewans4.setBackgroundResource(0);
                    ans_itog = Activity_test.this.arr_answer[1];
                    selectAsw=2;
                } else if (id == R.id.textView_answer33) {
                    Activity_test.this.txt_answer11.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer22.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer33.setBackground(resourceSelectRectPick);
                    Activity_test.this.txt_answer44.setBackground(resourceSelectRect);
                    Activity_test.this.imageViewans3.setBackground(resourceSelect);
                    Activity_test.this.imageViewans1.setBackgroundResource(0);
                    Activity_test.this.imageViewans2.setBackgroundResource(0);
                    Activity_test.this.imageViewans4.setBackgroundResource(0);
                    ans_itog = Activity_test.this.arr_answer[2];
                    selectAsw=3;
                } else if (id == R.id.textView_answer44) {
                    Activity_test.this.txt_answer11.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer22.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer33.setBackground(resourceSelectRect);
                    Activity_test.this.txt_answer44.setBackground(resourceSelectRectPick);
                    Activity_test.this.imageViewans4.setBackground(resourceSelect);
                    Activity_test.this.imageViewans1.setBackgroundResource(0);
                    Activity_test.this.imageViewans2.setBackgroundResource(0);
                    Activity_test.this.imageViewans3.setBackgroundResource(0);
                    ans_itog = Activity_test.this.arr_answer[3];
                    selectAsw=4;
                }
            }

        };
        this.txt_answer11.setOnClickListener(this.clickListenerCheckQ);
        this.txt_answer22.setOnClickListener(this.clickListenerCheckQ);
        this.txt_answer33.setOnClickListener(this.clickListenerCheckQ);
        this.txt_answer44.setOnClickListener(this.clickListenerCheckQ);
        // The ad container is chosen by the runtime class's simple name, compared without case;
        // for this class the first branch matches. When layout ends up null, the whole block below
        // is skipped, so the ad, the Next button's background and its listener are never set up.
        if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_test")) {
            layout = this.findViewById(R.id.mainLayout_test);
        } else if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_rez")) {
            layout = this.findViewById(R.id.mainLayout_rez);
        } else if (this.getClass().getSimpleName().equalsIgnoreCase("Activity_error")) {
            layout = this.findViewById(R.id.mainLayout_error);
        }
        if (layout != null) {
            layout.addView(adView);
            // A single AdRequest is built on first need and reused after that.
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
            this.btn1 = this.findViewById(R.id.button_test);
            this.btn1.setTypeface(this.typeRobotoR);
            this.simpleTargetbg_fill=new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Activity_test.this.btn1.setBackground(resource);
                }
            };
            Glide.with(this).load(R.drawable.bg_fill).into(this.simpleTargetbg_fill);
            this.NextListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is rewritten for the current position before the tap is checked.
                    // It is rewritten again below once position has moved on.
                    Activity_test.this.textViewCountQuestions.setText("Вопрос " + String.valueOf(Activity_test.this.position + 1) + "/" + String.valueOf(Math.min(Activity_test.this.test_long, 10)));
                    int id = v.getId();
                    if (id == R.id.button_test) {
                        // Without a picked box, nothing is stored and position stays put; a
                        // centred toast is shown instead.
                        if (Activity_test.this.selectAsw>0) {
                            // Runs while position still points at the question on screen, so the
                            // write goes to that question's row.
                            Activity_test.this.avtor_answer();
                            // The test ends after the tenth answered question, or after the last
                            // one of a smaller section. Position runs 0 to 9, and answering while
                            // position is 9 opens the results screen instead of loading another
                            // question.
                            if (Activity_test.this.position + 1 < Math.min(Activity_test.this.test_long, 10)) {
                                // For a section of 4 rows, positions run from 0 to 3. At position
                                // 3 the check 4 < 4 fails, so the fourth answer leads to the
                                // results screen.
                                Activity_test.this.position++;
                                Activity_test.this.textViewCountQuestions.setText("Вопрос " + String.valueOf(Activity_test.this.position + 1) + "/" + String.valueOf(Math.min(Activity_test.this.test_long, 10)));
                                Activity_test.this.query_test = "SELECT * FROM question WHERE id_question = " + Activity_test.this.arr[Activity_test.this.position] + " AND id_razdel = " + Activity_test.this.id_razdel;
                                // The previous cursor is closed before it is replaced, so only one
                                // cursor stays open; onDestroy closes the last one.
                                Activity_test.this.cur_test.close();
                                Activity_test.this.cur_test = Activity_test.this.db_test.rawQuery(Activity_test.this.query_test, null);
                                Activity_test.this.cur_test.moveToFirst();
                                String question = Activity_test.this.cur_test.getString(Activity_test.this.cur_test.getColumnIndex("name_question"));
                                // The answer order is reshuffled starting from the previous
                                // question's permutation rather than from 0,1,2,3. It still stays
                                // a permutation of 0 to 3.
                                for (int i = 0; i < 4; i++) {
                                    Activity_test.this.x1 = Activity_test.this.arr_answer[i];
                                    Activity_test.this.y = Activity_test.this.random.nextInt(4);
                                    Activity_test.this.x2 = Activity_test.this.arr_answer[Activity_test.this.y];
                                    Activity_test.this.arr_answer[i] = Activity_test.this.x2;
                                    Activity_test.this.arr_answer[Activity_test.this.y] = Activity_test.this.x1;
                                }
                                Activity_test.this.string_answer[0] = Activity_test.this.cur_test.getString(Activity_test.this.cur_test.getColumnIndex("answer1"));
                                Activity_test.this.string_answer[1] = Activity_test.this.cur_test.getString(Activity_test.this.cur_test.getColumnIndex("answer2"));
                                Activity_test.this.string_answer[2] = Activity_test.this.cur_test.getString(Activity_test.this.cur_test.getColumnIndex("answer3"));
                                Activity_test.this.string_answer[3] = Activity_test.this.cur_test.getString(Activity_test.this.cur_test.getColumnIndex("answer4"));
                                Activity_test.this.txt_question.setText(question);
                                Activity_test.this.txt_answer1.setText(Activity_test.this.string_answer[Activity_test.this.arr_answer[0]]);
                                Activity_test.this.txt_answer2.setText(Activity_test.this.string_answer[Activity_test.this.arr_answer[1]]);
                                Activity_test.this.txt_answer3.setText(Activity_test.this.string_answer[Activity_test.this.arr_answer[2]]);
                                Activity_test.this.txt_answer4.setText(Activity_test.this.string_answer[Activity_test.this.arr_answer[3]]);
                                // Clears the previous pick: every box gets the unpicked
                                // background, the markers are removed and selectAsw goes back to
                                // 0, so the next Next tap needs a new pick.
                                Activity_test.this.txt_answer11.setBackground(resourceSelectRect);
                                Activity_test.this.txt_answer22.setBackground(resourceSelectRect);
                                Activity_test.this.txt_answer33.setBackground(resourceSelectRect);
                                Activity_test.this.txt_answer44.setBackground(resourceSelectRect);
                                Activity_test.this.imageViewans1.setBackgroundResource(0);
                                Activity_test.this.imageViewans2.setBackgroundResource(0);
                                Activity_test.this.imageViewans3.setBackgroundResource(0);
                                Activity_test.this.imageViewans4.setBackgroundResource(0);
                                Activity_test.this.selectAsw=0;

                            } else {
                                // Runs once the last question of the test has been answered and
                                // stored.
                                Activity_test.this.intent_rez = new Intent(Activity_test.this, Activity_rez.class);

                                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Activity_rez
                                // forward instead of stacking a new one. FLAG_ACTIVITY_NO_HISTORY
                                // keeps it out of the back stack once the user leaves it.
                                Activity_test.this.intent_rez.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                Activity_test.this.intent_rez.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                // finish() only schedules this activity's teardown, so the extra
                                // and startActivity below still run.
                                Activity_test.this.finish();
                                // The results screen receives the same section id, so it can read
                                // the rows just written.
                                Activity_test.this.intent_rez.putExtra("id_razdel", Activity_test.this.id_razdel);
                                Activity_test.this.startActivity(Activity_test.this.intent_rez);
                            }
                        }
                        else{
                            Toast toast = Toast.makeText(getApplicationContext(), "Не выбран ответ!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            };
            this.btn1.setOnClickListener(this.NextListener);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the user leaves mid-test, the current question's cursor is still open, so it is
        // closed here.
        if (cur_test != null) {
            cur_test.close();
        }
        // The database is closed only while open, then nulled so this reference is not used
        // afterwards.
        if (db_test != null) {
            if (db_test.isOpen()) {
                db_test.close();
            }
            db_test = null;
        }
        // Drops references to the drawables, Glide targets, arrays, scratch objects and the
        // inherited typefaces.
        this.resourceSelectRectPick=null;
        this.simpleTargetfon_root_test=null;
        this.simpleTargettextViewTestShadow=null;
        this.simpleTargetresourceSelectRect=null;
        this.simpleTargetresourceSelect=null;
        this.simpleTargetresourceSelectRectPick=null;
        this.simpleTargetshape=null;
        this.simpleTargetbg_fill=null;
        this.arr_answer=null;
        this.string_answer=null;
        this.arr=null;
        this.updatValues=null;
        this.fon_root_test=null;
        this.updatedValues=null;
        this.imageViewBackArrowAct=null;
        this.random=null;
        this.typeRobotoR=null;
        this.typeRobotoM=null;
        // Each view is null-checked before its listener is removed. btn1, for example, stays null
        // when onCreate found no ad layout.
        if(this.btn1!=null){
            this.btn1.setOnClickListener(null);
        }
        this.resourceSelect=null;
        this.resourceSelectRect=null;
        if(this.backPressed!=null){
            this.backPressed.setOnClickListener(null);
        }
        if(this.txt_answer11!=null){
            this.txt_answer11.setOnClickListener(null);
        }
        if(this.txt_answer22!=null){
            this.txt_answer22.setOnClickListener(null);
        }
        if(this.txt_answer33!=null){
            this.txt_answer33.setOnClickListener(null);
        }
        if(this.txt_answer44!=null){
            this.txt_answer44.setOnClickListener(null);
        }
        this.clickListenerCheckQ=null;
        this.backPressed=null;
        this.NextListener=null;
        this.textViewTestShadow=null;
        this.txt_question = null;
        this.textViewCountQuestions=null;
        this.txt_answer1 = null;
        this.txt_answer2 = null;
        this.txt_answer3 = null;
        this.txt_answer4 = null;
        this.txt_answer11 = null;
        this.txt_answer22 = null;
        this.txt_answer33 = null;
        this.txt_answer44 = null;
        this.imageViewans1 = null;
        this.imageViewans2 = null;
        this.imageViewans3 = null;
        this.imageViewans4 = null;
    }
    /**
     * Stores the pick for the question arr[position] in section id_razdel. Column avtor_answer
     * gets ans_itog, then rez gets 0 when ans_itog is 0 (the text from column answer1) and 1
     * otherwise. It must run before position advances. For example, ans_itog 2 stores avtor_answer
     * 2 and rez 1.
     */
    void avtor_answer() {
        if(this.updatedValues==null){
            this.updatedValues = new ContentValues();
        }
        this.updatedValues.clear();
        this.updatedValues.put("avtor_answer", ans_itog);
        // Like the rez updates below, this update matches the question in this section only.
        db_test.update("question", this.updatedValues, "id_question = " + arr[position] + " AND id_razdel = " + id_razdel, null);
        // updatedValues still holds avtor_answer, so the second update writes it again together
        // with rez.
        if (this.ans_itog == 0) {
            this.updatedValues.put("rez", 0);
            db_test.update("question", this.updatedValues, "id_question = " + arr[position] + " AND id_razdel = " + id_razdel, null);
        } else {
            this.updatedValues.put("rez", 1);
            db_test.update("question", this.updatedValues, "id_question = " + arr[position] + " AND id_razdel = " + id_razdel, null);
        }
        // Nulling the object makes the next call create a fresh one at the top.
        this.updatedValues = null;
    }
}
