/*
 * Keeps ADSL account profiles in one SQLite table and offers insert, update, delete and query
 * helpers over it. Callers must call open() first, which builds the DatabaseHelper and sets mDb,
 * the single handle every method uses. createADSL, both update methods and deleteADSL close mDb
 * when done, so open() must be called again before the next operation. The fetch methods replace
 * the raw c_lastUpdate with a relative-age label in English or Arabic and return a cursor already
 * moved to its first row.
 */
package com.quavitec.adslyemen;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class ADSLDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_C_USERNAME = "c_username";
	public static final String KEY_C_PASSWORD = "c_password";
	public static final String KEY_C_ACCNAME = "c_AccName";
	public static final String KEY_C_ACC_TYPE = "c_Acc_Type";
	public static final String KEY_C_ACCSTATUS = "c_AccStatus";
	public static final String KEY_C_VALIDUNIT = "c_ValidUnit";
	public static final String KEY_C_EXPIRYDATE = "c_ExpiryDate";
	public static final String KEY_C_LASTUPDATE = "c_lastUpdate";
	public static final String KEY_C_PROFILE_NAME = "c_profile_name";
	public static final String KEY_USER_PASS_CORRECT = "c_User_Pass_Correct";

	/**
	 * SQL CASE expression used as a query column: the strftime('%s') difference is the seconds
	 * between now and c_lastUpdate, and dividing by 60 gives whole minutes. Under 1 minute gives a
	 * fixed word, 1 to 59 gives the minutes, 60 to 1439 gives whole hours, and above that gives
	 * whole days, each followed by an Arabic unit; for example, 150 minutes gives 150/60 = 2
	 * hours. A NULL c_lastUpdate fails every test, and ELSE returns the raw column.
	 */
	public static final String KEY_C_LASTUPDATE_A = "case when ((strftime('%s',"
		+ "CURRENT_TIMESTAMP"
		+ ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60)<1 then 'الآن ' when ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) between 1 and 59 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) || ' دقيقة' when ((strftime('%s',"
		  +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) between 60 and 1439 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60/60) || ' ساعة' when ((strftime('%s',"
		  +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) > 1439 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60/60/24) || ' يوم' else  "+KEY_C_LASTUPDATE+" END";

	/**
	 * Same branches with English labels; a row stamped 3000 minutes ago takes the last one, and
	 * 180000 seconds divided by 60, 60 and 24 gives '2 Day'.
	 */
	public static final String KEY_C_LASTUPDATE_E = "case when ((strftime('%s',"
		+ "CURRENT_TIMESTAMP"
		+ ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60)<1 then 'Just Now' when ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) between 1 and 59 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) || ' Minute' when ((strftime('%s',"
		  +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) between 60 and 1439 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60/60) || ' Hour' when ((strftime('%s',"
		  +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60) > 1439 then ((strftime('%s',"
		 +"CURRENT_TIMESTAMP"
		 + ") - strftime('%s',"+KEY_C_LASTUPDATE+"))/60/60/24) || ' Day' else  "+KEY_C_LASTUPDATE+" END";
	/**
	 * Concatenated unquoted into SQL, so SQLite evaluates its current UTC date-time keyword
	 * instead of storing this text.
	 */
	public static final String CURRENT_TIMESTAMP="CURRENT_TIMESTAMP";

	private static final String TAG = "ASLDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String SQLITE_TABLE = "Adsl";

	/**
	 * The c_User_Pass_Correct and c_profile_name columns are spelled out here instead of using
	 * their KEY constants, so renaming either constant needs a matching edit here. AUTOINCREMENT
	 * keeps the ids of deleted rows from being reused.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE "
					+ SQLITE_TABLE
					+ " ("
					+ "  "
					+ KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_C_USERNAME
					+ " TEXT, "
					+ KEY_C_PASSWORD
					+ " TEXT "
					+",c_User_Pass_Correct INTEGER "
					+",c_profile_name TEXT"
					+ ", " + KEY_C_ACCNAME
					+ " TEXT" 

					+ ", " + KEY_C_ACC_TYPE
					+ " TEXT" 

					+ ", " + KEY_C_ACCSTATUS
					+ " TEXT" 

					+ ", " + KEY_C_VALIDUNIT
					+ " TEXT" 

					+ ", " + KEY_C_EXPIRYDATE
					+ " TEXT" 			
					+ ", " + KEY_C_LASTUPDATE
					+ " datetime )";

	private static final String DATABASE_NAME = "ADSLdb";

	private static final int DATABASE_VERSION = 1;

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// No migration: raising DATABASE_VERSION brings every existing install here, and
			// onCreate rebuilds the table empty.
			db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			onCreate(db);
		}
	}
	public ADSLDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Each call creates a new helper and writable handle and replaces mDb.
	 */
	public ADSLDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Inserts one row with c_lastUpdate set by SQLite, then closes mDb; the int flag is bound as
	 * its decimal text, and the method returns 0 whatever happens.
	 */
	public  long createADSL(String c_username,
			String c_password,int User_Pass_Correct,String c_profile_name, String c_AccName,String c_Acc_Type,
			String c_AccStatus,String c_ValidUnit,String c_ExpiryDate
			) {
		// Values are bound as parameters; null arguments are stored as the text "null"
		String Ins_statement="insert into Adsl("+KEY_C_USERNAME+"," + KEY_C_PASSWORD + 
				","+KEY_USER_PASS_CORRECT+","+KEY_C_PROFILE_NAME+"," + KEY_C_ACCNAME + "," + KEY_C_ACC_TYPE +
				"," + KEY_C_ACCSTATUS + "," + KEY_C_VALIDUNIT + "," + KEY_C_EXPIRYDATE + 
				","+KEY_C_LASTUPDATE + ") Values (?,?,?,?,?,?,?,?,?,"+
				CURRENT_TIMESTAMP +");";
		Log.w(TAG, Ins_statement);
		mDb.execSQL(Ins_statement, new Object[] {String.valueOf(c_username), String.valueOf(c_password),
				String.valueOf(User_Pass_Correct), String.valueOf(c_profile_name), String.valueOf(c_AccName),
				String.valueOf(c_Acc_Type), String.valueOf(c_AccStatus), String.valueOf(c_ValidUnit),
				String.valueOf(c_ExpiryDate)});
		mDb.close();
		return 0;



	}

	/**
	 * Returns true only if at least one row was removed, so an empty table gives false; unlike the
	 * other write methods, it leaves mDb open.
	 */
	public boolean deleteAllADSL() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		Log.w(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}



	/**
	 * Exact, parameter-bound match on profile name, returning DISTINCT rows; only a default
	 * language of exactly "en" gets English age labels, and every other locale gets Arabic. With
	 * no match the cursor has a count of 0, which callers must check.
	 */
	public Cursor fetchadslByName(String inputText) throws SQLException {
		Log.w(TAG, inputText);
		Cursor mCursor;
		if (Locale.getDefault().getLanguage().equals("en")){ 
			mCursor = mDb.query(true, SQLITE_TABLE, new String[] {
					KEY_ROWID, KEY_C_USERNAME, KEY_C_PASSWORD,KEY_USER_PASS_CORRECT,KEY_C_PROFILE_NAME, KEY_C_ACCNAME,
					KEY_C_ACC_TYPE, KEY_C_ACCSTATUS,KEY_C_VALIDUNIT,KEY_C_EXPIRYDATE,KEY_C_LASTUPDATE_E,}, 
					KEY_C_PROFILE_NAME +" = ?",
							new String[] { inputText }, null, null, null, null);}
		else{ 
			mCursor = mDb.query(true, SQLITE_TABLE, new String[] {
					KEY_ROWID, KEY_C_USERNAME, KEY_C_PASSWORD,KEY_USER_PASS_CORRECT,KEY_C_PROFILE_NAME, KEY_C_ACCNAME,
					KEY_C_ACC_TYPE, KEY_C_ACCSTATUS,KEY_C_VALIDUNIT,KEY_C_EXPIRYDATE,KEY_C_LASTUPDATE_A,}, 
					KEY_C_PROFILE_NAME +" = ?",
							new String[] { inputText }, null, null, null, null);}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}		

	/**
	 * Every row, unfiltered and without DISTINCT or ordering, with the same locale-chosen age
	 * column as fetchadslByName.
	 */
	public Cursor fetchAllADSL() {

		Cursor mCursor;
		if (Locale.getDefault().getLanguage().equals("en"))
		{
			mCursor = mDb.query(SQLITE_TABLE, new String[] {KEY_ROWID, KEY_C_USERNAME,
					KEY_C_PASSWORD,KEY_USER_PASS_CORRECT,KEY_C_PROFILE_NAME, KEY_C_ACCNAME, KEY_C_ACC_TYPE,
					KEY_C_ACCSTATUS,KEY_C_VALIDUNIT,KEY_C_EXPIRYDATE,KEY_C_LASTUPDATE_E,}, null, null, null, null, null);}
		else{
			mCursor = mDb.query(SQLITE_TABLE, new String[] {KEY_ROWID, KEY_C_USERNAME, KEY_C_PASSWORD,
					KEY_USER_PASS_CORRECT,KEY_C_PROFILE_NAME,  KEY_C_ACCNAME, KEY_C_ACC_TYPE,
					KEY_C_ACCSTATUS,KEY_C_VALIDUNIT,KEY_C_EXPIRYDATE,KEY_C_LASTUPDATE_A,}, null, null, null, null, null);}

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}



	/**
	 * Overwrites the account detail columns of each row whose profile name matches and restamps
	 * c_lastUpdate; no match is not an error. Closes mDb and returns 0.
	 */
	public int updateadslrec(String c_profile_name,
			String c_AccName,
			String c_Acc_Type,String c_AccStatus,String c_ValidUnit,String c_ExpiryDate
			) {
		// Method to update an existing ADSL.
		String Updatestring="Update "+SQLITE_TABLE+" set "+ KEY_C_ACCNAME+"=?,"
				+KEY_C_ACC_TYPE +"=?,"
				+ KEY_C_ACCSTATUS+"=?,"+KEY_C_VALIDUNIT+"=?,"
				+ KEY_C_EXPIRYDATE +"=?,"
				+KEY_C_LASTUPDATE +"="+CURRENT_TIMESTAMP+" where "+ KEY_C_PROFILE_NAME+"=?;";

		Log.w(TAG, Updatestring);
		mDb.execSQL(Updatestring, new Object[] {String.valueOf(c_AccName), String.valueOf(c_Acc_Type),
				String.valueOf(c_AccStatus), String.valueOf(c_ValidUnit), String.valueOf(c_ExpiryDate),
				String.valueOf(c_profile_name)});
		mDb.close();

		return 0;
	}

	/**
	 * Rows are found by the old name, so passing the same name twice only changes the credentials;
	 * c_lastUpdate is not touched.
	 */
	public int updateadslrecinfo(String c_profile_name,
			String c_newprofile_name,
			String c_newusername,
			String c_newpassword
			) {
		// Method to update the profile name and the account's credentials
		String Updatestring="Update "+SQLITE_TABLE+" set "+ KEY_C_USERNAME+"=?,"+
				KEY_C_PASSWORD +"=?,"
				+ KEY_C_PROFILE_NAME+"=? where "+ KEY_C_PROFILE_NAME+"=?;";

		Log.w(TAG, Updatestring);
		mDb.execSQL(Updatestring, new Object[] {String.valueOf(c_newusername), String.valueOf(c_newpassword),
				String.valueOf(c_newprofile_name), String.valueOf(c_profile_name)});
		mDb.close();

		return 0;
	}

	/**
	 * Deletes every row with this profile name, then closes mDb.
	 */
	public void deleteADSL(String prof_name) {
		mDb.delete(SQLITE_TABLE, KEY_C_PROFILE_NAME+" = ?", new String[] { prof_name });
		mDb.close();
		Log.d("delete Adsl Record", prof_name);



	}

	public void  insertDummyadsl() {
		createADSL("-", "-", 0,"", "-", null, null, null, null);

	}



}
