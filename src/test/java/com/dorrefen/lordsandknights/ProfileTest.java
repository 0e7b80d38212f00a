/*
 * Tests the profile tab: renaming, vacation, player and alliance rankings, another player's
 * profile, and alliance actions. Most tests play as the default player. asNeighbour logs in as the
 * neighbour account, an alliance founder, so the alliance actions are available. Results are read
 * from BKServerSession.player, the clipboard, or the activity on screen.
 */
package com.dorrefen.lordsandknights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.dorrefen.lordsandknights.activities.BKAllianceProfileActivity;
import com.dorrefen.lordsandknights.activities.BKAllianceRangePositionViewActivity;
import com.dorrefen.lordsandknights.activities.BKMapViewActivity;
import com.dorrefen.lordsandknights.activities.BKRangePoitionViewActivity;
import com.dorrefen.lordsandknights.activities.BKSendMessageActivity;
import com.dorrefen.lordsandknights.activities.PlayerPermissionsActivity;
import com.dorrefen.lordsandknights.activities.PlayerProfileActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import host.App;
import host.FreshProcess;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The profile tab: own profile, rankings, other players, permissions. */
@RunWith(FreshProcess.class)
public class ProfileTest {
	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** The neighbour, who founded the Northern League, with Knight 1 as its member. */
	private App asNeighbour() throws Exception {
		// After the login, the background tap connects, as in StartTest.
		return App.startAs("neighbour@example.com", App.hash("neighbour"))
				.tap("#background");
	}

	@Test
	public void changeTheNicknameAndATakenOneShowsTheSuggestion() throws Exception {
		app = App.play().tap("Profile");
		// enter() submits the field. The taken name draws a dialog suggesting the name with 2
		// appended, Rival2.
		app.type("Nickname", "Rival").enter("Nickname");
		assertTrue(app.shows("The name * is already taken. A possible name is Rival2."));
		app.tap("OK");
		// After OK closes the dialog, a free name is accepted and the session's player carries it.
		app.type("Nickname", "Wayfarer").enter("Nickname");
		assertEquals("Wayfarer", BKServerSession.player.getNick());
	}

	@Test
	public void startTheVacationAfterItsConfirmation() throws Exception {
		app = App.play().tap("Profile").tap("Start vacation");
		// The confirmation dialog shows 14 days and 0 hours left, and the trailing * lets the rest
		// of the text vary.
		assertTrue(app.shows("You have 14 days and 0 hours of vacation left.*"));
		app.tap("OK");
		// The start date is set only after OK.
		assertNotNull(BKServerSession.player.getVacationStartDate());
		assertTrue(app.shows("Vacation mode activated"));
	}

	@Test
	public void playerRankingPagesAndOpensAPlayer() throws Exception {
		app = App.play().tap("Profile").tap("Rank");
		assertTrue(app.screenActivity() instanceof BKRangePoitionViewActivity);
		assertTrue(app.shows("1. Wanderer") && app.shows("2. Neighbour"));
		// Entry 64 is off the first page and shows only after Next, which also brings a Previous
		// button.
		assertFalse(app.shows("64. Knight 60"));
		app.tap("Next");
		assertTrue(app.shows("64. Knight 60") && app.shows("Previous"));
		app.tap("64. Knight 60");
		assertTrue(app.screenActivity() instanceof PlayerProfileActivity);
		assertTrue(app.shows("Knight 60"));
	}

	@Test
	public void allianceRankingOpensAnAlliance() throws Exception {
		app = asNeighbour().tap("Alliance").tap("Ranking");
		assertTrue(app.screenActivity() instanceof BKAllianceRangePositionViewActivity);
		assertTrue(app.shows("1. Northern League") && app.shows("2. Rivals"));
		app.tap("2. Rivals");
		assertTrue(app.screenActivity() instanceof BKAllianceProfileActivity);
		assertTrue(app.shows("Rivals"));
	}

	@Test
	public void anotherPlayersProfileWithItsActions() throws Exception {
		app = App.play().tap("Profile").tap("Rank").tap("2. Neighbour");
		// The profile shows the neighbour's castle and alliance.
		assertTrue(app.shows("Neighbour Keep") && app.shows("Northern League"));
		// the alliance with its points: the neighbour's 135 and its other member's none
		assertTrue(app.screen(), app.screen().contains("Northern League\n135\n"));
		assertFalse(app.shows("Invite Player"));
		// The copied link carries 43, the ID of the profile shown.
		app.tap("Copy player link");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("l+k://player?43", clipboard.getText().toString());
		app.tap("Send Message");
		assertTrue(app.screenActivity() instanceof BKSendMessageActivity);
		// Cancel leaves the message screen. The castle name on the profile then opens the map.
		app.tap("Cancel").tap("Neighbour Keep");
		assertTrue(app.screenActivity() instanceof BKMapViewActivity);
	}

	@Test
	public void inviteRevokeAndDismissAsTheAlliancePermits() throws Exception {
		// Wanderer is not in the alliance, so the founder sees Invite Player. Inviting turns the
		// button into Revoke Invitation, and revoking turns it back.
		app = asNeighbour().tap("Profile").tap("Rank").tap("1. Wanderer");
		app.tap("Invite Player");
		assertTrue(app.shows("Revoke Invitation"));
		app.tap("Revoke Invitation");
		assertTrue(app.shows("Invite Player"));
		// Knight 1 is already a member, so no invite is offered. Dismissing leaves the alliance
		// with one player.
		app.tap("Profile").tap("Rank").tap("5. Knight 1");
		assertFalse(app.shows("Invite Player"));
		app.tap("Dismiss member").tap("OK");
		assertEquals(1, BKServerSession.player.getAlliance().getPlayerArray().size());
	}

	@Test
	public void setAMembersPermissions() throws Exception {
		app = asNeighbour().tap("Profile").tap("Rank").tap("5. Knight 1").tap("Permission");
		assertTrue(app.screenActivity() instanceof PlayerPermissionsActivity);
		// Three boxes are toggled and saved. The final check expects 1 | 4 | 8 = 13 as the stored
		// permission.
		app.tap("#player_permissions_invite").tap("#player_permissions_mail").tap("#player_permissions_moderation").tap("Save");
		// reopened, the screen shows the bits set, and saving again keeps them
		app.tap("Permission").tap("Save");
		// Stays -1 if no member has ID 101, and the final check then fails.
		int permission = -1;
		for (com.dorrefen.lordsandknights.model.BKServerPlayer member : BKServerSession.player.getAlliance().getPlayerArray()) {
			permission = member.getId() == 101 ? member.getAlliancePermission() : permission;
		}
		assertEquals(1 | 4 | 8, permission);
	}
}
