/*
 * A search screen. Text from the field, sent by the Search button or the Enter key, goes to
 * tblTags.getTags, and the matching tag rows fill the list through ArrayAdapterTagsSearch. The
 * options menu is inflated from the main menu resource. Its login entries are set when it is
 * created and again after a successful result of request 1.
 */
package co.fendezo.urdulibrary;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterTagsSearch;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTags;
import co.fendezo.urdulibrary.dal.tblTagsDataObject;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

public class SearchResultsActivity extends BaseActivity{
	
	Button btnSearch;
	EditText txtSearch;
	ListView lstResults;
	private tblTags _tags= new tblTags();

	private tblContents _contents = new tblContents();
	private Menu menuOptions;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		
		Global.context=this;
		setTitle("Search");
		
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		btnSearch = (Button)findViewById(R.id.btnSearch);
		lstResults = (ListView)findViewById(R.id.lstResults);
		
		btnSearch.setOnClickListener(btnSearchListener);
		txtSearch.setOnEditorActionListener(txtSearchListener);
		
		// The field opens with a "Required" error marker, and the soft keyboard is requested for
		// it.
		txtSearch.setError("Required");		
		txtSearch.setHint("Search text...");
		
		InputMethodManager mgr = 
			     (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
		
	}
	public TextView.OnEditorActionListener txtSearchListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView arg0, int id, KeyEvent key) {
						
			 // The event is null when the editor action comes from an IME action key rather than a
			 // key press, so only an Enter key-down starts the search here.
			 if (key != null && key.getAction() == KeyEvent.ACTION_DOWN
					 && key.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				 Search(txtSearch.getText().toString());
			 }
			
			// Returning false lets the editor go on with its default handling of the action.
			return false;
		}
	};
	public View.OnClickListener btnSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Search(txtSearch.getText().toString());
			
		}

	};
	
	/**
	 * Each call builds a new adapter from the tag query and replaces the list's contents; the text
	 * is passed as typed, even when empty.
	 */
	public void Search(String strSearch){
		
		ArrayList<tblTagsDataObject> allResultTags=  _tags.getTags(strSearch);
		
		ArrayAdapterTagsSearch adapterSimple = new ArrayAdapterTagsSearch(
				SearchResultsActivity.this, R.layout.item_bookmark, allResultTags);

		lstResults.setAdapter(adapterSimple);

		lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				
			}
		});

		
	}
	
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      intent.getStringExtra(SearchManager.QUERY);
	    }		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1)
        {
            setUserLoginInformation(menuOptions);
        }		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater= getMenuInflater();
		inflater.inflate(R.menu.main,menu);
		// Kept so onActivityResult can refresh the login entries of this menu later.
		menuOptions = menu;
		setUserLoginInformation(menu);
		
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
}
