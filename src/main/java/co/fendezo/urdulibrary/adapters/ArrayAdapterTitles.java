/*
 * Shows each title's name in a list row, reusing a recycled row when one is given. It tags the
 * title label with the title id, so code reading the tag gets the id of the title shown.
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
import co.fendezo.urdulibrary.dal.tblTitleSection;

import java.util.ArrayList;

public class ArrayAdapterTitles extends ArrayAdapter<tblTitleSection> {
    int layoutResourceId;
    Context mContext;
    ArrayList<tblTitleSection> data = null;
    tblContents content = new tblContents();

    public ArrayAdapterTitles(Context context, int layoutResourceId, ArrayList<tblTitleSection> data) {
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

        // data is the same list handed to the ArrayAdapter superclass, so position indexes it
        // directly.
        tblTitleSection objTitle = data.get(position);

        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);
        lblTitle.setText(objTitle.strTitle);
        lblTitle.setTag(objTitle.nId);

        int nDescriptionLength = objTitle.strDescription.length();

        return row;
    }
}
