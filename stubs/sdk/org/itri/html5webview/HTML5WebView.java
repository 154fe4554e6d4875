// Stand-in for the HTML5WebView widget: a WebView in a frame layout that reports page start and finish.
package org.itri.html5webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView {
	public interface WebViewListener {
		/** The page finished loading. */
		void a(WebView view, String url);

		/** The page started loading. */
		void a(WebView view, String url, Bitmap favicon);
	}

	private final FrameLayout layout;
	private WebViewListener listener;

	public HTML5WebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		layout = new FrameLayout(context);
		layout.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) {
					listener.a(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.a(view, url);
				}
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}

	public void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	/** Whether there is a page to go back to. */
	public boolean a() {
		return canGoBack();
	}

	/** Goes back one page. */
	public void b() {
		goBack();
	}
}
