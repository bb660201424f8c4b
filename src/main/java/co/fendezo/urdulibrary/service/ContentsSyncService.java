package co.fendezo.urdulibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.fendezo.urdulibrary.webservice.serviceDataSync;

/**
 * Fetches the contents of every title whose sync is incomplete; serviceDataSync.downloadContents
 * stops the service when it is done.
 */
public class ContentsSyncService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new serviceDataSync().downloadContents(this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
