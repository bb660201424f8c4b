/*
 * Maps content items to rows of an SQLite table and back. Each method opens its own writable
 * database through db() and closes it before returning. Rows are written from ContentValues keyed
 * by the tblContentsCols names and read back with select * by column position, so cursor indexes 0
 * to 17 follow the column order in strQueryCreateTable. Booleans and most counters are stored as
 * text: they are written with String.valueOf and parsed back with Boolean.parseBoolean or
 * Integer.parseInt. Writes go through add and update, and each calls hasContent first to choose
 * between inserting and updating the row keyed by nId.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class tblContents {
   /**
    * Table name used by the create and drop statements and by every query and write below.
    */
   public static String strTableName = "tblContents";

    /**
     * Column order here fixes the cursor indexes used by every reader below: nId is 0,
     * nTitleSectionId is 1, and so on up to bIsFileAvailable at 17. Only nId and nTitleSectionId
     * are integer columns. The flags and counters are text and hold strings such as true or 3. No
     * column is declared a key, so keeping nId unique depends on the hasContent check in add.
     */
    public static String strQueryCreateTable = "create table " + strTableName + " ( " +
                                               tblContentsCols.nId + " integer, " +
                                               tblContentsCols.nTitleSectionId + " integer, " +
                                               tblContentsCols.strTitle + " text," +
                                               tblContentsCols.strDescription + " text," +
                                               tblContentsCols.strReference + " text," +
                                               tblContentsCols.bIsTrial + " text," +
                                               tblContentsCols.strTag1 + " text," +
                                               tblContentsCols.strTag2 + " text," +
                                               tblContentsCols.strTag3 + " text," +
                                               tblContentsCols.bIsDownloaded + " text, " +
                                               tblContentsCols.strDuration + " text," +
                                               tblContentsCols.nNoOfDownloads + " text," +
                                               tblContentsCols.nNoOfPlayed + " text," +
                                               tblContentsCols.strFileName + " text," +
                                               tblContentsCols.bIsCover + " text," +
                                               tblContentsCols.bIsIndex + " text," +
                                               tblContentsCols.nRatings + " text," +
                                               tblContentsCols.bIsFileAvailable + " text)";

    /**
     * Because of if exists, this runs without error when the table is absent.
     */
    public static String strQueryDropTable = "drop table if exists " + strTableName;

    public int nId;
    public int nTitleSectionId;
    public String strTitle;
    public String strDescription;
    public String strReference;
    /**
     * Each boolean field maps to a text column that holds true or false. Reading any other text,
     * including null, gives false through Boolean.parseBoolean.
     */
    public boolean bIsTrial;
    public boolean bIsDownloaded;
    public String strTag1;
    public String strTag2;
    public String strTag3;
    public String strDuration;
    public int nNoOfDownloads;
    public int nNoOfPlayed;
    public String strFileName;
    public boolean bIsCover;
    public boolean bIsIndex;
    public int nRatings;
    public boolean bIsFileAvailable;

    /**
     * Builds a new MySQLiteHelper on each call from the application context in Global.context,
     * which must already be set. The caller opens a database from it and closes that database
     * itself.
     */
    public MySQLiteHelper db(){
        return new MySQLiteHelper(Global.context.getApplicationContext());
    }

    /**
     * Inserts con only if no row with its nId exists, so a duplicate id is dropped without an
     * error and the stored row is left unchanged. bIsDownloaded is always written as false and
     * nNoOfPlayed as 0, whatever con holds, so a new row starts as not downloaded and never
     * played.
     */
    public void add(tblContents con) {
        // hasContent opens and closes its own database before this method opens one.
        if (!hasContent(con.nId)) {
            SQLiteDatabase database = db().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(tblContentsCols.nId.toString(), con.nId);
            values.put(tblContentsCols.strTitle.toString(), con.strTitle);
            values.put(tblContentsCols.strDescription.toString(), con.strDescription);
            values.put(tblContentsCols.strReference.toString(), con.strReference);
            values.put(tblContentsCols.strTag1.toString(), con.strTag1);
            values.put(tblContentsCols.strTag2.toString(), con.strTag2);
            values.put(tblContentsCols.strTag3.toString(), con.strTag3);
            values.put(tblContentsCols.nTitleSectionId.toString(), con.nTitleSectionId);
            values.put(tblContentsCols.bIsTrial.toString(), String.valueOf(con.bIsTrial));
            values.put(tblContentsCols.bIsDownloaded.toString(), String.valueOf(false));
            // String.valueOf turns a null strDuration into the text null rather than an SQL NULL;
            // strFileName below behaves the same way.
            values.put(tblContentsCols.strDuration.toString(), String.valueOf(con.strDuration));
            values.put(tblContentsCols.nNoOfDownloads.toString(), String.valueOf(con.nNoOfDownloads));
            values.put(tblContentsCols.nNoOfPlayed.toString(), "0");
            values.put(tblContentsCols.strFileName.toString(), String.valueOf(con.strFileName));
            values.put(tblContentsCols.bIsCover.toString(), String.valueOf(con.bIsCover));
            values.put(tblContentsCols.bIsIndex.toString(), String.valueOf(con.bIsIndex));
            // nRatings is stored as text but read back with cursor.getInt, which lets SQLite
            // convert the text to a number.
            values.put(tblContentsCols.nRatings.toString(), String.valueOf(con.nRatings));
            values.put(tblContentsCols.bIsFileAvailable.toString(), String.valueOf(con.bIsFileAvailable));

            database.insert(strTableName, null, values);
            database.close();
        }
    }

    /**
     * Returns every row of the given section as new tblContents objects, in the order SQLite
     * yields them. The list is empty, never null, when no row matches.
     */
    public ArrayList<tblContents> getContents(int nTitleSectionId){
        SQLiteDatabase database = db().getWritableDatabase();
        ArrayList<tblContents> content = new ArrayList<>();
        // The int is concatenated straight into the SQL, so for section 7 the query ends in where
        // nTitleSectionId=7.
        String selectQuery = "select * from " + strTableName + " where " + tblContentsCols.nTitleSectionId.toString() + "=" + nTitleSectionId;

        Cursor cursor = database.rawQuery(selectQuery,null);

        // moveToFirst is false for an empty result, which skips the loop and leaves the list
        // empty.
        if(cursor.moveToFirst()){
            do{
                tblContents con = new tblContents();
                con.nId = cursor.getInt(0);
                con.nTitleSectionId = cursor.getInt(1);
                con.strTitle = cursor.getString(2);
                con.strDescription = cursor.getString(3);
                con.strReference = cursor.getString(4);
                con.bIsTrial = Boolean.parseBoolean(cursor.getString(5));
                con.strTag1 = cursor.getString(6);
                con.strTag2 = cursor.getString(7);
                con.strTag3 = cursor.getString(8);
                con.bIsDownloaded = Boolean.parseBoolean(cursor.getString(9));
                con.strDuration = cursor.getString(10);
                // Integer.parseInt needs this text to be a whole number. add and update write it
                // with String.valueOf of an int, but a null or non-numeric value here throws
                // NumberFormatException.
                con.nNoOfDownloads = Integer.parseInt(cursor.getString(11));
                con.nNoOfPlayed = Integer.parseInt(cursor.getString(12));
                con.strFileName = cursor.getString(13);
                con.bIsCover = Boolean.parseBoolean(cursor.getString(14));
                con.bIsIndex = Boolean.parseBoolean(cursor.getString(15));
                con.nRatings = cursor.getInt(16);
                con.bIsFileAvailable = Boolean.parseBoolean(cursor.getString(17));

                content.add(con);
            }while (cursor.moveToNext());
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        database.close();
        return content;
    }

    /**
     * Returns the first cover row of the section whose file is marked available or has no
     * availability value, or null when no row matches. There is no order by, so when several rows
     * match, SQLite decides which one comes first.
     */
    public tblContents getCover(int nTitleSectionId){
        SQLiteDatabase database = db().getWritableDatabase();

        // The flags are compared with the literal text 'true', which matches how String.valueOf
        // writes them. The is null branch also admits rows where bIsFileAvailable holds SQL NULL.
        String selectQuery = "select * from " + strTableName + " where " +
                tblContentsCols.nTitleSectionId.toString() + "=" + nTitleSectionId +
                " and " + tblContentsCols.bIsCover + "='true' and (" +
                tblContentsCols.bIsFileAvailable + "='true' or " + tblContentsCols.bIsFileAvailable +
                " is null)";

        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            tblContents con = new tblContents();
            con.nId = cursor.getInt(0);
            con.nTitleSectionId = cursor.getInt(1);
            con.strTitle = cursor.getString(2);
            con.strDescription = cursor.getString(3);
            con.strReference = cursor.getString(4);
            con.bIsTrial = Boolean.parseBoolean(cursor.getString(5));
            con.strTag1 = cursor.getString(6);
            con.strTag2 = cursor.getString(7);
            con.strTag3 = cursor.getString(8);
            con.bIsDownloaded = Boolean.parseBoolean(cursor.getString(9));
            con.strDuration = cursor.getString(10);
            con.nNoOfDownloads = Integer.parseInt(cursor.getString(11));
            con.nNoOfPlayed = Integer.parseInt(cursor.getString(12));
            con.strFileName = cursor.getString(13);
            con.bIsCover = Boolean.parseBoolean(cursor.getString(14));
            con.bIsIndex = Boolean.parseBoolean(cursor.getString(15));
            con.nRatings = cursor.getInt(16);
            con.bIsFileAvailable = Boolean.parseBoolean(cursor.getString(17));
            // Both the cursor and the database are closed before the early return, just as on the
            // no-row path below.
            cursor.close();
            database.close();
            return con;
        }
        cursor.close();
        database.close();
        return null;
    }
    // returns the cover regardless of file availability
    public tblContents getCoverWithoutAvailableCheck(int nTitleSectionId){
        SQLiteDatabase database = db().getWritableDatabase();

        String selectQuery = "select * from " + strTableName + " where " +
                tblContentsCols.nTitleSectionId.toString() + "=" + nTitleSectionId +
                " and " + tblContentsCols.bIsCover + "='true'";
        Cursor cursor = database.rawQuery(selectQuery,null);

        // Only the first matching row is read. Null is returned when the section has no row with
        // bIsCover set to true.
        if(cursor.moveToFirst()){
            tblContents con = new tblContents();
            con.nId = cursor.getInt(0);
            con.nTitleSectionId = cursor.getInt(1);
            con.strTitle = cursor.getString(2);
            con.strDescription = cursor.getString(3);
            con.strReference = cursor.getString(4);
            con.bIsTrial = Boolean.parseBoolean(cursor.getString(5));
            con.strTag1 = cursor.getString(6);
            con.strTag2 = cursor.getString(7);
            con.strTag3 = cursor.getString(8);
            con.bIsDownloaded = Boolean.parseBoolean(cursor.getString(9));
            con.strDuration = cursor.getString(10);
            con.nNoOfDownloads = Integer.parseInt(cursor.getString(11));
            con.nNoOfPlayed = Integer.parseInt(cursor.getString(12));
            con.strFileName = cursor.getString(13);
            con.bIsCover = Boolean.parseBoolean(cursor.getString(14));
            con.bIsIndex = Boolean.parseBoolean(cursor.getString(15));
            con.nRatings = cursor.getInt(16);
            con.bIsFileAvailable = Boolean.parseBoolean(cursor.getString(17));
            cursor.close();
            database.close();
            return con;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Returns the section's rows whose bIsIndex text is true, mapped by the same column positions
     * as getContents. The list is empty when none match.
     */
    public ArrayList<tblContents> getContentsIndex(int nTitleSectionId){
        SQLiteDatabase database = db().getWritableDatabase();
        ArrayList<tblContents> content = new ArrayList<>();
        String selectQuery = "select * from " + strTableName + " where " +
                tblContentsCols.nTitleSectionId.toString() + "=" + nTitleSectionId + " and "+
                tblContentsCols.bIsIndex + "='true'";

        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            do{
                tblContents con = new tblContents();
                con.nId = cursor.getInt(0);
                con.nTitleSectionId = cursor.getInt(1);
                con.strTitle = cursor.getString(2);
                con.strDescription = cursor.getString(3);
                con.strReference = cursor.getString(4);
                con.bIsTrial = Boolean.parseBoolean(cursor.getString(5));
                con.strTag1 = cursor.getString(6);
                con.strTag2 = cursor.getString(7);
                con.strTag3 = cursor.getString(8);
                con.bIsDownloaded = Boolean.parseBoolean(cursor.getString(9));
                con.strDuration = cursor.getString(10);
                con.nNoOfDownloads = Integer.parseInt(cursor.getString(11));
                con.nNoOfPlayed = Integer.parseInt(cursor.getString(12));
                con.strFileName = cursor.getString(13);
                con.bIsCover = Boolean.parseBoolean(cursor.getString(14));
                con.bIsIndex = Boolean.parseBoolean(cursor.getString(15));
                con.nRatings = cursor.getInt(16);
                con.bIsFileAvailable = Boolean.parseBoolean(cursor.getString(17));

                content.add(con);
            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return content;
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst succeeds even for an empty section,
     * where count becomes 0. A section with 12 rows returns 12.
     */
    public int getCount(int nTitleSectionId){

        SQLiteDatabase database = db().getWritableDatabase();
        int count = 0;
        String selectQuery = "select count(*) from " + strTableName + " where " + tblContentsCols.nTitleSectionId.toString() + "=" + nTitleSectionId;
        Cursor cursor = database.rawQuery(selectQuery,null);
        if(cursor.moveToFirst()){
            count += cursor.getInt(0);
        }
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Looks up a row by nId and returns the first match, or null when no row has that id.
     */
    public tblContents getContent(int nContentId){

        SQLiteDatabase database = db().getWritableDatabase();
        String selectQuery = "select * from " + strTableName + " where " + tblContentsCols.nId.toString() + "=" + nContentId;
        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            tblContents content = new tblContents();
            content.nId = cursor.getInt(0);
            content.nTitleSectionId = cursor.getInt(1);
            content.strTitle = cursor.getString(2);
            content.strDescription = cursor.getString(3);
            content.strReference = cursor.getString(4);
            content.bIsTrial = Boolean.parseBoolean(cursor.getString(5));
            content.strTag1 = cursor.getString(6);
            content.strTag2 = cursor.getString(7);
            content.strTag3 = cursor.getString(8);
            content.bIsDownloaded = Boolean.parseBoolean(cursor.getString(9));
            content.strDuration = cursor.getString(10);
            content.nNoOfDownloads = Integer.parseInt(cursor.getString(11));
            content.nNoOfPlayed = Integer.parseInt(cursor.getString(12));
            content.strFileName = cursor.getString(13);
            content.bIsCover = Boolean.parseBoolean(cursor.getString(14));
            content.bIsIndex = Boolean.parseBoolean(cursor.getString(15));
            content.nRatings = cursor.getInt(16);
            content.bIsFileAvailable = Boolean.parseBoolean(cursor.getString(17));

            cursor.close();
            database.close();
            return content;
        }
        cursor.close();
        database.close();
        return null;
    }

    /**
     * Reports whether any row has this nId by checking that the query yields a first row; the row
     * itself is not read. add and update rely on this to choose between insert and update, and
     * each call opens and closes a database of its own.
     */
    public boolean hasContent(int nContentId){
        SQLiteDatabase database = db().getWritableDatabase();
        String selectQuery = "select * from " + strTableName + " where " + tblContentsCols.nId.toString() + "=" + nContentId;
        Cursor cursor = database.rawQuery(selectQuery,null);

        if (cursor.moveToFirst()){
            cursor.close();
            database.close();
            return true;
        }else{
            cursor.close();
            database.close();
            return false;
        }
    }

    /**
     * Loads every row of the section and writes each one back through update with bIsTrial set to
     * true. All other fields are rewritten from the values just read. A section with no rows does
     * nothing.
     */
    public void setUserContentPurchased(int nTitleSectionId){
        ArrayList<tblContents> lstContent = getContents(nTitleSectionId);

        if (lstContent != null && lstContent.size() > 0 ){
            for (tblContents content : lstContent){
                content.bIsTrial = true;
                // Each update calls hasContent and then opens its own database, so every row costs
                // two open and close pairs.
                update(content);
            }
        }
    }

    /**
     * Overwrites every column except nId on the row with con's nId, or falls back to add when no
     * such row exists. Unlike add, this takes bIsDownloaded and nNoOfPlayed from con, so callers
     * should pass an object read from the table to keep the stored play count.
     */
    public void update(tblContents con){
        if(hasContent(con.nId)) {
            SQLiteDatabase database = db().getWritableDatabase();
            // The filter names the column nid while the table declares nId. SQLite matches column
            // names without regard to case, so both refer to the same column.
            String strFilter = "nid=?";
            String[] args = new String[]{String.valueOf(con.nId)};
            ContentValues values = new ContentValues();
            values.put(tblContentsCols.strTitle.toString(), con.strTitle);
            values.put(tblContentsCols.strDescription.toString(), con.strDescription);
            values.put(tblContentsCols.strReference.toString(), con.strReference);
            values.put(tblContentsCols.strTag1.toString(), con.strTag1);
            values.put(tblContentsCols.strTag2.toString(), con.strTag2);
            values.put(tblContentsCols.strTag3.toString(), con.strTag3);
            values.put(tblContentsCols.nTitleSectionId.toString(), con.nTitleSectionId);
            values.put(tblContentsCols.bIsTrial.toString(), String.valueOf(con.bIsTrial));
            values.put(tblContentsCols.bIsDownloaded.toString(), String.valueOf(con.bIsDownloaded));
            values.put(tblContentsCols.strDuration.toString(), String.valueOf(con.strDuration));
            values.put(tblContentsCols.nNoOfDownloads.toString(), String.valueOf(con.nNoOfDownloads));
            values.put(tblContentsCols.nNoOfPlayed.toString(), String.valueOf(con.nNoOfPlayed));
            values.put(tblContentsCols.strFileName.toString(), String.valueOf(con.strFileName));
            values.put(tblContentsCols.bIsCover.toString(), String.valueOf(con.bIsCover));
            values.put(tblContentsCols.bIsIndex.toString(), String.valueOf(con.bIsIndex));
            values.put(tblContentsCols.nRatings.toString(), String.valueOf(con.nRatings));
            values.put(tblContentsCols.bIsFileAvailable.toString(), String.valueOf(con.bIsFileAvailable));

            database.update(strTableName,values,strFilter,args);
            database.close();
        }else{
            // add repeats the hasContent check, and on this path it stores bIsDownloaded as false
            // and nNoOfPlayed as 0 instead of con's values.
            add(con);
        }
    }

    /**
     * Raises the stored play count of content's row by one, reading the current count from the
     * table rather than from the passed object; a stored count of 4 becomes 5. The row must exist,
     * because getContent otherwise returns null and reading nNoOfPlayed from it throws a
     * NullPointerException.
     */
    public void addNoOfPlayed(tblContents content){
        tblContents con = getContent(content.nId);

        SQLiteDatabase database = db().getWritableDatabase();
        String strFilter = "nid=?";
        String[] args = new String[]{String.valueOf(content.nId)};
        ContentValues values = new ContentValues();
        // The new count is put as an Integer. The column's text affinity stores it as text, which
        // getContent later parses with Integer.parseInt.
        values.put(tblContentsCols.nNoOfPlayed.toString(), con.nNoOfPlayed + 1);


        database.update(strTableName,values,strFilter,args);
        database.close();
    }
}
