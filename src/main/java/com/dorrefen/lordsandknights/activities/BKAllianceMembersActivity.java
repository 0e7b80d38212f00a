/*
 * Lists the members of the alliance passed in the intent, sorted by points from highest to lowest,
 * with each row showing a permission icon, the nick and the points; it also adds a mass-mail
 * button when the session player may use it. onCreate reads the parent activity, the icons and the
 * alliance, and sets up the title bar. Each onResume starts a thread that posts initLayout to the
 * UI thread, which builds the rows and then removes the loading screen that onPause shows. Tapping
 * a row or the mass-mail button saves the scroll offset and pushes the next screen onto the
 * parent's navigation stack.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ReportItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BKAllianceMembersActivity extends BKTabTitleBarActivity {
    /**
     * Permission icons, one per level. Because they are static, every instance shares them, and
     * initializeView reloads them from resources on each creation; getPermissionPictureResource
     * returns these objects.
     */
    private static Drawable perm00Picture;
    private static Drawable perm01Picture;
    private static Drawable perm02Picture;
    private static Drawable perm04Picture;
    private static Drawable perm08Picture;
    private static Drawable perm16Picture;
    private static Drawable perm32Picture;
    /**
     * Parent activity hosting this tab, set in initializeView. The title bar, navigation stack,
     * loading screen and scroll saving all go through it, so it must be set before any handler
     * runs.
     */
    private BKGameUIActivity act;
    private Resources res;
    private List<BKServerPlayer> allianceMember;
    private BKServerAlliance playerAlliance;
    /**
     * Resource ID taken from the "backid" or "backstring" extra; it decides between an icon and a
     * text back button.
     */
    private int backImageId;
    private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
            act.switchBackToLastView();
        }
    };
    /**
     * Sorts by points, highest first, because it compares second to first; for example 120, 300,
     * 50 sort to 300, 120, 50. Members with equal points keep their order, since Collections.sort
     * is stable.
     */
    final Comparator<BKServerPlayer> ORDER_BY_POINTS = new Comparator<BKServerPlayer>() {
        public int compare(BKServerPlayer first, BKServerPlayer second) {
            final Integer firstPoints = first.getPoints();
            final Integer secondPoints = second.getPoints();
            return secondPoints.compareTo(firstPoints);
        }
    };

    /**
     * Opens the profile of the tapped member. The player stored as the row tag in initLayout is
     * passed as "Player", and R.string.Members is passed as "backstring" so the profile's back
     * button can read Members. The intent is pushed on the parent's stack before it is shown.
     */
    private View.OnClickListener memberSelectionClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
            saveScrollPos();
            BKServerPlayer player = (BKServerPlayer) v.getTag();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("Player", player);
            bundle.putInt("backstring", R.string.Members);
            final Intent intent = new Intent(act, PlayerProfileActivity.class);
            intent.putExtras(bundle);
            act.getStack().pushStackEntry(intent);
            act.showActivity(intent);
        }
    };

    /**
     * Opens the mass-mail screen for the displayed alliance; the scroll offset is saved first so
     * it can be restored on return.
     */
    private View.OnClickListener massmailClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
            saveScrollPos();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("alliance", playerAlliance);
            final Intent intent = new Intent(act, BKAllianceSendMassmailActivity.class);
            intent.putExtras(bundle);
            act.getStack().pushStackEntry(intent);
            act.showActivity(intent);
        }
    };
    
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeView();
    }
    

    
    /**
     * Views are released here and a loading screen is shown; onResume rebuilds the whole layout
     * and removes the loading screen.
     */
    protected void onPause() {
        super.onPause();
        // Resourcen der Views per Hand freigeben
        unbind( this.findViewById(R.id.scroller));
        act.showLoadingScreen(this);
    }
    
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * initLayout touches views, so it is posted to the UI thread even when loadView is called from
     * the background thread started in onResume.
     */
    private void loadView() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                initLayout();
                act.destroyLoadingScreen();
            }
        });
    }
    
    /**
     * Must run before initLayout, because it sets act, res and playerAlliance, which the layout
     * code dereferences. The intent is expected to carry the "alliance" extra.
     */
    private void initializeView() {
        act = (BKGameUIActivity) this.getParentActivity();
        res = this.getResources();
        // Berechtigungsgrafiken in statischen Variablen ablegen
        perm00Picture = res.getDrawable(R.drawable.permission0);
        perm01Picture = res.getDrawable(R.drawable.permission01);
        perm02Picture = res.getDrawable(R.drawable.permission02);
        perm04Picture = res.getDrawable(R.drawable.permission04);
        perm08Picture = res.getDrawable(R.drawable.permission08);
        perm16Picture = res.getDrawable(R.drawable.permission16);
        perm32Picture = res.getDrawable(R.drawable.permission32);
        playerAlliance = (BKServerAlliance) this.getIntent().getExtras().getSerializable("alliance");
        initTitleBar(getResources().getString(R.string.Members),false);
        
    }
    
    /**
     * Reads "scrollY" as the offset to restore. With a "backid" extra the back button shows that
     * icon; otherwise "backstring" is read as a string resource and shown as the button's text.
     * Both variants wire the same handler, which returns to the previous view.
     */
    public void initTitleBar(String headline, boolean showResources) {
        act.initTitleBar(headline, showResources);
        backImageId = getIntent().getIntExtra("backid", -1);
        yPosition = getIntent().getIntExtra("scrollY", 0);
        if (backImageId == -1) {
            backImageId = getIntent().getIntExtra("backstring", -1);
            act.showTitleBarButtons(0);
            act.changeTitleBarLeftButtonText(getString(backImageId));
            act.getTitleBarLeftTextButton().setOnClickListener(leftButtonClickHandler);
        } else {
            act.showTitleBarButtons(0);
            act.changeIcons(backImageId, 0);
            act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
        }
    }
    
    
    protected void onDestroy() {    
        super.onDestroy();
    }
    
    protected void onResume() {
        super.onResume();
        // Layout building starts on a separate thread, which hands the work back to the UI thread
        // through loadView.
        Thread backgroundThread = new Thread(new Runnable() {
            public void run() {
                loadView();
            }});
            backgroundThread.start();
        // On a first resume the scroller may still be null because initLayout has not run yet;
        // initLayout calls scroll again once the ScrollView exists.
        scroll();
    }
    
    /**
     * Posting to the scroller defers scrollTo until after the view's pending layout pass, so the
     * offset applies to measured content.
     */
    private void scroll() {
        if (this.scroller != null) {
            this.scroller.post(new Runnable() {
                public void run()
                {
                    scroller.scrollTo(0, yPosition);
                }});
        }
    }

    /**
     * Sorts the given list in place, so the alliance's own player array is reordered.
     */
    public void sortMembers(List<BKServerPlayer> messageList) {
        Collections.sort(messageList, ORDER_BY_POINTS);
    }
    
    private void initLayout() {
        // A fresh layout is inflated on every resume, so rows added in earlier passes are not
        // carried over.
        setContentView(R.layout.bk_alliance_members);
        this.scroller = (ScrollView) findViewById(R.id.scroller);
        AlliancePermissionType perm= AlliancePermissionType.ALLIANCE_PERMISSION_MASS_MAIL;
        int allianceRights = BKServerSession.player.getAlliancePermission();
        allianceMember = playerAlliance.getPlayerArray();
        final ItemList members = (ItemList) this.findViewById(R.id.alliancemembertable);
        final ItemList actions = (ItemList) this.findViewById(R.id.alliancememberactions);
        
        // A null or empty member list hides the member table instead of showing an empty list.
        if (this.allianceMember != null && this.allianceMember.size() > 0) {
            this.sortMembers(this.allianceMember);
            for (int i = 0; i < this.allianceMember.size(); i++) {
                BKServerPlayer member = this.allianceMember.get(i);
                ReportItem thisMember = new ReportItem(this, this.getPermissionPictureResource(member.getAlliancePermission()),
                        member.getNick(), Integer.valueOf(member.getPoints()).toString() + " " + this.res.getString(R.string.Points));
                thisMember.setTag(member);
                thisMember.setOnClickListener(this.memberSelectionClickHandler);
                members.addItem(thisMember);
            }
        } else {
            members.setVisibility(ScrollView.GONE);
        }

        // Mass mail is offered only for the session player's own alliance, and only when the
        // rights are -1 (treated as all rights) or contain every bit of the mass-mail type. For
        // example, if getType() returned 8, rights 12 pass (8 & 12 = 8) while rights 7 fail (8 & 7
        // = 0). Otherwise the action list is hidden.
        if (BKServerSession.player.getAlliance() != null
                && ((allianceRights == -1)
                || (perm.getType() & allianceRights) == perm.getType())
                && BKServerSession.player.getAlliance().getId() == this.playerAlliance.getId()) {
            ButtonItem button = new ButtonItem(this, this.getResources().getString(R.string.Mass_Mail));
            button.setOnClickListener(this.massmailClickHandler);
            actions.addItem(button);
        } else {
            actions.setVisibility(ScrollView.GONE);
        }
        
        scroll();
    }
    
    /**
     * Picks one icon for the highest permission held, testing from player permissions down to
     * inviting; the first match wins, so a member with both mass mail and forum moderation gets
     * the mass-mail icon. For a single-bit type, the >= test is true exactly when that bit is set.
     * No match yields perm00Picture, and -1 gets the same icon as the top permission.
     */
    private Drawable getPermissionPictureResource(int alliancePermission) {
        if (alliancePermission != -1) {
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_PLAYER_PERMISSIONS.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_PLAYER_PERMISSIONS.getType()) {
                return BKAllianceMembersActivity.perm32Picture;
            }
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_DIPLOMATIC_RELATIONS.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_DIPLOMATIC_RELATIONS.getType()) {
                return BKAllianceMembersActivity.perm16Picture;
            }
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_MASS_MAIL.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_MASS_MAIL.getType()) {
                return BKAllianceMembersActivity.perm08Picture;
            }
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_MODERATE_FORUM.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_MODERATE_FORUM.getType()) {
                return BKAllianceMembersActivity.perm04Picture;
            }
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_DISMISS_PLAYER.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_DISMISS_PLAYER.getType()) {
                return BKAllianceMembersActivity.perm02Picture;
            }
            if ((AlliancePermissionType.ALLIANCE_PERMISSION_INVITE_PLAYER.getType() & alliancePermission) >= AlliancePermissionType.ALLIANCE_PERMISSION_INVITE_PLAYER.getType()) {
                return BKAllianceMembersActivity.perm01Picture;
            }
            return BKAllianceMembersActivity.perm00Picture;
        }
        else {
            return BKAllianceMembersActivity.perm32Picture;
        }
    }
    
    /**
     * Hands the current vertical offset to the parent before navigating away; this is skipped if
     * the layout has not been built yet.
     */
    private void saveScrollPos(){
        if(this.scroller != null){
            act.saveScrollPosition(this.scroller.getScrollY());
        }
    }
}
