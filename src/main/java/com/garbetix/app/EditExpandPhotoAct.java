/*
 * Edits nested photo sets in two modes over one NestedViewSwitcher. In manual mode each added
 * image becomes a root in manualNodes, and the user taps inside a shown image to hang image or
 * text circles under the selected node; a bottom strip holds one item per image node. In smart
 * mode the selected paths are laid out automatically as a chain or a single-level star at shuffled
 * grid points. Images arrive through onActivityResult from the camera, album and crop screens, and
 * the mode flag and node lists are static so the adapter and listener classes can reach them.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.EditExpandFilterPanel;
import com.garbetix.app.widget.EditExpandPanel;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.NestedViewSwitcher.Circle;
import com.garbetix.app.widget.NestedViewSwitcher.GroupEditListener;
import com.garbetix.app.widget.NestedViewSwitcher.ManualSwitchCallback;
import com.garbetix.app.widget.NestedViewSwitcher.OnChaneListener;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 编辑扩展图片视图的Activity
 */
public class EditExpandPhotoAct extends BaseSessionAct
{

	@InjectView(R.id.switcher)
	NestedViewSwitcher			mNestedSwitcher;
	@InjectView(R.id.lay_bottom)
	LinearLayout				mBottomContainer;
	@InjectView(R.id.btn_back)
	Button						btn_back;
	@InjectView(R.id.btn_done)
	Button						btn_done;
	@InjectView(R.id.tv_title)
	TextView					tv_title;
	@InjectView(R.id.btn_edit_expand)
	Button						btn_edit_expand;
	@InjectView(R.id.btn_smart_expand)
	Button						btn_smart_expand;
	@InjectView(R.id.btn_image_delete)
	Button						btn_image_delete;
	@InjectView(R.id.btn_image_filter)
	Button						btn_image_filter;

	@InjectView(R.id.lay_smart_part)
	View						lay_smart_part;
	@InjectView(R.id.tv_tips)
	TextView					tv_tips;

	/**
	 * Read by the adapter and the change listener; it is static, so it outlives the instance, and
	 * applyMode sets it.
	 */
	static boolean				smartMode	= false;							// 当前是否是智能模式

	/**
	 * As final fields with constant initializers, the request codes can serve as case labels in
	 * onActivityResult.
	 */
	private final int			requestCapture			= 1;
	private final int			requestAlbum			= 2;
	private final int			requestMultiPick		= 3;
	private final int			requestAddText			= 4;				// 新增文本
	private final int			requestEditText			= 5;				// 修改文本
	private final int			requestFilterPick		= 6;				// 选择修改滤镜时的源图

	private EditExpandPhotoAct$MySwitcherAdapter	switcherAdapter			= null;

	/**
	 * Also the root the adapter draws in manual mode, and the parent that new circles attach to.
	 */
	NestedViewSwitcher.TreeNode<NestedPhoto>	selectedNode	= null;				// 当前选择的图片节点
	EditExpandPanel				expandPanel				= null;				// 扩展编辑面板
	private EditExpandFilterPanel	filterPanel				= null;
	private NestedViewSwitcher.GroupEditListener	groupEditListener		= null;				// 分组扩展事件回调
	private NestedViewSwitcher.OnChaneListener		onChangeListener		= null;				// 节点改变事件回调

	/**
	 * When set, a captured or album image becomes a circle under selectedNode instead of a new
	 * group; finishEditing clears it.
	 */
	boolean						awaitingPhotoPick		= false;			// 是否正在等待请求图片资源
	PointF						pendingPoint			= null;				// 等待图片的新增位置
	/**
	 * Circles added during the current edit session, committed or dropped in finishEditing.
	 */
	private List<NestedViewSwitcher.Circle>		newCircles				= new ArrayList<NestedViewSwitcher.Circle>(); 		// 新增的circle
	/**
	 * Existing circles marked for removal, which finishEditing detaches.
	 */
	private List<NestedViewSwitcher.Circle>		removedCircles			= new ArrayList<NestedViewSwitcher.Circle>();		// 删除的circle
	boolean						edited					= false;			// 编辑标识
	private String				tags;

