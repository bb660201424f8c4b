/*
 * Background service that starts an automatic data download each time it is started, asks not to
 * be recreated if killed, and rejects binding.
 */
package co.fendezo.urdulibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.fendezo.urdulibrary.webservice.serviceAutomaticDataSync;

public class AutoDataSync extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new serviceAutomaticDataSync().download(this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
