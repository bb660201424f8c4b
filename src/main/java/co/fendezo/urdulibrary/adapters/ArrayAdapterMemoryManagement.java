/*
 * Lists titles with the disk space that each title's data folder takes, computed by the recursive
 * folderSize. Each row shows the size in MB and a Clear button tagged with the title id. It also
 * shows either a cover thumbnail as its background or, without one, the title text on a plain
 * colour while serviceDataSync is asked for the cover. Tapping a row stores its id in
 * Global.nSelectedTitleId and opens ContentActivity.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendezo.urdulibrary.ContentActivity;
import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class ArrayAdapterMemoryManagement extends ArrayAdapter<tblTitleSection> {
    int layoutResourceId;
    Context mContext;
    Stack<View> recycledViews;
    ArrayList<tblTitleSection> data = null;
    tblContents content = new tblContents();
    serviceDataSync service = new serviceDataSync();
    PopupWindow popupWindow;

    public ArrayAdapterMemoryManagement(Context context, int layoutResourceId, ArrayList<tblTitleSection> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        recycledViews = new Stack();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        content = new tblContents();

        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        tblTitleSection objTitle = data.get(position);

        RelativeLayout layoutItem = (RelativeLayout) row.findViewById(R.id.layoutItem);
        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);

        // The click listener reads the id back from layoutItem's tag, so the tag must be set on
        // every bind, including recycled rows.
        layoutItem.setTag(objTitle.nId);
        lblTitle.setTag(objTitle.nId);

        File folder = new File(Global.strAppDataDir + objTitle.nId + "/");

        // Bytes are divided by 1024 twice to get MB: 3,670,016 bytes gives 3.5, printed as "3.50
        // MB" with two decimals in the default locale. A missing folder reads as 0.00.
        long nFolderSize = folderSize(folder);
        float nSize = nFolderSize;

        nSize /= 1024;
        nSize /= 1024;

        // Cleared first so a recycled row does not keep the previous title; the text is set again
        // only when no thumbnail is shown.
        lblTitle.setText("");

        TextView lblSize = (TextView) row.findViewById(R.id.lblSize);
        lblSize.setText(String.format("%.2f", nSize) + " MB");

        // A new listener is attached on each bind. It reads the id from the clicked view's tag
        // rather than from objTitle, so it stays correct after the row is recycled.
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContentActivity.class);
                Global.nSelectedTitleId = Integer.parseInt(v.getTag().toString());
                mContext.startActivity(intent);
            }
        });

        Button btnClear = (Button) row.findViewById(R.id.btnClear);
        btnClear.setTag(objTitle.nId);

        content = content.getCover(objTitle.nId);

        if (content != null) {
            // When Global.isThumbFileExists reports false, the row falls back to the title text on
            // the activity background colour and asks the service for the cover. The thumbnail
            // only appears on a later bind, for example after refresh.
            if (!Global.isThumbFileExists(content.nTitleSectionId, content.strFileName)) {
                //Display title
                lblTitle.setText(objTitle.strTitle);

                //Display loading background
                layoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.clrActivityBG));


                //Request cover from server
                service = new serviceDataSync();
                service.downloadCover(mContext, content);

            } else {
                lblTitle.setText("");

                // Thumbnails sit in a thumbs subfolder of the title's data folder, such as
                // strAppDataDir + "12/thumbs/c.jpg" for section 12.
                String path = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/thumbs/" + content.strFileName;
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                layoutItem.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

        } else {
            //Display title
            lblTitle.setText(objTitle.strTitle);

            //Display loading background
            layoutItem.setBackgroundColor(mContext.getResources().getColor(R.color.clrActivityBG));
        }

        return row;
    }

    /**
     * Adds up the length of every file under directory, recursing into subfolders. listFiles
     * returns null for a missing or unlistable directory, and iterating it throws. The catch
     * absorbs that error and the total counted so far is returned, so a missing folder gives 0.
     */
    public long folderSize(File directory) {
        long length = 0;
        try {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }

        } catch(Exception ex) {

        }

        return length;
    }

    /**
     * Redraws visible rows, which recomputes folder sizes and re-checks each cover.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
