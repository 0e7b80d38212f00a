/*
 * Shows the details of one alliance report, which the launching intent passes under "report". The
 * view holds a headline for the report type, the sending player and, depending on the type, the
 * receiving player, old and new permission checklists, or the old and new diplomatic relation with
 * another alliance. onCreate reads the report and sets up the parent game UI's title bar. Each
 * onResume starts a thread whose only job is to post initTableLayout to the UI thread; that method
 * rebuilds every view from scratch and then removes the parent's loading screen, which onPause
 * shows again. Player and alliance links save the scroll offset before pushing a profile intent
 * onto the parent's stack.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerAllianceReport;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.DiplomacyChangeItem;
import com.dorrefen.lordsandknights.view.Headline;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.PermissionItem;
import com.dorrefen.lordsandknights.view.PlayerLinkItem;

import java.util.Map;

public class BKAllianceReportDetailActivity extends BKTabTitleBarActivity {
	
	/**
	 * Set in initConfig and used by every string lookup below, so initConfig must run before any
	 * layout is built.
	 */
	private Resources res;
	private BKGameUIActivity act;
	private LinearLayout layout;
	
	private LayoutInflater mInflater;
	/**
	 * Permission labels matched by index to AlliancePermissionType.values(), so the array must
	 * list them in the same order and have at least as many entries.
	 */
	private String[] permissionIdentifiers;
	/**
	 * Reused for each section: a fresh ItemList is assigned after the previous one has been added
	 * to layout.
	 */
	private ItemList items;
	private Map<String, Object> reportvalues;
	/**
	 * Holds either a drawable id from "backid" or, when that extra is absent, a string id from
	 * "backstring".
	 */
	private int backImageId;
	
	private BKServerAllianceReport report;
	
	private View.OnClickListener showProfile = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			// The tag is the BKServerPlayer attached when the link item was built.
			BKServerPlayer player = (BKServerPlayer)v.getTag();
			Bundle bundle = new Bundle();
			// The target screen gets "backstring" so its back button reads Alliance_Report and
			// returns here.
			bundle.putSerializable("Player", player);
			bundle.putInt("backstring", R.string.Alliance_Report);
			Intent intent = new Intent(act, PlayerProfileActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	private View.OnClickListener showAllianceProfile = new View.OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			BKServerAlliance ally = (BKServerAlliance)v.getTag();
			Bundle bundle = new Bundle();
		    // Only the alliance id is passed, not the whole alliance object.
		    bundle.putSerializable("id",ally.getId());
			bundle.putInt("backstring", R.string.Alliance_Report);
			Intent intent = new Intent(act, BKAllianceProfileActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			act.switchBackToLastView();
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The parent must be a BKGameUIActivity; title bar, navigation stack and loading screen
        // all go through it.
        act = (BKGameUIActivity)this.getParentActivity();
        // The intent must carry a serialized BKServerAllianceReport under "report".
        report = (BKServerAllianceReport)intent.getExtras().getSerializable("report");
        
        initConfig();
        initTitleBar();
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 

	 
	@Override
	protected void onResume() {
		super.onResume();		
		
		final Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				initLayout();
			}
		});
		
		backgroundThread.start();
		// Runs before the new layout exists, so it only acts on a scroller left from an earlier
		// build; initTableLayout scrolls again once the views are in place.
		scroll();
	}
	
	private void scroll() {
		if (scroller != null
			) {
			scroller.post(new Runnable() {
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
			
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the previous view tree, and the loading screen then covers the screen until the
		// next resume rebuilds it.
		unbind(this.findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}
	
	public void initLayout() {		
		// The background thread only hands the work back to the UI thread, because setContentView
		// and the view changes must run there.
		runOnUiThread(new Runnable() {
			public void run() {
					initTableLayout();
					act.destroyLoadingScreen();
			}
		});
	}
	
	public void initTitleBar() {
		act.initTitleBar(getResources().getString(R.string.Alliance_Report), false);
		backImageId = getIntent().getIntExtra("backid", -1);
		// Restores the scroll offset a caller passed in as "scrollY"; scroll() applies it.
		yPosition = getIntent().getIntExtra("scrollY", 0);
				
		// Without "backid", a text back button is used and "backstring" must name a string
		// resource; otherwise the id is shown as an icon on the image button.
		if(backImageId == -1) {
			int tmp = getIntent().getIntExtra("backstring", -1);
			backImageId = tmp;
			act.showTitleBarButtons(0);
			act.changeTitleBarLeftButtonText(getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(leftButtonClickHandler);
		}
		else {
			act.showTitleBarButtons(0);
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);		
		}
	}
	
	public void initConfig(){
		res = getResources();
		permissionIdentifiers = res.getStringArray(R.array.alliancePermissions);
		setmInflater(this.getLayoutInflater());
	}
	
	public void initTableLayout() {
		// Replacing the content view discards any views from an earlier resume, so sections are
		// never added twice.
		setContentView(R.layout.bk_alliance_report_detail);
		layout = (LinearLayout)findViewById(R.id.ll_reportdetails);
		scroller = (ScrollView)findViewById(R.id.scroller);
		items = new ItemList(this);
		// An unknown type gets an empty headline from getHeadline and adds no section below the
		// sender.
		ButtonItem headline = new ButtonItem(this, getHeadline(report.getType()));
		items.addItem(headline);
		layout.addView(items);
		
		Headline h = new Headline(this, res.getString(R.string.From_Player));
		layout.addView(h);
		items = new ItemList(this);
		
		PlayerLinkItem pl = new PlayerLinkItem(this, report.getSendingPlayer().getNick());
		pl.setTag(report.getSendingPlayer());
		pl.setOnClickListener(showProfile);
		items.addItem(pl);
		
		layout.addView(items);
		
		// report types: 1 invitation sent, 2 accepted, 3 declined, 4 player dismissed,
		// 5 permission changed, 6 member left, 7 diplomacy changed
		switch(report.getType()) {
		case 2: 	initInvitationAnswerDetail(); break;
		case 3: 	initInvitationAnswerDetail(); break;
		case 1: 		initInvitationSendDetail(); break;
		case 6:	initInvitationAnswerDetail(); break;
		case 5:	initPermissionChangedDetail(); break;
		case 4:	initInvitationSendDetail(); break;		
		case 7:	initDiplomacyChangedDetail(); break;
		}
		
		scroll();
	}
	
	private void initPermissionChangedDetail() {
		AlliancePermissionType rights[] = AlliancePermissionType.values();
		
		Headline h = new Headline(this, res.getString(R.string.To_Player));
		layout.addView(h);
		items = new ItemList(this);
		
		PlayerLinkItem pl = new PlayerLinkItem(this, report.getReceivingPlayer().getNick());
		pl.setTag(report.getReceivingPlayer());
		pl.setOnClickListener(showProfile);
		items.addItem(pl);
		
		layout.addView(items);
		
		h = new Headline(this, res.getString(R.string.New_Permissions));
		layout.addView(h);
		
		// The variables map must hold "oldAlliancePermission" and "newAlliancePermission" as
		// Integer values; the casts unbox them.
		reportvalues = report.getVariables();
		
		int oldValue = (Integer) reportvalues.get("oldAlliancePermission");
		int newValue = (Integer) reportvalues.get("newAlliancePermission");
		items = new ItemList(this);
		
		// New permissions are listed before old ones, with one checkbox-style item for each enum
		// value.
		for (int i = 0; i<rights.length;i++) {
			String value = permissionIdentifiers[i];
			AlliancePermissionType permission = rights[i];
			PermissionItem right = new PermissionItem(this, value, hasPermission(newValue, permission.getType()));
			items.addItem(right);
		}
		layout.addView(items);
		h = new Headline(this, res.getString(R.string.Old_Permissions));
		layout.addView(h);
		
		items = new ItemList(this);
		for (int i = 0; i<rights.length;i++) {
			String value = permissionIdentifiers[i];
			AlliancePermissionType permission = rights[i];
			PermissionItem right = new PermissionItem(this, value, hasPermission(oldValue, permission.getType()));
			items.addItem(right);
		}
		layout.addView(items);
	}
		
	private void initDiplomacyChangedDetail() {
		
		reportvalues = report.getVariables();
		
		BKServerAlliance receivingalliance = (BKServerAlliance) reportvalues.get("alliance");
		
		// Both relation codes must be present as Integer values; they are mapped to text and icon
		// by getDiplomacyString and getDiplomacyIcon.
		int oldValue = (Integer) reportvalues.get("oldDiplomaticRelation");
		int newValue = (Integer) reportvalues.get("newDiplomaticRelation");
		
		Headline h = new Headline(this, res.getString(R.string.For_alliance));
		layout.addView(h);
		items = new ItemList(this);
		
		// A PlayerLinkItem is reused to show the alliance name, but its click handler opens the
		// alliance profile.
		PlayerLinkItem pl = new PlayerLinkItem(this, receivingalliance.getName());
		pl.setTag(receivingalliance);
		pl.setOnClickListener(showAllianceProfile);
		items.addItem(pl);
		
		layout.addView(items);
		
		h = new Headline(this, res.getString(R.string.New_diplomacy_relationship));
		layout.addView(h);
		items = new ItemList(this);
		
		DiplomacyChangeItem headline = new DiplomacyChangeItem(this, getDiplomacyIcon(newValue),getDiplomacyString(newValue), false);
		items.addItem(headline);
		layout.addView(items);
		
		h = new Headline(this, res.getString(R.string.Old_diplomacy_relationship));
		layout.addView(h);
		items = new ItemList(this);
		
		headline = new DiplomacyChangeItem(this, getDiplomacyIcon(oldValue),getDiplomacyString(oldValue), false);
		items.addItem(headline);
		layout.addView(items);
				
	}
	
	public void initInvitationSendDetail() {
		
		Headline h = new Headline(this, res.getString(R.string.To_Player));
		layout.addView(h);
		items = new ItemList(this);
		
		PlayerLinkItem pl = new PlayerLinkItem(this, report.getReceivingPlayer().getNick());
		pl.setTag(report.getReceivingPlayer());
		pl.setOnClickListener(showProfile);
		items.addItem(pl);
		
		layout.addView(items);
	}
	
	public void initInvitationAnswerDetail() {
		
	}
	
	@Override
	public void changeTableRowRessource(TableLayout table) {
		// The first row gets the top background and the last row the bottom one; with a single
		// row, the second call overwrites the first on that same row. Every child must be a
		// TableRow for the casts to work.
		if(table.getChildCount() != 0) {
			TableRow tmpRow = (TableRow) table.getChildAt(0);
			tmpRow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table_first_background));
			tmpRow = (TableRow) table.getChildAt(table.getChildCount()-1);
			tmpRow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.table_last_background));
		
		}
	}
	
	/**
	 * The value -1 grants every permission; otherwise every bit of perm must be set. Example:
	 * value 6 (binary 110) and perm 4 gives 6&4=4, so true; perm 1 gives 0, so false. perm 0
	 * always yields true.
	 */
	public boolean hasPermission(int value, int perm) {
		boolean result = false;
		
		if (value == -1) {
			result = true;
		}
		else {
			if ((value & perm) == perm) {
				result = true;
			}
		}
		return result;
	}

	public String getDiplomacyString(int type) {
		String result = "";
		// Codes 0, 1 and 2 map to neutral, NAP and ally; any other value, negatives included,
		// counts as enemy. getDiplomacyIcon uses the same mapping and must stay in step with it.
		switch (type) {
		case 0: result = res.getString(R.string.Neutral); break;
		case 1: result = res.getString(R.string.NAP); break;
		case 2: result = res.getString(R.string.Ally); break;
		default: result = res.getString(R.string.Enemy);
		}
		return result;
	}
	
	public int getDiplomacyIcon(int type) {
		int result;
		switch (type) {
		case 0: result = R.drawable.alliance_neutral; break;
		case 1: result = R.drawable.alliance_nap; break;
		case 2: result = R.drawable.alliance_ally; break;
		default: result = R.drawable.alliance_enemy;
		}
		return result;
	}
	
	public String getHeadline(int type) {
		String result = "";
		// Uses the same type codes as the switch in initTableLayout; an unlisted type returns an
		// empty string.
		switch (type) {
		case 2: 	result = res.getString(R.string.Invitation_accepted); break;
		case 3: 	result = res.getString(R.string.Invitation_declined); break;
		case 1: 		result = res.getString(R.string.Invitation_sent); break;
		case 6:	result = res.getString(R.string.Member_leaves_alliance); break;
		case 5:	result = res.getString(R.string.Permission_changed); break;
		case 4:		result = res.getString(R.string.Player_dismissed); break;
		case 7:	result = res.getString(R.string.Diplomacy_changed); break;
		}
		return result;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}
	
	private void saveScrollPos() {
		// Nothing is saved if the layout was never built, so the parent keeps its previous offset.
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
