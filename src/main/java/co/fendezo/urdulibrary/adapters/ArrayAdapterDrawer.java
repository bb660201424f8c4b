/*
 * Fills a navigation drawer from a fixed array of menu labels, choosing a layout by position:
 * position 0 is a profile header, position 7 is a Like button row, and the rest are icon-and-text
 * menu rows. The header depends on Global.bIsLoggedIn and Global.objUser. It loads the user's
 * picture from the thumb directory or through downloadProfileImage. Header rows are inflated anew
 * on every call, while menu rows reuse a recycled view only when it has the menu layout's
 * textView.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.downloadProfileImage;

import com.facebook.share.widget.LikeView;

import java.io.File;

public class ArrayAdapterDrawer extends ArrayAdapter<String> {

    Context context;
    int layoutResourceId;
    String[] menuItems;

    public ArrayAdapterDrawer(Context context, int layoutResourceId, String[] menuItems) {
        super(context, layoutResourceId, menuItems);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.menuItems = menuItems;

    }

    @Override
    public int getCount() {
        // The row count equals the array length, so the array needs an entry for every position,
        // including the header and Like rows, whose labels are never displayed.
        return menuItems.length;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        String currentItem = menuItems[position];
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        if (position == 0) { //Top Menu Section. Show either name or log in button
            if (Global.bIsLoggedIn) {
                v = inflater.inflate(R.layout.drawer_list_item_user_profile, parent, false);

                TextView fullName = (TextView)v.findViewById(R.id.txtUserName);
                // First and last name are joined with one space; Global.objUser must be set
                // whenever bIsLoggedIn is true.
                fullName.setText(Global.objUser.strFirstName + " " + Global.objUser.strLastName);

                File imgFile = new File(Global.getThumbDirectory(), Global.objUser.strImage);
                ImageView userImage = (ImageView)v.findViewById(R.id.imgUserProfile);

                // The stored file is used only for non-OAuth users; for OAuth users, or when the
                // file is missing, downloadProfileImage is started to fill userImage.
                if (imgFile.exists() && !Global.objUser.bIsOAuth) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    userImage.setImageBitmap(bitmap);

                } else {
                    downloadProfileImage task = new downloadProfileImage(context, userImage);
                    task.execute();
                }

            } else {
                v = inflater.inflate(R.layout.drawer_list_item_user_profile_logged_out, parent, false);
            }

        } else if (position == 0 || position == 7) {
            // The Like row is bound to one fixed page, with its count shown inline beside the
            // button.
            if (position == 7) {
                v = inflater.inflate(R.layout.drawer_list_item_fb_like, parent, false);
                LikeView likeView = (LikeView) v.findViewById(R.id.fbLikeView);

                likeView.setObjectIdAndType("https://www.facebook.com/examplepage/", LikeView.ObjectType.PAGE);
                likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

            }

        } else {
            // A recycled header or Like row has no textView, so a menu row is inflated instead.
            if (v == null || v.findViewById(R.id.textView) == null) {
                v = inflater.inflate(layoutResourceId, parent, false);
            }

            TextView textView = (TextView) v.findViewById(R.id.textView);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

            textView.setText(currentItem);

            // Positions 1 to 6 each get their own icon; a menu row at any other position gets no
            // icon set here.
            if (position == 1) {
                imageView.setImageResource(R.drawable.icon_star);

            } else if (position == 2) {
                imageView.setImageResource(R.drawable.icon_download_drawer);

            } else if (position == 3) {
                imageView.setImageResource(R.drawable.icon_notifications);

            } else if (position == 4) {
                imageView.setImageResource(R.drawable.icon_memory);

            } else if (position == 5) {
                imageView.setImageResource(R.drawable.icon_recommend);

            } else if (position == 6) {
                imageView.setImageResource(R.drawable.icon_favorites);
            }
        }

        return v;
    }
}
