/*
 * Exercises the alliance tab by driving the UI through App and checking both the shown text and
 * the in-process model reached through BKServerSession.player. asFounder logs in as the neighbour,
 * whose alliance already exists on the server. invited first has the neighbour post an invitation
 * with id 42 through App.Other, then starts the player's app against the same GameServer. From
 * there the tests cover founding and renaming, accepting, declining, leaving and disbanding, the
 * profile link, members and mass mail, pending invitations, diplomacy, forum threads and alliance
 * reports.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.dorrefen.lordsandknights.activities.BKAllianceDiplomacyChangeActivity;
import com.dorrefen.lordsandknights.activities.BKAllianceReportDetailActivity;
import com.dorrefen.lordsandknights.activities.BKForumThreadDetailViewActivity;
import com.dorrefen.lordsandknights.activities.PlayerProfileActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import standin.GameServer;

/** The alliance tab: founding, membership, profile, members, invitations, diplomacy, forum, reports. */
@RunWith(FreshProcess.class)
public class AllianceTest {
	/**
	 * Assigned by each test and stopped after it by stop.
	 */
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** The neighbour, founder of the Northern League, on its alliance tab. */
	private App asFounder() throws Exception {
		// Tapping #background moves from the start screen into the game UI before the Alliance tab
		// is opened.
		return App.startAs("neighbour@example.com", App.hash("neighbour")).tap("#background").tap("Alliance");
	}

