/*
 * Shows a tag's detail page built from a RichTag passed as the "tags" parcelable extra. onCreate
 * shows the tag name and scans its links for a "text" URL and a "winningList" URL. It hides the
 * done button when the "winningList" URL is empty. The web view then loads either the text URL or
 * the tag's inline HTML. The three click handlers forward the tag name to other screens and do
 * nothing when no tag arrived.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.model.Links;
import com.garbetix.app.model.RichTag;

import java.util.List;

public class PartyDetailAct extends BaseActivity{

    /**
     * Filled by ButterKnife.inject in onCreate; null before that call and after a reset.
     */
    @InjectView(R.id.btn_done)Button btn_done;

    @InjectView(R.id.tag_webview)
    WebView webView;

    private RichTag richTag;

    /**
     * The RichTag travels as a parcelable under "tags", the key onCreate reads back.
     */
    public static void start(Activity act, RichTag richTag) {
        Intent it = new Intent(act, PartyDetailAct.class);
        it.putExtra("tags", richTag);
        act.startActivity(it);
    }

    @OnClick(R.id.btn_nav_next)
    void viewContent() {
        if (richTag != null) {
            ExpandPhotoTagAct.start(this, richTag.getTag());
        }

    }

    @OnClick(R.id.btn_done)
    void done() {
        // Opens the "winningList" link, the last one if several. The button is hidden when no "winningList"
        // link exists.
        if (richTag != null && richTag.getLinks() != null && !richTag.getLinks().isEmpty()) {
            String href = null;
            // A later match overwrites an earlier one. If nothing matches, href stays null and is
            // still passed to WebAct.
            for (Links l : richTag.getLinks()) {
                if ("winningList".equals(l.getRel())) {
                    href = l.getHref();
                }
            }
            WebAct.startWithName(PartyDetailAct.this, href, richTag.getTag());
        }
    }

    @OnClick(R.id.btn_clock_in)
    void joinParty() {
        if (richTag != null) {
            EditExpandPhotoAct.startWithTags(this, richTag.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partydetail);
        // Injection must follow setContentView so the bound views exist, because btn_done and
        // webView are used below.
        ButterKnife.inject(this);
        richTag = getIntent().getParcelableExtra("tags");
        if (richTag != null) {
            String tag = richTag.getTag();
            ((TextView)findViewById(R.id.tv_topic)).setText(tag);

            String textHref = null;
            String winningHref = null;
            List<Links> links = richTag.getLinks();
            if (links != null && !links.isEmpty()) {
                // The last link for each rel wins, and other rels are ignored. Example: links
                // [text:A, winningList:B, text:C] give textHref C and winningHref B.
                for (Links l : links) {
                    if ("text".equals(l.getRel())) {
                        textHref = l.getHref();
                    } else if ("winningList".equals(l.getRel())) {
                        winningHref = l.getHref();
                    }
                }
            }

            if(TextUtils.isEmpty(winningHref)) {
                btn_done.setVisibility(View.GONE);
            }

            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptEnabled(true);


            // An empty or absent text URL falls back to the tag's own HTML text, loaded with no
            // base URL.
            if (!TextUtils.isEmpty(textHref)) {

                webView.loadUrl(textHref);
            } else {

                webView.loadDataWithBaseURL(null,richTag.getText(), "text/html", "utf-8", null);
            }
        }
    }
}
