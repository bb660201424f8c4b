/*
 * Keeps the signed-in user's profile as a row in SQLite and reads it back. addUpdate calls get
 * first. With no row it inserts every field; otherwise it overwrites the first row found, matched
 * by that row's nId. get maps the first row into a new tblUserInfo, or returns null when the table
 * is empty. delete removes the row whose nId equals Global.objUser.nId. Each call opens the
 * writable database from Global.dbHelper and closes it before returning.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

public class tblUserInfo
{
	//#region "Properties and Constructors"
	public static String strTableName = "tblUserInfo";
	/**
	 * bIsOAuth is a text column that holds "true" or "false". The column order here fixes the
	 * cursor indexes used in get.
	 */
	public static String strQueryCreateTable = "create table " + strTableName + " ( " +
													tblUserInfoCols.nId + " integer, "
												  + tblUserInfoCols.strUserName + " text,"
												  + tblUserInfoCols.strPassword + " text,"
												  + tblUserInfoCols.bIsOAuth + " text,"
												  + tblUserInfoCols.strType + " text,"
												  + tblUserInfoCols.strFirstName + " text,"
												  + tblUserInfoCols.strLastName + " text,"
												  + tblUserInfoCols.strImage + " text,"
												  + tblUserInfoCols.strToken + " text,"
												  + tblUserInfoCols.strEmail + " text,"
												  + tblUserInfoCols.strFBId + " text" + ")";
	
	public static String strQueryDropTable = "drop table if exists " + strTableName;
	//#endregion

	//#region "Datamembers"
	public int nId;	
	public String strUserName;
	public String strPassword;
	public boolean bIsOAuth;
	public String strType;
	public String strFirstName;
	public String strLastName;
	public String strImage;
	public String strToken;
	public String strEmail;
	public String strFBId;
	//#endregion

	//#region "Methods"
	public void addUpdate(tblUserInfo tblUserInfo)
	{
		tblUserInfo user = this.get();
		
		// An existing row is updated instead of a second row being inserted, so repeated calls
		// keep a single user row.
		if(user == null)
		{
			SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(tblUserInfoCols.nId.toString(), tblUserInfo.nId);
			values.put(tblUserInfoCols.strUserName.toString(), tblUserInfo.strUserName);
			values.put(tblUserInfoCols.strPassword.toString(), tblUserInfo.strPassword);
			// String.valueOf turns the boolean into "true" or "false", which get parses back.
			values.put(tblUserInfoCols.bIsOAuth.toString(), String.valueOf(tblUserInfo.bIsOAuth));
			values.put(tblUserInfoCols.strType.toString(), tblUserInfo.strType);
			values.put(tblUserInfoCols.strFirstName.toString(), tblUserInfo.strFirstName);
			values.put(tblUserInfoCols.strLastName.toString(), tblUserInfo.strLastName);
			values.put(tblUserInfoCols.strImage.toString(), tblUserInfo.strImage);
			values.put(tblUserInfoCols.strToken.toString(), tblUserInfo.strToken);
			values.put(tblUserInfoCols.strEmail.toString(), tblUserInfo.strEmail);
			values.put(tblUserInfoCols.strFBId.toString(), tblUserInfo.strFBId);
			
			database.insert(strTableName, null, values);
			database.close();
		}
		else
		{
			SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
			
			String WHERE = tblUserInfoCols.nId.toString() + "=?";
			// The match uses the stored row's nId, and nId is not in the update values. So the
			// first id inserted stays, even when tblUserInfo.nId differs.
			String[] WHERE_ID = {String.valueOf(user.nId)};

			ContentValues values = new ContentValues();
			values.put(tblUserInfoCols.strUserName.toString(), tblUserInfo.strUserName);
			values.put(tblUserInfoCols.strPassword.toString(), tblUserInfo.strPassword);
			values.put(tblUserInfoCols.bIsOAuth.toString(), String.valueOf(tblUserInfo.bIsOAuth));
			values.put(tblUserInfoCols.strType.toString(), tblUserInfo.strType);
			values.put(tblUserInfoCols.strFirstName.toString(), tblUserInfo.strFirstName);
			values.put(tblUserInfoCols.strLastName.toString(), tblUserInfo.strLastName);
			values.put(tblUserInfoCols.strImage.toString(), tblUserInfo.strImage);
			values.put(tblUserInfoCols.strToken.toString(), tblUserInfo.strToken);
			values.put(tblUserInfoCols.strEmail.toString(), tblUserInfo.strEmail);
			values.put(tblUserInfoCols.strFBId.toString(), tblUserInfo.strFBId);

			database.update(strTableName, values, WHERE, WHERE_ID);
			database.close();
		}
	}

	public tblUserInfo get()
	{
		SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
		// There is no where clause or order, so the first row SQLite returns is taken.
		String strQuery = "select * from " + strTableName;
		
		Cursor cur = database.rawQuery(strQuery, null);

		if(cur.moveToFirst())
		{
			tblUserInfo user = new tblUserInfo();
			user.nId = cur.getInt(0);
			user.strUserName = cur.getString(1);
			user.strPassword = cur.getString(2);
			// parseBoolean returns true only for "true" in any letter case, so null or any other
			// text reads as false.
			user.bIsOAuth = Boolean.parseBoolean(cur.getString(3));
			user.strType = cur.getString(4);
			user.strFirstName = cur.getString(5);
			user.strLastName = cur.getString(6);
			user.strImage = cur.getString(7);
			user.strToken = cur.getString(8);
			user.strEmail = cur.getString(9);
			user.strFBId = cur.getString(10);
			
			cur.close();
			database.close();
			return user;
		}

		cur.close();
		database.close();
		return null;
	}

	public boolean delete()
	{
		SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
		
		String WHERE = tblUserInfoCols.nId.toString() + "=?";
		// The id comes from Global.objUser, not from this instance. The count returned by delete
		// is ignored, so true is returned whether or not a row matched.
		String[] WHERE_ID = {String.valueOf(Global.objUser.nId)};

		database.delete(strTableName, WHERE, WHERE_ID);
		database.close();

		return true;
	}

	//#endregion
}
