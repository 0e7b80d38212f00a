/*
 * Tests the messages tab against a GameServer that other accounts post to before the app connects.
 * withAMessage has a second account open a discussion with player 42, then opens the tab.
 * withReports has the player's own account and the neighbour's start research, a mission, a
 * transport, a spy run and an attack, advances the server clock 86400 seconds, sets the session
 * timeout and opens the reports view. The tests check listing, reading, links, replying, the
 * empty-reply error, report categories, battle losses and deletion.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.dorrefen.lordsandknights.activities.BKMessagesDetailViewActivity;
import com.dorrefen.lordsandknights.activities.BKReportDetailViewActivity;
import com.dorrefen.lordsandknights.activities.BKReportViewActivity;
import com.dorrefen.lordsandknights.activities.PlayerProfileActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.GameServer;

/** The messages tab: discussions and reports. */
@RunWith(FreshProcess.class)
public class MessagesTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** The neighbour writes to the player before the player connects. */
	private App withAMessage() throws Exception {
		// The server starts before any App exists, so the posts below land in the same world the
		// app loads afterwards.
		GameServer server = GameServer.start(GameServer.appPort());
		// The post goes out from another account, not from the app. Its content carries a
		// coordinates link that readAThreadAndOpenItsAuthor expects to become exactly one link.
		new App.Other("neighbour@example.com", App.hash("neighbour")).post("DiscussionAction/createDiscussion", "receivingPlayerArray", "42",
				"subject", "Hello", "content", "Hi, see l+k://coordinates?18,17");
		return App.play(server).tap("Messages");
	}

	/** Every kind of report: research, mission, transport, spy, and the neighbour's attack. */
	private App withReports() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		App.Other me = new App.Other("player@example.com", App.hash("secret"));
		// The research is started before it is finished. Each of these posts runs as the player's
		// account through a separate client, outside the app.
		me.post("HabitatAction/researchKnowledge", "habitatID", "5001", "primaryKey", "2");
		me.post("HabitatAction/finishKnowledgeResearch", "habitatID", "5001", "primaryKey", "2");
		me.post("HabitatAction/executeMission", "habitatID", "5001", "primaryKey", "1");
		me.post("TransitAction/startTransit", "sourceHabitatID", "5001", "destinationHabitatID", "5005", "transitType", "4", "unitDictionary", "{10001=1;}",
				"resourceDictionary", "{1=10;}");
		me.post("SpyAction/startSpyingTransit", "sourceHabitatID", "5001", "destinationHabitatID", "5002", "copperAmount", "50");
		// The neighbour's transit from 5002 into the player's 5001 carries {1=2;}, the two units
		// that appear later as the attacker's losses in the battle report.
		new App.Other("neighbour@example.com", App.hash("neighbour")).post("TransitAction/startTransit", "sourceHabitatID", "5002", "destinationHabitatID", "5001",
				"transitType", "2", "unitDictionary", "{1=2;}", "resourceDictionary", "{}");
		server.advanceClock(86400);
		server.setSessionTimeout(10);
		return App.play(server).tap("Messages").tap("#titleBarRightButton");
	}

	@Test
	public void messagesListShowsTheDiscussionAndDeletesIt() throws Exception {
		app = withAMessage();
		// The date is today's, in dd.MM.yyyy form, because the discussion was created during this
		// run. The trailing * is written the same way as in the other patterns of these tests.
		assertTrue(app.shows("Hello") && app.shows(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()) + "*"));
		// The unread marker shows because the thread has not been opened yet.
		assertTrue(app.in("Hello", "@message_unread").isShown());
		// The long tap asks for confirmation, and the row goes away only after Yes.
		app.longTap("Hello").tap("Yes");
		assertFalse(app.shows("Hello"));
	}

	@Test
	public void readAThreadAndOpenItsAuthor() throws Exception {
		app = withAMessage();
		app.tap("Hello");
		assertTrue(app.screenActivity() instanceof BKMessagesDetailViewActivity);
		assertTrue(app.shows("Neighbour, Wanderer") && app.shows("Hi, see l+k://coordinates?18,17"));
		// Exactly one URL span: the coordinates text in the content has been turned into a link.
		assertEquals(1, ((TextView) app.view("Hi, see l+k://coordinates?18,17")).getUrls().length);
		app.tap("Neighbour");
		assertTrue(app.screenActivity() instanceof PlayerProfileActivity);
	}

	@Test
	public void replyAndWriteToAPlayer() throws Exception {
		app = withAMessage();
		// The reply is checked by reopening the thread from the list, not on the editor's screen.
		app.tap("Hello").tap("Reply").type("#message_editor", "Hi back").tap("Done");
		app.tap("Messages").tap("Hello");
		assertTrue(app.shows("Hi back"));
		// Send Message on the author's profile starts a new discussion, and the list then shows it
		// under its subject.
		app.tap("Neighbour").tap("Send Message");
		app.type("#subject_editor", "Trade").type("#message_editor", "Wood for ore?").tap("Done");
		app.tap("Messages");
		assertTrue(app.shows("Trade"));
	}

	@Test
	public void emptyReplyShowsTheServersMessage() throws Exception {
		app = withAMessage();
		// Done with nothing typed sends an empty reply, and the text expected here is the server's
		// answer.
		app.tap("Hello").tap("Reply").tap("Done");
		assertTrue(app.shows("You are not allowed to send empty messages."));
	}

	@Test
	public void reportsInTheirCategoriesOpenAndAreDeleted() throws Exception {
		app = withReports();
		assertTrue(app.screenActivity() instanceof BKReportViewActivity);
		// Each row gives the category button, the entry to open in that category, and a text the
		// detail screen must show.
		String[][] reports = { { "#bk_report_defense_button", "Attack from Neighbour Keep", "Neighbour Keep sent an attack to Castle One" },
				{ "#bk_report_research_button", "Stirrup", "Knowledge researched*" },
				{ "#bk_report_mission_button", "Overtime Lumberjack", "Mission Report" }, { "#bk_report_trade_button", "Castle Two", "Transit Report" },
				{ "#bk_report_transitspy_button", "Neighbour Keep", "Spy Report" } };
		for (String[] report : reports) {
			app.tap(report[0]).tap(report[1]);
			// The screen dump is the failure message, headed by the entry that failed to open.
			assertTrue(report[1] + ":\n" + app.screen(), app.screenActivity() instanceof BKReportDetailViewActivity && app.shows(report[2]));
			// The left title button goes back to the list, so the next row's category button can
			// be tapped.
			app.tap("#titleBarLeftButton");
		}
		// the defender's battle report: its own side under its castle, the attacker's under the attacker's
		app.tap("#bk_report_defense_button").tap("Castle One");
		assertTrue(app.screenActivity() instanceof BKReportDetailViewActivity && app.shows("Battle Report"));
		// The dump must contain the losses in this exact order. The defender lost one Spearman,
		// one Archer and one Pushcart, and the attacker lost two Spearmen, matching the {1=2;} it
		// sent.
		assertTrue(app.screen(), app.screen().contains("Castle One - battle losses  #bk_lostUnits_headline\nSpearman\n1\nArcher\n1\nPushcart\n1\n"
				+ "Neighbour Keep - battle losses\nSpearman\n2\n"));
		app.tap("#titleBarLeftButton");
		// the session update tells no unread report: the list now comes from the app's cache
		app.waitFor(() -> BKServerSession.player.getUnreadReportCount() == 0);
		// the only report of its day is deleted, and the list shows the day no more
		app.tap("#bk_report_research_button").tap("Stirrup").tap("#titleBarRightButton").tap("Yes");
		// Deleting from the detail screen returns to the report list.
		assertTrue(app.screenActivity() instanceof BKReportViewActivity);
		assertFalse(app.shows("Stirrup"));
		// the delete icon of the list deletes its category
		app.tap("#bk_report_transitspy_button").tap("#titleBarRightButton").tap("Yes");
		assertFalse(app.shows("Neighbour Keep"));
		// The spy category is empty now. Mission reports still listing shows that the delete
		// touched only its own category.
		app.tap("#bk_report_mission_button");
		assertTrue(app.shows("Overtime Lumberjack"));
	}
}