	/** The player, invited by the neighbour into the Northern League, on the alliance tab. */
	private App invited() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		// The invitation is posted before the player's app starts, so the player's first load of
		// the alliance tab already lists it.
		new App.Other("neighbour@example.com", App.hash("neighbour")).post("AllianceAction/sendInvitation", "id", "42");
		// Uses the same server instance that received the invitation.
		return App.play(server).tap("Alliance");
	}

	@Test
	public void foundAnAllianceAndSeeItsMenu() throws Exception {
		app = App.play().tap("Alliance");
		// enter submits the text typed into the named field.
		app.type("Form a new alliance", "Wayfarers").enter("Form a new alliance");
		assertEquals("Wayfarers", app.text("#titleBarTitleText"));
		assertTrue(app.shows("Members") && app.shows("Forum") && app.shows("Disband Alliance"));
		// Checks the session model as well as the title bar.
		assertEquals("Wayfarers", BKServerSession.player.getAlliance().getName());
		// renaming it keeps its description empty; the placeholder shown in its place is not sent
		app.tap("Profile").type("Alliance", "Wanderers").enter("Alliance");
		assertEquals("Wanderers", BKServerSession.player.getAlliance().getName());
		assertEquals("", BKServerSession.player.getAlliance().getDescriptionText());
	}

	@Test
	public void emptyAllianceNameIsNotDefined() throws Exception {
		app = App.play().tap("Alliance").enter("Form a new alliance");
		// Submitting an empty name is refused with this message.
		assertTrue(app.shows("Content is not defined"));
	}

	@Test
	public void receivedInvitationIsListedAndAccepted() throws Exception {
		app = invited();
		assertTrue(app.shows("Northern League"));
		app.tap("Northern League").tap("Accept invitation");
		assertEquals("Northern League", BKServerSession.player.getAlliance().getName());
		app.tap("Alliance");
		assertTrue(app.shows("Leave alliance"));
	}

	@Test
	public void declineAnInvitation() throws Exception {
		app = invited();
		app.tap("Northern League").tap("Decline invitation");
		// Declining removes the invitation from the session player's own list.
		assertTrue(BKServerSession.player.getAllianceInvitationArray().isEmpty());
	}

	@Test
	public void leaveAndDisbandAnAlliance() throws Exception {
		app = invited();
		app.tap("Northern League").tap("Accept invitation").tap("Alliance").tap("Leave alliance").tap("OK");
		assertTrue(app.shows("Form a new alliance"));
		// Stops the player's app; asFounder then starts a new one as the neighbour, who disbands
		// the alliance.
		app.stop();
		app = asFounder().tap("Disband Alliance").tap("OK");
		assertTrue(app.shows("Form a new alliance"));
		// After disbanding, getAlliance still returns an object, whose name is empty rather than
		// null.
		assertEquals("", BKServerSession.player.getAlliance().getName());
	}

	@Test
	public void ownProfileRenamesAndCopiesItsLink() throws Exception {
		app = asFounder().tap("Profile");
		app.type("Alliance", "Northern Crown").enter("Alliance");
		assertEquals("Northern Crown", BKServerSession.player.getAlliance().getName());
		app.tap("Copy alliance link");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is read back from the system clipboard service.
		assertEquals("l+k://alliance?3", clipboard.getText().toString());
	}

	@Test
	public void editTheDescription() throws Exception {
		app = asFounder().tap("Profile").tap("Edit Description");
		app.type("#description_editor", "North of the river.").tap("Done");
		assertTrue(app.shows("North of the river."));
	}

	@Test
	public void membersListAndMassMail() throws Exception {
		app = asFounder().tap("Members");
		assertTrue(app.shows("Neighbour") && app.shows("Knight 1"));
		app.tap("Mass Mail");
		// The fields of the mass mail form.
		assertTrue(app.shows("Subject") && app.shows("Message*"));
		app.tap("Done");
		// Done with both fields empty is refused; OK dismisses the message before the fields are
		// filled.
		assertTrue(app.shows("Please enter topic and content"));
		app.tap("OK");
		app.type("#subject_editor", "Muster").type("#message_editor", "All to the north gate.").tap("Done");
		app.tap("Messages");
		// The sent mail shows up in the sender's own Messages list.
		assertTrue(app.shows("Muster"));
		app.tap("Alliance").tap("Members").tap("Knight 1");
		// Tapping a member opens that player's profile.
		assertTrue(app.screenActivity() instanceof PlayerProfileActivity);
	}

	@Test
	public void pendingInvitationsAndCancellingOne() throws Exception {
		GameServer server = GameServer.start(GameServer.appPort());
		// The neighbour picks the first entry of the Rank list and invites that player, who then
		// appears under Invitations.
		app = App.startAs("neighbour@example.com", App.hash("neighbour"), server).tap("#background").tap("Profile").tap("Rank").tap("1. Wanderer");
		app.tap("Invite Player").tap("Alliance").tap("Invitations");
		assertTrue(app.shows("Wanderer"));
		// tapIn taps Delete inside the row that shows Wanderer.
		app.tapIn("Wanderer", "Delete");
		assertFalse(app.shows("Wanderer"));
	}

	@Test
	public void diplomacyListAndChangingARelation() throws Exception {
		app = asFounder().tap("Diplomacy");
		assertTrue(app.shows("Enemy") && app.shows("Rivals"));
		app.tap("Rivals").tap("Diplomacy Relationship");
		assertTrue(app.screenActivity() instanceof BKAllianceDiplomacyChangeActivity);
		// NAP replaces Enemy as the relation with Rivals.
		app.tap("NAP");
		app.tap("Alliance").tap("Diplomacy");
		assertTrue(app.shows("NAP") && app.shows("Rivals") && !app.shows("Enemy"));
	}

	@Test
	public void forumThreadsReadReplyCloseReopenDelete() throws Exception {
		app = asFounder().tap("Forum").tap("+");
		// a thread without a message is refused: the error shows, and the screen reloads with the subject kept
		app.type("#subject_editor", "Harvest").tap("Done");
		assertTrue(app.shows("Please enter topic and content"));
		// pass advances the clock by 6000 so the reload completes before the message is typed.
		app.tap("OK").pass(6000);
		// Only the message is typed; the subject kept from the refused attempt completes the
		// thread.
		app.type("#message_editor", "Bring the wood in.").tap("Done");
		assertTrue(app.shows("Harvest"));
		app.tap("Harvest");
		assertTrue(app.screenActivity() instanceof BKForumThreadDetailViewActivity);
		assertTrue(app.shows("Bring the wood in."));
		app.tap("Reply").type("#message_editor", "Done by noon.").tap("Done");
		assertTrue(app.shows("Done by noon."));
		// the forum goes into bundles with its alliance, so it serializes with its threads
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(BKServerSession.player.getAlliance().getServerForum());
		app.tap("Close thread");
		assertTrue(app.shows("Reopen thread"));
		app.tap("Reopen thread");
		assertTrue(app.shows("Close thread"));
		// The title bar's right button deletes the thread once OK confirms, after which it leaves
		// the list.
		app.tap("#titleBarRightButton").tap("OK");
		assertFalse(app.shows("Harvest"));
	}

	@Test
	public void allianceReportsAndTheirScreens() throws Exception {
		// Changing the relation with Rivals to Ally produces the report checked below.
		app = asFounder().tap("Diplomacy").tap("Rivals").tap("Diplomacy Relationship").tap("Ally");
		app.tap("Alliance").tap("Reports");
		assertTrue(app.shows("Diplomacy changed"));
		app.tap("Diplomacy changed");
		assertTrue(app.screenActivity() instanceof BKAllianceReportDetailActivity);
		// The detail screen shows the old relationship label beside the new relation.
		assertTrue(app.shows("Old diplomacy relationship") && app.shows("Ally"));
	}
}
