/*
 * Lets the user edit the text passed in the "text" extra under a length limit read from resources,
 * with a live counter, and returns the edited text as the result. The TextWatcher keeps the
 * counter in "n/max" form and turns it red past the limit. onDoneClick refuses empty or over-long
 * text.
 */
package com.garbetix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

public class EditExpandTextAct extends BaseSessionAct {
	@InjectView(R.id.et_input) EditText et_input;
	@InjectView(R.id.tv_count) TextView tv_count;

	private String originalText = null;
	int maxLength;
	String countSuffix;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_expand_text);
		setLoginRequired(false); 
		
		ButterKnife.inject(this);
		
		maxLength=getResources().getInteger(R.integer.expand_photo_max_length);
		countSuffix="/" + maxLength;
		
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 
				String text = "";
				if(TextUtils.isEmpty(s)){ 
					text = "0" +  countSuffix;  
				}else{
					int count2 = s.length();
					text = String.valueOf(count2) + countSuffix;
					// With a limit of 140, typing 141 characters shows "141/140" in red; the text
					// itself is not truncated.
					if(count2 > maxLength){ 
						tv_count.setTextColor(Color.RED);
					}else{ 
						tv_count.setTextColor(Color.BLACK);
					}
				}
				tv_count.setText(text);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 
				
			}
		});

		originalText = getIntent().getStringExtra("text");
		// Setting the original text fires the watcher, which fills in the counter, so only the
		// empty case sets the counter directly.
		if (!TextUtils.isEmpty(originalText)) {
			et_input.setText(originalText);
		}else{
			String text = "0" +  countSuffix;
			tv_count.setText(text);
		}
	}

	
	@OnClick(R.id.back)
	void onBackClick() { 
		finish();
	}

	@OnClick(R.id.done)
	void onDoneClick() {
		String text = et_input.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (text.length() <=0 || text.length()>maxLength) {
			return;
		}
		
		// Unchanged text finishes without calling setResult, so the caller gets the default
		// cancelled result and no data.
		if (!text.equals(originalText)) {
			Intent data = new Intent();
			data.putExtra("text", text);
			setResult(RESULT_OK, data);
		}
		finish();
	}

}
