/*
 * Shows the content title of each tag search result, reusing a recycled row when one is given and
 * inflating layoutResourceId otherwise.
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

import co.fendezo.urdulibrary.dal.tblTagsDataObject;

import java.util.ArrayList;

public class ArrayAdapterTagsSearch extends ArrayAdapter<tblTagsDataObject> {
    int layoutResourceId;
    Context mContext;
    ArrayList<tblTagsDataObject> data = null;

    public ArrayAdapterTagsSearch(Context context, int layoutResourceId, ArrayList<tblTagsDataObject> data) {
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

        // Only lblTitle is set, so any other view in the layout keeps whatever the inflated or
        // recycled row already held.
        tblTagsDataObject objTag = data.get(position);
        ((TextView) row.findViewById(R.id.lblTitle)).setText(objTag.strContentTitle);

        return row;
    }
}
