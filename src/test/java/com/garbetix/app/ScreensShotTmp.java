package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.model.User;
import com.garbetix.app.util.APPConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Temporary (screens helper): screenshots to /tmp/screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensShotTmp extends JobTestBase {
	static void shot(Activity act, String name) throws Exception {
		for (int turn = 0; turn < 40; turn++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		View root = act.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("/tmp/screens/" + name + ".png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test public void shots() throws Exception {
		JSONObject other = newUser(unique("o"), "e10adc3949ba59abbe56e057f20f883e");
		String ak = "ak=" + other.getString("ak");
		call("POST", APPConstant.URL_PUBLISH_NOTE, ak + "&text=lake&tags=lake");
		User me = logInNewUser();
		call("POST", String.format(APPConstant.FOLLOW_URL, other.getIntValue("id")), "ak=" + me.getAk());
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		shot(main, "MainTabAct");
		ChatAct.openUserChat(main, JSON.parseObject(other.toJSONString(), User.class));
		ChatAct chat = Robolectric.buildActivity(ChatAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shot(chat, "ChatAct");
		EditExpandPhotoAct.start(main);
		EditExpandPhotoAct edit = Robolectric.buildActivity(EditExpandPhotoAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shot(edit, "EditExpandPhotoAct");
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app(), LoadingAct.class);
		shot(Robolectric.buildActivity(LoadingAct.class, launch).setup().get(), "LoadingAct");
	}
}
