/*
 * Stores and seeds a per-section correct-answer count in SQLite, using one table Stat with a
 * count_true value for each section id from 1 to 12. On first creation the table is built and
 * twelve zero rows are inserted. On a version upgrade the table is dropped and rebuilt, so all
 * saved counts go back to zero. Callers choose the database file name and version through the
 * constructors.
 */
package ru.velveria.geography_test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class statistica extends SQLiteOpenHelper {
    //Запрос на создание таблицы Stat
    private final String CREATE_StatDB_TABLE ="CREATE TABLE Stat( id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", id_razdel INTEGER , count_true INTEGER); ";

    //Создаем 12 разделов в таблице Stat
    private final String initRow1 = "INSERT INTO Stat (id_razdel,count_true) VALUES (1,0); ";
    private final String initRow2 = "INSERT INTO Stat (id_razdel,count_true) VALUES (2,0); ";
    private final String initRow3 = "INSERT INTO Stat (id_razdel,count_true) VALUES (3,0); ";
    private final String initRow4 = "INSERT INTO Stat (id_razdel,count_true) VALUES (4,0); ";
    private final String initRow5 = "INSERT INTO Stat (id_razdel,count_true) VALUES (5,0); ";
    private final String initRow6 = "INSERT INTO Stat (id_razdel,count_true) VALUES (6,0); ";
    private final String initRow7 = "INSERT INTO Stat (id_razdel,count_true) VALUES (7,0); ";
    private final String initRow8 = "INSERT INTO Stat (id_razdel,count_true) VALUES (8,0); ";
    private final String initRow9 = "INSERT INTO Stat (id_razdel,count_true) VALUES (9,0); ";
    private final String initRow10 = "INSERT INTO Stat (id_razdel,count_true) VALUES (10,0); ";
    private final String initRow11 = "INSERT INTO Stat (id_razdel,count_true) VALUES (11,0); ";
    private final String initRow12 = "INSERT INTO Stat (id_razdel,count_true) VALUES (12,0); ";

    /**
     * Nothing is opened here; Android runs onCreate or onUpgrade on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public statistica(Context context,  String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Suppresses the lint API-level warning for the super constructor that takes a
     * DatabaseErrorHandler.
     */
    @SuppressLint("NewApi")
    public statistica(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_StatDB_TABLE);

        // Seeding a row for every section means later reads and updates for sections 1 to 12
        // always find a row.
        db.execSQL(initRow1);
        db.execSQL(initRow2);
        db.execSQL(initRow3);
        db.execSQL(initRow4);
        db.execSQL(initRow5);
        db.execSQL(initRow6);
        db.execSQL(initRow7);
        db.execSQL(initRow8);
        db.execSQL(initRow9);
        db.execSQL(initRow10);
        db.execSQL(initRow11);
        db.execSQL(initRow12);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when the table is absent, and onCreate then
        // reseeds the twelve zero rows.
        db. execSQL("DROP TABLE IF EXISTS Stat");
        onCreate(db);
    }

}
