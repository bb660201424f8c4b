/*
 * Builds one row per main section, showing an icon chosen by its type, its title, and counts of
 * titles, views, likes, downloads and authors. Each count comes from a fresh tblTitleSection
 * queried with the section id. View, like and download counts above 1000 are shortened to
 * thousands with one decimal and a k suffix.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblTitleSection;

import java.util.ArrayList;

public class ArrayAdapterTopics extends ArrayAdapter<tblMainSection> {
    Context mContext;
    int layoutResourceId;
    ArrayList<tblMainSection> data = null;
    tblTitleSection titles = new tblTitleSection();

    public ArrayAdapterTopics(Context context, int layoutResourceId, ArrayList<tblMainSection> data) {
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

        tblMainSection objTopic = data.get(position);

        ImageView imgTopic = (ImageView)row.findViewById(R.id.imgTopic);

        // Type matching ignores case; any type other than the five listed, including an empty one,
        // gets the art icon. strType must be non-null.
        if (objTopic.strType.toLowerCase().equals("islamic")) {
            imgTopic.setImageResource(R.drawable.icon_islamic);

        } else if (objTopic.strType.toLowerCase().equals("poetry")) {
            imgTopic.setImageResource(R.drawable.icon_poetry);

        } else if (objTopic.strType.toLowerCase().equals("literature")) {
            imgTopic.setImageResource(R.drawable.icon_literature);

        } else if (objTopic.strType.toLowerCase().equals("comedy")) {
            imgTopic.setImageResource(R.drawable.icon_comedy);

        } else if (objTopic.strType.toLowerCase().equals("history")) {
            imgTopic.setImageResource(R.drawable.icon_history);

        } else {
            imgTopic.setImageResource(R.drawable.icon_art);
        }

        final TextView lblTopic = (TextView) row.findViewById(R.id.lblTopic);
        lblTopic.setText(objTopic.strTitle);
        // The section id is kept on lblTopic's tag, so code reading the tag gets the id of the
        // section shown.
        lblTopic.setTag(objTopic.nId);

        // A new tblTitleSection is made for each row; its count methods take the section id as
        // argument.
        titles = new tblTitleSection();

        final TextView lblTopicsCount = (TextView) row.findViewById(R.id.lblTopicsCount);
        lblTopicsCount.setText(String.valueOf(titles.getCount(objTopic.nId)));

        final TextView lblViewsCount = (TextView) row.findViewById(R.id.lblViewsCount);
        final TextView lblLikesCount = (TextView) row.findViewById(R.id.lblLikesCount);
        final TextView lblDownloadsCount = (TextView) row.findViewById(R.id.lblDownloadsCount);

        int nCount = 0;

        nCount = titles.getViewsCount(objTopic.nId);

        // Only counts strictly above 1000 are shortened: 1000 stays "1000", while 1540 becomes
        // 1.54 and is printed as "1.5k" in the default locale.
        if (nCount > 1000) {
            float nDividedValue = Float.parseFloat(String.valueOf(nCount)) / 1000;
            lblViewsCount.setText(String.valueOf(String.format("%.1f", nDividedValue) + "k"));
        } else {
            lblViewsCount.setText(String.valueOf(nCount));
        }

        nCount = titles.getLikesCount(objTopic.nId);
        if (nCount > 1000) {
            float nDividedValue = Float.parseFloat(String.valueOf(nCount)) / 1000;
            lblLikesCount.setText(String.valueOf(String.format("%.1f", nDividedValue) + "k"));
        } else {
            lblLikesCount.setText(String.valueOf(nCount));
        }

        // The same shortening rule as for views and likes applies here.
        nCount = titles.getDownloadsCount(objTopic.nId);
        if (nCount > 1000) {
            float nDividedValue = Float.parseFloat(String.valueOf(nCount)) / 1000;
            lblDownloadsCount.setText(String.valueOf(String.format("%.1f", nDividedValue) + "k"));
        } else {
            lblDownloadsCount.setText(String.valueOf(nCount));
        }

        final TextView lblAuthorCount = (TextView) row.findViewById(R.id.lblAuthorCount);
        // The author count is shown as returned, without shortening.
        lblAuthorCount.setText(String.valueOf(titles.getAuthorsCount(objTopic.nId)));

        return row;
    }

}
