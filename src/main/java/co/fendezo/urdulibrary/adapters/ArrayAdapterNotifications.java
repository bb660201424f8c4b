/*
 * Shows each notification's message, picking one of two row layouts by its read flag so read and
 * unread items look different. The passed view is ignored and a row is inflated on every call, so
 * a recycled row of the other layout is never reused.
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
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.dal.tblTitleSection;

import java.util.ArrayList;

public class ArrayAdapterNotifications extends ArrayAdapter<tblNotifications> {

    Context context;
    int layoutResourceId;
    ArrayList<tblNotifications> data = null;
    tblTitleSection titles = new tblTitleSection();

    public ArrayAdapterNotifications(Context context, int layoutResourceId, ArrayList<tblNotifications> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        tblNotifications notification = data.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        if (notification.bIsRead) {
            v = inflater.inflate(R.layout.notification_list_item, parent, false);
        } else {
            v = inflater.inflate(R.layout.notification_list_item_new, parent, false);
        }

        TextView lblMessage = (TextView) v.findViewById(R.id.lblMessage);
        lblMessage.setText(notification.strMessage);
        // The notification id is kept on the message view's tag, so code reading the tag gets the
        // id of the notification shown.
        lblMessage.setTag(notification.nId);

        return v;
    }
}
