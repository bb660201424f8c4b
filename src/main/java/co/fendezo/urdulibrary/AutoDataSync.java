package co.fendezo.urdulibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binding throws UnsupportedOperationException; this service offers no binder.
 */
public class AutoDataSync extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
