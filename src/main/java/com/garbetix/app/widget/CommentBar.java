/*
 * An input bar made of a text field, a send button, an emoticon toggle and an embedded
 * BaseEmoticonPager. Tapping an emoticon appends its name and covers that name with an ImageSpan,
 * so the field shows the image while the sent string carries the name. The toggle switches between
 * the pager and the soft keyboard, and touching the field hides the pager and asks for the
 * keyboard. Send passes the text to Listener.onSend only when it is not empty.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garbetix.app.R;
import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.util.LogUtil;

import java.io.IOException;

public class CommentBar extends LinearLayout implements View.OnClickListener, EmoticonListener {

    public interface Listener {
        void onSend(String comment);
    }

    private InputMethodManager inputMethodManager = null;

    private EditText editText = null;
    private CharSequence hint = null;

    private BaseEmoticonPager emoticonPager = null;

    private View emoticonButton;

    /**
     * This controls only whether the emoticon button is shown, not the pager.
     */
    private boolean emoticonOn = true;

    private Listener listener = null;

    public CommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hint comes from the SearchBar attributes and must be read before initView, which
        // applies it to the field.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchBar, 0, 0);
        hint = typedArray.getText(R.styleable.SearchBar_hint);
        typedArray.recycle();

        initView(context);
    }

    private void updateEmoticonVisibility() {
        if (emoticonOn) {
            emoticonButton.setVisibility(View.VISIBLE);
        } else {
            emoticonButton.setVisibility(View.GONE);
        }
    }

    void focusInput() {
        editText.requestFocus();
        editText.requestFocusFromTouch();

        emoticonPager.setVisibility(View.GONE);

        showKeyboard();
    }

    void initView(final Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.bottom_panel);
        LayoutInflater.from(context).inflate(R.layout.comment_bar, this);

        editText = (EditText) findViewById(R.id.editText);
        emoticonPager = (BaseEmoticonPager) findViewById(R.id.emoticon_pager);
        emoticonPager.setEmoticonListener(this);

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                focusInput();
            }

        });
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusInput();
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }

        });

        findViewById(R.id.send).setOnClickListener(this);

        emoticonButton = findViewById(R.id.emoticon);
        emoticonButton.setOnClickListener(this);

        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                focusInput();
            }

        });
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focusInput();
                return false;
            }

        });

        updateEmoticonVisibility();

    }

    @Override
    public void onEmoticonClick(Emoticon emoticon) {
        Editable nowText = editText.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Appending copies the existing text with its spans, so emoticons inserted earlier keep
        // their images.
        ssb.append(nowText);

        // cursor marks where the name starts, and the span runs from there to the new end. For
        // example, "hi" plus a four-character name gives a span over characters 2 to 6.
        int cursor = ssb.length();
        ssb.append(emoticon.getName());

        int emoticonSize = BaseEmoticonPager.getEmoticonSize(getContext());

        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open(emoticon.getPath()));
            Drawable drawable = new BitmapDrawable(null, bitmap);
            if (drawable != null) {
                // The image is drawn at the emoticon size from getEmoticonSize, whatever the
                // bitmap's own size.
                drawable.setBounds(0, 0, emoticonSize, emoticonSize);
                ssb.setSpan(new ImageSpan(drawable), cursor, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IOException e) {
            // If the asset cannot be opened, the name is still inserted as plain text.
            LogUtil.logException(e);
        }

        editText.setText(ssb);
        // This puts the cursor after the inserted emoticon.
        editText.setSelection(ssb.length());
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        editText.requestFocus();
        inputMethodManager.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.send:
            // The text is read before clearing; toString drops spans, so emoticons are sent as
            // their names.
            String content = editText.getText().toString();
            editText.getEditableText().clear();

            hideKeyboard();

            // The field is cleared and the keyboard hidden even when nothing is sent; an empty
            // field or a missing listener sends nothing.
            if (listener != null && !TextUtils.isEmpty(content)) {
                listener.onSend(content);
            }
            break;
        case R.id.emoticon:

            // 如果表情面板已经显示了，则隐藏，否则显示
            if (emoticonPager.getVisibility() == View.VISIBLE) {
                emoticonPager.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                emoticonPager.setVisibility(View.VISIBLE);
                emoticonPager.ensureLoaded();
            }
            break;
        }

    }

    public void setEmoticonOn(boolean emoticonOn) {
        this.emoticonOn = emoticonOn;
        updateEmoticonVisibility();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
