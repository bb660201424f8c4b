/*
 * At start it reads Global.nSelectedTitleId, so the caller must set that before starting the
 * service. It hands the title to serviceDataSync.downloadByUrl with itself as the callback. A
 * "downloadsingle" reply of "1" marks the title downloaded and saves it. Every success reply and
 * every failure stops the service.
 */
package co.fendezo.urdulibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.util.Dictionary;

/**
 * Downloads every page of the selected title with a progress notification, marks the title
 * downloaded when every page came, and stops.
 */
public class BookDownloadService extends Service implements IDataImportResponse {

	tblTitleSection titleSection;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The global is read once, at start; changing it later does not affect a running download.
		titleSection = new tblTitleSection().getTitles(Global.nSelectedTitleId);
		new serviceDataSync().downloadByUrl(this, titleSection);
		// Not restarted if the system kills it, so an interrupted download is not resumed here.
		return START_NOT_STICKY;
	}

	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> response) {
		if ("1".equals(response.get("downloadsingle"))) {
			titleSection.bIsDownloaded = true;
			titleSection.update(titleSection);
		}
		// Stops after any success reply, including a "0" result.
		stopSelf();
	}

	@Override
	public void callbackDownloadCompleteFailure() {
		stopSelf();
	}

	@Override
	public void checkForUpdatesCallback(Dictionary<String, String> response) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
