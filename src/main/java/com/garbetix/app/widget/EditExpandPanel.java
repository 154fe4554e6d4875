/*
 * Editing overlay for an EditExpandPhotoAct: a pop-up menu of text, eye, picture and gallery
 * buttons with an inline text input, plus a bottom panel listing rows keyed by
 * NestedViewSwitcher.Circle. The constructor inflates both view stubs and binds them. The button
 * handlers then toggle visibility and run scale animations, passing the user's choices to the
 * listener. itemViews maps each circle to its row so the row can be removed or retitled later. The
 * tips label is hidden when a row is added and shown again when the list empties.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garbetix.app.EditExpandPhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.util.AsyncImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditExpandPanel {

    // button
    @InjectView(R.id.btn_text) Button btn_text;
    @InjectView(R.id.btn_eye) Button btn_eye;
    @InjectView(R.id.btn_picture) Button btn_picture;
    @InjectView(R.id.btn_gallery) Button btn_gallery;

    // container
    @InjectView(R.id.lay_container) LinearLayout lay_container;
    @InjectView(R.id.lay_input) View lay_input;
    @InjectView(R.id.et_input) EditText et_input;

    // animation
    private final long animationDuration = 500;
    /**
     * Scale keyframes: bounceIn overshoots to 1.2, dips to 0.9, then settles at 1.0, and popIn
     * overshoots to 1.2 from half size.
     */
    private final float scaleLarge = 1.2f;
    private final float scaleSmall = 0.9f;

    // bottom panel
    private View bottomPanel = null;
    private EditExpandPanel$EditExpandBottom bottom = null;

    /**
     * Rows of the bottom list keyed by circle; adding a second row for the same circle replaces
     * the map entry, but the earlier row stays in the container.
     */
    private Map<NestedViewSwitcher.Circle, View> itemViews = new HashMap<>();

    /**
     * May be null; each call into it, here, in EditExpandBottom and in ItemClicker, is guarded by
     * a null check.
     */
    EditExpandPanel$Listener listener = null;

    public EditExpandPanel(EditExpandPhotoAct parent, EditExpandPanel$Listener listener) {
        this.listener = listener;

        // ViewStub.inflate replaces the stub in the hierarchy, so this relies on the stub still
        // being present in the activity when the panel is built.
        View rootView = ((ViewStub) parent.findViewById(R.id.view_stub_editexpand)).inflate();
        ButterKnife.inject(this, rootView);

        // A tap on the container itself, rather than on one of its buttons, closes the menu.
        lay_container.setOnClickListener(new EditExpandPanel$1(this));

        // The menu starts hidden; showMenu or showBottomPanel reveals it.
        lay_container.setVisibility(View.INVISIBLE);

        bottomPanel = ((ViewStub) parent.findViewById(R.id.view_stub_editexpand_bottom)).inflate();
        // The bottom must be built after its stub is inflated, since it binds its views from
        // bottomPanel.
        bottom = new EditExpandPanel$EditExpandBottom(this, bottomPanel);
    }

    /**
     * Makes v visible and plays a 500 ms scale pulse on both axes, 1.0 to 1.2 to 0.9 and back to
     * 1.0; because it ends at 1.0, it also restores a view that hideView shrank to zero.
     */
    private void bounceIn(View v) {
        v.setVisibility(View.VISIBLE);

        ObjectAnimator scaleX = ObjectAnimatorHelper.ofScaleX(v, 1.0f, scaleLarge, scaleSmall, 1.0f);
        ObjectAnimator scaleY = ObjectAnimatorHelper.ofScaleY(v, 1.0f, scaleLarge, scaleSmall, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(animationDuration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Like bounceIn, but it grows from half size, holds the 1.2 overshoot across two keyframes and
     * runs 1.6 times longer: 500 * 1.6 = 800 ms.
     */
    private void popIn(View v) {
        v.setVisibility(View.VISIBLE);

        ObjectAnimator scaleX = ObjectAnimatorHelper.ofScaleX(v, 0.5f, scaleLarge, scaleLarge, 1.0f);
        ObjectAnimator scaleY = ObjectAnimatorHelper.ofScaleY(v, 0.5f, scaleLarge, scaleLarge, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration((long)(animationDuration * 1.6f));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * With anim, v shrinks to scale zero over 500 ms and is set INVISIBLE only when the animation
     * ends; without anim, it becomes INVISIBLE at once and keeps its current scale.
     */
    private void hideView(final View v, boolean anim) {
        if (anim) {
            ObjectAnimator scaleX = ObjectAnimatorHelper.ofScaleX(v, 1.0f, 0.0f);
            ObjectAnimator scaleY = ObjectAnimatorHelper.ofScaleY(v, 1.0f, 0.0f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(animationDuration);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addListener(new EditExpandPanel$2(this, v));
            set.start();
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the container and, without animation, the picture and gallery buttons; text and eye
     * keep their own visibility and are hidden only through their container.
     */
    final void hideMenu() {
        lay_container.setVisibility(View.INVISIBLE);

        hideView(btn_gallery, false);
        hideView(btn_picture, false);
    }

    /**
     * The input counts as showing only when it is VISIBLE; hideInput uses GONE.
     */
    final boolean isInputShowing() {
        return lay_input.getVisibility() == View.VISIBLE;
    }

    final void hideInput() {
        // Clearing the text here means the next showInput starts empty, unless showInputWithText
        // fills it.
        et_input.setText(null);
        lay_input.setVisibility(View.GONE);
    }

    private void showInput() {
        lay_input.setVisibility(View.VISIBLE);
        et_input.requestFocus();
    }

    @OnClick(R.id.btn_text)
    void onTextClick() {
        hideMenu();
        showInput();
    }

    @OnClick(R.id.btn_eye)
    void onEyeClick() {
        // Swaps the eye button for the picture and gallery buttons: eye shrinks away while the
        // other two grow in.
        hideView(btn_eye, true);
        popIn(btn_picture);
        popIn(btn_gallery);
    }

    @OnClick(R.id.btn_picture)
    void onPictureClick() {
        // The menu is closed before the listener is told, so it is already hidden while the
        // request is handled.
        hideMenu();
        if (listener != null)
            listener.onPictureRequested();
    }

    @OnClick(R.id.btn_gallery)
    void onGalleryClick() {
        hideMenu();
        if (listener != null)
            listener.onGalleryRequested();
    }

    /**
     * Appends one row for photo to the bottom list and maps it to circle. A text photo shows its
     * description with the text marker. Otherwise the content view is removed and the image file
     * loads into the photo view. The row is inflated without attaching so that addView places it
     * at the end.
     */
    public void addPhotoItem(final Context context, NestedPhoto photo, NestedViewSwitcher.Circle circle) {
        boolean isText = photo.isText();
        final View item = LayoutInflater.from(context).inflate(R.layout.item_view_switcher_bottom, bottom.lay_container, false);
        EditExpandPanel$EditExpandBottomItemHolder holder = new EditExpandPanel$EditExpandBottomItemHolder(item);
        if (isText) {
            holder.tv_content.setText(photo.getDescription());
            holder.tv_indictor.setBackgroundResource(R.drawable.circle_text);
        } else {
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_indictor.setBackgroundResource(R.drawable.circle_photo);
            AsyncImage.displayFileExact(context, new File(photo.getImg()), holder.iv_photo);
        }

        // The holder is kept as the tag so updateItemText can reach the content view later.
        item.setTag(holder);
        bottom.lay_container.addView(item);

        // After an add, the list has at least one row, so the tips label is hidden.
        if (bottom.lay_container.getChildCount() > 0)
            bottom.tv_tips.setVisibility(View.INVISIBLE);

        item.setOnClickListener(new EditExpandPanel$ItemClicker(this, circle));
        itemViews.put(circle, item);
    }

    /**
     * Builds the same row as addPhotoItem, but the caller supplies the kind and content: content
     * is the shown text when isText, otherwise it is a file path for the image.
     */
    public void addTextItem(final Context context, boolean isText, String content, NestedViewSwitcher.Circle circle) {
        final View item = LayoutInflater.from(context).inflate(R.layout.item_view_switcher_bottom, bottom.lay_container, false);
        EditExpandPanel$EditExpandBottomItemHolder holder = new EditExpandPanel$EditExpandBottomItemHolder(item);
        if (isText) {
            holder.tv_content.setText(content);
            holder.tv_indictor.setBackgroundResource(R.drawable.circle_text);
        } else {
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_indictor.setBackgroundResource(R.drawable.circle_photo);
            AsyncImage.displayFileExact(context, new File(content), holder.iv_photo);
        }

        item.setTag(holder);
        bottom.lay_container.addView(item);

        if (bottom.lay_container.getChildCount() > 0)
            bottom.tv_tips.setVisibility(View.INVISIBLE);

        item.setOnClickListener(new EditExpandPanel$ItemClicker(this, circle));
        itemViews.put(circle, item);
    }

    public void removeItem(NestedViewSwitcher.Circle circle) {
        // Drops the mapping and the row together; the tips label returns once the last row is
        // gone.
        View rs = itemViews.remove(circle);
        bottom.lay_container.removeView(rs);

        if (bottom.lay_container.getChildCount() <= 0)
            bottom.tv_tips.setVisibility(View.VISIBLE);
    }

    public void updateItemText(NestedViewSwitcher.Circle circle, String text) {
        View item = itemViews.get(circle);
        // A circle with no row is ignored.
        if (item != null)
            ((EditExpandPanel$EditExpandBottomItemHolder) item.getTag()).tv_content.setText(text);
    }

    public void showInputWithText(String text) {
        // Shows and focuses the input first, then fills it, so the given text is ready to edit.
        showInput();
        et_input.setText(text);
    }

    public boolean isBottomShowing() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        // Reveals the container and bounces in only text and eye; picture and gallery keep
        // whatever visibility hideMenu or hideView left them in.
        lay_container.setVisibility(View.VISIBLE);

        bounceIn(btn_text);
        bounceIn(btn_eye);
    }

    public void showBottomPanel() {
        bottomPanel.setVisibility(View.VISIBLE);
        lay_container.setVisibility(View.INVISIBLE);
        showMenu();
    }

    /**
     * Shows the bottom list while keeping the menu container hidden.
     */
    public void showBottomOnly() {
        bottomPanel.setVisibility(View.VISIBLE);
        lay_container.setVisibility(View.INVISIBLE);
    }

    public void hideBottomPanel() {
        // Hides the bottom, closes the menu, and clears and removes the input, so no part of the
        // panel stays visible.
        bottomPanel.setVisibility(View.INVISIBLE);
        hideMenu();
        hideInput();
    }

    /**
     * Removes every row and shows the tips label; itemViews keeps its entries, so removeItem or
     * updateItemText for an old circle still finds the detached row.
     */
    public void clearItems() {
        bottom.lay_container.removeAllViews();
        bottom.tv_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the bottom was visible and has now been hidden, and false when there was
     * nothing to hide, so the caller can tell whether anything changed.
     */
    public boolean hideBottomIfShown() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomPanel();
            return true;
        }
        return false;
    }
}
