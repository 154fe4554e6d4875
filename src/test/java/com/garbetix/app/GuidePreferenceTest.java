package com.garbetix.app;

import static org.junit.Assert.*;

import android.app.Application;
import com.garbetix.app.preference.GuidePreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidePreferenceTest {
	@Test public void guideIsShownUntilGuideActMarksItSeen() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(GuidePreference.isGuided(app));
		GuidePreference.setGuided(app);
		assertTrue(GuidePreference.isGuided(app));
		// MainTabAct's own tips are kept apart from the guide flag
		assertFalse(GuidePreference.getPreference(app, "index"));
	}
}
