/*
 * Shows the result screen for one geography test section, scored out of ten. onCreate counts the
 * section's questions marked rez = 1 as errors and saves 10 minus that count to the Stat table
 * when it beats the stored score. On a pass it raises the saved unlocked-section counter, then
 * sets the stars, compass, title, description and button labels from the error count. onClick uses
 * the same error count and counter to open the error review, retake the test or open the next
 * section. Preferences, fonts, the database helper and the ad view come from SuperActivity.
 */
package ru.velveria.geography_test;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;

/**
 * Both result buttons are handled by this class's own onClick; the back row uses a separate
 * anonymous listener.
 */
public class Activity_rez extends SuperActivity implements View.OnClickListener {

    private String query_rez;
    private Cursor cur_rez;
    private SQLiteDatabase db_rez;

    private SQLiteDatabase db_stat = null;

    /**
     * Number of this section's questions whose rez column is 1, counted in onCreate and read again
     * in onClick; 0 to 2 counts as a pass.
     */
    int rez_long;
    /**
     * Highest unlocked section number, read from APP_PREFERENCES_SHADOW with 1 when absent, and
     * raised by one when the current frontier section is passed.
     */
    int x_shadow;

    //Изображения
    SimpleTarget<Drawable> simpleTargetb1_rez;
    /**
     * Each target's onResourceReady sets the loaded drawable as the background of a layout or
     * button rather than as an image.
     */
    SimpleTarget<Drawable> simpleTargetb2_rez;

    SimpleTarget<Drawable> simpleTargetplashkarez;
    SimpleTarget<Drawable> simpleTargetfon_root_rez;

    //Элементы
    AppCompatImageView imageViewBackArrowActRez;
    LinearLayout BackPressedRez;
    RelativeLayout plashkarez;
    RelativeLayout fon_root_rez;
    AppCompatImageView imageViewStar1, imageViewStar2, imageViewStar3, imageViewStar4, imageViewStar5;
    AppCompatImageView compasRez;
    TextView textViewLabelToolbar;
    TextView textViewRezTest;
    TextView textViewRezTestDescription;
    TextView textViewTrue;
    TextView textViewTrueIs;

    Button btn_end;
    Button btn_err;
    ContentValues values;
    /**
     * Section number from the "id_razdel" extra, 1 when missing; button labels and onClick treat
     * 12 as the last section.
     */
    int id_razdel;

    statistica stat;




    @Override
    protected void onDestroy() {
        // After a normal onCreate the stats database and helper are already closed and null, so
        // these guards only act if onCreate stopped before closing them.
        super.onDestroy();
        values = null;
        simpleTargetb1_rez = null;
        simpleTargetb2_rez = null;

        if(db_stat!=null){
            if(db_stat.isOpen()){
                db_stat.close();
            }
            db_stat=null;
        }
        if (stat!=null){
            stat.close();
            stat=null;
        }

        simpleTargetplashkarez = null;
        simpleTargetfon_root_rez = null;

        plashkarez = null;
        fon_root_rez = null;
        imageViewBackArrowActRez = null;
        BackPressedRez = null;
        imageViewStar1 = null;
        imageViewStar2 = null;
        imageViewStar3 = null;
        imageViewStar4 = null;
        imageViewStar5 = null;
        compasRez = null;
        textViewTrueIs = null;
        textViewTrue = null;
        textViewRezTestDescription = null;
        textViewRezTest = null;
        textViewLabelToolbar = null;

        btn_err = null;
        btn_end = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rez);

        imageViewBackArrowActRez = findViewById(R.id.imageViewBackArrowActRez);
        // Only this load uses the application context; the others use the activity, so their
        // requests follow the activity's lifecycle.
        Glide.with(getApplicationContext()).load(R.drawable.ic_arrow_back_white).into(imageViewBackArrowActRez);

