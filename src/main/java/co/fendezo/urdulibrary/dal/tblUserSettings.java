/*
 * Keeps string settings as key/value rows in SQLite. addUpdate looks the key up through
 * getForUpdate. It inserts a new row when the key is absent and otherwise replaces only the value.
 * get reads one setting back, or returns null. Each call builds a fresh MySQLiteHelper from the
 * application context through db() and closes the database it opened.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

public class tblUserSettings
{
	//#region "Properties and Constructors"
	public static String strTableName = "tblUserSettings";
	
	/**
	 * There is no unique constraint on strKey, so one row per key holds only while writes go
	 * through addUpdate.
	 */
	public static String strQueryCreateTable = "create table " + strTableName + " ( " +
													tblUserSettingsCols.strKey + " text, "
												  + tblUserSettingsCols.strValue + " text" + ")";
	
	public static String strQueryDropTable = "drop table if exists " + strTableName;

	public MySQLiteHelper db()
	{
		// A new helper is made on every call, so Global.context must be set before any method here
		// runs.
		return new MySQLiteHelper(Global.context.getApplicationContext());
	}

	//#endregion

	//#region "DataMembers"
	public String strKey;
	public String strValue;
	//#endregion

	//#region "Methods"
	public void addUpdate(tblUserSettings tblUserSettings)
	{
		tblUserSettings setting = this.getForUpdate(tblUserSettings.strKey);
		
		if(setting == null)
		{
			SQLiteDatabase database = this.db().getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(tblUserSettingsCols.strKey.toString(), tblUserSettings.strKey);
			values.put(tblUserSettingsCols.strValue.toString(), tblUserSettings.strValue);

			database.insert(strTableName, null, values);
			database.close();
		}
		else
		{
			SQLiteDatabase database = this.db().getWritableDatabase();
			
			String WHERE = tblUserSettingsCols.strKey.toString() + "=?";
			// The row is matched on its stored key, and only strValue is rewritten, never the key.
			String[] WHERE_ID = {String.valueOf(setting.strKey)};

			ContentValues values = new ContentValues();
			values.put(tblUserSettingsCols.strValue.toString(), tblUserSettings.strValue);

			database.update(strTableName, values, WHERE, WHERE_ID);
			database.close();
		}
	}

	private tblUserSettings getForUpdate(String key)
	{
		String strQuery = "select * from " + strTableName + " where " + tblUserSettingsCols.strKey.toString() + "=?";
		SQLiteDatabase database = this.db().getWritableDatabase();
		
		// String.valueOf turns a null key into the text "null". The lookup then finds a row
		// holding that text, not a row whose key was inserted as NULL.
		Cursor cur = database.rawQuery(strQuery, new String[] { String.valueOf(key) });

		if(cur.moveToFirst())
		{
			tblUserSettings userSetting = new tblUserSettings();
			userSetting.strKey = cur.getString(0);
			userSetting.strValue = cur.getString(1);

			cur.close();
			database.close();
			return userSetting;
		}

		cur.close();
		database.close();
		return null;
	}

	public tblUserSettings get(String key)
	{
		// Returns the first row with this key, or null when there is none.
		String strQuery = "select * from " + strTableName + " where " + tblUserSettingsCols.strKey.toString() + "=?";
		SQLiteDatabase database = this.db().getWritableDatabase();
		
		Cursor cur = database.rawQuery(strQuery, new String[] { String.valueOf(key) });

		if(cur.moveToFirst())
		{
			tblUserSettings userSetting = new tblUserSettings();
			userSetting.strKey = cur.getString(0);
			userSetting.strValue = cur.getString(1);

			cur.close();
			database.close();
			return userSetting;
		}

		cur.close();
		database.close();
		return null;
	}

	public boolean delete()
	{
		return true;
	}

	//#endregion

}
