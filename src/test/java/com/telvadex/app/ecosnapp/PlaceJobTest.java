/*
 * Tests choosing the report's place: the nearby list from the location data, keyword search, and a
 * place created by hand, each sent back to the report form. onPlaceSearch opens the search screen
 * from the report tab. One test reopens the screen after opening it with data that has no location
 * fix yet.
 */
package com.telvadex.app.ecosnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.telvadex.app.ecosnapp.model.GPSLocation;
import com.telvadex.app.ecosnapp.ui.MainActivity;
import com.telvadex.app.ecosnapp.ui.SearchLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The report's place, searched near the fix or created by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceJobTest {

	private static Ui onPlaceSearch() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_report");
		ui.click("text_report_position");
		ui.settle(5);
		assertTrue(ui.top() instanceof SearchLocationActivity);
		return ui;
	}

	private static ListView results(Ui ui) {
		return (ListView) ui.view("resultView");
	}

	@Test
	public void aNearbyPlaceGoesBackToTheReport() {
		Ui ui = onPlaceSearch();
		// More than ten nearby places must be listed before anything is picked; confirming with
		// none picked is refused with a toast.
		assertTrue(results(ui).getAdapter().getCount() > 10);
		ui.click("actionbar_actionbtn");
		assertEquals("请选择上报位置!", ShadowToast.getTextOfLatestToast());
		ui.click("运河广场");
		ui.click("actionbar_actionbtn");
		assertTrue(ui.top() instanceof MainActivity);
		assertEquals("运河广场", ui.text("text_report_position"));
	}

	@Test
	public void locatingGoesOnWhenTheUserComesBackBeforeAFix() {
		String phone = Ui.newUser();
		Ui ui = Ui.launch();
		ui.signIn(phone, "pw1234");
		ui.click("btn_report");
		// The location data property is saved and pointed at no-fix-yet.json only while the screen
		// opens, then restored in finally so the resumed screen finds a fix.
		String data = System.getProperty("baidu.data", "stubs/data/baidu.json");
		System.setProperty("baidu.data", "no-fix-yet.json");
		try {
			ui.click("text_report_position");
			ui.waitFor(2);
		} finally {
			System.setProperty("baidu.data", data);
		}
		ActivityController<? extends Activity> search = ui.screens.get(ui.screens.size() - 1).controller;
		// Stopping and restarting the screen acts like the user leaving and coming back before any
		// fix arrived; a full list afterwards shows that locating went on.
		search.pause().stop();
		ui.waitFor(2);
		search.restart().resume();
		ui.waitFor(3);
		assertTrue(results(ui).getAdapter().getCount() > 10);
	}

	@Test
	public void keywordSearchKeepsTheListWhenNothingMatches() {
		Ui ui = onPlaceSearch();
		ui.type("searchView", "公园");
		ui.click("btnSearch");
		ui.settle(5);
		int parks = results(ui).getAdapter().getCount();
		assertTrue(parks > 0);
		for (int i = 0; i < parks; i++) {
			GPSLocation place = (GPSLocation) results(ui).getAdapter().getItem(i);
			// Each result's name plus address must contain the keyword.
			assertTrue(place.locationName + place.address, (place.locationName + place.address).contains("公园"));
		}
		ui.type("searchView", "没有这个地方");
		ui.click("btnSearch");
		ui.settle(5);
		// A keyword with no matches leaves the previous results in place, and an empty keyword is
		// refused with a toast.
		assertEquals(parks, results(ui).getAdapter().getCount());
		ui.type("searchView", "");
		ui.click("btnSearch");
		assertEquals(ui.top().getString(R.string.alert_search_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCreatedPlaceNeedsANameAndAnAddress() {
		Ui ui = onPlaceSearch();
		ui.click("create_location");
		ui.click("actionbar_actionbtn");
		// The name is checked before the address, so an empty form reports the name first.
		assertEquals("请输入位置名称！", ShadowToast.getTextOfLatestToast());
		ui.type("edit_location_title", "化工厂排污口");
		ui.click("actionbar_actionbtn");
		assertEquals("请输入详细地址！", ShadowToast.getTextOfLatestToast());
		ui.type("edit_detail_location", "运河北岸排水口");
		ui.click("actionbar_actionbtn");
		assertTrue(ui.top() instanceof SearchLocationActivity);
		// The new place is listed first, at index 0, when the search screen comes back.
		GPSLocation created = (GPSLocation) results(ui).getAdapter().getItem(0);
		assertEquals("化工厂排污口", created.locationName);
		ui.click("化工厂排污口");
		ui.click("actionbar_actionbtn");
		assertEquals("化工厂排污口", ui.text("text_report_position"));
	}
}
