/*
 * Opens a list screen for one user. start() puts the target id into the launching intent under
 * "id", and onCreate reads it back (0 when absent) and hands it to a new UserListFragment placed
 * in the container view. The back button closes the screen, and the analytics agent is told of
 * each pause and resume.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbetix.app.frag.UserListFragment;
import com.umeng.analytics.MobclickAgent;

public class UserFollowAct extends BaseSessionAct {

    public static void start(Activity context, int userId) {
        Intent intent = new Intent(context, UserFollowAct.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fragment_containner);

        // Only a fresh launch adds the fragment; after recreation the fragment manager restores
        // the one tagged "fragment", so adding it again would stack a second list.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            int userId = intent.getIntExtra("id", 0);

            UserListFragment listFragment = new UserListFragment();
            listFragment.setFollowUserId(userId);

            getSupportFragmentManager().beginTransaction().add(R.id.containner, listFragment, "fragment").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
