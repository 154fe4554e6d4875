package com.garbetix.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.util.HorizontalExpandAnimation;

@SuppressLint("NewApi")
public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener, 
    TextView.OnEditorActionListener {
    
    /**
     * onSearch only ever receives non-empty text. onTextChanged gets every edit, including
     * clearing.
     */
    public interface SearchBarListener {
        public void onSearch(String key);
        public void onTextChanged(CharSequence key);
    }
    
    private CharSequence hint = null;
    private EditText editText = null;
    private View clearButton = null;
    private Button searchButton = null;
    private SearchBarListener listener = null;
    private boolean searchOn = true;
    private HorizontalExpandAnimation buttonAnimation = null;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchBar, 0, 0);
        Drawable backgroundDrawable = array.getDrawable(R.styleable.SearchBar_searchBackground);
        hint = array.getText(R.styleable.SearchBar_searchHint);
        // When searchOn is true, the search button is animated as the text switches between empty
        // and non-empty.
        searchOn = array.getBoolean(R.styleable.SearchBar_searchOn, searchOn);
        array.recycle();
        
        if (backgroundDrawable != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
        }
        initView(context);
    }

    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The child views exist only after inflating into this layout, so the lookups below must
        // follow it.
        LayoutInflater.from(context).inflate(R.layout.view_search_bar, this);
        
        editText = (EditText) findViewById(R.id.search_et);
        clearButton = findViewById(R.id.search_clear_button);
        searchButton = (Button) findViewById(R.id.search_btn_search);
        
        // bind listener
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        
        // set default hint if set
        if (hint!=null) {
            editText.setHint(hint);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_btn_search: {
            String key = editText.getText().toString();
            if (listener!=null && !TextUtils.isEmpty(key)) {
                listener.onSearch(key);
            }
            break;
        }
        case R.id.search_clear_button:
            // Clearing goes through the text watcher, which hides the clear button and disables
            // search.
            editText.setText(null);
            break;
        }
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The search action is reported as handled even when the text is empty or there is no
        // listener. Other actions return false so the default handling still runs.
        if (actionId==EditorInfo.IME_ACTION_SEARCH) {
            String key = editText.getText().toString();
            if (listener!=null && !TextUtils.isEmpty(key)) {
                listener.onSearch(key);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setEnabled(true);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the field does not shift.
            clearButton.setVisibility(View.INVISIBLE);
            searchButton.setEnabled(false);
        }
        if (listener!=null) {
            listener.onTextChanged(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (searchOn) {
            if (TextUtils.isEmpty(s.toString())) {
                // An animation starts only on a change between empty and non-empty, judged by the
                // button's current visibility.
                if (searchButton.getVisibility()==View.VISIBLE) {
                    // Any running animation is cancelled and cleared before a new one starts, so
                    // two never overlap on the button.
                    if (buttonAnimation!=null) {
                        buttonAnimation.cancel();
                        searchButton.clearAnimation();
                    }
                    buttonAnimation = new HorizontalExpandAnimation(searchButton, 500);
                    searchButton.startAnimation(buttonAnimation);
                }
            } else {
                if (searchButton.getVisibility()!=View.VISIBLE) {
                    if (buttonAnimation!=null) {
                        buttonAnimation.cancel();
                        searchButton.clearAnimation();
                    }
                    buttonAnimation = new HorizontalExpandAnimation(searchButton, 500);
                    searchButton.startAnimation(buttonAnimation);
                }
            }
        }
    }
    
    public void setListener(SearchBarListener listener) {
        this.listener = listener;
    }
    
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Puts text in the field with the cursor at its end; null clears it. Listeners see the change.
     */
    public void injectText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }
    
    public void setSearchOn(boolean on) {
        this.searchOn = on;
    }
}
