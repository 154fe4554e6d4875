/*
 * Checks that LoadingAct sends a logged-in user who has already seen the guide on to MainTabAct,
 * finishes itself, and sends a launch report carrying that user's id.
 */
package com.garbetix.app;

import static org.junit.Assert.*;

import android.content.Intent;

import com.garbetix.app.model.User;
import com.garbetix.app.preference.GuidePreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends JobTestBase {
	@Test public void loggedInGuidedUserGoesToMainTabsAndReportsTheLaunch() {
		User user = logInNewUser();
		GuidePreference.setGuided(app());
		// The report count is taken before launch so the new report is read at that index,
		// whatever earlier tests left in the store.
		int reports = store().getLaunchReports().size();
		LoadingAct act = Robolectric.buildActivity(LoadingAct.class).setup().get();
		waitFor("main tabs", () -> {
			Intent next = shadowOf(app()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MainTabAct.class.getName());
		});
		waitFor("launch report", () -> store().getLaunchReports().size() > reports);
		assertEquals(user.getId(), store().getLaunchReports().get(reports).getIntValue("user_id"));
		assertTrue(act.isFinishing());
	}
}
