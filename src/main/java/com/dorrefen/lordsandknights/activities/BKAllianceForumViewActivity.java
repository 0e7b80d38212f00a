/*
 * Shows the player's alliance forum as a list of threads, newest first, each with a closed, unread
 * or read icon. onCreate loads the icons, stamps the player's last forum visit with the current
 * time and sets up the title bar. Each onResume starts a thread that only posts initLayout back to
 * the UI thread, which rebuilds the list from the session's forum data and then removes the
 * loading screen shown by onPause. Tapping a row marks that thread read in the session data and
 * opens its detail view; the "+" title button opens the new-thread screen.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerForum;
import com.dorrefen.lordsandknights.model.BKServerForumThread;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ReportItem;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BKAllianceForumViewActivity extends BKTabTitleBarActivity {
	// *** Constants ***
	private final String LOG = BKAllianceForumViewActivity.class.getSimpleName();
	
	// *** Members ***
	// --- Layout ---
	private LayoutInflater mInflater;
	// --- Status ---
	private BKGameUIActivity act;
	private BKServerAlliance playerAlliance;
	private LinearLayout relativeLayout;
	/**
	 * Starts as an empty list so that the row count in initLayout is zero when the alliance has no
	 * forum.
	 */
	private List<BKServerForumThread> forum = Collections.emptyList();
	// --- Tmp ---
	private ItemList table;
	private ReportItem tableRow;
	private Drawable imageIcon;
	private Drawable readIcon;
	private Drawable unreadIcon;
	private Drawable closedIcon;
	private SimpleDateFormat sdf = new SimpleDateFormat();
	private int backImageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		playerAlliance = BKServerSession.player.getAlliance();
		act = (BKGameUIActivity) this.getParentActivity();

		//***** Load Icons from Drawables *****
		Resources res = getResources();
		// These three drawables are shared by every row built in initLayout; imageIcon only holds
		// the one picked for the current row.
		readIcon = res.getDrawable(R.drawable.message_read);
		unreadIcon = res.getDrawable(R.drawable.message_unread);
		closedIcon = res.getDrawable(R.drawable.thread_closed_icon);
		// Set the last visit -> now
		BKServerSession.player.setLastReadForumDate(new Date());
		// Init Headline 
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The thread does no work of its own: loadView posts straight back to the UI thread, so
		// initLayout and destroyLoadingScreen run there after onResume returns.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadView();
			}
		});
		
		backgroundThread.start();
		// On the first resume scroller is still null here; initLayout calls scroll again once the
		// view exists.
		scroll();
	}

	/**
	 * Scroll
	 */
	public void scroll() {
		if (scroller != null) {
			// Posting defers the scroll until the view has been laid out, so yPosition, read from
			// the "scrollY" extra, is not lost on a view with no height yet.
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

	private void loadView() {
		runOnUiThread(new Runnable() {
			public void run() {
				initLayout();
				act.destroyLoadingScreen();
			}
		});
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.scroller));
		// Pairs with destroyLoadingScreen in loadView, so the loading screen stays up from pause
		// until the list is rebuilt.
		act.showLoadingScreen(this);
	}

	/**
	 * Sorts newest first by comparing e2 to e1: a thread last posted at 12:00 against one at 10:00
	 * compares as earlier, so the 12:00 thread comes first.
	 */
	final Comparator<BKServerForumThread> ORDER_BY_DATE = new Comparator<BKServerForumThread>() {
		/**
		 * Inverted Comparator
		 */
		public int compare(BKServerForumThread e1, BKServerForumThread e2) {
			return e2.getLastMessageDate().compareTo(e1.getLastMessageDate());
		}
	};

	public void sortMessageByDate(List<BKServerForumThread> messageList){
		// Sorts the given list in place, so the list held in forum is the ordered one that
		// initLayout reads.
		Collections.sort(messageList,ORDER_BY_DATE);
	}

	public void initTitleBar(){
		Resources res = getResources();
		act.initTitleBar(res.getString(R.string.Forum), false);
		// A "backid" extra shows an icon back button; without it the "backstring" extra supplies a
		// string resource id for a text back button instead.
		backImageId = this.getIntent().getIntExtra("backid", -1);
		yPosition = this.getIntent().getIntExtra("scrollY", 0);
		if(backImageId == -1){
			backImageId = this.getIntent().getIntExtra("backstring", -1);
			act.showTitleBarButtons(2);
			act.changeTitleBarLeftButtonText(getString(backImageId));
			act.getTitleBarLeftTextButton().setOnClickListener(backHandler);
		}
		else{
			act.showTitleBarButtons(2);
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(backHandler);
		}
		act.changeTitleBarRightButtonText("+");
		act.getTitleBarRightTextButton().setOnClickListener(newThreadHandler);
	}

	/**
	 * load messages
	 */
	public void loadMessages() {
		// If the alliance has no forum, the message list keeps its earlier value, which is the
		// empty list on the first load.
		BKServerForum allianceforum = playerAlliance.getServerForum();
		if (allianceforum != null) {
			setMessageList(allianceforum.getForumThreadArray());
			sortMessageByDate(getMessageList());
		}
	}

	/**
	 * Layout init.
	 */
	public void initLayout() {
		
		// The content view is replaced on every call, so each resume builds a fresh table rather
		// than adding rows to the old one.
		setContentView(R.layout.bk_threads_table);

		scroller = (ScrollView) findViewById(R.id.scroller);
		loadMessages();
		setmInflater(getLayoutInflater());
		sdf.applyPattern("dd.MM.yyyy HH:mm");
		table = new ItemList(this);
		int maxRowCount = getMessageList().size();
		int startRowCount = 0;
		relativeLayout = (LinearLayout) findViewById(R.id.bk_messages_linearLayout);
		for (int i = startRowCount; i < maxRowCount; ++i) {
			BKServerForumThread aDisscussion = getMessageList().get(i);
			// This only ever turns the unread flag on; a thread is turned back to read only by the
			// click handler.
			if (BKServerSession.player.getLastReadForumDate().before(aDisscussion.getLastMessageDate()) && !aDisscussion.isUnread())
				aDisscussion.setUnread(true);
			boolean unread = aDisscussion.isUnread();
			boolean closed = aDisscussion.isClosed();
			String infoText = sdf.format(aDisscussion.getLastMessageDate());
			// Closed takes precedence over unread, so a closed thread with new posts still shows
			// the closed icon.
			if (closed)
				imageIcon = closedIcon;
			else if (unread)
				imageIcon = unreadIcon;
			else
				imageIcon = readIcon;

			tableRow = new ReportItem(this, imageIcon, aDisscussion.getTopic(), infoText);
			// The row's tag carries the thread so messageDetailClickHandler can recover it from
			// the clicked view.
			tableRow.setTag(aDisscussion);
			tableRow.setOnClickListener(messageDetailClickHandler);

			table.addItem(tableRow);
		}
		relativeLayout.addView(table);
		scroll();
	}

	/**
	 * Getter and setter.
	 */
	public List<BKServerForumThread> getMessageList() {
		return forum;
	}

	public void setMessageList(List<BKServerForumThread> messageList) {
		this.forum = messageList;
	}

	public String getLOG() {
		return LOG;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	//***** ClickHandler *****
	private OnClickListener backHandler = new OnClickListener() {
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};

	private OnClickListener messageDetailClickHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			BKServerForumThread discussion = (BKServerForumThread) v.getTag();
			// Set on read
			List<BKServerForumThread> messages = BKServerSession.player.getAlliance().getServerForum().getForumThreadArray();
			if (CollectionUtils.findByPk(messages, discussion.getPrimaryKey()) != null)
				CollectionUtils.findByPk(messages, discussion.getPrimaryKey()).setUnread(false);

			Bundle bundle = new Bundle();
			bundle.putInt("id", discussion.getPrimaryKey());
			// Passing "backstring" and no "backid" makes the detail view show a text back button
			// labelled with the forum title.
			bundle.putInt("backstring", R.string.Forum);
			Intent intent = new Intent(act, BKForumThreadDetailViewActivity.class);
			intent.putExtras(bundle);
			// The intent is pushed on the parent's stack before it is shown, so the back handler
			// there can return to this list.
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};

	private OnClickListener newThreadHandler = new OnClickListener() {
		public void onClick(View v) {
			saveScrollPos();
			Bundle bundle = new Bundle();
			bundle.putInt("action", new Integer(1));
			bundle.putInt("id", new Integer(0));
			Intent intent = new Intent(act, BKSendForumThreadActivity.class);
			intent.putExtras(bundle);
			act.getStack().pushStackEntry(intent);
			act.showActivity(intent);
		}
	};
	
	// Saves the current Scrollposition...
	private void saveScrollPos() {
		if (scroller != null) {
			act.saveScrollPosition(scroller.getScrollY());
		}
	}
}