        fon_root_rez = findViewById(R.id.fon_root_rez);
        simpleTargetfon_root_rez = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                fon_root_rez.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.gradient_main).into(simpleTargetfon_root_rez);

        plashkarez = findViewById(R.id.plashkarez);
        simpleTargetplashkarez = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                plashkarez.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.fon_rez_white).into(simpleTargetplashkarez);


        textViewTrueIs = findViewById(R.id.textViewTrueIs);
        textViewTrueIs.setTypeface(typeRobotoR);

        textViewTrue = findViewById(R.id.textViewTrue);
        textViewTrue.setTypeface(typeRobotoR);

        textViewRezTestDescription = findViewById(R.id.textViewRezTestDescription);
        textViewRezTestDescription.setTypeface(typeRobotoR);

        textViewRezTest = findViewById(R.id.textViewRezTest);
        textViewRezTest.setTypeface(typeRobotoM);

        imageViewStar1 = findViewById(R.id.imageViewStar1);
        imageViewStar2 = findViewById(R.id.imageViewStar2);
        imageViewStar3 = findViewById(R.id.imageViewStar3);
        imageViewStar4 = findViewById(R.id.imageViewStar4);
        imageViewStar5 = findViewById(R.id.imageViewStar5);


        compasRez = findViewById(R.id.compasRez);

        textViewLabelToolbar = findViewById(R.id.textViewLabelToolbar);
        textViewLabelToolbar.setTypeface(typeRobotoM);

        BackPressedRez = findViewById(R.id.BackPressedRez);
        BackPressedRez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        btn_end = findViewById(R.id.button2_rez);
        btn_end.setTypeface(typeRobotoR);

        btn_err = findViewById(R.id.button1_rez);
        btn_err.setTypeface(typeRobotoR);

        simpleTargetb1_rez = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                btn_err.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.bg).into(simpleTargetb1_rez);

        simpleTargetb2_rez = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                btn_end.setBackground(resource);
            }
        };
        Glide.with(this).load(R.drawable.bg_fill).into(simpleTargetb2_rez);


        //Читаем сохранённый прогресс (последний открытый раздел)
        if (mSettings.contains(APP_PREFERENCES_SHADOW)) {
            x_shadow = mSettings.getInt(APP_PREFERENCES_SHADOW, 1);
        }else{
            x_shadow = 1;
        }


        id_razdel = getIntent().getIntExtra("id_razdel", 1);


        //обнуляем счётчик
        rez_long = 0;

        myDbHelper = new DataBaseHelper(this);
        db_rez = myDbHelper.getWritableDatabase();


        //Ищем количество вопросов с ошибкой
        query_rez = "SELECT * FROM question WHERE rez = 1 AND id_razdel = " + id_razdel;
        // Only the row count is used: each row is one wrong answer in this section.
        cur_rez = db_rez.rawQuery(query_rez, null);
        rez_long = cur_rez.getCount();


        //Ставим курсор на первую позицию
        cur_rez.moveToFirst();
        cur_rez.close();


        //------------Записываем результат в БД----------------------
        //Создаём объект для данных
        values = new ContentValues();

        // Score out of ten, for example 3 errors give 7.
        int result = 10 - rez_long;

        // Opens the stats database named "stat" at version 3 through the statistica helper.
        stat = new statistica (this,"stat",null,3);

        //открываем подключение к БД
        if (stat!=null){
            db_stat = stat.getWritableDatabase();
        }

        // The where clause matches only this section's row when its stored count_true is lower.
        // For example, a stored 6 and a result of 8 is updated to 8, while a stored 9 and a result
        // of 7 leaves the row unchanged. update never inserts, so a section without a Stat row
        // stays unrecorded.
        if(db_stat!=null){
            // подготовим данные для обновления в виде пар: наименование столбца - значение
            values.put("count_true",result);

            // обновляем запись, только если новый результат лучше сохранённого
            db_stat.update("Stat",values,"id_razdel ==" + String.valueOf(id_razdel)+ " AND count_true < " + String.valueOf(result),null);

        }


        // The stats connection is closed right after the write, so onDestroy normally finds both
        // references already null.
        if(db_stat!=null){
            if(db_stat.isOpen()){
                db_stat.close();
            }
            db_stat=null;
        }
        if (stat!=null){
            stat.close();
            stat=null;
        }

        values = null;






        String title;
        title = "Тест №" + String.valueOf(id_razdel);
        // Shows the same 10 minus errors value that was offered to the Stat table.
        textViewTrueIs.setText(String.valueOf(10 - rez_long) + " из 10");
        // All five stars are first reset to the star_ image, and the switch below overwrites only
        // the earned ones. For example, 4 errors fill stars 1 to 3 and leave 4 and 5 as star_.
        Glide.with(this).load(R.drawable.star_).into(imageViewStar1);
        Glide.with(this).load(R.drawable.star_).into(imageViewStar2);
        Glide.with(this).load(R.drawable.star_).into(imageViewStar3);
        Glide.with(this).load(R.drawable.star_).into(imageViewStar4);
        Glide.with(this).load(R.drawable.star_).into(imageViewStar5);
        // Stars by error count: 0 gives five and the faded compass, 1–2 give four, 3–6 give three,
        // 7 gives one, 8–10 give none with the ncompas image.
        switch (rez_long) {
            // One or two errors also get the faded compas image, the same as zero.
            case 1:
            case 2:
                compasRez.setAlpha(0.45f);
                Glide.with(this).load(R.drawable.compas).into(compasRez);
                Glide.with(this).load(R.drawable.star).into(imageViewStar1);
                Glide.with(this).load(R.drawable.star).into(imageViewStar2);
                Glide.with(this).load(R.drawable.star).into(imageViewStar3);
                Glide.with(this).load(R.drawable.star).into(imageViewStar4);

                break;
            case 3:
            case 4:
            case 5:
            case 6:
                Glide.with(this).load(R.drawable.ncompas).into(compasRez);
                Glide.with(this).load(R.drawable.star).into(imageViewStar1);
                Glide.with(this).load(R.drawable.star).into(imageViewStar2);
                Glide.with(this).load(R.drawable.star).into(imageViewStar3);

                break;
            case 7:
                Glide.with(this).load(R.drawable.ncompas).into(compasRez);
                Glide.with(this).load(R.drawable.star).into(imageViewStar1);
                break;
            case 8:
            case 9:
            case 10:
                Glide.with(this).load(R.drawable.ncompas).into(compasRez);
                break;
            case 0:
                compasRez.setAlpha(0.45f);
                Glide.with(this).load(R.drawable.compas).into(compasRez);
                Glide.with(this).load(R.drawable.star).into(imageViewStar1);
                Glide.with(this).load(R.drawable.star).into(imageViewStar2);
                Glide.with(this).load(R.drawable.star).into(imageViewStar3);
                Glide.with(this).load(R.drawable.star).into(imageViewStar4);
                Glide.with(this).load(R.drawable.star).into(imageViewStar5);

                break;
        }

        switch (rez_long) {
            case 1:
            case 2:
                // The counter moves only when the frontier section itself is passed. For example,
                // x_shadow 3 and section 3 store 4, while replaying section 1 leaves it unchanged.
                // commit writes the value to storage synchronously.
                if (id_razdel == x_shadow) {
                    x_shadow++;
                    edit.putInt(APP_PREFERENCES_SHADOW, x_shadow);
                    edit.commit();
                    edit.apply();
                }
                title += " сдан!";
                textViewRezTestDescription.setText("У вас хорошие знания географии! Вы можете перейти на следующий уровень.");
                break;
            // Three to five errors fail with a message saying the knowledge is not enough to
            // advance; 6 to 10 get a harsher text.
            case 3:
            case 4:
            case 5:
                title += " не сдан!";
                textViewRezTestDescription.setText("Ваших знаний по географии не достаточно для перехода на следующий уровень. Посмотрите свои ошибки и пройдите тест заново.");
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                title += " не сдан!";
                textViewRezTestDescription.setText("Недостаточные знания географии. Вам необходимо посмотреть свои ошибки и пройти тест заново.");
                break;
            case 0:
                if (id_razdel == x_shadow) {
                    x_shadow++;
                    edit.putInt(APP_PREFERENCES_SHADOW, x_shadow);
                    edit.commit();
                    edit.apply();
                }
                title += " сдан!";
                textViewRezTestDescription.setText("Ваши знания географии превосходны! Вы можете перейти на следующий уровень.");
                break;
            // Catches any count outside 0 to 10 with the same text as 6 to 10.
            default:
                title += " не сдан!";
                textViewRezTestDescription.setText("Недостаточные знания географии. Вам необходимо посмотреть свои ошибки и пройти тест заново.");
                break;
        }


        textViewRezTest.setText(title);

        // These labels match the branches of onClick: with errors the button opens the mistakes,
        // with none it restarts the test.
        if (rez_long > 0) {

            btn_err.setText("Допущенные ошибки");
        } else {

            btn_err.setText("Начать заново");
        }
        // A pass below section 12 offers the next section; a pass on section 12 or any fail offers
        // the main menu, which onClick reaches by finishing this screen.
        if (rez_long <= 2) {

            if (id_razdel < 12) {
                btn_end.setText("Перейти к следующему");
            } else {

                btn_end.setText("В главное меню");
            }

        } else {

            btn_end.setText("В главное меню");

        }


        btn_end.setOnClickListener(this);
        btn_err.setOnClickListener(this);



        //---------------------------------------------
        if (getClass().getSimpleName().equalsIgnoreCase("Activity_test")) {
            layout = findViewById(R.id.mainLayout_test);
        } else if (getClass().getSimpleName().equalsIgnoreCase("Activity_rez")) {
            layout = findViewById(R.id.mainLayout_rez);
        } else if (getClass().getSimpleName().equalsIgnoreCase("Activity_error")) {
            layout = findViewById(R.id.mainLayout_error);
        }
        if (layout != null) {
            layout.addView(adView); // add adView to the view hierarchy
            // The request is built once and reused for later loads.
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().build();
            }
            adView.loadAd(adRequest);
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1_rez:
                // With errors, the review screen opens without a section extra; with none, the
                // same section restarts. NO_HISTORY keeps the opened screen off the back stack
                // once the user leaves it, and finish removes this result screen in both cases.
                if (rez_long > 0) {
                    Intent intent = new Intent(this, Activity_error.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, Activity_test.class);
                    intent.putExtra("id_razdel", id_razdel);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
                finish();

                break;
            case R.id.button2_rez:
                // A fail (3 or more errors) just closes this screen and returns to the previous
                // one.
                if (rez_long >= 3) {
                    finish();
                } else {
                    // Section 12 opens nothing and only finishes, matching its main menu label.
                    if (id_razdel < 12) {
                        Intent intent = new Intent(this, Activity_test.class);
                        // Picks the section to open next. After passing frontier section 3,
                        // x_shadow is 4, so 3 < 4 opens 4. Replaying section 1 with x_shadow 5
                        // opens 2, and a section above x_shadow opens x_shadow.
                        if (id_razdel < x_shadow) {
                            intent.putExtra("id_razdel", id_razdel + 1);
                        } else {
                            intent.putExtra("id_razdel", x_shadow);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                    finish();
                }
                break;
        }
    }


}
