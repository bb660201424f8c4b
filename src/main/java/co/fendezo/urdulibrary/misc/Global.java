package co.fendezo.urdulibrary.misc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.NotificationCompat;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.MySQLiteHelper;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.dal.tblUserInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * State and helpers shared by every screen, service and table class.
 */
public class Global {

	public enum tblUserInfoLoginTypes { facebook, googleplus, urdulibrary }

	/** Keys of the rows in tblUserSettings. */
	public enum appUserSettings { DataVersion, DbDailyUpdateDate, GCMRegId }

	/** The schema that MySQLiteHelper.onCreate builds. */
	public static final int DATABASE_VERSION = 5;

	public static Context context;
	public static MySQLiteHelper dbHelper;
	public static tblUserInfo objUser;
	public static boolean bIsLoggedIn = false;
	public static int nSelectedTitleId = 0;
	public static ArrayList<tblContents> lstContentPlayList = new ArrayList<tblContents>();
	/** Set by MainActivity; always ends with "/". */
	public static String strAppDataDir = "";
	public static String strLanguage = "Urdu";
	/** The store's licence key; none is held in this build. */
	public static String strBase64EncodedPublicKey = "";
	/** The push sender id handed to InstanceID.getToken. */
	public static String strFbToken = "";

	/** Settings: where the library's SOAP service and file server are; this machine by default. */
	public static String strServiceUrl = System.getProperty("urdulibrary.service", "http://127.0.0.1:8080/LibraryService.asmx");
	public static String strServiceNamespace = "http://tempuri.org/";
	public static String strFileServerUrl = System.getProperty("urdulibrary.files", "http://127.0.0.1:8080/data/");
	public static String strRemoteThumbDir = System.getProperty("urdulibrary.thumbs", "http://127.0.0.1:8080/thumbs/");

	public static void setUserObject() {
		objUser = new tblUserInfo().get();
		bIsLoggedIn = objUser != null;
	}

	public static File getTitleDirectory(int nTitleId) {
		File dir = new File(strAppDataDir + nTitleId + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getThumbDirectory() {
		File dir = new File(strAppDataDir + "thumbs/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean isFileExists(int nTitleId, String strFileName) {
		return new File(strAppDataDir + nTitleId + "/" + strFileName).exists();
	}

	public static boolean isThumbFileExists(int nTitleId, String strFileName) {
		return new File(strAppDataDir + nTitleId + "/thumbs/" + strFileName).exists();
	}

	public static String getDatabaseName(Context ctx) {
		return "UrduLibrary.db";
	}

	/**
	 * The version of the database file on disk, or DATABASE_VERSION when there is none yet.
	 */
	public static int getDatabaseVersion(Context ctx) {
		File file = ctx.getDatabasePath(getDatabaseName(ctx));
		if (!file.exists()) {
			return DATABASE_VERSION;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int version = db.getVersion();
		db.close();
		return version == 0 ? DATABASE_VERSION : version;
	}

	public static Calendar getDate() {
		return Calendar.getInstance();
	}

	public static Calendar convertMilliesToDate(long nMillies) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nMillies);
		return calendar;
	}

	public static Calendar getNextDailyUpdateDate() {
		Calendar calendar = getDate();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar;
	}

	public static int getRandomNumber() {
		return new Random().nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Raises a system notification and keeps it as an unread row for the Notifications screen.
	 */
	public static void createNewContentNotification(String strMessage) {
		String strTitle = context.getString(R.string.app_name);
		int nId = getRandomNumber();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(strTitle)
				.setContentText(strMessage)
				.setSmallIcon(R.mipmap.ic_launcher)
				.build();
		manager.notify(nId, notification);

		tblNotifications row = new tblNotifications();
		row.nId = nId;
		row.strTitle = strTitle;
		row.strMessage = strMessage;
		row.strType = "NewContent";
		row.bIsRead = false;
		row.strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getDate().getTime());
		row.add(row);
	}

	public static SoapObject callService(String strMethod) {
		return callService(strMethod, null);
	}

	/**
	 * Calls one method of the library's SOAP 1.1 service. Returns the response element, whose
	 * property 0 is the method's result, or null when the call fails.
	 */
	public static SoapObject callService(String strMethod, Dictionary<String, String> params) {
		try {
			SoapObject request = new SoapObject(strServiceNamespace, strMethod);
			if (params != null) {
				for (Enumeration<String> keys = params.keys(); keys.hasMoreElements();) {
					String key = keys.nextElement();
					request.addProperty(key, params.get(key));
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new HttpTransportSE(strServiceUrl).call(strServiceNamespace + strMethod, envelope);
			return (SoapObject) envelope.bodyIn;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
