/*
 * Binds each title into a grid cell, tagging the cell and both buttons with the title id and
 * labelling the like button from bIsLiked. The cover comes from getCover. If that content's thumb
 * file exists, it is decoded and set as the background and the title text is hidden. Otherwise the
 * text and a plain background are shown and serviceDataSync.downloadCover is asked for the file.
 * refresh() re-runs getView for every visible cell, so a cover fetched in the meantime is picked
 * up.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.util.ArrayList;

/**
 * Grid cells of titles: the cover thumb as the cell's background (or the title on a plain
 * background while the cover is fetched), with like and bookmarks buttons. The cell, the like and
 * the bookmarks button carry the title id as their tag. The context must be an Activity.
 */
public class ArrayAdapterBooksTitles extends ArrayAdapter<tblTitleSection> {
    int layoutResourceId;
    Context mContext;
    ArrayList<tblTitleSection> data = null;

    public ArrayAdapterBooksTitles(Context context, int layoutResourceId, ArrayList<tblTitleSection> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        tblTitleSection objTitle = data.get(position);

        RelativeLayout layoutItem = (RelativeLayout) row.findViewById(R.id.layoutItem);
        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);
        Button btnLike = (Button) row.findViewById(R.id.btnLike);
        Button btnBookmarks = (Button) row.findViewById(R.id.btnBookmarks);

        // The tags are reset on every bind so a reused cell never carries the previous title's id.
        layoutItem.setTag(objTitle.nId);
        btnLike.setTag(objTitle.nId);
        btnBookmarks.setTag(objTitle.nId);
        btnLike.setText(objTitle.bIsLiked ? "Liked" : "Like");

        tblContents content = new tblContents().getCover(objTitle.nId);

        // Example: with data directory ".../library/", title 7 and file "c.jpg", the check and the
        // decode both use ".../library/7/thumbs/c.jpg".
        if (content != null && Global.isThumbFileExists(content.nTitleSectionId, content.strFileName)) {
            // The text is cleared because the cover image replaces it.
            lblTitle.setText("");
            String path = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/thumbs/" + content.strFileName;
            // The file is decoded again on every bind of this cell.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            layoutItem.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            lblTitle.setText(objTitle.strTitle);
            layoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.clrActivityBG));
            // A title without a cover row requests nothing and keeps showing its text.
            if (content != null) {
                new serviceDataSync().downloadCover(mContext, content);
            }
        }

        return row;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }
}
