package ru.velveria.geography_test;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped in assets under DB_NAME by copying it to DB_PATH. onCreate
 * and onUpgrade do nothing, so the schema always comes from that file.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	//The Android's default system path of your application database; the constructor replaces it
	//with the app's real database folder from the context.
	private static String DB_PATH = "/data/data/ru.velveria.geography_test/databases/";
	private static String DB_NAME = "test_base";
	private SQLiteDatabase myDataBase; 
	private final Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if(!dbExist){
			// The helper is opened first so that its database file exists at the target path
			// before copyDataBase writes over it.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}
	public void updateDataBase() throws IOException{
			// Unlike createDataBase, this copies even when the file already exists, replacing any
			// rows written since the last copy.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
	}
	//Check if database exists
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try{
			String dbPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			
		}catch(SQLiteException e){
			// database does not exist yet
		}
		if(checkDB != null){
			checkDB.close();
		}
		// True only if the file opened read-write. A missing or unopenable file counts as absent
		// and triggers a copy.
		return checkDB != null ? true : false;
	}

	//copy database from assets
	private void copyDataBase() throws IOException{
		//Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		//path to default database
		String outFileName = DB_PATH + DB_NAME;
		//you local blank database
		OutputStream myOutPut = new FileOutputStream(outFileName);
		//copy buffer
		byte[] buffer = new byte[1024];
		int length = 0;
		// read returns -1 at end of stream. A read of 0 bytes would also end the loop.
		while ((length = myInput.read(buffer)) > 0){
			myOutPut.write(buffer, 0, length);
		}
		//close streams
		myOutPut.flush();
		myOutPut.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException{
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close(){
		if(myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
