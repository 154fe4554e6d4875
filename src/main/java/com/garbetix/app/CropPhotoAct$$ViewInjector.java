/*
 * Binds CropPhotoAct's views from a source: photoView and btn_crop are assigned from required
 * lookups, and clicks on btn_edit, btn_back and btn_conform call onCropPhoto, onBack and onDone.
 * reset clears only the two stored fields, and the click listeners stay on their views.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife.Finder;

import com.android.ex.photo.views.PhotoView;

public class CropPhotoAct$$ViewInjector {
  public static void inject(Finder finder, final CropPhotoAct target, Object source) {
    View view;
    target.photoView = ((PhotoView) finder.findRequiredView(source, R.id.avatar_picker, "field 'photoView'"));
    // The same view serves as the btn_crop field and as the onCropPhoto click target.
    view = finder.findRequiredView(source, R.id.btn_edit, "field 'btn_crop' and method 'onCropPhoto'");
    target.btn_crop = ((Button) view);
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View v
      ) {
        target.onCropPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View v
      ) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_conform, "method 'onDone'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View v
      ) {
        target.onDone();
      }
    });
  }

  public static void reset(CropPhotoAct target) {
    target.photoView = null;
    target.btn_crop = null;
  }
}
