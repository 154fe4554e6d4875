/*
 * Saves the edited photo off the UI thread. The progress indicator is shown first, saveImage runs
 * in the background, and its path, or null on any failure, comes back on the UI thread, where the
 * progress is dismissed and the panel finishes saving.
 */
package com.garbetix.app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogUtil;

import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;

class EditExpandFilterPanel$SavePhotoTask
  extends AsyncTask<Void, Void, String>
{
  final EditExpandFilterPanel panel;
  
  public EditExpandFilterPanel$SavePhotoTask(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  protected String doInBackground(Void... params)
  {
    return saveImage(params);
  }
  
  @Override
  protected void onPostExecute(String path)
  {
    onSaveFinished(path);
  }
  
  @Override
  protected void onPreExecute()
  {
    this.panel.activity.showProgress();
  }
  
  // Draws the photo and the visible overlay onto a 1080x1080 bitmap and saves it to a new picture file
  protected String saveImage(Void... params)
  {
    try
    {
      Bitmap filteredBitmap;
      // Uses the filtered render only when a filter other than NONE is selected, and otherwise
      // takes the plain image.
      if (!GPUImageFilterTools.FilterType.NONE.equals(this.panel.filterType)) {
        filteredBitmap = this.panel.filterView.getBitmapWithFilterApplied();
      } else {
        filteredBitmap = this.panel.filterView.getBitmapWithNoFilter();
      }
      Bitmap resultBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(resultBitmap);
      if (filteredBitmap != null)
      {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(filteredBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), true);
        // createScaledBitmap returns the source itself when it already measures 1080x1080, so the
        // source is recycled only when a separate copy was made; for example, a 720x720 source
        // gets a new scaled copy and is freed.
        if (filteredBitmap != scaledBitmap) {
          filteredBitmap.recycle();
        }
        canvas.drawBitmap(scaledBitmap, 0.0F, 0.0F, null);
        scaledBitmap.recycle();
      }
      // The overlay is drawn on top only while it is visible (0 is View.VISIBLE), rendered at the
      // same 1080x1080 size so it lines up with the photo.
      if (this.panel.editImageView.getVisibility() == 0)
      {
        Bitmap editBitmap = this.panel.editImageView.renderBitmap(resultBitmap.getWidth(), resultBitmap.getHeight());
        if (editBitmap != null)
        {
          canvas.drawBitmap(editBitmap, 0.0F, 0.0F, null);
          editBitmap.recycle();
        }
      }
      String path = AppUtils.createPicturesImageFile().getAbsolutePath();
      if (BitmapUtil.saveBitmapToFile(resultBitmap, path, true)) {
        return path;
      }
    }
    catch (Exception e)
    {
      LogUtil.error(e);
    }
    catch (OutOfMemoryError e)
    {
      LogUtil.error(e);
    }
    // Reached when the file save reports failure or an exception or out-of-memory error was
    // logged.
    return null;
  }
  
  protected void onSaveFinished(String path)
  {
    this.panel.activity.dismissProgress();
    this.panel.finishSaving(path);
  }
}
