/*
 * Stores bookmarks as title id and content id pairs in a two-column table and reads them back as
 * tblBookmarks objects. Every method opens a new helper through db(), runs one SQL string with the
 * ids concatenated in, copies columns 0 and 1 into objects, and closes the cursor and database
 * before returning. add first calls getBookmark, so add stores a given content id only once.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class tblBookmarks {

	public static String strTableName = "tblBookmarks";
	
	public int nTitleId;

	public int nContentId;
	
	/**
	 * Readers take column 0 as nTitleId and column 1 as nContentId from select *, so this column
	 * order must not change.
	 */
	public static String strQueryCreateTable = "create table " + tblBookmarks.strTableName + " ( "
			+ tblBooksmarksCols.nTitleId.toString() + " integer,"
			+ tblBooksmarksCols.nContentId.toString() + " integer"
			+ ")";

	public static String strQueryDropTable = "drop table if exists "+tblBookmarks.strTableName;
	
	
	/**
	 * Builds a new helper on the application context for each call, with the database name and
	 * version taken from Global.
	 */
	public MySQLiteHelper db() {
		
		return new MySQLiteHelper(Global.context.getApplicationContext());
	}
	
	
	/**
	 * Returns false only when an exception escapes; an existing bookmark for the same content id,
	 * even under another title, returns true without inserting.
	 */
	public boolean add(tblBookmarks objBookmark){
		
		try {
			
			if(getBookmark(objBookmark.nContentId) != null)
			{
				return true;
			}
			
			SQLiteDatabase db=  db().getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(tblBooksmarksCols.nTitleId.toString(), objBookmark.nTitleId);
			values.put(tblBooksmarksCols.nContentId.toString(), objBookmark.nContentId);
			
			
			db.insert(strTableName, null, values);
			
			db.close();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the first row matching the content id, or null when none exists.
	 */
	public tblBookmarks getBookmark(int nContentId)
	{
			SQLiteDatabase db=  db().getWritableDatabase();
	 
			String strQuery = "select * from " + strTableName + " where "
					+ tblBooksmarksCols.nContentId.toString() + "=" + nContentId;
			
			Cursor c= db.rawQuery(strQuery, null);
			
			if(c.moveToFirst())
			{
				tblBookmarks obj = new tblBookmarks();
				
				obj.nTitleId = c.getInt(0);
				obj.nContentId = c.getInt(1);
				c.close();
				db.close();	
				return obj;
			}
			else
			{					
				c.close();
				db.close();	
				return null;
			}	
	}
	
	
	
	/**
	 * Grouping by title gives one row per title and column 0 is the title id, so rows (7,1),
	 * (7,2), (9,3) yield the list 7, 9.
	 */
	public ArrayList<Integer> getBookmarksTitles()
	{
		SQLiteDatabase db=  db().getWritableDatabase();
		
		String strQuery = "select * from " + strTableName + " group by " 
				+ tblBooksmarksCols.nTitleId.toString();

		ArrayList<Integer> objList = new ArrayList<Integer>();
				
		Cursor c= db.rawQuery(strQuery, null);
		
		if(c.moveToFirst())
		{
			do {
					objList.add(c.getInt(0));
			} while(c.moveToNext());
		}
		
		
		c.close();
		db.close();
		return objList;
	}
	
	/**
	 * Returns every bookmark of the title, unlike getBookmarksByTitleId, which stops at four.
	 */
	public ArrayList<tblBookmarks> getAllBookmarksByTitleId(int nTitleId)
	{
		
		SQLiteDatabase db=  db().getWritableDatabase();
		
		String strQuery = "select * from " + strTableName + " where " 
				+ tblBooksmarksCols.nTitleId.toString() + "=" + nTitleId ;
		
		ArrayList<tblBookmarks> objList = new ArrayList<tblBookmarks>();
		
		Cursor c= db.rawQuery(strQuery, null);
		
		if(c.moveToFirst())
		{
			do {
				tblBookmarks objB = new tblBookmarks();
				objB.nTitleId = c.getInt(0);
				objB.nContentId = c.getInt(1);
				objList.add(objB);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return objList;
	}
	
	public ArrayList<tblBookmarks> getBookmarksByTitleId(int nTitleId)
	{
		
		SQLiteDatabase db=  db().getWritableDatabase();
		
		// The limit caps the result, so a title with six bookmarks returns four of them; an
		// unknown title gives an empty list.
		String strQuery = "select * from " + strTableName + " where " 
				+ tblBooksmarksCols.nTitleId.toString() + "=" + nTitleId +" limit 4";
		
		ArrayList<tblBookmarks> objList = new ArrayList<tblBookmarks>();
		
		Cursor c= db.rawQuery(strQuery, null);
		
		if(c.moveToFirst())
		{
			do {
				tblBookmarks objB = new tblBookmarks();
				objB.nTitleId = c.getInt(0);
				objB.nContentId = c.getInt(1);
				objList.add(objB);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return objList;
	}
	
	/**
	 * Returns every bookmark row, or an empty list when the table is empty.
	 */
	public ArrayList<tblBookmarks> getAll()
	{
		SQLiteDatabase db=  db().getWritableDatabase();
		ArrayList<tblBookmarks> objList = new ArrayList<tblBookmarks>();
		
		String strQuery = "select * from " + strTableName;
		
		Cursor c= db.rawQuery(strQuery, null);
		
		if(c.moveToFirst())
		{
			do {
				tblBookmarks objB = new tblBookmarks();
				objB.nTitleId = c.getInt(0);
				objB.nContentId = c.getInt(1);
				objList.add(objB);
			} while(c.moveToNext());
		}
		
		c.close();
		db.close();
		return objList;
	}
}
