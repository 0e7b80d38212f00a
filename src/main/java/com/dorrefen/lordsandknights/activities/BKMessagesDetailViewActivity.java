/*
 * Shows one message discussion and lets the user reply to it, open a member's profile or delete
 * it. The discussion arrives as the serializable extra "discussion"; its title fills the title bar
 * right away. Each resume reloads its details on background threads, replaces currentDiscussion
 * and rebuilds the layout on the UI thread. The layout has a member line, then entries sorted by
 * creation date, each with an author heading, its content and a date. The scroll offset comes from
 * the "scrollY" extra and is saved to the parent before opening a profile or a reply. The right
 * title button deletes the discussion after confirmation, through a NetworkTask.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerDiscussion.BKServerDiscussionEntry;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.MessageEntryItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class BKMessagesDetailViewActivity extends BKTabTitleBarActivity {

	private BKGameUIActivity act;
	private final String LOG = BKMessagesDetailViewActivity.class.getSimpleName();
	private LinearLayout relativeLayout;
	private BKServerDiscussion currentDiscussion = null;
	/**
	 * Starts as an empty list so getMessageList never returns null before the details load.
	 */
	private List<BKServerDiscussionEntry> messageList = Collections.emptyList();
	private SimpleDateFormat sdf = new SimpleDateFormat();
	private Bundle bundle;

	/**
	 * Ascending creation date puts the oldest entry first and the newest at the bottom, where the
	 * view scrolls when no offset was saved; creation dates must be non-null.
	 */
	final Comparator<BKServerDiscussionEntry> ORDER_BY_DATE = new Comparator<BKServerDiscussionEntry>() {

		public int compare(BKServerDiscussionEntry e1, BKServerDiscussionEntry e2) {
			return e1.getCreationDate().compareTo(e2.getCreationDate());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = (BKGameUIActivity) getParentActivity();
		act.makeBottomBarVisible();
		// Must come before initTitleBar, which reads the title from currentDiscussion.
		loadCurrentDiscussion();
		initTitleBar();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The network load stays off the UI thread; setScroller here only acts when a scroller is
		// left from an earlier load.
		Thread backgroundThread = new Thread(new Runnable() {

			public void run() {
				loadDiscussionDetail();

			}
		});

		backgroundThread.start();
		setScroller();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);

	}

	public void setScroller() {

		// The scroller is null until the first load sets the layout; post defers scrolling until
		// layout has measured the content.
		if (scroller != null) {
			scroller.post(new Runnable() {

				public void run() {
					// An offset of 0 means none was saved; scrolling past the content height lands
					// at the bottom, because ScrollView clamps the offset to its range.
					if (yPosition == 0)
						scroller.scrollTo(0, relativeLayout.getMeasuredHeight() + 100);

					else {
						scroller.scrollTo(0, yPosition);
					}
				}
			});
		}
	}

	public void sortMessageByDate(List<BKServerDiscussionEntry> messageList) {

		Collections.sort(messageList, ORDER_BY_DATE);
	}

	public void initTitleBar() {

		act.initTitleBar(currentDiscussion.getTitle(), false);
		act.showTitleBarButtons(2);
		act.changeIcons(R.drawable.barmessages, R.drawable.button_delete);
		// The handler keeps this activity as the context for the loading screen it shows during
		// deletion.
		act.getTitleBarRightButton().setOnClickListener(new DeleteButtonClickHandler(this));
		act.getTitleBarLeftButton().setOnClickListener(backToMessagesButtonClickHandler);
	}

	private class DeleteButtonClickHandler implements View.OnClickListener {

		private Context context;

		public DeleteButtonClickHandler(Context context) {
			this.context = context;
		}

		public void onClick(View v) {
			String dialogMsg = act.getString(R.string.Delete_message);

			act.showDialog(dialogMsg, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					act.showLoadingScreen(context);
					act.setLoadFromServerText();
					// The last stack entry is removed before the request is sent, whether or not
					// the deletion then succeeds.
					act.getStack().removeLastStackEntry();

					new NetworkTask(bundle, BKMessagesViewActivity.class, true, act
										.getProgressDialog(), LOG) {
						@Override
						protected void doNetwork() throws MalformedURLException, IOException,
								JSONException, NoConnectionToServerException,
								SessionTimeOutException, InternalErrorException,
								InvalidLoginException {
							String error = ConnectionManager.removeDiscussions(currentDiscussion
												.getId());
							// An empty string from removeDiscussions means success; any other text
							// is thrown as a JSONException from doNetwork.
							if (!error.equals("")) {
								throw new JSONException(error);
							}
						}
					}.execute();

				}
			});

		}
	}

	public void loadCurrentDiscussion() {

		bundle = getIntent().getExtras();
		// The "discussion" extra is required, since bundle and the cast value are used without
		// null checks; a missing scrollY gives 0, which means scroll to the bottom.
		currentDiscussion = (BKServerDiscussion) bundle.getSerializable("discussion");
		yPosition = getIntent().getIntExtra("scrollY", 0);
	}

	public void loadDiscussionDetail() {

		Thread backgroundThread = new Thread(new Runnable() {

			public void run() {
				try {
					act.setLoadFromServerText();

					BKServerDiscussion loaded = ConnectionManager.loadDetailDiscussions(currentDiscussion
							.getId());

					// A null result counts as failure, and its message is taken from
					// JsonProcessor's last error.
					if (loaded == null) {

						throw new JSONException(JsonProcessor.getLastErrorMessage());
					}
					else {
						currentDiscussion = loaded;
						if (currentDiscussion != null)
							runOnUiThread(new Runnable() {

								public void run() {
									doAfterLoading();

								}
							});

					}
				}
				catch (MalformedURLException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (IOException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (JSONException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (NoConnectionToServerException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (SessionTimeOutException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (InternalErrorException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (InvalidLoginException e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (Exception e) {
					showError(LOG, e, act.getProgressDialog());
				}
				catch (Error e) {
					showError(LOG, e, act.getProgressDialog());
				}
			}
		});
		backgroundThread.start();
	}

	private void doAfterLoading() {
		runOnUiThread(new Runnable() {

			public void run() {
				// The content view is replaced on every load, so each resume builds a fresh layout
				// instead of adding rows to the old one.
				setContentView(R.layout.discussion_detail);
				scroller = (ScrollView) findViewById(R.id.scroller);
				setMessageList(currentDiscussion.getDiscussionEntryArray());
				// Sorts the entry list in place, so the order of the discussion's own array
				// follows whatever list it returns.
				sortMessageByDate(getMessageList());
				initLayout();
				setScroller();

				act.destroyLoadingScreen();
			}
		});
	}

	public void initLayout() {

		List<BKServerPlayer> listeners = currentDiscussion.getMemberArray();
		int i;
		relativeLayout = (LinearLayout) findViewById(R.id.bk_messages_detail_linearLayout);
		sdf.applyPattern("dd.MM.yyyy HH:mm");

		int maxRowCount = getMessageList().size();
		int startRowCount = 0;
		LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		aParams.setMargins(0, 0, 0, 0);

		// Show player members
		TextView aMemberText = new TextView(this);
		aMemberText.setLayoutParams(aParams);
		aMemberText.setTextAppearance(this, R.style.TextNormal);
		aMemberText.setText(showMembers());
		relativeLayout.addView(aMemberText);

		// Each entry adds an author heading only when its player ID is set and found among the
		// members, then the content, then the centred date.
		for (i = startRowCount; i < maxRowCount; i++) {
			BKServerDiscussionEntry aDisscussionEntry = getMessageList()
					.get(i);

			// Content
			MessageEntryItem entry = new MessageEntryItem(this, aDisscussionEntry.getContent());

			// Player
			if (aDisscussionEntry.getPlayerID() != null) {
				BKServerPlayer player = CollectionUtils.findPlayerByID(listeners, aDisscussionEntry
						.getPlayerID());
				if (player != null) {
					TextView aAuthorText = new TextView(this);
					aAuthorText.setLayoutParams(aParams);
					aAuthorText.setTextAppearance(this, R.style.Headline);
					aAuthorText.setText(player.getNick());
					relativeLayout.addView(aAuthorText);
					// The tag carries the player to ShowPlayerHandler, which reads it back in
					// onClick.
					aAuthorText.setTag(player);
					aAuthorText.setOnClickListener(new ShowPlayerHandler());
				}
			}
			ItemList list = new ItemList(this);
			list.addItem(entry);
			relativeLayout.addView(list);

			// Date
			TextView aCreationDate = new TextView(this);
			aCreationDate.setLayoutParams(aParams);
			aCreationDate.setTextAppearance(this, R.style.TextNormal);
			aCreationDate.setGravity(Gravity.CENTER);

			aCreationDate.setText(sdf.format(aDisscussionEntry.getCreationDate()));
			relativeLayout.addView(aCreationDate);

		}
		// The Reply button appears only when the discussion has at least two members.
		if (listeners != null && listeners.size() > 1) {
			ItemList actionlist = new ItemList(this);
			ButtonItem bi = new ButtonItem(this, getResources().getString(R.string.Reply));

			bi.setOnClickListener(answerButtonClickHandler);
			actionlist.addItem(bi);
			relativeLayout.addView(actionlist);
		}
		setScrollPos(scroller.getBottom());

	}

	public String showMembers() {
		List<String> memberList = new ArrayList<String>();

		if (currentDiscussion.getMemberArray() != null) {
			for (BKServerPlayer aPlayer : currentDiscussion.getMemberArray()) {
				memberList.add(aPlayer.getNick());
			}
		}
		// List.toString gives "[Ann, Bo]", and stripping the brackets leaves "Ann, Bo"; with no
		// members the result is an empty string.
		return memberList.toString().replace("[", "").replace("]", "");
	}

	public List<BKServerDiscussionEntry> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<BKServerDiscussionEntry> messageList) {
		this.messageList = messageList;
	}

	private class ShowPlayerHandler implements View.OnClickListener {

		public void onClick(View v) {
			// display playerprofile
			saveScrollPos();

			// The tag was set to the author's BKServerPlayer in initLayout.
			BKServerPlayer pl = (BKServerPlayer) v.getTag();
			Intent i;
			Bundle bundle = new Bundle();
			bundle.putSerializable("Player", pl);
			// Passes the messages bar drawable under "backid" along with the player.
			bundle.putInt("backid", R.drawable.barmessages);
			i = new Intent(act, PlayerProfileActivity.class);
			i.putExtras(bundle);
			act.getStack().pushStackEntry(i);
			act.showActivity(i);

		}
	}

	private View.OnClickListener answerButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			// Auf die Message Antworten
			saveScrollPos();
			Intent i = new Intent(act, BKSendMessageActivity.class);
			Bundle bundle = new Bundle();
			if (currentDiscussion != null && currentDiscussion.getMemberArray() != null) {

				String playerID;
				List<BKServerDiscussionEntry> myEntryArray = currentDiscussion
						.getDiscussionEntryArray();

				// The reply goes to the author of the last element of the entry array, which must
				// not be empty or get(-1) throws.
				playerID = myEntryArray.get(myEntryArray.size() - 1).getPlayerID();
				bundle.putSerializable("Player", CollectionUtils.findPlayerByID(
								currentDiscussion.getMemberArray(), playerID));
				bundle.putSerializable("discussion", currentDiscussion);
				i.putExtras(bundle);
				act.getStack().pushStackEntry(i);
				act.showActivity(i);
			}
		}
	};

	private void saveScrollPos() {
		if (scroller != null) {
			// The offset goes to the parent activity, not to this instance, so it outlives this
			// activity.
			act.saveScrollPosition(scroller.getScrollY());
		}
	}

	private View.OnClickListener backToMessagesButtonClickHandler = new View.OnClickListener() {

		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};
}
