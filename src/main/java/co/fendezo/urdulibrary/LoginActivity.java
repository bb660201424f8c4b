/*
 * Sign-in runs in two replies on one callback. onLoginClick checks the fields and calls
 * serviceUser.userLogin, which answers with the key "login". On "1" the screen starts the bookmark
 * download, and the later reply carrying "bookmarksync" closes it with RESULT_OK.
 */
package co.fendezo.urdulibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceDataSync;
import co.fendezo.urdulibrary.webservice.serviceUser;

import java.util.Dictionary;

/**
 * Sign-in with the library's own account. On success the user is stored, the bookmarks sync down
 * and the screen returns RESULT_OK; a refusal says so and stays.
 */
public class LoginActivity extends BaseActivity {

	EditText txtUserName;
	EditText txtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Global.context = this;
		setTitle("Sign In");

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
	}

	public void onLoginClick(View v) {
		String strUserName = txtUserName.getText().toString().trim();
		String strPassword = txtPassword.getText().toString();

		// The user name is trimmed but the password is sent exactly as typed. An empty field shows
		// an error and no call is made.
		if (strUserName.isEmpty()) {
			txtUserName.setError("Required");
			return;
		}
		if (strPassword.isEmpty()) {
			txtPassword.setError("Required");
			return;
		}
		new serviceUser().userLogin(this, strUserName, strPassword);
	}

	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> response) {
		// The "login" key is checked first. The bookmark reply is recognised only by the presence
		// of "bookmarksync", whatever its value.
		if ("1".equals(response.get("login"))) {
			Toast.makeText(this, "Sign in successful", Toast.LENGTH_SHORT).show();
			new serviceDataSync().downloadBookmarks(this);
		} else if ("0".equals(response.get("login"))) {
			Toast.makeText(this, "Invalid user name or password", Toast.LENGTH_SHORT).show();
		} else if (response.get("bookmarksync") != null) {
			// MainActivity refreshes its menu and drawer only when it sees RESULT_OK with request
			// code 1.
			setResult(RESULT_OK);
			finish();
		}
	}
}
