/*
 * Fetches the signed-in user's profile picture in the background, shows it in the given ImageView
 * and, for non-OAuth users, keeps a PNG copy in the local thumb directory. The image location
 * comes from Global.objUser, not from the arguments passed to execute.
 */
package co.fendezo.urdulibrary.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import co.fendezo.urdulibrary.misc.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class downloadProfileImage extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    Context context;
    public downloadProfileImage(Context p_context, ImageView bmImage) {
        this.context = p_context;
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        // For OAuth users strImage is opened as a complete URL; otherwise it is treated as a file
        // name appended to the remote thumb directory.
        String strUrl = Global.objUser.strImage;
        Bitmap profileImage = null;
        try {
            if(!Global.objUser.bIsOAuth) {
               strUrl = Global.strRemoteThumbDir + Global.objUser.strImage;
            }

            InputStream in = new URL(strUrl).openStream();
            profileImage = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return profileImage;
    }

    protected void onPostExecute(Bitmap result) {
        if(!Global.objUser.bIsOAuth && result != null) {
            // Only non-OAuth images are cached locally, under the same file name in the thumb
            // directory. A failed download leaves any cached file as it was.
            SaveBitmap(result, new File(Global.getThumbDirectory(), Global.objUser.strImage).getAbsolutePath());
        }
        // Runs even for a null result, which clears the view.
        bmImage.setImageBitmap(result);
    }

    private void SaveBitmap(Bitmap bmp, String p_Path) {
        FileOutputStream out = null;
        try {
            // The file is opened for overwrite, so an earlier cached copy with the same name is
            // replaced.
            out = new FileOutputStream(p_Path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
