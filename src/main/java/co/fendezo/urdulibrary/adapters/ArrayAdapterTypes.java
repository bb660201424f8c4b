/*
 * Adapts a list of strings to rows inflated from layoutResourceId. It also takes a main section id
 * at construction.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.fendezo.urdulibrary.dal.tblTitleSection;

import java.util.ArrayList;

public class ArrayAdapterTypes extends ArrayAdapter<String> {
    int layoutResourceId;
    Context mContext;
    ArrayList<String> data = null;
    tblTitleSection titles = new tblTitleSection();
    int nmainSectionId = 0;


    public ArrayAdapterTypes(Context context, int layoutResourceId, ArrayList<String> data, int mainSectionId) {
        super(context, layoutResourceId, data);
        this.nmainSectionId = mainSectionId;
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

        // The row is returned as inflated or recycled; getView sets nothing from data, so what it
        // shows comes from the layout or an earlier use of the view.
        return row;
    }

}
