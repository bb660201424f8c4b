/*
 * Each item is a title id. getView looks up that title, clears the bookmark container of the
 * recycled row, and adds one TextView per bookmark that getBookmarksByTitleId returns. A bookmark
 * tap sets Global.nSelectedTitleId and passes the content id as a string to
 * AllBookmarksActivity.StartContent. The More button carries the title id in its tag and forwards
 * to onMoreClick, which reads it there.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fendezo.urdulibrary.AllBookmarksActivity;
import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

/**
 * One row per bookmarked title: its name, up to four of its bookmarks, each opening its content,
 * and More for the rest. The context must be an AllBookmarksActivity.
 */
public class ArrayAdapterAllBookmarks extends ArrayAdapter<Integer> {
    int layoutResourceId;
    Context mContext;
    ArrayList<Integer> data = null;

    public ArrayAdapterAllBookmarks(Context context, int layoutResourceId, ArrayList<Integer> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A row is inflated only when there is none to reuse; reused rows still hold the previous
        // title's views.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // final so the click listeners created below can capture this row's title id.
        final int nTitleId = data.get(position);
        tblTitleSection objTitle = new tblTitleSection().getTitles(nTitleId);

        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);
        // A title missing from the database gives an empty label rather than an error.
        lblTitle.setText(objTitle != null ? objTitle.strTitle : "");

        LinearLayout layoutBookmarks = (LinearLayout) row.findViewById(R.id.layoutBookmarks);
        // Without this, a reused row would keep the previous title's bookmark labels and add new
        // ones after them.
        layoutBookmarks.removeAllViews();

        tblContents content = new tblContents();
        // Each bind runs a title query, a bookmark query and one content query per bookmark.
        for (tblBookmarks bookmark : new tblBookmarks().getBookmarksByTitleId(nTitleId)) {
            tblContents objContent = content.getContent(bookmark.nContentId);
            final String strContentId = String.valueOf(bookmark.nContentId);

            TextView lblBookmark = new TextView(mContext);
            // When the content row is missing, the raw content id is shown instead of a title.
            lblBookmark.setText(objContent != null ? objContent.strTitle : strContentId);
            lblBookmark.setPadding(0, 8, 0, 8);
            lblBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before StartContent so the content screen works on this row's title.
                    Global.nSelectedTitleId = nTitleId;
                    ((AllBookmarksActivity) mContext).StartContent(strContentId);
                }
            });
            layoutBookmarks.addView(lblBookmark);
        }

        Button btnMore = (Button) row.findViewById(R.id.btnMore);
        // Visibility and tag are reset on every bind so a reused row cannot keep another title's
        // id.
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setTag(nTitleId);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllBookmarksActivity) mContext).onMoreClick(v);
            }
        });

        return row;
    }
}
