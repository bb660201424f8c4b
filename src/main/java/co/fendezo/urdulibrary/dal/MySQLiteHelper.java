/*
 * Opens the app's SQLite database under a name and version read from Global, building all eight
 * tables on a fresh install and migrating older schemas on upgrade. Each table's create statement
 * comes from a static string on its tbl class, so onCreate and onUpgrade reuse the same
 * definitions. hasData works through the shared Global.dbHelper rather than this instance.
 */
package co.fendezo.urdulibrary.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.fendezo.urdulibrary.misc.Global;

public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Set only by the one-argument constructor; the version constructor leaves it null.
	 */
	Context _context;

	
	public MySQLiteHelper(Context context) {
		super(context, Global.getDatabaseName(context), null, Global.getDatabaseVersion(context));		
		_context = context;
	}

	/**
	 * Takes the schema version from the caller instead of Global, which decides which onUpgrade
	 * steps run when the stored version is lower.
	 */
	public MySQLiteHelper(Context context, int dbVersion) {
		super(context, Global.getDatabaseName(context), null, dbVersion);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tblUserInfo.strQueryCreateTable);
		db.execSQL(tblMainSection.strQueryCreateTable);
		db.execSQL(tblTitleSection.strQueryCreateTable);
		db.execSQL(tblContents.strQueryCreateTable);
		db.execSQL(tblTags.strQueryCreateTable);
		db.execSQL(tblBookmarks.strQueryCreateTable);
		db.execSQL(tblUserSettings.strQueryCreateTable);
		db.execSQL(tblNotifications.strQueryCreateTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
		// Every step from oldVersion up to newVersion runs in order. Going from 1 to 3, for
		// example, runs the steps for 2 and 3.
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL(tblUserSettings.strQueryCreateTable);
			// The default is the current time in milliseconds at the moment of upgrade, stored as
			// text, so every existing title row gets the same add date.
			db.execSQL("alter table "+ tblTitleSection.strTableName +" add column " + tblTitleSectionCols.dtAddDate.toString() + " text default '"+Global.getDate().getTimeInMillis()+"'");
		}
		if (oldVersion < 3 && newVersion >= 3) {
			// The sync flag is kept as the text 'false', not as an integer.
			db.execSQL("alter table "+ tblTitleSection.strTableName + " add column " +tblTitleSectionCols.bIsSyncComplete.toString()  + " text default 'false'");
		}
		if (oldVersion < 4 && newVersion >= 4 && oldVersion != 0) {
			// rebuild the title table to rename nNoOfPlayed to nNoOfViews
			db.execSQL("alter table "+ tblTitleSection.strTableName + " rename to temp_table_section");
			db.execSQL(tblTitleSection.strQueryCreateTable);
			// Columns are matched by position, so the old nNoOfPlayed values land in nNoOfViews;
			// every other name must exist in both the old table and the new create statement.
			db.execSQL("INSERT INTO "+ tblTitleSection.strTableName + " (nId,nMainSectionId,strTitle,strDescription,strType,strTag1,strTag2,strTag3,strReference,bIsPurchased,bIsPaid,nPrice,strUserContentKey,strStoreId,bIsDownloaded,nNoOfDownloads,nNoOfViews,strWriter,strYear,dtAddDate,bIsSyncComplete)" +
					"SELECT nId,nMainSectionId,strTitle,strDescription,strType,strTag1,strTag2,strTag3,strReference,bIsPurchased,bIsPaid,nPrice,strUserContentKey,strStoreId,bIsDownloaded,nNoOfDownloads,nNoOfPlayed,strWriter,strYear,dtAddDate,bIsSyncComplete FROM temp_table_section;");
			db.execSQL("drop table temp_table_section");
			
			// Version 4 also gives the user info table six nullable text columns.
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strFirstName.toString()  + " text");
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strLastName.toString()  + " text");
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strImage.toString()  + " text");
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strToken.toString()  + " text");
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strEmail.toString()  + " text");
			db.execSQL("alter table "+ tblUserInfo.strTableName + " add column " +tblUserInfoCols.strFBId.toString()  + " text");
			
			db.execSQL(tblNotifications.strQueryCreateTable);
		}
		// The else below pairs only with this check, so a 5 to 6 upgrade skips this step and calls
		// onCreate instead, while a 4 to 6 upgrade adds the column and never reaches onCreate.
		if (oldVersion < 5 && newVersion >= 5) {
			db.execSQL("alter table "+ tblContents.strTableName + " add column " +tblContentsCols.bIsFileAvailable.toString()  + " text");
		}
		
		else if (newVersion > 5) {
			// A version past 5 runs the full table creation.
			onCreate(db);
		}
	}

	/**
	 * Returns true when tblMainSection holds at least one row; the cursor is closed on both paths,
	 * and the database only on the empty one.
	 */
	public boolean hasData()
	{
		SQLiteDatabase db = Global.dbHelper.getWritableDatabase();
		
		String strQuery = "select * from " + tblMainSection.strTableName ;		
		Cursor c= db.rawQuery(strQuery, null);
		
		if (c.moveToFirst() ) {
			c.close();
			return true;
		}
		else
		{
			c.close();
			db.close();
			return false;
		}				
	}
}
