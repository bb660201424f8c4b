/*
 * Stores tags that tie a title string to a content id in SQLite and searches them by partial
 * title. add inserts one row. getTags runs a LIKE query, then for each match looks up the content
 * and its title section to fill a tblTagsDataObject. Both methods open the database from
 * Global.dbHelper and close it before returning.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class tblTags
{
	public static String strTableName = "tblTags";
	
	/**
	 * There is no key or unique constraint, so repeated add calls with the same values store
	 * duplicate rows.
	 */
	public static String strQueryCreateTable = "create table " + strTableName 
										     + " ( "
										     + tblTagsCols.nId + " integer, "
										     + tblTagsCols.nContentId + " integer, "
										     + tblTagsCols.strTitle + " text" 
										     + ")"; 
	
	public static String strQueryDropTable = "drop table if exists " + strTableName;
	
	public int nId;
	public int nContentId;
	public String strTitle;
	
	private tblContents _content = new tblContents();
	private tblTitleSection _titles = new tblTitleSection();
	
	public void add(tblTags tags)
	{
		SQLiteDatabase db = Global.dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(tblTagsCols.nId.toString(), tags.nId);
		values.put(tblTagsCols.strTitle.toString(), tags.strTitle);
		values.put(tblTagsCols.nContentId.toString(), tags.nContentId);
		
		db.insert(tblTags.strTableName, null, values);
		db.close();
	}
	
	public ArrayList<tblTagsDataObject> getTags(String strSearchTitle)
	{
		SQLiteDatabase db = Global.dbHelper.getWritableDatabase();
		ArrayList<tblTagsDataObject> tags = new ArrayList<tblTagsDataObject>();
		
		String strQuery = "select * from " + strTableName
						+ " where " + tblTagsCols.strTitle.toString() + " Like ?";
		
		// The term is wrapped but not escaped: "ab" becomes "%ab%" and matches any title
		// containing ab. A % or _ in the term acts as a wildcard, and a null term becomes
		// "%null%".
		Cursor cur = db.rawQuery(strQuery, new String[] { "%" + strSearchTitle + "%" });
		
		if(cur.moveToFirst())
		{
			do
			{
				tblTagsDataObject dataObject = new tblTagsDataObject();
				
				// These indexes follow the create-table order nId, nContentId, strTitle, not the
				// order of tblTagsCols.
				dataObject.nId = cur.getInt(0);
				dataObject.nContentId = cur.getInt(1);
				dataObject.strTagTitle = cur.getString(2);
				
				_content = new tblContents();
				_content = _content.getContent(dataObject.nContentId);
				
				// When the content is missing, the content title, type and title id keep their
				// defaults, but the tag is still added.
				if(_content != null)
				{
					dataObject.strContentTitle = _content.strTitle;
					
					_titles = new tblTitleSection();
					_titles = _titles.getTitles(_content.nTitleSectionId);
					
					if(_titles != null)
					{
						dataObject.strType = _titles.strType;
						dataObject.nTitleId = _titles.nId;
					}
				}
				
				tags.add(dataObject);
			}
			while(cur.moveToNext());
		}
		
		cur.close();
		db.close();
		return tags;
	}

}
