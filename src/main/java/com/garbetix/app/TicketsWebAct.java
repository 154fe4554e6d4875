/*
 * Shows the page for a URL passed in by callMe inside an HTML5WebView that is built in code and
 * added to the layout container. A progress bar is shown while a page loads and hidden when it
 * finishes, and the web view's state is saved and restored across recreation so the page is not
 * loaded again from the URL.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.itri.html5webview.HTML5WebView;
import org.itri.html5webview.HTML5WebView.WebViewListener;

public class TicketsWebAct extends BaseActivity {
	
	private FrameLayout container = null;
	ProgressBar progressBar = null;
	private HTML5WebView webView = null;
	public String url;
	
	public static void callMe(Activity act, String url) {
		Intent intent = new Intent(act, TicketsWebAct.class);
		intent.putExtra("url", url);
		act.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// When the web view's a() returns true, b() is called instead of the default back
		// handling.
		if (webView.a()) {
			webView.b();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903106);
		container = (FrameLayout) findViewById(R.id.layout_container);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// The web view is created here rather than inflated, and the layout it returns is what
		// goes into the container.
		webView = new HTML5WebView(this);		
		container.addView(webView.getLayout());		
		webView.setWebViewListener(new WebViewListener(){
			// page finished loading
			@Override
			public void a(WebView webview, String url) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			// page started loading
			@Override
			public void a(WebView webview, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}			
		});		
		url = getIntent().getStringExtra("url");
		// On recreation the saved web state is restored instead of loading url again; saveState in
		// onSaveInstanceState supplies it.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ic_back:
			finish();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	
}
