/*
 * Fills each row's lblContentTitle with the content's title and stores its nId, an Integer, in the
 * tag. Click handlers such as the one in BookmarksActivity turn that tag into the "id" extra.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblContents;

import java.util.ArrayList;

/**
 * Rows of content titles. The title label's tag holds the content id, which the screens parse
 * back on a click. The context must be an Activity.
 */
public class ArrayAdapterContents extends ArrayAdapter<tblContents> {
    int layoutResourceId;
    Context mContext;
    ArrayList<tblContents> data = null;
    String type;

    public ArrayAdapterContents(Context context, int layoutResourceId, ArrayList<tblContents> data, String type) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data = data;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Inflates only when there is no view to reuse; both the text and the tag are overwritten
        // below on every bind.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        tblContents objContent = data.get(position);

        TextView lblContentTitle = (TextView) row.findViewById(R.id.lblContentTitle);
        lblContentTitle.setText(objContent.strTitle);
        // The tag is set on every bind so a reused row never keeps another content's id.
        lblContentTitle.setTag(objContent.nId);

        return row;
    }
}
