/*
 * Shows a tree of data nodes one level at a time: the current node's data is bound to a view that
 * fades in, and each of its children is drawn on top as a circle, which may pulse, at a position
 * the adapter chooses. Outside editing, tapping a plain circle descends into that child, tapping a
 * text circle pops up its text, and tapping the background climbs to the parent. Circle arrays are
 * built lazily per node and cached until the adapter's data is reloaded. The first switch to the
 * root waits until onMeasure has produced a non-empty size. In editing mode circles can be
 * dragged, added temporarily or hidden, and taps and drags are reported to a GroupEditListener as
 * fractions of the view size.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.garbetix.app.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class NestedViewSwitcher extends CustomViewSwitcher {

    /**
     * Hit area and drawing state for one child node; the center and radius are in this view's
     * pixels.
     */
    public static class Circle {
        public int centerX;
        public int centerY;
        public int radius;
        public boolean isText;
        public String text;
        public TreeNode<?> node;

        public Circle(TreeNode<?> node) {
            this.node = node;
        }

        /**
         * Tests the bounding square of the circle rather than the disc, with open edges: radius 30
         * centered at (100, 100) accepts (129, 129) but not (130, 100).
         */
        public boolean contains(float x, float y) {
            return (centerX - radius < x && centerX + radius > x) &&
                    (centerY - radius < y && centerY + radius > y);
        }
    }

    /**
     * Receives the node that became current after a switch.
     */
    public interface OnChaneListener {
        void onNodeChanged(TreeNode<?> node);
    }

    /**
     * Editing callbacks; positions are passed as fractions of this view's width and height.
     */
    public interface GroupEditListener {
        void onCircleTap(Circle circle);

        void onBackgroundTap(float circleRatioX, float circleRatioY);

        void onCircleMoved(Circle circle, float centerRatioX, float centerRatioY);
    }

    /**
     * Lets a caller fill the incoming view itself instead of going through the adapter's bindView.
     */
    public static interface ManualSwitchCallback<V extends View> {
        void onSwitch(V target, TreeNode<?> node);
    }

    /**
     * Minimal mutable tree; parent and children links are kept consistent by addChild, removeChild
     * and detach.
     */
    public static class TreeNode<D> {
        public TreeNode<D> parent;
        public List<TreeNode<D>> children;

        public D data;

        public TreeNode(D data) {
            this.data = data;
            this.children = new ArrayList<TreeNode<D>>();
        }

        /**
         * Unlinks this node from its parent and then recursively detaches the whole subtree, so
         * afterwards no node below keeps a parent or any children.
         */
        public void detach() {
            if (parent != null) {
                parent.removeChild(this);
                this.parent = null;
            }

            // Each child's detach calls removeChild on this node, so the list is walked from its end.
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).detach();
            }

            children.clear();
        }

        /**
         * Does not remove the child from a former parent's list, so a node that already has a
         * parent should be detached first.
         */
        public void addChild(TreeNode<D> child) {
            child.parent = this;
            children.add(child);
        }

        /**
         * Counts all nodes below this one, not including itself: a node with two children, one of
         * which has three children, gives 2 + 3 = 5.
         */
        public int countDescendants() {
            int result = children.size();
            for (int i = 0; i < children.size(); i++) {
                result += children.get(i).countDescendants();
            }
            return result;
        }

        /**
         * Ignores a node that is not a direct child of this one.
         */
        public void removeChild(TreeNode<D> child) {
            if (child.parent == this) {
                child.parent = null;
                children.remove(child);
            }
        }

        public TreeNode<D> getRoot() {
            return parent != null ? parent.getRoot() : this;
        }

        public boolean hasChildren() {
            return children.size() > 0;
        }

        /**
         * Collects data in pre-order: each child's data comes directly before the data of that
         * child's own subtree, and this node's data is not included.
         */
        public List<D> getDescendantData() {
            List<D> data = new ArrayList<D>();

            for (int i = 0; i < children.size(); i++) {
                TreeNode<D> child = children.get(i);
                data.add(child.data);
                if (child.hasChildren()) {
                    data.addAll(child.getDescendantData());
                }
            }
            return data;
        }

        public boolean hasParent() {
            return parent != null;
        }
    }

    /**
     * Supplies views, the tree, and per-child text and circle positions; makeView is final so the
     * switcher always gets its views through createView.
     */
    public static abstract class BaseSwitcherAdapter<V extends View, D> implements ViewSwitcher.ViewFactory {

        public abstract V createView();

        public abstract TreeNode<D> getRootNode();

        public abstract void bindView(V viewport, D data);

        public abstract boolean hasText(D childData);

        public abstract String getText(D childData);

        /**
         * Returns the pixel center of the circle for a child, given the switcher's current size.
         */
        public abstract Point getCirclePosition(int containerWidth, int containerHeight, D containerData);

        /**
         * Called instead of binding when the adapter's root node is null.
         */
        public void onViewCreated(V view) {
        }

        @Override
        public final View makeView() {
            return createView();
        }
    }

    /**
     * Passed to setChildLimit during init.
     */
    private final int childLimit = 3;

    private TreeNode<?> rootNode;
    /**
     * Height-to-width ratio applied in onMeasure.
     */
    private float ratio = 1f;

    private int circleRadius = 30;
    private int circleWaveWidth = 10;

    /**
     * Length of the fade in and out, and also the delay before the switcher becomes idle again
     * after showNext.
     */
    private final long animDuration = 500;
    /**
     * Time for the circle radius to shrink across the full wave width; together with the frame
     * interval it fixes frameCount.
     */
    private final long waveDuration = 2000;
    private final long idleFrameInterval = 100;
    private final long editFrameInterval = 16;
    /**
     * Editing redraws every 16 ms for smooth dragging; otherwise 100 ms is enough for the slow
     * pulse.
     */
    private long frameInterval = idleFrameInterval;
    private int frameCount;
    private float waveStep = 1;
    /**
     * Runs from 0 up to frameCount and back as the pulse advances; the radius drawn is radius
     * minus wavePhase times waveStep.
     */
    private int wavePhase = 0;
    private long lastFrameTime;
    private int touchSlop = 5;

    private Drawable circleNormal = null;
    private Drawable circleText = null;
    private Drawable circleNormalEditing = null;
    private Drawable circleTextEditing = null;
    private Drawable circleDrawable;
    private Drawable textCircleDrawable;
    private FrameLayout.LayoutParams groupParams = null;

    /**
     * Keyed by a parent node; holds one circle per child, in the order of that node's children
     * list.
     */
    private Map<Object, Circle[]> circlesByNode = new HashMap<Object, Circle[]>();
    /**
     * While non-null the popup is showing: draw skips all circles, and the next circle tap or back
     * step only hides it.
     */
    Circle popupCircle = null;
    private Drawable bgTextTopLeft;
    private Drawable bgTextTopRight;
    private Drawable bgTextBottomLeft;
    private Drawable bgTextBottomRight;

    private int textColor = 0xFF000000;
    private float textSize = 18;

    TextView popupText = null;

    private int maxEms = 10;

    private TreeNode<?> currentNode = null;

    /**
     * Circles are drawn only while idle; onCircleClicked, switchManually and switchToParent clear
     * it, and onIdle sets it again animDuration after showNext.
     */
    private boolean idle = true;
    private boolean waveDecreasing = false;

    BaseSwitcherAdapter adapter = null;
    private boolean factoryInstalled = false;
    private boolean editing = false;
    private Rect bounds = null;
    /**
     * Set once onMeasure yields a non-empty size; switches to the root wait for it because circle
     * positions need the view size.
     */
    private boolean measured = false;
    private boolean pendingSwitch = false;

    private GroupEditListener groupEditListener = null;
    private OnChaneListener onChangeListener = null;

    /**
     * Circles added while editing that belong to no cached node array.
     */
    private List<Circle> addedCircles = new ArrayList<Circle>();
    /**
     * Hidden circles are kept here rather than deleted from their node array, and both draw and
     * hit-testing skip them.
     */
    private List<Circle> removedCircles = new ArrayList<Circle>();
    private Circle touchedCircle = null;
    private float touchDownX;
    private float touchDownY;
    /**
     * Position of each circle before its first drag, so addPlaceholderView can put it back.
     */
    private Map<Circle, Point> originalPositions = new HashMap<Circle, Point>();

    private boolean animateCircles = true;
    /**
     * Text circles pulse only while editing unless this is set.
     */
    private boolean animateTextCircles = false;

    /**
     * Makes the switched views from the adapter with full-size params, while makeDefaultView hands
     * out the popup TextView sized to its text; makeView returns null when no adapter is set.
     */
    private CustomViewSwitcher$CustomViewFactory viewFactory = new CustomViewSwitcher$CustomViewFactory() {
        @Override
        public View makeDefaultView() {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            popupText.setLayoutParams(lp);
            return popupText;
        }

        @Override
        public View makeView() {
            View child = null;
            if (adapter != null) {
                child = adapter.makeView();
                child.setLayoutParams(getGroupParams());
            }
            return child;
        }
    };

    /**
     * Waits until the popup text has been measured, then moves it so the corner of its background
     * sits on the circle center, and removes itself after that one run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener popupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (popupCircle == null) {
                return;
            }

            // Acts only while the popup is still hidden, so layouts after it is shown do not move
            // it again.
            if (popupText.getVisibility() != VISIBLE) {
                float x = popupCircle.centerX;
                float y = popupCircle.centerY;
                // Offsets by quadrant: on a 1080 by 1080 view a circle at (800, 200) is right-top,
                // so the popup's left edge moves to 800 minus its width and its top stays at 200;
                // left-top needs no offset at all.
                float midX = getWidth() / 2;
                float midY = getHeight() / 2;
                if (x < midX) {
                    if (!(y < midY)) {
                        // Left-Bottom
                        y -= popupText.getMeasuredHeight();
                    }
                } else {
                    if (y < midY) {
                        // Right-Top
                        x -= popupText.getMeasuredWidth();
                    } else {
                        // Right-Bottom
                        x -= popupText.getMeasuredWidth();
                        y -= popupText.getMeasuredHeight();
                    }
                }

                // The 10 ms animation makes the move and the reveal happen together, since the
                // listener turns the popup visible when it starts.
                ViewPropertyAnimator.animate(popupText).x(x).y(y)
                        .setDuration(10L).setListener(popupAnimatorListener).start();
                // The older method name is needed below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    popupText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    popupText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        }
    };

    SimpleAnimatorListener popupAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            popupText.setVisibility(VISIBLE);
        }
    };

    public NestedViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * Reads size attributes, loads the normal and editing circle drawables plus the four popup
     * backgrounds, sets up 500 ms fade transitions and sizes the popup text by screen width.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NestedViewSwitcher);
        ratio = typedArray.getFloat(R.styleable.NestedViewSwitcher_ratio, ratio);
        circleRadius = typedArray.getDimensionPixelSize(R.styleable.NestedViewSwitcher_circleRadius, circleRadius);
        circleWaveWidth = typedArray.getDimensionPixelSize(R.styleable.NestedViewSwitcher_circleWaveWidth, circleWaveWidth);
        typedArray.recycle();

        circleNormal = context.getResources().getDrawable(R.drawable.circle_normal);
        circleNormalEditing = context.getResources().getDrawable(R.drawable.circle_normal_editing);
        circleText = context.getResources().getDrawable(R.drawable.circle_text);
        circleTextEditing = context.getResources().getDrawable(R.drawable.circle_text_editing);
        circleDrawable = circleNormal;
        textCircleDrawable = circleText;

        bgTextTopLeft = context.getResources().getDrawable(R.drawable.bg_expand_text_top_left);
        bgTextTopRight = context.getResources().getDrawable(R.drawable.bg_expand_text_top_right);
        bgTextBottomLeft = context.getResources().getDrawable(R.drawable.bg_expand_text_bottom_left);
        bgTextBottomRight = context.getResources().getDrawable(R.drawable.bg_expand_text_bottom_right);

        groupParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Must run after circleWaveWidth is read from attributes, since waveStep is derived from
        // it.
        updateFrameInterval();

        AlphaAnimation in = new AlphaAnimation(0, 1);
        in.setDuration(animDuration);
        in.setFillAfter(true);

        AlphaAnimation out = new AlphaAnimation(1, 0);
        out.setDuration(animDuration);
        out.setFillAfter(true);

        setInAnimation(in);
        setOutAnimation(out);

        // Without this the view would skip its own draw and no circles would appear.
        setWillNotDraw(false);
        setChildLimit(childLimit);

        popupText = new TextView(context);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: a 720 pixel wide screen gets at most 9 ems of text at 17 sp; anything narrower
        // than 720 gets 8 ems at 16 sp.
        if (metrics.widthPixels >= 1080) {
            maxEms = 10;
            textSize = 18f;
        } else if (metrics.widthPixels >= 720) {
            maxEms = 9;
            textSize = 17f;
        } else {
            maxEms = 8;
            textSize = 16f;
        }
        popupText.setMaxEms(maxEms);
        popupText.setTextSize(textSize);
        popupText.setTextColor(textColor);
    }

    /**
     * Builds the circle array for a node's children the first time that node is shown and reuses
     * it afterwards, then makes the node current and notifies the listener. A leaf node gets no
     * array, so getCurrentCircles returns null and no circles are drawn.
     */
    private void switchToNode(TreeNode<?> node) {
        int size = node.children.size();
        if (size > 0) {
            if (getCircles(node) == null) {
                Circle[] circles = new Circle[size];
                circlesByNode.put(node, circles);

                TreeNode<?> child;
                for (int i = 0; i < size; i++) {
                    child = node.children.get(i);
                    circles[i] = new Circle(child);
                    circles[i].radius = circleRadius;
                    circles[i].isText = adapter.hasText(child.data);
                    if (circles[i].isText) {
                        circles[i].text = adapter.getText(child.data);
                    }
                    // Before the first layout getWidth is 0, so the measured size is used instead.
                    int width = getWidth() != 0 ? getWidth() : getMeasuredWidth();
                    int height = getHeight() != 0 ? getHeight() : getMeasuredHeight();
                    Point p = adapter.getCirclePosition(width, height, child.data);
                    circles[i].centerX = p.x;
                    circles[i].centerY = p.y;
                }
                postInvalidate();
            }
        }
        currentNode = node;
        if (onChangeListener != null) {
            onChangeListener.onNodeChanged(currentNode);
        }
    }

    /**
     * Example: editing gives 2000 / 16 = 125 frames, so with a 10 pixel wave width each frame
     * shrinks the radius by 0.08; idle gives 20 frames at 0.5 each. In both modes the radius dips
     * by the full wave width at the peak.
     */
    private void updateFrameInterval() {
        if (editing) {
            frameInterval = editFrameInterval;
        } else {
            frameInterval = idleFrameInterval;
        }
        frameCount = (int) (waveDuration / frameInterval);
        waveStep = (float) circleWaveWidth / frameCount;
    }

    /**
     * Performs the root switch deferred by resetChildVisibility once both a measurement and a
     * pending request exist; clearing the flag first makes it run only once.
     */
    private void applyPendingSwitch() {
        if (measured && pendingSwitch) {
            pendingSwitch = false;

            View next = getNextView();
            adapter.bindView(next, rootNode.data);
            showNext();

            switchToNode(rootNode);
        }
    }

    /**
     * Clearing popupCircle lets draw paint circles again on the next frame.
     */
    private void hidePopup() {
        popupCircle = null;
        popupText.setVisibility(INVISIBLE);
        postInvalidate();
    }

    /**
     * Creates an editing-only circle from a center given as fractions of the view: centerRatio
     * (0.25, 0.5) on a 1000 by 600 view gives (250, 300). The node is stored as given, and the
     * circle joins no node's array.
     */
    public Circle addTemporaryCircle(boolean isText, PointF centerRatio, TreeNode<?> node) {
        if (!editing) {
            throw new IllegalStateException("Temporary child can be added only when setEditing as true");
        }

        Circle result = new Circle(node);
        result.centerX = (int) (getWidth() * centerRatio.x);
        result.centerY = (int) (getHeight() * centerRatio.y);
        result.radius = circleRadius;
        result.isText = isText;
        addedCircles.add(result);
        postInvalidate();
        return result;
    }

    /**
     * Every switch path goes through here, so each switch ends with circles reappearing after the
     * cross-fade.
     */
    @Override
    public void showNext() {
        super.showNext();
        // become idle again once the animation is done
        scheduleIdle();
    }

    /**
     * A temporary circle is dropped outright; a node's circle is only marked hidden, since its
     * array keeps the layout. Either way any saved original position is forgotten.
     */
    public void removeCircle(Circle circle) {
        originalPositions.remove(circle);
        if (addedCircles.contains(circle)) {
            addedCircles.remove(circle);
        } else {
            removedCircles.add(circle);
        }
        postInvalidate();
    }

    /**
     * Works like a circle tap, but the caller fills the next view through the callback; the popup
     * is closed first, and circles stay hidden until the fade ends.
     */
    public void switchManually(ManualSwitchCallback switchCallback, TreeNode<?> node) {
        idle = false;
        hidePopup();

        switchCallback.onSwitch(getNextView(), node);
        showNext();

        switchToNode(node);
    }

    public Circle[] getCircles(TreeNode<?> parentNode) {
        return circlesByNode.get(parentNode);
    }

    /**
     * Reloads from the adapter: the circle cache is dropped and the root is re-read, and its view
     * is shown now if a size is known, or later from onMeasure otherwise.
     */
    @Override
    public void resetChildVisibility() {
        super.resetChildVisibility();

        if (adapter != null) {
            idle = true;
            pendingSwitch = false;
            circlesByNode.clear();

            rootNode = adapter.getRootNode();

            if (rootNode == null) {
                adapter.onViewCreated(getCurrentView());
            } else {
                if (measured) {
                    View next = getNextView();
                    adapter.bindView(next, rootNode.data);
                    showNext();

                    switchToNode(rootNode);
                } else {
                    pendingSwitch = true;
                }
            }
        }
    }

    /**
     * With the popup open, any circle tap only closes it. A text circle opens the popup; any other
     * circle descends into its node by binding the node's data to the next view.
     */
    protected void onCircleClicked(Circle circle) {
        if (popupCircle != null) {
            hidePopup();
        } else {
            boolean isText = adapter.hasText(circle.node.data);
            if (isText) {
                popupCircle = circle;
                showPopup();
            } else {
                idle = false;

                View next = getNextView();
                adapter.bindView(next, circle.node.data);
                showNext();

                switchToNode(circle.node);
                if (onChangeListener != null) {
                    onChangeListener.onNodeChanged(currentNode);
                }
            }
        }
    }

    /**
     * Reloads everything from the adapter, the same as resetChildVisibility.
     */
    public void addViewFromFactory() {
        resetChildVisibility();
    }

    /**
     * Moves every dragged circle back to where it was before its first drag and drops the
     * temporary circles; hidden circles stay hidden.
     */
    public void addPlaceholderView() {
        Set<Entry<Circle, Point>> entrySet = originalPositions.entrySet();
        for (Entry<Circle, Point> entry : entrySet) {
            Circle circle = entry.getKey();
            Point original = entry.getValue();
            circle.centerX = original.x;
            circle.centerY = original.y;
        }

        originalPositions.clear();
        addedCircles.clear();

        postInvalidate();
    }

    /**
     * Draws the switched views first and then, while idle and not showing the popup, the current
     * node's circles, followed by any temporary circles when editing. A pulsing circle also drives
     * the next frame.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (popupCircle != null) {
            return;
        }

        boolean doPostInvalidate = false;
        if (idle && currentNode != null) {
            Circle[] circles = getCurrentCircles();
            // draw the current node's circles
            if (circles != null && circles.length > 0) {
                Circle circle;
                for (int i = 0; i < circles.length; i++) {
                    circle = circles[i];

                    if (removedCircles.contains(circle)) {
                        continue;
                    }

                    int centerX = circle.centerX;
                    int centerY = circle.centerY;
                    // Worked example: radius 30 and wave width 10 in idle mode at wavePhase 20
                    // give 30 - 20 * 0.5 = 20 pixels.
                    float radius = circle.radius - wavePhase * waveStep;

                    if (circle.isText) {
                        if (animateTextCircles || editing) {
                            doPostInvalidate = true;
                        } else {
                            // not animate text, draw real radius
                            radius = circle.radius;
                        }

                        textCircleDrawable.setBounds((int) (centerX - radius), (int) (centerY - radius),
                                (int) (centerX + radius), (int) (centerY + radius));
                    } else {
                        if (animateCircles || editing) {
                            doPostInvalidate = true;
                            circleDrawable.setBounds((int) (centerX - radius), (int) (centerY - radius),
                                    (int) (centerX + radius), (int) (centerY + radius));
                        }

                    }

                    // Clipping to the bounds keeps the drawable from painting outside its circle
                    // box.
                    canvas.save();
                    if (circle.isText) {
                        canvas.clipRect(textCircleDrawable.getBounds());
                        textCircleDrawable.draw(canvas);
                    } else {
                        canvas.clipRect(circleDrawable.getBounds());
                        circleDrawable.draw(canvas);
                    }
                    canvas.restore();
                }
            }

            // draw temporary circles
            if (editing && addedCircles.size() > 0) {
                for (int i = 0; i < addedCircles.size(); i++) {
                    Circle circle = addedCircles.get(i);

                    if (removedCircles.contains(circle)) {
                        continue;
                    }

                    int centerX = circle.centerX;
                    int centerY = circle.centerY;
                    float radius = circle.radius - wavePhase * waveStep;

                    if (circle.isText) {
                        if (animateTextCircles || editing) {
                            doPostInvalidate = true;
                        } else {
                            // not animate text, draw real radius
                            radius = circle.radius;
                        }
                        textCircleDrawable.setBounds((int) (centerX - radius), (int) (centerY - radius),
                                (int) (centerX + radius), (int) (centerY + radius));
                    } else {
                        if (animateCircles || editing) {
                            doPostInvalidate = true;
                            circleDrawable.setBounds((int) (centerX - radius), (int) (centerY - radius),
                                    (int) (centerX + radius), (int) (centerY + radius));
                        }
                    }

                    canvas.save();
                    if (circle.isText) {
                        canvas.clipRect(textCircleDrawable.getBounds());
                        textCircleDrawable.draw(canvas);
                    } else {
                        canvas.clipRect(circleDrawable.getBounds());
                        circleDrawable.draw(canvas);
                    }
                    canvas.restore();
                }
            }

            // control wave status
            if (doPostInvalidate) {
                long now = System.currentTimeMillis();
                if (now - lastFrameTime >= frameInterval) {
                    lastFrameTime = now;
                    if (wavePhase >= frameCount) {
                        waveDecreasing = true;
                    } else if (wavePhase <= 0) {
                        waveDecreasing = false;
                    }
                    if (waveDecreasing) {
                        wavePhase--;
                    } else {
                        wavePhase++;
                    }
                    postInvalidateDelayed(frameInterval);
                }
            }
        }
    }

    /**
     * Drops temporary circles and saved positions when anything is pending, without moving dragged
     * circles back.
     */
    public void clearPending() {
        if (!(addedCircles.isEmpty() && removedCircles.isEmpty())) {
            originalPositions.clear();
            addedCircles.clear();
            postInvalidate();
        }
    }

    /**
     * The delay matches the fade length.
     */
    void scheduleIdle() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onIdle();
            }
        }, animDuration);
    }

    void onIdle() {
        idle = true;
        postInvalidate();
    }

    protected FrameLayout.LayoutParams getChildParams() {
        return new FrameLayout.LayoutParams(circleRadius, circleRadius);
    }

    public Circle[] getCurrentCircles() {
        return currentNode != null ? circlesByNode.get(currentNode) : null;
    }

    protected FrameLayout.LayoutParams getGroupParams() {
        return groupParams;
    }

    /**
     * With the popup open, back only closes it; otherwise this moves to the parent node, and it
     * does nothing at the root.
     */
    protected void switchToParent() {
        // 如果弹出后，点返回
        if (popupCircle != null) {
            hidePopup();
        } else if (currentNode != null && currentNode.parent != null) {
            idle = false;

            View next = getNextView();
            adapter.bindView(next, currentNode.parent.data);
            showNext();

            switchToNode(currentNode.parent);
            if (onChangeListener != null) {
                onChangeListener.onNodeChanged(currentNode);
            }
        }
    }

    /**
     * Picks the popup background by which quadrant of the view holds the circle center;
     * registering the layout listener before setting the text lets it place the popup once the new
     * text is measured.
     */
    public void showPopup() {
        if (popupCircle == null) {
            return;
        }

        float x = popupCircle.centerX;
        float y = popupCircle.centerY;
        float midX = getWidth() / 2;
        float midY = getHeight() / 2;
        if (x < midX) {
            if (y < midY) {
                // Left-Top
                popupText.setBackgroundDrawable(bgTextTopLeft);
            } else {
                // Left-Bottom
                popupText.setBackgroundDrawable(bgTextBottomLeft);
            }
        } else {
            if (y < midY) {
                // Right-Top
                popupText.setBackgroundDrawable(bgTextTopRight);
            } else {
                // Right-Bottom
                popupText.setBackgroundDrawable(bgTextBottomRight);
            }
        }

        popupText.getViewTreeObserver().addOnGlobalLayoutListener(popupLayoutListener);
        popupText.setText(popupCircle.text);
    }

    /**
     * Keeps the measured width and derives the height from ratio: width 1080 with ratio 0.75 gives
     * 810. The resulting bounds also limit where a dragged circle may go.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = (int) (measuredWidth * ratio);
        setMeasuredDimension(measuredWidth, measuredHeight);

        bounds = new Rect(0, 0, measuredWidth, measuredHeight);

        if (!bounds.isEmpty()) {
            measured = true;
            applyPendingSwitch();
        }
    }

    /**
     * Hit-tests on down, acts on up and reports drags when the gesture ends; all gesture state
     * lives in the touchDown fields and touchedCircle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                Circle circle;
                // Takes the first visible circle of the current node under the finger; this relies
                // on touchedCircle having been cleared when the previous gesture ended.
                Circle[] circles = getCurrentCircles();
                if (circles != null && circles.length > 0) {
                    for (int i = 0; i < circles.length; i++) {
                        circle = circles[i];
                        if (circle.contains(touchDownX, touchDownY) && !removedCircles.contains(circle)) {
                            touchedCircle = circle;
                            break;
                        }
                    }
                }

                // Temporary circles are checked only when no node circle matched.
                if (touchedCircle == null) {
                    for (int i = 0; i < addedCircles.size(); i++) {
                        circle = addedCircles.get(i);
                        if (circle.contains(touchDownX, touchDownY)) {
                            touchedCircle = circle;
                            break;
                        }
                    }
                }

                // Saves the position only on the first touch of a circle, so repeated drags still
                // restore to the original spot.
                if (touchedCircle != null) {
                    Point p = originalPositions.get(touchedCircle);
                    if (p == null) {
                        p = new Point(touchedCircle.centerX, touchedCircle.centerY);
                        originalPositions.put(touchedCircle, p);
                    }
                }

                // Returning true claims the gesture so the later events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                if (editing) {
                    // Staying within touchSlop (5 pixels) on both axes counts as a tap; a
                    // background tap at (540, 270) on a 1080 by 540 view reports (0.5, 0.5).
                    if (Math.abs(touchDownX - x) <= touchSlop
                            && Math.abs(touchDownY - y) <= touchSlop) {
                        if (groupEditListener != null) {
                            if (touchedCircle != null) {
                                groupEditListener.onCircleTap(touchedCircle);
                            } else {
                                float ratioX = touchDownX / getWidth();
                                float ratioY = touchDownY / getHeight();
                                groupEditListener.onBackgroundTap(ratioX, ratioY);
                            }
                        }
                    }
                } else {
                    if (idle) {
                        if (touchedCircle != null) {
                            // Both the down point and the up point must lie inside the circle for
                            // it to count as a click.
                            if (touchedCircle.contains(touchDownX, touchDownY) &&
                                    touchedCircle.contains(x, y)) {
                                onCircleClicked(touchedCircle);
                            }
                        } else {
                            // A background tap tolerates movement up to circleRadius, which is
                            // looser than touchSlop.
                            if (Math.abs(touchDownX - x) <= circleRadius && Math.abs(touchDownY - y) <= circleRadius) {
                                switchToParent();
                            }
                        }
                    }
                }
            // ACTION_UP has no break and continues here, so every finished gesture clears
            // touchedCircle and may report a drag.
            case MotionEvent.ACTION_CANCEL:
                if (touchedCircle != null) {
                    x = event.getX();
                    y = event.getY();
                    if (Math.abs(touchDownX - x) > touchSlop ||
                            Math.abs(touchDownY - y) > touchSlop) {
                        if (editing) {
                            if (groupEditListener != null) {
                                // Reports the circle's final center as fractions of the view size.
                                float ratioX = ((float) touchedCircle.centerX) / getWidth();
                                float ratioY = ((float) touchedCircle.centerY) / getHeight();
                                groupEditListener.onCircleMoved(touchedCircle, ratioX, ratioY);
                            }
                        }
                    }
                    touchedCircle = null;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (editing) {
                    if (touchedCircle != null) {
                        x = event.getX();
                        y = event.getY();

                        if (Math.abs(touchDownX - x) > touchSlop || Math.abs(touchDownY - y) > touchSlop) {
                            // Each axis follows the finger only while the finger is inside bounds,
                            // so a drag past an edge leaves the circle at its last inside position
                            // on that axis.
                            if (bounds.left <= x && x <= bounds.right) {
                                touchedCircle.centerX = (int) x;
                            }

                            if (bounds.top <= y && y <= bounds.bottom) {
                                touchedCircle.centerY = (int) y;
                            }
                            return true;
                        }
                    }
                }
            // A move that is not a drag of a circle in editing mode falls through to here.
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The factory is installed only on the first call; later calls just swap the adapter and
     * reload.
     */
    public void setAdapter(BaseSwitcherAdapter adapter) {
        this.adapter = adapter;
        if (!factoryInstalled) {
            factoryInstalled = true;
            setFactory(viewFactory);
        }
        resetChildVisibility();
    }

    /**
     * Switching mode also closes the popup, swaps in the editing drawables and changes the frame
     * rate of the pulse.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        hidePopup();
        if (editing) {
            this.circleDrawable = circleNormalEditing;
            this.textCircleDrawable = circleTextEditing;
        } else {
            this.circleDrawable = circleNormal;
            this.textCircleDrawable = circleText;
        }

        updateFrameInterval();
        postInvalidate();
    }

    public void setGroupListener(GroupEditListener listener) {
        this.groupEditListener = listener;
    }

    public void setOnChangeListener(OnChaneListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
