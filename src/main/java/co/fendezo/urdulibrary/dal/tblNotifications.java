/*
 * Keeps notifications in an SQLite table with insert, list, update and delete-read operations.
 * Most methods use the shared Global.dbHelper, while update builds a new MySQLiteHelper through
 * db(). Each method opens a writable database and closes it before returning. bIsRead is stored as
 * the text true or false, which is how deleteRead finds read rows and how getNotifications turns
 * the value back into a boolean.
 */
package co.fendezo.urdulibrary.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class tblNotifications {
    public static String strTableName = "tblNotifications";

   /**
    * Column order fixes the cursor indexes 0 to 7 used in getNotifications. nId and nContentId are
    * integer columns and the rest are text; nId is not declared unique.
    */
   public static String strQueryCreateTable = "create table " + strTableName + " ( " +
                                      tblNotificationsCols.nId + " integer, " +
                                      tblNotificationsCols.strTitle + " text, " +
                                      tblNotificationsCols.strMessage + " text, " +
                                      tblNotificationsCols.strType + " text, " +
                                      tblNotificationsCols.strImageUrl + " text, " +
                                      tblNotificationsCols.nContentId + " integer, " +
                                      tblNotificationsCols.bIsRead + " text, " +
                                      tblNotificationsCols.strDate + " text)";

    public static String strQueryDropTable = "drop table if exists " + strTableName;

    public int nId;
    public String strTitle;
    public String strMessage;
    public String strType;
    public String strImageUrl;
    public int nContentId;
    public boolean bIsRead;
    public String strDate;


    /**
     * Inserts without checking for an existing row with the same nId.
     */
    public void add(tblNotifications notification) {
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(tblNotificationsCols.nId.toString(), notification.nId);
        values.put(tblNotificationsCols.strTitle.toString(), notification.strTitle);
        values.put(tblNotificationsCols.strMessage.toString(), notification.strMessage);
        values.put(tblNotificationsCols.strType.toString(), notification.strType);
        values.put(tblNotificationsCols.strImageUrl.toString(), notification.strImageUrl);
        values.put(tblNotificationsCols.nContentId.toString(), notification.nContentId);
        values.put(tblNotificationsCols.bIsRead.toString(), String.valueOf(notification.bIsRead));
        values.put(tblNotificationsCols.strDate.toString(), notification.strDate);

        database.insert(strTableName, null, values);
        database.close();
    }

    /**
     * Returns every notification, newest first by strDate, or an empty list when the table is
     * empty. strDate is text, so the sort follows character order. That order is chronological
     * only if the stored strings compare that way, as fixed-width year-first strings do.
     */
    public ArrayList<tblNotifications> getNotifications(){
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();
        ArrayList<tblNotifications> lstNotification = new ArrayList<>();
        String selectQuery = "select * from " + strTableName + " order by "+ tblNotificationsCols.strDate.toString()  +" desc";

        Cursor cursor = database.rawQuery(selectQuery,null);

        if(cursor.moveToFirst()){
            do{
                tblNotifications notification = new tblNotifications();

                notification.nId = cursor.getInt(0);
                notification.strTitle = cursor.getString(1);
                notification.strMessage = cursor.getString(2);
                notification.strType = cursor.getString(3);
                notification.strImageUrl = cursor.getString(4);
                notification.nContentId = cursor.getInt(5);
                notification.bIsRead = Boolean.parseBoolean(cursor.getString(6));
                notification.strDate = cursor.getString(7);
                // Logs each row's date under the tag notif as the list is built.
                Log.i("notif", notification.strDate);
                lstNotification.add(notification);

            }while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return lstNotification;
    }

    /**
     * Removes every row whose bIsRead text is exactly true, as written by String.valueOf(true).
     * Rows holding false or null are kept.
     */
    public void deleteRead(){
        SQLiteDatabase database = Global.dbHelper.getWritableDatabase();

        String strFilter = tblNotificationsCols.bIsRead.toString() + "=?";
        String[] args = new String[]{String.valueOf(true)};

        database.delete(strTableName,strFilter,args);
        database.close();
    }
    /**
     * Each call makes a new helper from Global.context, which must already be set.
     */
    public MySQLiteHelper db(){
        return new MySQLiteHelper(Global.context.getApplicationContext());
    }
    /**
     * Rewrites all columns except nId on every row whose nId matches. When no row matches, nothing
     * is inserted and the table is left unchanged.
     */
    public void update(tblNotifications notification){
        SQLiteDatabase database = db().getWritableDatabase();

        String strFilter = "nId=?";
        String[] args = new String[]{String.valueOf(notification.nId)};

        ContentValues values = new ContentValues();
        values.put(tblNotificationsCols.strTitle.toString(), notification.strTitle);
        values.put(tblNotificationsCols.strMessage.toString(), notification.strMessage);
        values.put(tblNotificationsCols.strType.toString(), notification.strType);
        values.put(tblNotificationsCols.strImageUrl.toString(), notification.strImageUrl);
        values.put(tblNotificationsCols.nContentId.toString(), notification.nContentId);
        values.put(tblNotificationsCols.bIsRead.toString(), String.valueOf(notification.bIsRead));
        values.put(tblNotificationsCols.strDate.toString(), notification.strDate);

        database.update(strTableName,values, strFilter,args);
        database.close();
    }
}
