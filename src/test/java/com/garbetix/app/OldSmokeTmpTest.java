package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.model.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Temporary: starts every OLD screen with the extras its start method gives and prints what breaks. */
public class OldSmokeTmpTest extends JobTestBase {
	static StringBuilder out = new StringBuilder();

	void open(Class<? extends Activity> c, Intent i) {
		i.setClass(app(), c);
		try {
			Robolectric.buildActivity(c, i).setup().get();
			waitFor("idle", () -> true);
			out.append("OK   ").append(c.getSimpleName()).append('\n');
		} catch (Throwable t) {
			Throwable root = t;
			while (root.getCause() != null) root = root.getCause();
			StackTraceElement at = null;
			for (StackTraceElement e : root.getStackTrace()) if (e.getClassName().startsWith("com.garbetix")) { at = e; break; }
			out.append("FAIL ").append(c.getSimpleName()).append(": ").append(root).append(" at ").append(at).append('\n');
		}
	}

	@Test public void smoke() {
		logInNewUser();
		Intent e = new Intent();
		open(RouteDetailAct.class, new Intent().putExtra("id", 1).putExtra("name", "r"));
		open(RouteCommentsAct.class, new Intent().putExtra("id", 1));
		open(RouteMapAct.class, new Intent().putExtra("routeDetail", new RouteDetail()));
		open(RouteMapDetailAct.class, new Intent().putExtra("routeDetail", new RouteDetail()).putExtra("id", 0));
		open(RegionRouteAct.class, new Intent().putExtra("name", "x"));
		open(SearchRouteAct.class, new Intent().putExtra("keyword", "x").putExtra("data", new ArrayList<Route>()));
		open(ShareAct.class, new Intent().putExtra("type", 0).putExtra("routeDetail", new Route()));
		open(SightInfoAct.class, new Intent().putExtra("id", 1));
		open(SightSubAct.class, new Intent().putExtra("id", 1).putExtra("name", "x"));
		open(SightSightAct.class, new Intent().putExtra("id", 1).putExtra("name", "x"));
		open(SightRouteAct.class, new Intent().putExtra("id", 1).putExtra("name", "x"));
		open(RegionInfoAct.class, new Intent().putExtra("id", 1));
		open(SightAlbumListAct.class, new Intent().putExtra("id", 1));
		open(SightAlbumAct.class, new Intent().putExtra("data", new Album()));
		open(TravelSightThemeAct.class, new Intent());
		open(TravelSightListAct.class, new Intent().putExtra("data", false));
		open(MapDetailV2Act.class, new Intent());
		open(TravelNoteAct.class, new Intent().putExtra("id", 1L));
		open(EditTravelNoteAct.class, new Intent().putExtra("data", new TravelNote()));
		open(EditTravelNoteInfoAct.class, new Intent().putExtra("type", 0).putExtra("name", "n"));
		open(EditSubNoteAct.class, new Intent().putExtra("data", new SubNote()));
		open(HallDetailAct.class, new Intent().putExtra("id", 1L));
		open(PublishAct.class, new Intent());
		open(ChooseTopicAct.class, new Intent());
		open(CircleChooseAct.class, new Intent());
		open(CircleAndDynamicAct.class, new Intent());
		open(CircleFilterAct.class, new Intent());
		open(CircleDynamicListAct.class, new Intent().putExtra("data", new Circle()));
		open(NearbyDynamicAct.class, new Intent().putExtra("data", new SubNote()));
		open(NearbyPeopleAct.class, new Intent());
		open(NearByUserGirdAct.class, new Intent().putExtra("location", new Location()));
		open(LocationUserAct.class, new Intent());
		open(SearchAllAct.class, new Intent());
		open(SearchAct.class, new Intent());
		open(SearchSightAct.class, new Intent().putExtra("keyword", "x").putExtra("data", new ArrayList<Sight>()));
		open(SearchUserAct.class, new Intent().putExtra("keyword", "x").putExtra("data", new ArrayList<User>()));
		open(SearchTravelDateAct.class, new Intent());
		open(SearchDynamicAct.class, new Intent());
		open(UserCollectAct.class, new Intent().putExtra("id", 1));
		open(UserWishgoAct.class, new Intent().putExtra("id", 1));
		open(UserBeentoAct.class, new Intent().putExtra("id", 1));
		open(PersonAlbumListAct.class, new Intent().putExtra("id", 1));
		open(PersonAlbumAct.class, new Intent().putExtra("data", new Album()));
		Bundle b = new Bundle();
		b.putInt("index", 0); b.putString("latitude", "30.0"); b.putString("longitude", "120.0"); b.putString("category", "x"); b.putString("city", "c");
		open(BusinessListAct.class, new Intent().putExtras(b));
		open(BusinessDetailAct.class, new Intent().putExtra("business", new Business()));
		open(OrderTicketsAct.class, new Intent());
		open(TicketsWebAct.class, new Intent().putExtra("url", "http://www.example/"));
		open(UserInfoActV3.class, new Intent().putExtra("id", 1));
		open(PersonCityAct.class, new Intent().putExtra("province", "p").putExtra("city", "c"));
		open(PersonHeadAct.class, new Intent().putExtra("index", 0));
		open(ChooseLiveCityAct.class, new Intent());
		open(ContactAct.class, new Intent());
		open(RecordVideoAct.class, new Intent());
		open(EditExpandTextAct.class, new Intent().putExtra("text", "t"));
		System.out.println("SMOKE\n" + out);
	}
}
