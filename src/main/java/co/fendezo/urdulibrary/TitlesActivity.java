/*
 * Shows the titles of the topic named by an int extra: the Books first, then the Audio titles
 * appended after them. A tap stores the chosen title id in Global.nSelectedTitleId and opens
 * ContentActivity with no extras, so the id reaches that screen only through the global.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterTitles;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

/**
 * The Books and Audio titles of one topic (the "mainSectionId" extra); a title opens its page.
 */
public class TitlesActivity extends BaseActivity {

	ArrayList<tblTitleSection> lstTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);
		Global.context = this;

		// A missing or non-int extra gives 0.
		int nMainSectionId = getIntent().getIntExtra("mainSectionId", 0);
		tblMainSection section = new tblMainSection().getMainSection(nMainSectionId);
		// For an unknown section id the screen keeps its default title.
		if (section != null) {
			setTitle(section.strTitle);
		}

		tblTitleSection titles = new tblTitleSection();
		lstTitles = titles.getTitles(nMainSectionId, "Books");
		// The Books come first; the Audio titles are added after them in the same list.
		lstTitles.addAll(titles.getTitles(nMainSectionId, "Audio"));

		ListView lstView = (ListView) findViewById(R.id.lstView);
		lstView.setEmptyView(findViewById(android.R.id.empty));
		lstView.setAdapter(new ArrayAdapterTitles(this, R.layout.title_list_item, lstTitles));
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
				// The label's tag is parsed as the title id. It must be set before startActivity
				// because ContentActivity receives no extras.
				Global.nSelectedTitleId = Integer.parseInt(lblTitle.getTag().toString());
				startActivity(new Intent(TitlesActivity.this, ContentActivity.class));
			}
		});
	}
}
