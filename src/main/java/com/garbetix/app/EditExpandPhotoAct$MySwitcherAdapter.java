/*
 * Supplies the nested switcher with its tree, its views and each item's data. The root comes from
 * the activity's mode: smartRoot in smart mode, selectedNode otherwise. Views are square image
 * views filled from each photo's img file. Circles are placed by scaling the photo's stored point
 * by the view size.
 */
package com.garbetix.app;

import android.graphics.Point;
import android.view.View;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;
import com.garbetix.app.widget.SquareImageView;

import java.io.File;

class EditExpandPhotoAct$MySwitcherAdapter extends NestedViewSwitcher.BaseSwitcherAdapter {

	EditExpandPhotoAct$MySwitcherAdapter(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	public Point pointFor(int width, int height, NestedPhoto photo) {
		Point point = new Point();
		// Truncating cast: a 1080-pixel width with point_x 0.5 gives x = 540, and with 0.33 gives
		// 356.
		point.x = (int) ( width * photo.getPoint_x() );
		point.y = (int) ( height * photo.getPoint_y() );
		return point;
	}

	public boolean isTextItem(NestedPhoto data) {
		return data.isText();
	}

	public SquareImageView createSquareView() {
		return new SquareImageView(owner);
	}

	public void clearImage(SquareImageView imageView) {
		imageView.setImageBitmap(null);
	}

	public void loadImage(SquareImageView imageView, NestedPhoto photo) {
		String path = photo.getImg();
		// Loading uses the application context, not the activity.
		AsyncImage.displayFileExact(owner.getApplicationContext(), new File(path), imageView);
	}

	@Override
	public NestedViewSwitcher.TreeNode<NestedPhoto> getRootNode() {
		return EditExpandPhotoAct.smartMode ? owner.smartRoot : owner.selectedNode;
	}

	public String descriptionOf(NestedPhoto data) {
		return data.getDescription();
	}

	@Override
	public Point getCirclePosition(int width, int height, Object data) {
		// Each Object-typed override casts the item to NestedPhoto before delegating, so every
		// node's data must be one.
		return pointFor(width, height, (NestedPhoto) data);
	}

	@Override
	public String getText(Object data) {
		return descriptionOf((NestedPhoto) data);
	}

	public void recycleView(View view) {
		clearImage((SquareImageView) view);
	}

	@Override
	public void bindView(View view, Object data) {
		loadImage((SquareImageView) view, (NestedPhoto) data);
	}

	@Override
	public boolean hasText(Object data) {
		return isTextItem((NestedPhoto) data);
	}

	@Override
	public View createView() {
		return createSquareView();
	}
}
