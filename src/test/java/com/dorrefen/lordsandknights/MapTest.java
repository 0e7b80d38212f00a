/*
 * Drives the map tab through the UI under the FreshProcess runner. Castles are found through the
 * text log that app.draw produces for the map view. tapCastle takes the drawn position of the
 * renegade castle at (20, 20) and adds field offsets, so a tap can aim at any map field. From a
 * tapped castle, the tests open its actions, send transits and follow them through the server's
 * clock into reports. Further tests cover links, help pages and a pause during unit selection.
 * stop() runs after each test and needs app to be set.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.dorrefen.lordsandknights.activities.BKAllianceProfileActivity;
import com.dorrefen.lordsandknights.activities.BKHelpViewActivity;
import com.dorrefen.lordsandknights.activities.BKMapActionActivity;
import com.dorrefen.lordsandknights.activities.BKMapCastleViewActivity;
import com.dorrefen.lordsandknights.activities.BKMapViewActivity;
import com.dorrefen.lordsandknights.activities.PlayerProfileActivity;
import com.dorrefen.lordsandknights.enumerations.BKServerTransitType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.model.BKServerReport;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BKServerTransit;
import host.App;
import host.FreshProcess;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The map tab: the map, castles on it, transits, help pages and links. */
@RunWith(FreshProcess.class)
public class MapTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * The BKMap view is the first child of the activity's content frame.
	 */
	private View map() {
		return ((ViewGroup) app.screenActivity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Taps the castle at the map field (x, y), placed from the drawn renegade castle at (20, 20):
	 * fields are 64 px wide, rows 55 px apart, odd rows shifted by half a field.
	 */
	private App tapCastle(int x, int y) {
		// 37 px below the top of the picture hits the castle's body.
		return tapCastle(x, y, 37);
	}

	/** The same, dy px below the top of the castle's picture. */
	private App tapCastle(int x, int y, int dy) {
		String drawn = app.draw(map());
		// Castles drawn with "_n_" in their name are ownerless. The test expects one to be in
		// view, and find() takes the first.
		Matcher renegade = Pattern.compile("castle\\d_n_\\d at \\((-?\\d+),(-?\\d+)\\)").matcher(drawn);
		assertTrue("the renegade castle is drawn:\n" + drawn, renegade.find());
		// For example, (18, 17) gives px = rx + (-2)(64) + 32 + 32 = rx - 64 and py = ry +
		// (-3)(55) + 37 = ry - 128. The odd row adds half a field, and the last 32 aims at the
		// middle of the field.
		int px = Integer.parseInt(renegade.group(1)) + (x - 20) * 64 + (y & 1) * 32 + 32;
		int py = Integer.parseInt(renegade.group(2)) + (y - 20) * 55 + dy;
		return app.tapAt(map(), px, py);
	}

	@Test
	public void mapLoadsAndDrawsItsTilesAndScrolls() throws Exception {
		app = App.play().tap("Map");
		assertTrue(app.screenActivity() instanceof BKMapViewActivity);
		String drawn = app.draw(map());
		assertTrue("Castle One in the middle", drawn.contains("castle1_p_0 at (288,348)"));
		assertTrue(drawn.contains("drawable/ground"));
		// split leaves one piece more than there are matches, hence the minus one.
		assertEquals("five castles in view", 5, drawn.split("drawable/castle").length - 1);
		assertTrue(BKServerSession.map.getTileArray().size() > 0);
		android.graphics.Point before = BKServerSession.map == null ? null : ((com.dorrefen.lordsandknights.map.BKMap) map()).getBoundsCenter();
		app.drag(map(), 200, 200, 40, 100);
		android.graphics.Point after = ((com.dorrefen.lordsandknights.map.BKMap) map()).getBoundsCenter();
		// The drag covers 160 px by 100 px. The thresholds are two field widths (128) and one row
		// (55), so rounding to whole fields still passes.
		assertTrue("dragged by 160 and 100 px: " + before + " " + after, after.x - before.x >= 128 && after.y - before.y >= 55);
		app.tap("#titleBarLeftButton");
		// The left title button centres the map on Castle One again, which restores the first
		// centre.
		assertEquals(before, ((com.dorrefen.lordsandknights.map.BKMap) map()).getBoundsCenter());
	}

	@Test
	public void foreignCastleOffersItsActionsAndCopiesItsLink() throws Exception {
		app = App.play().tap("Map");
		tapCastle(18, 17);
		assertTrue(app.screenActivity() instanceof BKMapCastleViewActivity);
		assertTrue(app.shows("Neighbour Keep") && app.shows("Neighbour") && app.shows("Northern League"));
		assertTrue(app.shows("Defend Habitat") && app.shows("Send Resources") && app.shows("Attack Habitat") && app.shows("Send Spy"));
		app.tap("Copy castle link");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The link is the castle's map field in the form that
		// linksOpenTheMapThePlayerAndTheAlliance opens.
		assertEquals("l+k://coordinates?18,17", clipboard.getText().toString());
	}

	@Test
	public void ownAndOwnerlessCastlesOfferTheirActions() throws Exception {
		app = App.play().tap("Map");
		tapCastle(13, 19);
		assertTrue(app.shows("Castle Two") && app.shows("Defend Habitat") && app.shows("Send Resources"));
		// Castle Two belongs to the player, so there is no attack on it.
		assertFalse(app.shows("Attack Habitat"));
		// back on the map, which shows Castle Two; its title button centres it on Castle One
		app.tap("#titleBarLeftButton").tap("#titleBarLeftButton");
		tapCastle(20, 20);
		assertTrue(app.shows("Renegade 5003") && app.shows("Attack Habitat") && app.shows("Send Spy"));
		assertFalse(app.shows("Defend Habitat"));
	}

	@Test
	public void newbieCastleHasNoAttack() throws Exception {
		standin.GameServer server = standin.GameServer.start(standin.GameServer.appPort());
		// A new player is registered directly on the server before the app starts, so that the new
		// castle is on the map.
		App.post("LoginAction/create", "nick", "Beginner", "login", "new@example.com", "password", "x", "worldId", "1");
		app = App.play(server).tap("Map");
		// the new castle stands on the first free field of the ring around the world's centre
		tapCastle(14, 18);
		assertTrue(app.screen(), app.shows("Beginner") && app.shows("Defend Habitat") && app.shows("The castle is protected by newbie protection until*"));
		// Newbie protection removes both hostile actions.
		assertFalse(app.shows("Attack Habitat") || app.shows("Send Spy"));
	}

	@Test
	public void sendTroopsAndTheirArrivalBringsTheReport() throws Exception {
		app = App.play().tap("Map");
		tapCastle(20, 20);
		app.tap("Attack Habitat");
		assertTrue(app.screenActivity() instanceof BKMapActionActivity);
		// The conquest cost is shown even before any unit is chosen.
		assertTrue(app.shows("Needed for conquest: 2000 Silver"));
		app.slide("Spearman", 10).slide("Archer", 5).tap("Attack Habitat");
		BKServerTransit attack = GlobalHelper.currentHabitat.getHabitatTransitArray().get(0);
		assertEquals(BKServerTransitType.ATTACKER, attack.getTransitType());
		// Unit 1 holds the 10 spearmen slid above.
		assertEquals(10, (int) attack.getUnitDictionary().get(1));
		// The Castle tab's right button opens the unit view, which also lists transits.
		app.tap("Castle").tap("#titleBarRightButton");
		assertTrue(app.shows("Transits"));
		// the attack arrives and is fought; the survivors come home
		app.server.advanceClock(3 * 3600);
		app.tap("Messages").tap("#titleBarRightButton").tap("#bk_report_attack_button");
		app.tap("Renegade 5003");
		assertTrue(app.shows("Battle Report"));
		// of the 10 spearmen and 5 archers, 4 and 2 survive; the renegade's 3 spearmen all fall
		assertTrue(app.screen(), app.screen().contains("Castle One - battle survivors  #bk_attachedUnits_headline\nSpearman\n4\nArcher\n2\n"
				+ "Castle One - battle losses  #bk_lostUnits_headline\nSpearman\n6\nArcher\n3\nRenegade 5003 - battle losses\nSpearman\n3\n"));
		// the report carries the time the attack arrived
		assertEquals(attack.getDestinationETA(), ((BKServerReport) ReflectionHelpers.getField(app.screenActivity(), "report")).getDate());
	}

	@Test
	public void transportSpyAndDefend() throws Exception {
		app = App.play().tap("Map");
		tapCastle(13, 19);
		app.tap("Send Resources").slide("Pushcart", 2).slide("Wood", 100).tap("Send Resources");
		assertEquals(BKServerTransitType.TRANSPORT, GlobalHelper.currentHabitat.getHabitatTransitArray().get(0).getTransitType());
		// Castle Two lies four fields away, as its odd row is half a field to the right: archers take 4 x 600 s
		app.tap("Back").tap("Defend Habitat").slide("Archer", 2);
		// 4 fields at 600 s each is 2400 s, shown as 00:40:00.
		assertTrue(app.shows("00:40:00"));
		app.tap("Defend Habitat");
		assertEquals(2, GlobalHelper.currentHabitat.getHabitatTransitArray().size());
		app.tap("Back").tap("#titleBarLeftButton").tap("#titleBarLeftButton");
		tapCastle(18, 17);
		app.tap("Send Spy").slide("Copper", 50).tap("Send Spy");
		// Each sent transit adds one entry: the transport, the defence and now the spy.
		assertEquals(3, GlobalHelper.currentHabitat.getHabitatTransitArray().size());
	}

	@Test
	public void aCastleOpensFromTheLowerHalfOfItsPicture() throws Exception {
		app = App.play().tap("Map");
		// 48 px is lower in the picture than the default 37.
		tapCastle(20, 20, 48);
		assertTrue(app.screenActivity() instanceof BKMapCastleViewActivity && app.shows("Renegade 5003"));
	}

	@Test
	public void unitsChosenBeforeAPauseAreNotSentUnseen() throws Exception {
		app = App.play().tap("Map");
		tapCastle(20, 20);
		app.tap("Attack Habitat").slide("Archer", 5);
		app.pauseAndResume();
		app.slide("Spearman", 10).tap("Attack Habitat");
		// The archers were chosen before the pause, so only the spearmen chosen after it may be in
		// the transit.
		assertEquals(null, GlobalHelper.currentHabitat.getHabitatTransitArray().get(0).getUnitDictionary().get(101));
	}

	@Test
	public void nothingSelectedShowsTheCapacityMessage() throws Exception {
		app = App.play().tap("Map");
		tapCastle(20, 20);
		// The second tap sends with nothing chosen.
		app.tap("Attack Habitat").tap("Attack Habitat");
		assertTrue(app.shows("Insufficient capacity"));
		assertTrue(GlobalHelper.currentHabitat.getHabitatTransitArray().isEmpty());
	}

	@Test
	public void infoButtonOpensTheHelpPage() throws Exception {
		app = App.play().tap("Map");
		tapCastle(20, 20);
		app.tapIn("Attack Habitat", "@ic_menu_info_details");
		assertTrue(app.screenActivity() instanceof BKHelpViewActivity);
		WebView page = ((BKHelpViewActivity) app.screenActivity()).webview;
		assertEquals("file:///android_asset/en/Transit-2.html", ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(page)).getLastLoadedUrl());
		// read() returns -1 for an empty file, so a positive first byte shows that the page asset
		// exists.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("en/Transit-2.html").read() > 0);
	}

	@Test
	public void linksOpenTheMapThePlayerAndTheAlliance() throws Exception {
		app = App.play();
		// Links are started from the top activity. settle lets the new activity come up before the
		// checks.
		app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("l+k://player?43")));
		app.settle();
		assertTrue(app.screenActivity() instanceof PlayerProfileActivity);
		assertTrue(app.shows("Neighbour"));
		app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("l+k://alliance?3")));
		app.settle();
		assertTrue(app.screenActivity() instanceof BKAllianceProfileActivity);
		assertTrue(app.shows("Northern League"));
		// Switching to the castle tab first shows that a coordinates link brings the map back.
		app.tap("Map").tap("Castle");
		app.top().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("l+k://coordinates?20,20")));
		app.settle();
		assertTrue(app.screenActivity() instanceof BKMapViewActivity);
		// the renegade castle at (20, 20) is where the map puts the castle it is centred on
		assertTrue(app.draw(map()).contains("castle0_n_0 at (288,348)"));
	}
}
