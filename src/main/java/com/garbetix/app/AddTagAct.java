/*
 * Lets the user compose a tag string to return to the calling activity. onCreate binds the views,
 * puts a grid adapter over the tags list and fetches one page of tags; a successful reply refills
 * that list and refreshes the grid. Tapping a grid item appends that tag to the text field once.
 * The confirm button returns the field's text as the "tags" extra with RESULT_OK when it is
 * non-empty, then finishes.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.TagTextAdapter;
import com.garbetix.app.model.TagData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

public class AddTagAct extends BaseSessionAct {

    private final String TAG = AddTagAct.class.getCanonicalName();

    @InjectView(R.id.et_input)
    public EditText et_input;
    @InjectView(R.id.tv_no_data)
    TextView tv_no_data;
    @InjectView(R.id.mGridV)
    GridView mGridV;

    List<String> tags = new ArrayList<String>();
    TagTextAdapter adapter = null;

    /**
     * The caller receives the outcome in onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddTagAct.class), requestCode);
    }
    /**
     * Tags already appended from the grid; entries are never removed, so a tag deleted from the
     * text by hand cannot be re-added by tapping it again.
     */
    private List<String> selectedTags = new ArrayList<String>();
    private void loadTags(){
        showLoading();
        Uri.Builder ub = Uri.parse(APPConstant.TAG_LIST_URL).buildUpon();
        ub.appendQueryParameter("ak",UserPreference.getUserKey(getApplicationContext()));
        // Requests only the first page, with up to 20 tags.
        ub.appendQueryParameter("pageIndex", String.valueOf(0));
        ub.appendQueryParameter("pageSize", String.valueOf(20));
        ub.appendQueryParameter("activity",String.valueOf(false));
        ub.appendQueryParameter("type","note");
        ub.appendQueryParameter("onlyTag", String.valueOf(true));
        String url = ub.toString();
        BasicDataRequest request = new BasicDataRequest(url ,
                TagData.class, new CodeListener<TagData>() {
            @Override
            public void onCodeResponse(int code, String message, TagData data) {
                hideLoading();
                if(AppUtils.handleResponseStatus(AddTagAct.this, code, message)){
                    // Refills in place so the field still refers to the list object handed to the
                    // adapter in onCreate.
                    tags.clear();
                    tags.addAll(data.getTag());
                    adapter.notifyDataSetChanged();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, TAG + "loadData");
    }
    @OnClick(R.id.money_sent)
    void done(){
        // This local string shadows the tags list field.
        String tags = et_input.getText().toString();
        if (!TextUtils.isEmpty(tags)) {
            AppUtils.splitSemicolon(tags);

            Intent it = new Intent();
            it.putExtra("tags", tags);
            setResult(Activity.RESULT_OK,it);
        }
        // Also runs on empty input, where no result was set, so the caller gets RESULT_CANCELED.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addtags);
        setLoginRequired(false);
        // Must come before mGridV is used below, since the view fields are null until injection.
        ButterKnife.inject(this);
        adapter = new TagTextAdapter(this,tags);
        mGridV.setAdapter(adapter);
        mGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tag = (String)(parent.getAdapter().getItem(position));
                addTag(tag);
            }
        });
        // Called last because the success callback notifies the adapter created above.
        loadTags();
    }
    void addTag(String tag){
        if (!selectedTags.contains(tag)) {
            selectedTags.add(tag);
            String src =  et_input.getText().toString();
            if (!TextUtils.isEmpty(src)){
                // Example: field text "work" and tag "home" become "work home".
                tag = src+" "+tag;
            }

            et_input.setText(tag);
            // Moves the cursor to the end of the new text.
            et_input.setSelection(tag.length());
        }
    }
}