	NestedViewSwitcher.Circle	currentCircle			= null;				// 正在编辑的circle

	private MessageDialog		deleteDialog			= null;
	/**
	 * Bottom-strip view for each image photo; text photos never get an entry.
	 */
	private Map<NestedPhoto, View>			bottomViews	= new HashMap<NestedPhoto, View>();
	static List<NestedViewSwitcher.TreeNode<NestedPhoto>>	manualNodes	= new ArrayList<NestedViewSwitcher.TreeNode<NestedPhoto>>();	// 手动编辑的节点
	private static List<NestedViewSwitcher.TreeNode<NestedPhoto>>	smartNodes	= new ArrayList<NestedViewSwitcher.TreeNode<NestedPhoto>>();	// 智能模式生成的节点
	/**
	 * Source of temp ids. It is pre-incremented, so the first id is "1", and both modes share it
	 * without a reset.
	 */
	private int					tempIdCounter;

	/**
	 * Node list of the mode that is active now.
	 */
	public static List<NestedViewSwitcher.TreeNode<NestedPhoto>> currentNodes() {
		return smartMode ? smartNodes : manualNodes;
	}

	/**
	 * Limit checked by addPicture and by the capture fallback.
	 */
	private final int	maxPhotos	= 9;			// 最多图片数量
	List<String>		selectedPaths		= new ArrayList<String>();			// 已选图片
	private Set<String>		selectedPathSet		= new HashSet<String>();				// 用于保持图片不重复

