package co.fendezo.urdulibrary.misc;

import java.util.Dictionary;

/**
 * What a screen or service hands to the web service tasks so they can report back on the main
 * thread. The dictionary's key names the job ("download", "downloadsingle", "purchase", ...) and
 * its value is "1" for success or "0" for failure.
 */
public interface IDataImportResponse {

	void callbackDownloadCompleteSuccess(Dictionary<String, String> response);

	void callbackDownloadCompleteFailure();

	void checkForUpdatesCallback(Dictionary<String, String> response);
}
