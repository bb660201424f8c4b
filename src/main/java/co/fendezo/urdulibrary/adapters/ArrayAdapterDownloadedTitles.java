/*
 * Builds each row of a list of downloaded titles from a tblTitleSection list. Text fields and tags
 * come from the title, and the cover comes from the tblContents record that getCover returns. A
 * cover not yet on disk is requested through serviceDataSync and left blank for this pass. A
 * downloaded cover is decoded off the UI thread by BitmapWorkerTask, which scales it down with
 * calculateInSampleSize and decodeSampledBitmapFromFile. The ImageView's tag holds the path being
 * loaded, so a row recycled for another title ignores a late result.
 */
package co.fendezo.urdulibrary.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

public class ArrayAdapterDownloadedTitles extends ArrayAdapter<tblTitleSection> {
    int layoutResourceId;
    Context mContext;
    Stack<View> recycledViews;
    ArrayList<tblTitleSection> data = null;
    /**
     * Replaced in each getView call by the cover record of the row being drawn, so between calls
     * it holds the last row's cover or null.
     */
    tblContents content = new tblContents();
    serviceDataSync service = new serviceDataSync();

    public ArrayAdapterDownloadedTitles(Context context, int layoutResourceId, ArrayList<tblTitleSection> data) {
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

        // Only a null convertView is inflated; a recycled row is reused as is, which is why its
        // image state is reset before binding.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // getDimension returns pixels. These values are the target size that the bitmap decoder
        // samples down toward.
        int nImgWidth_PX = (int)mContext.getResources().getDimension(R.dimen.nImgCoverWidth);
        int nImgHeight_PX = (int)mContext.getResources().getDimension(R.dimen.nImgCoverHeight);

        tblTitleSection objTitle = data.get(position);

        TextView lblTitle = (TextView) row.findViewById(R.id.lblTitle);
        TextView lblPrice = (TextView) row.findViewById(R.id.lblPrice);
        TextView lblWriter = (TextView) row.findViewById(R.id.lblWriter);
        TextView lblDownloads = (TextView) row.findViewById(R.id.lblDownloads);
        Button btnBookmarks = (Button) row.findViewById(R.id.btnBookmarks);
        Button btnViewTitle = (Button) row.findViewById(R.id.btnViewTitle);
        ImageView img = (ImageView) row.findViewById(R.id.imgCover);

        // A recycled row may still carry the previous item's background, cover and pending cover
        // path, so they are cleared first.
        img.setBackgroundResource(0);
        img.setImageDrawable(null);
        img.setTag(null);

        lblTitle.setText(objTitle.strTitle);
        // The title id is stored as the tag on the title label and both buttons, so any code
        // reading these views' tags gets the id of the title shown.
        lblTitle.setTag(objTitle.nId);

        btnBookmarks.setTag(objTitle.nId);
        btnViewTitle.setTag(objTitle.nId);

        // strWriter must be non-null; an empty writer clears any text left over from a recycled
        // row.
        if (!objTitle.strWriter.isEmpty()) {
            lblWriter.setText(objTitle.strWriter);
        } else {
            lblWriter.setText("");
        }

        // Any nonzero price is shown as "USD " plus nPrice plus the preview note; a zero price
        // leaves the label empty so a recycled row shows no stale price.
        if (objTitle.nPrice != 0 || objTitle.nPrice != 0.00) {
            lblPrice.setText("USD " + objTitle.nPrice + " (Free Preview)");
        } else {
            lblPrice.setText("");
        }

        // A zero download count shows nothing rather than "0".
        if (objTitle.nNoOfDownloads != 0) {
            lblDownloads.setText(String.valueOf(objTitle.nNoOfDownloads));
        } else {
            lblDownloads.setText("");
        }

        // getCover may return null, in which case the row keeps the image cleared above.
        content = content.getCover(objTitle.nId);

        if (content != null) {
            img.setBackgroundResource(0);
            // When the cover is not downloaded yet, only the download is started and nothing is
            // shown now; the image appears on a later getView, such as one caused by refresh, once
            // the record reports bIsDownloaded.
            if (!content.bIsDownloaded) {
                Hashtable params = new Hashtable();
                params.put("id", String.valueOf(content.nId));

                service = new serviceDataSync();
                service.downloadCover(mContext, content);

            } else {
                // The path is the data directory, then the title section id as a folder, then the
                // file name; for section 12 and file c.jpg it is strAppDataDir + "12/c.jpg".
                String strPath = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/" + content.strFileName;
                // Decoding runs off the UI thread; the result is applied only if the ImageView
                // still exists and is still bound to this path.
                img.setTag(strPath);
                BitmapWorkerTask task = new BitmapWorkerTask(img, strPath, nImgWidth_PX, nImgHeight_PX);
                task.execute();
            }
        }

        return row;
    }

    /**
     * Decodes one cover file in the background; the path and target size are fixed at
     * construction, and the Integer params passed to execute are not read.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String path;
        private int width, height;

        public BitmapWorkerTask(ImageView imageView, String strPath, int reqWidth, int reqHeight) {
            path = strPath;
            width = reqWidth;
            height = reqHeight;

            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeSampledBitmapFromFile(path, width, height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                // The tag check drops the bitmap when the row has since been rebound, because
                // getView clears the tag and sets a new path on every reuse of the view.
                if (imageView != null && path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For a
     * 2000x1500 image and a 200x150 request the halves are 1000x750. The factor goes 2, 4, 8 and
     * stops at 8 because 750/8=93 is not above 150, so the decoded image is about 250x187. An
     * image already within the request gets 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only reads outWidth and
     * outHeight, and the second decodes pixels at the chosen sample size. An unreadable file gives
     * a factor of 1 and a null bitmap, which onPostExecute ignores.
     */
    public Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Makes the list call getView again for visible rows, which re-reads each cover record and
     * starts decoding covers downloaded since the last pass.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