	/**
	 * Centres of a cols by rows grid as fractions, listed column by column. gridPoints(5, 5) uses
	 * offsets of 0.2 and puts points at 0.1, 0.3, 0.5, 0.7 and 0.9 on each axis, 25 in all.
	 */
	public static List<PointF> gridPoints(int cols, int rows) {
		float x_offset = 1f / cols;
		float y_offset = 1f / rows;
		List<PointF> points = new ArrayList<PointF>();
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				points.add(new PointF(i * x_offset + x_offset / 2, j * y_offset + y_offset / 2));
			}
		}
		return points;
	}

	private List<PointF>	tilePoints			= new ArrayList<PointF>();			// 将空间分割为25等份,每等份包含位置信息
	NestedViewSwitcher.TreeNode<NestedPhoto>	smartRoot = null;				// 智能模式生成的根节点
	/**
	 * Set whenever selectedPaths changes; in smart mode applyMode regenerates the layout only when
	 * it is set, then clears it.
	 */
	boolean				selectionChanged	= false;			// 选择的图片是否改变了
	private boolean		smartTiled			= false;			// 网格方式,这样区分是成组还是网格


	/**
	 * Opens the editor only when the login check passes; otherwise nothing starts.
	 */
	public static void start(Activity context) {
		if (UserPreference.checkLogin(context)) {
			Intent intent = new Intent(context, EditExpandPhotoAct.class);
			context.startActivity(intent);
		}
	}

	public static void startWithTags(Activity context, String tags) {
		if (UserPreference.checkLogin(context)) {
			Intent intent = new Intent(context, EditExpandPhotoAct.class);
			// Read back in onCreate and passed on to the publish screen from done.
			intent.putExtra("tags", tags);
			context.startActivity(intent);
		}
	}

	/**
	 * Replaces the path in place, so the image keeps its position in the smart order.
	 */
	private void replacePath(String oldPath, String newPath) {
		if (selectedPaths.contains(oldPath)) {
			int index = selectedPaths.indexOf(oldPath);
			selectedPaths.set(index, newPath);
			selectionChanged = true;
		}
	}

	/**
	 * Only paths not yet in selectedPathSet become groups, so repeated calls add nothing twice.
	 */
	private void addSelectedPaths(List<String> paths) {
		for (String path : paths) {
			if (!selectedPathSet.contains(path)) {
				selectedPathSet.add(path);
				addGroup(path);
			}
		}
	}

	/**
	 * List.remove(Object) drops only the first matching entry.
	 */
	void removePath(String path) {
		if (selectedPaths.contains(path)) {
			selectedPaths.remove(path);
			selectionChanged = true;
		}
	}

	/**
	 * Stores the mode, shows the controls for it and redraws. Smart mode regenerates the tree in
	 * the last used layout only if the selection changed, then turns editing off. Manual mode
	 * turns editing on and first adds groups for any selected path that has none yet.
	 */
	void applyMode(boolean smartMode) {
		this.smartMode = smartMode;
		if (smartMode) {
			btn_smart_expand.setSelected(true);
			btn_edit_expand.setSelected(false);
			btn_image_filter.setVisibility(View.INVISIBLE);
			btn_image_delete.setVisibility(View.INVISIBLE);
			lay_smart_part.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.GONE);
			if (selectionChanged) {
				selectionChanged = false;
				// smartTiled keeps the last layout choice, so a regenerated tree keeps the same
				// shape.
				if (smartTiled) {
					smartTile();
				} else {
					smartLinear();
				}
			} else {
				mNestedSwitcher.addViewFromFactory();
			}
			mNestedSwitcher.setEditing(false);
		} else {
			btn_smart_expand.setSelected(false);
			btn_edit_expand.setSelected(true);
			btn_image_filter.setVisibility(View.VISIBLE);
			btn_image_delete.setVisibility(View.VISIBLE);

			lay_smart_part.setVisibility(View.GONE);
			tv_tips.setVisibility(View.VISIBLE);
			mNestedSwitcher.setEditing(true);
			addSelectedPaths(selectedPaths);
			mNestedSwitcher.addViewFromFactory();
		}
	}

	/**
	 * Finishes the activity on either publish broadcast; it is unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver	= new EditExpandPhotoAct$1(this);

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter("com.garbetix.app_action_publish_expand_photo_success");
		filter.addAction("com.garbetix.app_action_publish_video");
		registerAppReceiver(finishReceiver, filter);
	}

	/**
	 * Fills the 25 grid points once and reshuffles them on every call, so each smart layout gets
	 * new positions.
	 */
	private void shuffleTilePoints() {
		if (tilePoints.isEmpty()) {
			tilePoints.addAll(gridPoints(5, 5));
		}
		Collections.shuffle(tilePoints);
	}

	/**
	 * 移除当前的圈
	 * 
	 * @param circle
	 */
	void toggleCircle(NestedViewSwitcher.Circle circle) {
		// A circle added in this session is simply forgotten; an older one is queued so
		// finishEditing detaches its node.
		if (newCircles.contains(circle)) {
			newCircles.remove(circle);
		} else {
			removedCircles.add(circle);
		}
		mNestedSwitcher.removeCircle(circle);
		expandPanel.removeItem(circle);
	}

	/**
	 * Removes a node with its whole subtree: the children first, then the node's bottom item, its
	 * link to its parent and its path.
	 */
	void removeNode(NestedViewSwitcher.TreeNode<NestedPhoto> node) {
		if (node != null) {
			// Walking backwards keeps the remaining indices valid if detaching a child removes it
			// from this list.
			for (int i = node.children.size() - 1; i >= 0; i--) {
				NestedViewSwitcher.TreeNode<NestedPhoto> child = node.children.get(i);
				removeNode(child);
			}
			NestedPhoto photo = node.data;
			View bottomView = bottomViews.remove(photo);
			if (bottomView != null) {
				mBottomContainer.removeView(bottomView);
			}
			node.detach();
			removePath(photo.getImg());
		}
	}

	/**
	 * Swaps the selected photo's image for a filtered one, updating the path list, the bottom
	 * thumbnail and the switcher. A bottom item must exist for the photo, as addBottomItem creates
	 * for image nodes.
	 */
	void replaceCurrentImage(String path) {
		if (selectedNode != null && !TextUtils.isEmpty(path)) {
			NestedPhoto newPhoto = selectedNode.data;
			replacePath(newPhoto.getImg(), path);
			newPhoto.setImg(path);
			View bottomView = bottomViews.get(newPhoto);
			EditExpandPhotoAct$BottomItemHolder holder = (EditExpandPhotoAct$BottomItemHolder) bottomView.getTag();
			// 更新图片
			AsyncImage.displayFileExact(this, new File(path), holder.iv_photo);
			// 同时更新中间的
			mNestedSwitcher.addViewFromFactory();
		}
	}

	/**
	 * 添加圈节点
	 * 
	 * @param circles
	 */
	void attachCircleNodes(List<NestedViewSwitcher.Circle> circles) {
		// Each committed circle's node becomes a child of the selected node and gets its own
		// bottom item.
		NestedViewSwitcher.TreeNode<NestedPhoto> parent = selectedNode;
		for (int i = 0; i < circles.size(); i++) {
			NestedViewSwitcher.TreeNode<NestedPhoto> child = (NestedViewSwitcher.TreeNode<NestedPhoto>) circles.get(i).node;
			parent.addChild(child);
			addBottomItem(child);
		}
	}

	/**
	 * 新增附加图形或文本
	 */
	void addPhoto(boolean isText, String content) {
		// Needs pendingPoint and selectedNode to be set, as a background tap does; the circle
		// stays temporary until finishEditing attaches it.
		NestedPhoto photo = new NestedPhoto();
		if (isText) {
			photo.setDescription(content);
		} else {
			photo.setImg(content);
		}
		photo.setPoint_x(pendingPoint.x);
		photo.setPoint_y(pendingPoint.y);
		// Example: under a node with temp id "1" and the counter at 1, the new item gets id "2"
		// and parent id "1".
		photo.setParent_temp_id(selectedNode.data.getTemp_id());
		photo.setTemp_id(String.valueOf(++tempIdCounter));
		NestedViewSwitcher.TreeNode<NestedPhoto> node = new NestedViewSwitcher.TreeNode<NestedPhoto>(photo);
		NestedViewSwitcher.Circle circle = mNestedSwitcher.addTemporaryCircle(isText, pendingPoint, node);
		newCircles.add(circle);
		expandPanel.addTextItem(this, isText, content, circle);
	}

	/**
	 * 弹出选项
	 */
	void showCircleOptions(NestedViewSwitcher.Circle circle) {
		// The option handlers act on currentCircle, so it is set before the dialog shows.
		this.currentCircle = circle;
		NestedPhoto photo = (NestedPhoto) circle.node.data;
		OptionListDialog dialog = photo.isText() ? new OptionListDialog(R.array.circle_text_options, new EditExpandPhotoAct$8(this, photo))
				: new OptionListDialog(R.array.circle_normal_options, new EditExpandPhotoAct$9(this));
		this.showDialogFragment(dialog);
	}

	/**
	 * Adds a bottom-strip item for an image node and switches to that node; text nodes are
	 * skipped. A root's item goes at the end of the strip.
	 */
	void addBottomItem(NestedViewSwitcher.TreeNode<NestedPhoto> child) {
		final NestedPhoto photo = child.data;
		if (!photo.isText()) {
			boolean hasParent = child.parent != null;
			View view;
			int index = -1;
			if (hasParent) {
				view = LayoutInflater.from(this).inflate(R.layout.item_bottom_child, mBottomContainer, false);
				// A child of a nested node goes right after its parent's item. A child of a root
				// goes just before the next root's item, or at the end for the last root. Example:
				// with roots A and B, a child of A lands before B.
				int parentIndex = manualNodes.indexOf(child.parent);
				if (parentIndex == -1) {
					NestedPhoto parent = ( (NestedViewSwitcher.TreeNode<NestedPhoto>) child.parent ).data;
					View parentView = bottomViews.get(parent);
					index = mBottomContainer.indexOfChild(parentView) + 1;
				} else if (parentIndex < ( manualNodes.size() - 1 )) {
					NestedPhoto nextRoot = manualNodes.get(parentIndex + 1).data;
					View nextView = bottomViews.get(nextRoot);
					index = mBottomContainer.indexOfChild(nextView);
				} else {
					index = -1;
				}
			} else {
				view = LayoutInflater.from(this).inflate(R.layout.item_bottom_parent, mBottomContainer, false);
			}
			if (index == -1) {
				mBottomContainer.addView(view);
			} else {
				mBottomContainer.addView(view, index);
			}
			EditExpandPhotoAct$BottomItemHolder holder = new EditExpandPhotoAct$BottomItemHolder(view);
			view.setTag(holder);
			// A root item hides its count label until updateCount shows one.
			if (!hasParent) {
				holder.tv_count.setVisibility(View.INVISIBLE);
			}
			view.setOnClickListener(new EditExpandPhotoAct$7(this, child));
			bottomViews.put(photo, view);
			String path = photo.getImg();
			AsyncImage.displayFileExact(this, new File(path), holder.iv_photo);
			mNestedSwitcher.switchManually(switchCallback, child);
		}
	}

	/**
	 * 添加图片作为新的分组
	 */
	void addGroup(String path) {
		// Adds a new root to manualNodes and redraws, then adds its bottom item, which also
		// switches the view to it.
		NestedPhoto photo = NestedPhoto.newGroupPhoto(path, String.valueOf(++tempIdCounter));
		final NestedViewSwitcher.TreeNode<NestedPhoto> child = new NestedViewSwitcher.TreeNode<NestedPhoto>(photo);
		manualNodes.add(child);
		mNestedSwitcher.addViewFromFactory();
		addBottomItem(child);
	}

	/**
	 * 移除附加节点
	 * 
	 * @param circles
	 */
	void removeCircleNodes(List<NestedViewSwitcher.Circle> circles) {
		for (int i = 0; i < circles.size(); i++) {
			NestedViewSwitcher.TreeNode<NestedPhoto> child = (NestedViewSwitcher.TreeNode<NestedPhoto>) circles.get(i).node;
			removeNode(child);
		}
	}

	/**
	 * 选择节点
	 * 
	 * @param child
	 */
	void selectNode(NestedViewSwitcher.TreeNode<NestedPhoto> child) {
		// Marks the new item selected and clears the old one unless both are the same view; a node
		// without an item changes only selectedNode.
		NestedPhoto data = child.data;
		View view = bottomViews.get(data);
		if (view != null) view.setSelected(true);
		if (selectedNode != null) {
			data = selectedNode.data;
			View preView = bottomViews.get(data);
			if (preView != null && preView != view) {
				preView.setSelected(false);
			}
		}
		selectedNode = child;
	}

	/**
	 * 设置当前文本描述
	 * 
	 * @param text
	 */
	void setCurrentDescription(String text) {
		// Marks the session edited so finishEditing commits the text change.
		edited = true;
		NestedPhoto photo = (NestedPhoto) currentCircle.node.data;
		if (photo != null) {
			photo.setDescription(text);
			expandPanel.updateItemText(currentCircle, text);
		}
	}

	/**
	 * 结束编辑
	 */
	void finishEditing(boolean removed) {
		// Restores the normal title bar, then acts only if the session changed something. With
		// removed set it shows a placeholder. Otherwise it commits: new circles are attached,
		// removed ones detached, the switcher redrawn on the same node and its root's count
		// refreshed.
		awaitingPhotoPick = false;
		btn_back.setVisibility(View.VISIBLE);
		btn_done.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.INVISIBLE);
		tv_tips.setVisibility(View.VISIBLE);
		expandPanel.clearItems();
		if (!newCircles.isEmpty() || !removedCircles.isEmpty() || edited) {
			if (removed) {
				mNestedSwitcher.addPlaceholderView();
			} else {
				mNestedSwitcher.clearPending();
				attachCircleNodes(newCircles);
				removeCircleNodes(removedCircles);
				// The change listener can reassign selectedNode, so the node is kept in a local
				// before the switcher is rebuilt.
				NestedViewSwitcher.TreeNode<NestedPhoto> selection = selectedNode;
				mNestedSwitcher.addViewFromFactory();
				mNestedSwitcher.switchManually(switchCallback, selection);
				updateCount(selection.getRoot());
			}
			newCircles.clear();
			removedCircles.clear();
			edited = false;
		}
	}

	/**
	 * Shows the descendant count as "X" followed by the number, for example "X3" for three, and
	 * hides it at zero; the node must have a bottom item.
	 */
	void updateCount(NestedViewSwitcher.TreeNode<NestedPhoto> node) {
		if (node != null) {
			int count = node.countDescendants();
			View bottomView = bottomViews.get(node.data);
			EditExpandPhotoAct$BottomItemHolder holder = (EditExpandPhotoAct$BottomItemHolder) bottomView.getTag();
			if (count > 0) {
				String text = "X" + count;
				holder.tv_count.setText(text);
				holder.tv_count.setVisibility(View.VISIBLE);
			} else {
				holder.tv_count.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.btn_back)
	void onBack() {
		finish();
	}

	/**
	 * 完成
	 */
	@OnClick(R.id.btn_done)
	void done() {
		// Publishes only when the active mode has nodes; tags is null when the screen was started
		// without them.
		if (smartMode) {
			if (!smartNodes.isEmpty()) {
				PublishExpandPhotoAct.start(this, tags);
			}
		} else if (!manualNodes.isEmpty()) {
			PublishExpandPhotoAct.start(this, tags);
		}
	}

	/**
	 * 添加图片
	 */
	@OnClick(R.id.btn_add)
	void addPicture() {
		// Example: 4 selected leaves 5, so the camera opens; 9 leaves 0, so the limit toast shows.
		int remain = maxPhotos - selectedPaths.size();
		if (remain > 0) {
			CameraAct.start(this, requestCapture);
		} else {
			AppUtils.showToast(getApplicationContext(), R.string.toast_expand_limited);
		}
	}

	/**
	 * 弹出扩展面板
	 */
	void toggleExpandPanel() {
		// The panel is built once. If its bottom is already showing, the menu opens; otherwise the
		// bottom opens and lists the current circles.
		if (expandPanel == null) {
			expandPanel = new EditExpandPanel(this, new EditExpandPhotoAct$4(this));
		}
		if (expandPanel.isBottomShowing()) {
			expandPanel.showMenu();
		} else {
			expandPanel.showBottomPanel();
			NestedViewSwitcher.Circle[] circles = mNestedSwitcher.getCurrentCircles();
			if (circles != null) {
				NestedViewSwitcher.TreeNode<NestedPhoto> parent = selectedNode;
				for (int i = 0; i < circles.length; i++) {
					NestedViewSwitcher.Circle circle = circles[i];
					// Circle i is paired with child i of the selected node, so the switcher's
					// circles must follow the order of selectedNode.children.
					NestedPhoto photo = parent.children.get(i).data;
					expandPanel.addPhotoItem(this, photo, circle);
				}
			}
		}
	}

	/**
	 * 修改图片的色调
	 */
	@OnClick(R.id.btn_image_filter)
	void showImageFilters() {
		// Needs a selection; the panel is built once and reloaded with the selected photo's file
		// on every call.
		if (selectedNode != null) {
			if (filterPanel == null) {
				filterPanel = new EditExpandFilterPanel(this, new EditExpandPhotoAct$5(this));
			}
			NestedPhoto photo = selectedNode.data;
			File file = new File(photo.getImg());
			filterPanel.loadImage(this, file);
			filterPanel.show();
		}
	}

	/**
	 * 删除当前选中图片
	 */
	@OnClick(R.id.btn_image_delete)
	void onDeleteImage() {
		if (selectedNode != null) {
			// One dialog is created and then reused for later deletes.
			if (deleteDialog == null) {
				deleteDialog = new MessageDialog(R.string.msg_delete_expand, new EditExpandPhotoAct$6(this));
			}
			showDialogFragment(deleteDialog);
		}
	}

	@OnClick(R.id.btn_edit_expand)
	void onEditExpand() {
		// 切换到手动编辑模式
		applyMode(false);
	}

	/**
	 * 用于扩展修改状态
	 */
	void enterGroupEdit() {
		// Without a selection a background tap does nothing; otherwise the panel opens and the
		// title bar switches to editing.
		if (selectedNode != null) {
			toggleExpandPanel();
			btn_back.setVisibility(View.INVISIBLE);
			btn_done.setVisibility(View.INVISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.GONE);
			mNestedSwitcher.setEditing(true);
		}
	}

	/**
	 * 智能模式
	 */
	@OnClick(R.id.btn_smart_expand)
	void smartMode() {
		applyMode(true);
	}

	/**
	 * 线性展开
	 */
	@OnClick(R.id.btn_smart_1)
	void smartLinear() {
		// With no paths the smart tree is cleared and the switcher is not redrawn.
		if (selectedPaths.isEmpty()) {
			smartRoot = null;
			smartNodes.clear();
		} else {
			shuffleTilePoints();
			smartTiled = false;
			NestedViewSwitcher.TreeNode<NestedPhoto> root = null;
			NestedViewSwitcher.TreeNode<NestedPhoto> lastNode = null;
			// The first path becomes the root, and each further path becomes the child of the one
			// before it, forming a chain.
			NestedPhoto newPhoto = NestedPhoto.newGroupPhoto(selectedPaths.get(0), String.valueOf(++tempIdCounter));
			root = new NestedViewSwitcher.TreeNode<NestedPhoto>(newPhoto);
			lastNode = root;
			smartNodes.clear();
			smartNodes.add(root);
			// Positions come from consecutive shuffled grid points after a random start and wrap
			// at 25; for example, a start of 24 gives indexes 0, 1, 2 for the next photos.
			int randomStart = new Random().nextInt(tilePoints.size());
			for (int i = 1; i < selectedPaths.size(); i++) {
				int index = ( randomStart + i ) % tilePoints.size();
				PointF p = tilePoints.get(index);
				NestedPhoto photo = new NestedPhoto();
				photo.setImg(selectedPaths.get(i));
				photo.setPoint_x(p.x);
				photo.setPoint_y(p.y);
				photo.setParent_temp_id(lastNode.data.getTemp_id());
				photo.setTemp_id(String.valueOf(++tempIdCounter));
				NestedViewSwitcher.TreeNode<NestedPhoto> node = new NestedViewSwitcher.TreeNode<NestedPhoto>(photo);
				lastNode.addChild(node);
				lastNode = node;
			}
			smartRoot = root;
			mNestedSwitcher.addViewFromFactory();
		}
	}

	/**
	 * 网格展开
	 */
	@OnClick(R.id.btn_smart_2)
	void smartTile() {
		if (selectedPaths.isEmpty()) {
			smartRoot = null;
			smartNodes.clear();
		} else {
			// Unlike smartLinear, every further path becomes a direct child of the root, giving
			// one level.
			smartTiled = true;
			shuffleTilePoints();
			NestedViewSwitcher.TreeNode<NestedPhoto> root = null;
			NestedPhoto newPhoto = NestedPhoto.newGroupPhoto(selectedPaths.get(0), String.valueOf(++tempIdCounter));
			root = new NestedViewSwitcher.TreeNode<NestedPhoto>(newPhoto);
			smartNodes.clear();
			smartNodes.add(root);
			int randomStart = new Random().nextInt(tilePoints.size());
			for (int i = 1; i < selectedPaths.size(); i++) {
				int index = ( randomStart + i ) % tilePoints.size();
				PointF p = tilePoints.get(index);
				NestedPhoto photo = new NestedPhoto();
				photo.setImg(selectedPaths.get(i));
				photo.setPoint_x(p.x);
				photo.setPoint_y(p.y);
				photo.setParent_temp_id(newPhoto.getTemp_id());
				photo.setTemp_id(String.valueOf(++tempIdCounter));
				NestedViewSwitcher.TreeNode<NestedPhoto> node = new NestedViewSwitcher.TreeNode<NestedPhoto>(photo);
				root.addChild(node);
			}
			smartRoot = root;
			mNestedSwitcher.addViewFromFactory();
		}
	}

	/**
	 * Shared callback used when switching to a node from the bottom strip or after edits.
	 */
	NestedViewSwitcher.ManualSwitchCallback switchCallback	= new EditExpandPhotoAct$10(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_edit);
		setFullScreen(false);
		// Injection must come before applyMode, which reads the injected buttons and panels.
		ButterKnife.inject(this);
		AsyncImage.clearMemoryCache();
		applyMode(false);
		registerFinishReceiver();
		Intent intent = getIntent();
		tags = intent.getStringExtra("tags");

		switcherAdapter = new EditExpandPhotoAct$MySwitcherAdapter(this);
		mNestedSwitcher.setAdapter(switcherAdapter);

		groupEditListener = new EditExpandPhotoAct$2(this);

		onChangeListener = new EditExpandPhotoAct$3(this);

		mNestedSwitcher.setGroupListener(groupEditListener);
		mNestedSwitcher.setOnChangeListener(onChangeListener);
		// 打开相机
		if (savedInstanceState == null) {
			// Only on a fresh start; an activity recreated from saved state does not reopen the
			// camera.
			CameraAct.start(EditExpandPhotoAct.this, requestCapture);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The node lists are static and outlive this instance, so they are emptied for the next
		// one.
		unregisterAppReceiver(finishReceiver);
		manualNodes.clear();
		smartNodes.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request.
		if (resultCode == Activity.RESULT_OK) {
			String path = null;
			switch (requestCode) {
			case requestCapture: // 单张拍摄
				path = data.getStringExtra("path");
				// An empty capture path leads to the multi-pick screen with the remaining room,
				// for example 6 left after 3 selections.
				if (TextUtils.isEmpty(path)) {
					int remain = maxPhotos - selectedPaths.size();
					if (remain > 0) {
						ChoosePhotoAct.start(this, requestMultiPick, remain);
					} else {
						AppUtils.showToast(getApplicationContext(), R.string.toast_expand_limited);
					}
				} else {
					selectedPaths.add(path);
					selectedPathSet.add(path);
					selectionChanged = true;
					// A pending tap turns the image into a circle under the selected node;
					// otherwise it becomes a new group.
					if (awaitingPhotoPick) {
						addPhoto(false, path);
					} else {
						addGroup(path);
					}
				}
				break;

			case requestAlbum: // 相册选择
				path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					selectedPaths.add(path);
					selectedPathSet.add(path);
					selectionChanged = true;
					if (awaitingPhotoPick) {
						addPhoto(false, path);
					} else {
						addGroup(path);
					}
				}
				break;

			case requestMultiPick:
				ArrayList<String> pathList = (ArrayList<String>) data.getSerializableExtra("data");
				if (pathList != null && !pathList.isEmpty()) {
					// A single image goes through the crop screen and comes back as requestAlbum.
					// Several images are cropped together in the background, which then switches
					// to smart mode.
					if (pathList.size() == 1) {
						CropPhotoAct.start(this, pathList.get(0), requestAlbum);
					} else {
						new EditExpandPhotoAct$CropPhotoListTask(this, pathList).execute();
					}
				}
				break;

			case requestAddText:
				String text = data.getStringExtra("text");
				if (!TextUtils.isEmpty(text)) {
					addPhoto(true, text);
				}
				break;

			case requestEditText:
				text = data.getStringExtra("text");
				if (!TextUtils.isEmpty(text)) {
					setCurrentDescription(text);
				}
				break;

			case requestFilterPick:
				path = data.getStringExtra("path");
				if (filterPanel != null && !TextUtils.isEmpty(path)) {
					// Shows the picked image in the open filter panel.
					Bitmap newImage = AsyncImage.getFileBitmap(path);
					filterPanel.showBitmap(newImage);
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the expand panel's bottom and commits the edits, then closes a visible
		// filter panel, and only after that leaves the screen.
		boolean stateProcessed = false;
		if (expandPanel != null) {
			stateProcessed = expandPanel.hideBottomIfShown();
		}
		if (stateProcessed) {
			finishEditing(false);
		} else {
			if (filterPanel != null) {
				stateProcessed = filterPanel.hideIfVisible();
			}
			if (!stateProcessed) {
				super.onBackPressed();
			}
		}
	}
}
