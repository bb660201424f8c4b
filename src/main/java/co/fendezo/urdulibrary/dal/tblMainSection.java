/*
 * Stores and reads main section rows in an SQLite table through the shared Global.dbHelper,
 * opening a writable database on each call and closing it before returning. add writes a row from
 * ContentValues keyed by the tblMainSectionCols names. The readers map select * results back by
 * position, so their cursor indexes follow the column order of strQueryCreateTable.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class tblMainSection {
    public static String strTableName = "tblMainSection";

    /**
     * These eight columns, in this order, give the cursor indexes 0 to 7 used below. Only nId is
     * an integer column, and no column is declared unique.
     */
    public static String strQueryCreateTable = "create table " + strTableName + " ( " +
                                               tblMainSectionCols.nId + " integer, " +
                                               tblMainSectionCols.strTitle + " text," +
                                               tblMainSectionCols.strDescription + " text," +
                                               tblMainSectionCols.strReference + " text," +
                                               tblMainSectionCols.strTag1 + " text," +
                                               tblMainSectionCols.strTag2 + " text," +
                                               tblMainSectionCols.strTag3 + " text," +
                                               tblMainSectionCols.strType + " text)";

    public static String strQueryDropTable = "drop table if exists " + strTableName;

    public int nId;
    public String strTitle;
    public String strDescription;
    public String strReference;
    public String strTag1;
    public String strTag2;
    public String strTag3;
    public String strType;

    /**
     * Inserts unconditionally, so adding a section whose nId is already stored leaves two rows
     * with that id.
     */
    public void add(tblMainSection section) {
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(tblMainSectionCols.nId.toString(), section.nId);
        values.put(tblMainSectionCols.strTitle.toString(), section.strTitle);
        values.put(tblMainSectionCols.strDescription.toString(), section.strDescription);
        values.put(tblMainSectionCols.strReference.toString(), section.strReference);
        values.put(tblMainSectionCols.strTag1.toString(), section.strTag1);
        values.put(tblMainSectionCols.strTag2.toString(), section.strTag2);
        values.put(tblMainSectionCols.strTag3.toString(), section.strTag3);
        values.put(tblMainSectionCols.strType.toString(), section.strType);

        database.insert(strTableName, null, values);
        database.close();
    }

    /**
     * Returns the first row whose nId equals the argument, or null when none does. When ids are
     * duplicated, SQLite decides which row comes first.
     */
    public tblMainSection getMainSection(int nId){
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();

        String selectQuery = "select * from " + strTableName + " where " + tblMainSectionCols.nId + "=" + nId;
        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            tblMainSection section = new tblMainSection();
            section.nId = cursor.getInt(0);
            section.strTitle = cursor.getString(1);
            section.strDescription = cursor.getString(2);
            section.strReference = cursor.getString(3);
            section.strTag1 = cursor.getString(4);
            section.strTag2 = cursor.getString(5);
            section.strTag3 = cursor.getString(6);
            section.strType = cursor.getString(7);

            cursor.close();
            database.close();

            return section;
        }
        cursor.close();
        database.close();
        return  null;
    }

    /**
     * Returns every section row with no filter and no order by. An empty table gives an empty
     * list, not null.
     */
    public ArrayList<tblMainSection> getSections(){
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
        ArrayList<tblMainSection> section = new ArrayList<>();
        String selectQuery = "select * from " + strTableName;
        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            do {
                tblMainSection s = new tblMainSection();
                s.nId = cursor.getInt(0);
                s.strTitle = cursor.getString(1);
                s.strDescription = cursor.getString(2);
                s.strReference = cursor.getString(3);
                s.strTag1 = cursor.getString(4);
                s.strTag2 = cursor.getString(5);
                s.strTag3 = cursor.getString(6);
                s.strType = cursor.getString(7);

                section.add(s);
            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return section;
    }
}
