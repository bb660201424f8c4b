/*
 * Stores and queries rows of the SQLite table named by strTableName. Each instance serves as the
 * data of one row and also as the gateway that reads and writes rows. Each database method builds
 * a fresh helper through db(), opens a writable database, runs one insert, update, raw query or
 * aggregate, and closes what it opened before returning, so no connection or cursor is held
 * between calls. Flags and most numbers are stored as text from String.valueOf and read back with
 * Boolean.parseBoolean, Float.parseFloat or Cursor.getInt, always by column position.
 * setTitleIsLiked and setTitleIsViewed also report the change through serviceUser after the local
 * write.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceUser;

import java.io.File;
import java.util.ArrayList;

public class tblTitleSection {
	
	public int nId;
	public int nMainSectionId;
	public String strTitle;
	public String strDescription;
	public String strReference;
	public String strType;
	/**
	 * Has no column in strQueryCreateTable and is neither written nor read by any method here, so
	 * its value exists only in memory.
	 */
	public String strSize;
	public float nPrice;
	public boolean bIsDownloaded;
	public boolean bIsPaid;
	public String strTag1;
	public String strTag2;
	public String strTag3;
	/**
	 * The row readers fill this from column 11, but neither add nor update writes it, so rows
	 * inserted here leave that column NULL.
	 */
	public String strUserContentKey;
	public int nLastReadPosition;
	public boolean bIsPurchased;
	public String strStoreId;
	public int nNoOfDownloads;
	public int nNoOfViews;
	public int nNoOfLikes;
	public boolean bIsLiked;
	public boolean bIsViewed;
	public String strWriter;
	public String strYear;
	public String dtAddDate;
	/**
	 * Stored as the text 'true' or 'false'; hasIncompleteSync matches the exact text 'false'.
	 */
	public boolean bIsSyncComplete;
	
	public static String strTableName = "tblTitleSection";
	/**
	 * The column order here fixes the positions that every cursor index in the readers depends on:
	 * nId is 0, nMainSectionId is 1, and so on up to bIsViewed at 24. A new column must therefore
	 * go at the end, or every reader must shift its indices. nId has no primary key or unique
	 * constraint, and the flags, price and counters are declared as text.
	 */
	public static String strQueryCreateTable = "create table " + strTableName + " ( nId integer"
	                                                                     + ", nMainSectionId integer"
	                                                                     + ", strTitle text,"
	                                                                     + "strDescription text,"
	                                                                     + "strReference text,"
	                                                                     + "strType text,"
	                                                                     + "bIsPaid text,"
	                                                                     + "nPrice text,"
	                                                                     + "strTag1 text,"
	                                                                     + "strTag2 text,"
	                                                                     + "strTag3 text,"
	                                                                     + "strUserContentKey text,"
	                                                                     + "bIsPurchased text,"
	                                                                     + "strStoreId text,"
	                                                                     + "bIsDownloaded text,"
	                                                                     + "nNoOfDownloads text,"
	                                                                     + "nNoOfViews text,"
	                                                                     + "bIsLiked text,"
	                                                                     + "strWriter text,"
	                                                                     + "strYear text,"
	                                                                     + "dtAddDate text,"
	                                                                     + "bIsSyncComplete text,"
	                                                                     + "nNoOfLikes text,"
	                                                                     + "nLastReadPosition integer,"
	                                                                     + "bIsViewed text)";	

	public static String strQueryDropTable = "drop table if exists " + strTableName;
	
	
	/**
	 * Returns a new helper on every call, built from the application context held in
	 * Global.context, so that context must be set before any method here runs. Each caller closes
	 * the database it opens from the helper.
	 */
	public MySQLiteHelper db()
	{
		return new MySQLiteHelper(Global.context.getApplicationContext());
	}
	
	/**
	 * Inserts one row from every persisted field except strUserContentKey. Nothing checks for an
	 * existing row, and nId has no key constraint, so adding the same id twice creates two rows;
	 * getTitles(int) then maps only the first of them that the query returns.
	 */
	public void add(tblTitleSection titleSection)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.nId.toString(), titleSection.nId);
        values.put(tblTitleSectionCols.strTitle.toString(), titleSection.strTitle);
        values.put(tblTitleSectionCols.strDescription.toString(), titleSection.strDescription);
        values.put(tblTitleSectionCols.strReference.toString(), titleSection.strReference);
        values.put(tblTitleSectionCols.strTag1.toString(), titleSection.strTag1);
        values.put(tblTitleSectionCols.strTag2.toString(), titleSection.strTag2);
        values.put(tblTitleSectionCols.strTag3.toString(), titleSection.strTag3);
        values.put(tblTitleSectionCols.nMainSectionId.toString(), titleSection.nMainSectionId);
        // Flags become the text 'true' or 'false'. This matches the quoted literals in
        // hasIncompleteSync and getDownloadedTitles and the Boolean.parseBoolean calls in the
        // readers.
        values.put(tblTitleSectionCols.bIsPaid.toString(), String.valueOf(titleSection.bIsPaid));
        values.put(tblTitleSectionCols.bIsPurchased.toString(), String.valueOf(titleSection.bIsPurchased));
        // The float is stored as text, so 2.5f becomes "2.5", and the readers parse it back with
        // Float.parseFloat, which throws on null or non-numeric text.
        values.put(tblTitleSectionCols.nPrice.toString(), String.valueOf(titleSection.nPrice));
        // String.valueOf turns a null string into the text "null", so the columns written this way
        // never receive SQL NULL from this method.
        values.put(tblTitleSectionCols.strType.toString(), String.valueOf(titleSection.strType));
        values.put(tblTitleSectionCols.strStoreId.toString(), String.valueOf(titleSection.strStoreId));
        values.put(tblTitleSectionCols.bIsDownloaded.toString(), String.valueOf(titleSection.bIsDownloaded));
        values.put(tblTitleSectionCols.nNoOfDownloads.toString(), String.valueOf(titleSection.nNoOfDownloads));
        values.put(tblTitleSectionCols.nNoOfViews.toString(), String.valueOf(titleSection.nNoOfViews));
        values.put(tblTitleSectionCols.nNoOfLikes.toString(), String.valueOf(titleSection.nNoOfLikes));
        values.put(tblTitleSectionCols.bIsLiked.toString(), String.valueOf(titleSection.bIsLiked));
        values.put(tblTitleSectionCols.bIsViewed.toString(), String.valueOf(titleSection.bIsViewed));
        values.put(tblTitleSectionCols.strWriter.toString(), String.valueOf(titleSection.strWriter));
        values.put(tblTitleSectionCols.strYear.toString(), String.valueOf(titleSection.strYear));
        values.put(tblTitleSectionCols.dtAddDate.toString(), String.valueOf(titleSection.dtAddDate));
        values.put(tblTitleSectionCols.bIsSyncComplete.toString(), String.valueOf(titleSection.bIsSyncComplete));
        // This is stored as text although the column is declared integer; SQLite's integer
        // affinity converts numeric text such as "42" into an integer on insert.
        values.put(tblTitleSectionCols.nLastReadPosition.toString(), String.valueOf(titleSection.nLastReadPosition));
        data.insert(strTableName, null, values);        
        data.close();
	}

	/**
	 * Overwrites the row whose nId matches the given object. It writes the title, description,
	 * reference, tags, section, paid flag, price, type, store id, downloaded flag, the three
	 * counters, the liked flag, writer and year. bIsPurchased, bIsViewed, dtAddDate,
	 * bIsSyncComplete, nLastReadPosition and strUserContentKey are not in the values, so they keep
	 * their stored contents. An unknown id updates no row and raises no error.
	 */
	public void update(tblTitleSection titleSection)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		// The id is passed as a bound argument instead of being spliced into the SQL text; the
		// other single-row setters follow the same pattern.
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(titleSection.nId) }; 
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.strTitle.toString(), titleSection.strTitle);
        values.put(tblTitleSectionCols.strDescription.toString(), titleSection.strDescription);
        values.put(tblTitleSectionCols.strReference.toString(), titleSection.strReference);
        values.put(tblTitleSectionCols.strTag1.toString(), titleSection.strTag1);
        values.put(tblTitleSectionCols.strTag2.toString(), titleSection.strTag2);
        values.put(tblTitleSectionCols.strTag3.toString(), titleSection.strTag3);
        values.put(tblTitleSectionCols.nMainSectionId.toString(), titleSection.nMainSectionId);
        values.put(tblTitleSectionCols.bIsPaid.toString(), String.valueOf(titleSection.bIsPaid));
        values.put(tblTitleSectionCols.nPrice.toString(), String.valueOf(titleSection.nPrice));
        values.put(tblTitleSectionCols.strType.toString(), String.valueOf(titleSection.strType));
        values.put(tblTitleSectionCols.strStoreId.toString(), String.valueOf(titleSection.strStoreId));
        values.put(tblTitleSectionCols.bIsDownloaded.toString(), String.valueOf(titleSection.bIsDownloaded));
        values.put(tblTitleSectionCols.nNoOfDownloads.toString(), String.valueOf(titleSection.nNoOfDownloads));
        values.put(tblTitleSectionCols.nNoOfViews.toString(), String.valueOf(titleSection.nNoOfViews));
        values.put(tblTitleSectionCols.nNoOfLikes.toString(), String.valueOf(titleSection.nNoOfLikes));
        values.put(tblTitleSectionCols.bIsLiked.toString(), String.valueOf(titleSection.bIsLiked));
        values.put(tblTitleSectionCols.strWriter.toString(), String.valueOf(titleSection.strWriter));
        values.put(tblTitleSectionCols.strYear.toString(), String.valueOf(titleSection.strYear));
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
	}

	
	/**
	 * Changes only the sync flag of one row, writing it as 'true' or 'false' text. Rows left at
	 * 'false' are the ones hasIncompleteSync detects.
	 */
	public void updateSyncStatus(int nId, boolean bStatus)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(nId) }; 
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.bIsSyncComplete.toString(), String.valueOf(bStatus));
 
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
	}
	
	/**
	 * Reads the row through getTitles(int) first and writes the purchased flag only if that row
	 * exists, so an unknown id is ignored. The lookup opens and closes its own database before
	 * this method opens another.
	 */
	public void updateTitlePurchased(int nTitleId, boolean bStatus)
	{
		tblTitleSection obj = getTitles(nTitleId);
		
		if (obj != null)
		{
			SQLiteDatabase data = db().getWritableDatabase();
			
			String strWhere = tblTitleSectionCols.nId.toString() + "=?";
			String[] strwhereArgs = { String.valueOf(obj.nId) }; 
			
	        ContentValues values = new ContentValues();
	        values.put(tblTitleSectionCols.bIsPurchased.toString(), String.valueOf(bStatus));
	 
	        data.update(strTableName, values, strWhere, strwhereArgs);        
	        data.close();
		}
	}	

	
	
	/**
	 * Reports whether at least one row has its sync flag stored as the exact text 'false',
	 * stopping at the first match instead of counting. A row whose flag is NULL or any other text
	 * is not treated as incomplete.
	 */
	public boolean hasIncompleteSync()
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.bIsSyncComplete.toString() + "='false'";
		
		Cursor cursor = data.rawQuery(strQuery, null);
		
		if (cursor.moveToFirst())
		{
			cursor.close();
			data.close();
			return true;
		}
		
		cursor.close();
		data.close();
		return false;
	}
	
	
	/**
	 * Loads every row of the table, with no filter or sort, in the order SQLite returns them. An
	 * empty table yields an empty list, not null.
	 */
	public ArrayList<tblTitleSection> getTitles()
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName;
		
		Cursor cursor = data.rawQuery(strQuery, null);
		
		// The do/while reads the first row before it advances, and the moveToFirst guard stops an
		// empty result from being read at all.
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					// Indices follow the column order in strQueryCreateTable. Flags are parsed
					// from their 'true'/'false' text, the price with Float.parseFloat, and
					// counters with getInt, which reads numeric text as a number.
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					// If any row's price text cannot be parsed, Float.parseFloat throws and the
					// whole load stops at that row.
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1 = cursor.getString(8);
					obj.strTag2= cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
		
	}
	

	/**
	 * Works like getTitles(), but keeps only rows whose download folder holds more than 0.9 MB on
	 * disk. Each row's folder is measured before its other columns are read, and rows that fail
	 * the test are dropped, so a title with no folder never appears in the result.
	 */
	public ArrayList<tblTitleSection> getTitlesWithDirSize()
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName;
		
		Cursor cursor = data.rawQuery(strQuery, null);
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					// The path is the text of Global.strAppDataDir followed directly by the id and
					// a slash, so id 17 gives that directory text plus "17/".
					float fDirSize = folderSize(new File(Global.strAppDataDir + obj.nId +  "/"));
					
					// The two divisions by 1024 turn bytes into megabytes: 1,048,576 bytes gives
					// 1.0 and passes the test, while 512,000 bytes gives about 0.49 and is
					// skipped.
					fDirSize = fDirSize / 1024; /* convert to KB */
					fDirSize = fDirSize / 1024; /* convert to MB */
					
					// The comparison is strict, so a folder of exactly 0.9 MB (about 943,718
					// bytes) is excluded.
					if (fDirSize > .9) {
						obj.nMainSectionId = cursor.getInt(1);
						obj.strTitle = cursor.getString(2);
						obj.strDescription = cursor.getString(3);
						obj.strReference = cursor.getString(4);
						obj.strType = cursor.getString(5);
						obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
						obj.nPrice = Float.parseFloat(cursor.getString(7));
						obj.strTag1 = cursor.getString(8);
						obj.strTag2= cursor.getString(9);
						obj.strTag3 = cursor.getString(10);
						obj.strUserContentKey = cursor.getString(11);
						obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
						obj.strStoreId = cursor.getString(13);
						obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
						obj.nNoOfDownloads  = cursor.getInt(15);
						obj.nNoOfViews  = cursor.getInt(16);
						obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
						obj.strWriter = cursor.getString(18);
						obj.strYear = cursor.getString(19);
						obj.dtAddDate = cursor.getString(20);
						obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
						obj.nNoOfLikes = cursor.getInt(22);
						obj.nLastReadPosition = cursor.getInt(23);
						obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
						lst.add(obj);						
					}
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
		
	}
	
	
    /**
     * Adds up the byte lengths of all regular files under the directory and recurses into every
     * entry that is not a file. listFiles returns null for a missing path or a non-directory, and
     * iterating over null then throws. The empty catch turns any exception into a return of
     * whatever was summed so far, which is 0 for a missing folder.
     */
    public long folderSize(File directory) {
        long length = 0;
        try {
        	
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }            
        } catch (Exception e) {}
        return length;
    }	
	
	/**
	 * Returns the rows of one section that have the given type, newest id first. The section id is
	 * an int concatenated into the SQL, while the type is bound. String.valueOf turns a null type
	 * into the text "null", which matches only rows stored with that text.
	 */
	public ArrayList<tblTitleSection> getTitles(int nMainSectionId, String strType)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nMainSectionId + " and " +
				                      tblTitleSectionCols.strType.toString() + "=? "+
				           "order by " + tblTitleSectionCols.nId.toString() + " desc";
		
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) });
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1= cursor.getString(8);
					obj.strTag2 = cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
	}

	/**
	 * Same result shape as getTitles(int, String), but the type is fixed to the literal 'Books'
	 * and the rows are sorted by id in descending order.
	 */
	public ArrayList<tblTitleSection> getAllTitles(int nMainSectionId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nMainSectionId + " and " +
				                      tblTitleSectionCols.strType.toString() + "='Books' "+
				           "order by " + tblTitleSectionCols.nId.toString() + " desc";
		
		Cursor cursor = data.rawQuery(strQuery, null);
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1 = cursor.getString(8);
					obj.strTag2= cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		   // This reader closes the cursor inside each branch instead of once after the if; the
		   // effect is the same.
		   cursor.close();
		} else {
			cursor.close();
		}
		
		data.close();
		return lst;
	}
	


	/**
	 * Returns every row whose downloaded flag is the exact text 'true', as add and update write
	 * it, in no particular order.
	 */
	public ArrayList<tblTitleSection> getDownloadedTitles()
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.bIsDownloaded.toString() + "='true'";
		
		Cursor cursor = data.rawQuery(strQuery, null);
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1 = cursor.getString(8);
					obj.strTag2= cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
	}
	
	
	/**
	 * Uses the same filter as getTitles(int, String), with the section concatenated and the type
	 * bound, but has no order by clause. Rows therefore come back in whatever order SQLite returns
	 * them.
	 */
	public ArrayList<tblTitleSection> getTitleIndex(int nMainSectionId, String strType)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nMainSectionId + " and " +
				                      tblTitleSectionCols.strType.toString() + "=?";

		
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) });
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1= cursor.getString(8);
					obj.strTag2 = cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
	}
		
	/**
	 * Returns all rows of one type across every section, unordered. The type is bound, so a null
	 * type searches for the text "null".
	 */
	public ArrayList<tblTitleSection> getTitles(String strType)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		ArrayList<tblTitleSection> lst = new ArrayList<tblTitleSection>();
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.strType.toString() + "=?";
		
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) });
		
		if (cursor.moveToFirst())
		{
			do {
					tblTitleSection obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1 = cursor.getString(8);
					obj.strTag2= cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					lst.add(obj);
			
			   } while (cursor.moveToNext());
		} 
		
		cursor.close();
		data.close();
		return lst;
	}	
	 
	
	/**
	 * count(nId) skips rows whose nId is NULL. A count without grouping always yields exactly one
	 * row, so the branch below always runs and an unmatched type gives 0.
	 */
	public int getCount(String strType)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select count(" + tblTitleSectionCols.nId.toString() + ")"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.strType.toString() + "=?";
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) }); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	
	
	
	/**
	 * Adds a section filter to the type count, with mainId concatenated and the type bound; type
	 * "Books" with mainId 3 counts only rows that match both.
	 */
	public int getCount(String strType, int mainId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select count(" + tblTitleSectionCols.nId.toString() + ")"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.strType.toString() + "=? and "
		                              + tblTitleSectionCols.nMainSectionId.toString() + "=" + mainId;
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) }); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}		
	
	
	/**
	 * Runs the same query as getCount(String), so it returns the same number for the same type.
	 */
	public int getCountForValues(String strType)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select count(" + tblTitleSectionCols.nId.toString() + ")"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.strType.toString() + "=?";
		Cursor cursor = data.rawQuery(strQuery, new String[] { String.valueOf(strType) }); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	
	
	
	/**
	 * count(*) counts every row of the section, including any with a NULL nId, unlike the typed
	 * counts above.
	 */
	public int getCount(int nSId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select count(*)"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nSId;	    
		Cursor cursor = data.rawQuery(strQuery, null); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	

	/**
	 * Sums the views counter over the section's rows. The counters are stored as text, and
	 * SQLite's sum reads numeric text as numbers, so rows holding "12" and "3" give 15. When no
	 * row matches, sum yields NULL instead of a number.
	 */
	public int getViewsCount(int nSId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select sum(nNoOfViews)"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nSId;	    
		Cursor cursor = data.rawQuery(strQuery, null); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	

	
	/**
	 * Follows the same pattern as getViewsCount, summing the likes counter over the section's
	 * rows.
	 */
	public int getLikesCount(int nSId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select sum(" + tblTitleSectionCols.nNoOfLikes.toString() + ")"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nSId;	    
		Cursor cursor = data.rawQuery(strQuery, null); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	


	/**
	 * Follows the same pattern as getViewsCount, summing the downloads counter over the section's
	 * rows.
	 */
	public int getDownloadsCount(int nSId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		String strQuery =  "select sum(" + tblTitleSectionCols.nNoOfDownloads.toString() + ")"  
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nSId;	    
		Cursor cursor = data.rawQuery(strQuery, null); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		return nCount;
	}	
	
	/**
	 * Counts distinct writer values in one section by wrapping a select distinct in a count(*);
	 * writers "A", "A" and "B" give 2. A NULL writer column would still form one distinct row and
	 * be counted. The section id and the result are logged under the tag "main".
	 */
	public int getAuthorsCount(int nSId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		// String concatenation calls toString on the enum constant implicitly, so this gives the
		// same column name as the explicit toString calls elsewhere.
		String strQuery =  "select count(*)"  
		                   + " from (select distinct " + tblTitleSectionCols.strWriter 
		                   + " from " + strTableName
		                   + " where " + tblTitleSectionCols.nMainSectionId.toString() + "=" + nSId + ")";	    
		Cursor cursor = data.rawQuery(strQuery, null); 
		int nCount = 0;
		
		
		if (cursor.moveToFirst())
		{
			nCount = cursor.getInt(0);
		}
		
		
		cursor.close();
		data.close();
		
		Log.i("main", String.valueOf(nSId) + ":" + String.valueOf(nCount));
		
		return nCount;
	}		
	

	/**
	 * Flips the liked flag of one title, then reports the new value through
	 * serviceUser.userTitleLiked. The current value comes from getTitles(int), and a row for
	 * nTitleId must exist because obj is used without a null check. The database is closed before
	 * the service call, so the stored flag has already changed if that call throws.
	 */
	public void setTitleIsLiked(int nTitleId)
	{
		tblTitleSection obj = getTitles(nTitleId);
		
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(nTitleId) }; 
		
        ContentValues values = new ContentValues();
        serviceUser userService = new serviceUser();
        
        // Inverts the flag that was read: a row holding 'true' is rewritten as 'false' and the
        // service receives false, and the reverse.
        boolean bNewValue = obj.bIsLiked == true? false : true;
        
        values.put(tblTitleSectionCols.bIsLiked.toString(), String.valueOf(bNewValue));
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
        
        userService.userTitleLiked(Global.context, nTitleId, bNewValue);
	}
	
	
	/**
	 * Marks a title as viewed only the first time. If the row is missing or already marked viewed,
	 * nothing is written and the service is not called, so each title is reported once while its
	 * stored flag stays true.
	 */
	public void setTitleIsViewed(int nTitleId)
	{
		tblTitleSection obj = getTitles(nTitleId);
		if (obj != null)
		{
			if (obj.bIsViewed == false)
			{
				SQLiteDatabase data = db().getWritableDatabase();
				
				String strWhere = tblTitleSectionCols.nId.toString() + "=?";
				String[] strwhereArgs = { String.valueOf(nTitleId) }; 
				
		        ContentValues values = new ContentValues();
		        values.put(tblTitleSectionCols.bIsViewed.toString(), String.valueOf(true));
		        data.update(strTableName, values, strWhere, strwhereArgs);        
		        data.close();
		        
		        serviceUser userService = new serviceUser();
		        // Reports the view after the local flag is set, passing 0 as the second argument
		        // and the title id as the third.
		        userService.userTitleViewed(Global.context, 0, nTitleId);
			}
		}		
			
	}

	
	/**
	 * Replaces the stored views counter with the given text as is; no arithmetic happens here, and
	 * the readers later turn the text into an int with getInt.
	 */
	public void setTitleViewedCount(int nTitleId, String strValue)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(nTitleId) }; 
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.nNoOfViews.toString(), strValue);
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
	}	
	

	/**
	 * Works like setTitleViewedCount, for the likes counter that getLikesCount sums.
	 */
	public void setTitleLikedCount(int nTitleId, String strValue)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(nTitleId) }; 
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.nNoOfLikes.toString(), strValue);
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
	}	

	
	/**
	 * Writes the position as an integer into its integer column. add sets this value on insert and
	 * update leaves it alone, so this method is the way to change it afterwards.
	 */
	public void setTitleLastReadPosition(int nTitleId, int nPosition)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strWhere = tblTitleSectionCols.nId.toString() + "=?";
		String[] strwhereArgs = { String.valueOf(nTitleId) }; 
		
        ContentValues values = new ContentValues();
        values.put(tblTitleSectionCols.nLastReadPosition.toString(), nPosition);
        data.update(strTableName, values, strWhere, strwhereArgs);        
        data.close();
	}	
	


	/**
	 * Loads one row by id, or returns null when no row matches; the int id is concatenated into
	 * the SQL. If duplicate ids exist, only the first row returned is mapped.
	 * updateTitlePurchased, setTitleIsLiked and setTitleIsViewed call this method before they
	 * write.
	 */
	public tblTitleSection getTitles(int nId)
	{
		SQLiteDatabase data = db().getWritableDatabase();
		
		String strQuery =  "select * from " + strTableName + " " +
		                   "where " + tblTitleSectionCols.nId.toString() + "=" + nId;
		
		Cursor cursor = data.rawQuery(strQuery, null);
		tblTitleSection obj = null;
		
		if (cursor.moveToFirst())
		{
					obj = new tblTitleSection();
					
					obj.nId = cursor.getInt(0);
					obj.nMainSectionId = cursor.getInt(1);
					obj.strTitle = cursor.getString(2);
					obj.strDescription = cursor.getString(3);
					obj.strReference = cursor.getString(4);
					obj.strType = cursor.getString(5);
					obj.bIsPaid = Boolean.parseBoolean(cursor.getString(6));
					obj.nPrice = Float.parseFloat(cursor.getString(7));
					obj.strTag1 = cursor.getString(8);
					obj.strTag2= cursor.getString(9);
					obj.strTag3 = cursor.getString(10);
					obj.strUserContentKey = cursor.getString(11);
					obj.bIsPurchased = Boolean.parseBoolean(cursor.getString(12));
					obj.strStoreId = cursor.getString(13);
					obj.bIsDownloaded  = Boolean.parseBoolean(cursor.getString(14));
					obj.nNoOfDownloads  = cursor.getInt(15);
					obj.nNoOfViews  = cursor.getInt(16);
					obj.bIsLiked = Boolean.parseBoolean(cursor.getString(17));
					obj.strWriter = cursor.getString(18);
					obj.strYear = cursor.getString(19);
					obj.dtAddDate = cursor.getString(20);
					obj.bIsSyncComplete = Boolean.parseBoolean(cursor.getString(21));
					obj.nNoOfLikes = cursor.getInt(22);
					obj.nLastReadPosition = cursor.getInt(23);
					obj.bIsViewed = Boolean.parseBoolean(cursor.getString(24));
					cursor.close();
		} else {
			cursor.close();
		}
		
		data.close();
		return obj;
	}	
	
	
	
}
