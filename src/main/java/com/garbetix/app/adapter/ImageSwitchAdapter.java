/*
 * Feeds NestedViewSwitcher. It supplies the root node and builds square, center-cropped image
 * views. It binds each node's photo URL and places circles by scaling the photo's point to the
 * view size. Whether a node shows text, and which text, come from the photo's text flag and
 * description.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.graphics.Point;
import android.widget.ImageView;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.SquareImageView;

/**
 * Shows one photo tree of a published post in a NestedViewSwitcher: photos from their URLs,
 * circles at the children's relative points. Without allowSwitch only the root photo is shown,
 * with no circles to step into.
 */
public class ImageSwitchAdapter extends NestedViewSwitcher.BaseSwitcherAdapter<SquareImageView, NestedPhoto> {

	private Context context;
	private NestedViewSwitcher.TreeNode<NestedPhoto> root;

	public ImageSwitchAdapter(Context context, NestedViewSwitcher.TreeNode<NestedPhoto> node, boolean allowSwitch) {
		this.context = context;
		// The copy keeps only the root's data, so the switcher sees a tree with no children.
		this.root = allowSwitch ? node : new NestedViewSwitcher.TreeNode<NestedPhoto>(node.data);
	}

	@Override
	public SquareImageView createView() {
		SquareImageView view = new SquareImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return view;
	}

	@Override
	public NestedViewSwitcher.TreeNode<NestedPhoto> getRootNode() {
		return root;
	}

	@Override
	public void bindView(SquareImageView view, NestedPhoto photo) {
		AsyncImage.displayUrl(context, photo.getImg(), view);
	}

	@Override
	public boolean hasText(NestedPhoto photo) {
		return photo.isText();
	}

	@Override
	public String getText(NestedPhoto photo) {
		return photo.getDescription();
	}

	@Override
	public Point getCirclePosition(int width, int height, NestedPhoto photo) {
		// The point fields are fractions of the view. In a 300 by 200 view, 0.5 and 0.25 give
		// (150, 50), and the casts truncate any remainder.
		return new Point((int) (width * photo.getPoint_x()), (int) (height * photo.getPoint_y()));
	}
}
