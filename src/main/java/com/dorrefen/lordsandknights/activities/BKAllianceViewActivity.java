/*
 * Shows the player's alliance screen: a form to found an alliance when the session player has none
 * (null alliance or empty name), otherwise a menu of alliance sections with counts, and in both
 * cases a list of pending invitations when there are any. onCreate only reads session data and
 * sets the title bar. onResume starts a thread whose sole job is to post afterLoading back to the
 * UI thread, which builds the layout and removes the loading screen that onPause shows. Menu taps
 * are dispatched by matching the tapped view's tag against the identifier array. Forming, leaving
 * or disbanding run a NetworkTask and then reopen this activity through afterTask.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.helper.BKEditText;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.MapInfoItem;
import com.dorrefen.lordsandknights.view.MenuItem;
import com.dorrefen.lordsandknights.view.NewAllianceItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * This class represents the main allianceview.
 */
public class BKAllianceViewActivity extends BKTabTitleBarActivity
{
	/**
	 * The LinearLayout ll_bk_newAlliance from the alliance screen layout; the form, menu and
	 * invitation list are all appended to or found inside it.
	 */
	private LinearLayout mInflater;

	/**
	 * Created only by initNewAllianceField; formAllianceHandler and formAlliance read its
	 * habitatEdit field, so both rely on the form having been built.
	 */
	private NewAllianceItem na;

	/**
	 * Found inside mInflater on every initLayout; hidden when the form is shown, filled by
	 * initMenu only while it is empty.
	 */
	private ItemList menue;

	private ItemList invitations;

	/**
	 * Menu labels, indexed in parallel with headlineIdentifiers and headlineValues.
	 */
	private String[] headlineStrings;

	/**
	 * Fixed at 10 slots; obtainHeadlineValues fills indexes 1, 2, 3, 4, 6 and 7, and the rest stay
	 * null, which initMenu shows as empty text.
	 */
	private String[] headlineValues;

	/**
	 * Tags put on the menu items and compared in menuSelectionClickHandler; index 8 is the disband
	 * entry and index 9 the leave entry.
	 */
	private String[] headlineIdentifiers;

	/**
	 * Set in onCreate and read by onPause and saveScrollPos; several methods declare a local of
	 * the same name that shadows it.
	 */
	private BKGameUIActivity act;

	private Resources res;

	/**
	 * Null or an empty name means the player is in no alliance; initializeView, initLayout and
	 * formAlliance all use this test.
	 */
	private BKServerAlliance playerAlliance;

	private List<BKServerAlliance> allianceInvitationArray;

	private BKEditText nickNameInputField;

	/**
	 * Log tag handed to each NetworkTask.
	 */
	final private static String LOG = BKAllianceViewActivity.class.getSimpleName();

	/**
	 * Expects the tapped invitation row's tag to hold the invited alliance's id as an Integer, and
	 * opens that alliance's profile.
	 */
	private View.OnClickListener rowButtonClickHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showProfile((Integer) v.getTag());
		}
	};

	/**
	 * Each branch matches one identifier; index 2, the points entry, has no branch, so tapping it
	 * does nothing. For example a tag equal to headlineIdentifiers[8] opens a confirmation dialog
	 * and only its confirm button calls disbandAlliance.
	 */
	private View.OnClickListener menuSelectionClickHandler = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String menuId = (String) v.getTag();
			// The cast requires every menu item tag to be a String, which initMenu ensures by
			// tagging with headlineIdentifiers entries.
			if (menuId.equals(headlineIdentifiers[0]))
			{
				showProfile(playerAlliance.getId());
			} else if (menuId.equals(headlineIdentifiers[1]))
			{
				openMemberList();
			} else if (menuId.equals(headlineIdentifiers[3]))
			{
				openRankingList();
			} else if (menuId.equals(headlineIdentifiers[4]))
			{
				callForum();
			} else if (menuId.equals(headlineIdentifiers[5]))
			{
				showReportsView();
			} else if (menuId.equals(headlineIdentifiers[6]))
			{
				openDeplomacyList();
			} else if (menuId.equals(headlineIdentifiers[7]))
			{
				openInvitationsList();
			} else if (menuId.equals(headlineIdentifiers[8]))
			{
				String message = getString(R.string.Disband_Alliance);
				showDialog(getResources().getString(R.string.Disband_alliance), message, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog is cancelled before the request starts, so the loading screen
						// is not covered by it.
						dialog.cancel();
						disbandAlliance();
					}
				});
			} else if (menuId.equals(headlineIdentifiers[9]))
			{
				String message = getString(R.string.Are_you_sure);
				showDialog(getResources().getString(R.string.Leave_alliace), message, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						leaveAlliance();
					}
				});
			}
		}
	};

	/**
	 * Consumes only the Enter key-down; every other key returns false so the edit field still
	 * handles the typing.
	 */
	private View.OnKeyListener formAllianceHandler = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean retValue = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				int keyCodeFromUser = keyCode;
				switch (keyCodeFromUser)
				{
					case KeyEvent.KEYCODE_ENTER:
					{
						retValue = true;
						String newAllianceName = na.habitatEdit.getText().toString();

						// An empty name shows an error and sends no request; the description is
						// always sent as an empty string.
						if (newAllianceName == null || newAllianceName.length() == 0)
						{

							showErrorDialog(res.getString(R.string.Content_is_not_defined));

						} else
						{
							formAlliance(newAllianceName, "");
						}

						break;
					}
				}
			}
			return retValue;
		}
	};

	/**
	 * Hides the parent's bottom bar when the name field is touched; returning false lets the touch
	 * still reach the field. The bar is shown again in onCreate and after a successful formation.
	 */
	private View.OnTouchListener nickNameTouchEvent = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
			act.makeBottomBarInvisible();
			return false;
		}
	};

	/**
	 * Prepares the parent activity and the internal objects.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Clears the parent's stored edit texts before this screen is set up.
		act = (BKGameUIActivity) getParentActivity();
		act.makeBottomBarVisible();
		act.editedText = "";
		act.additionaliEditedText = "";

		// Only session data and the title bar are prepared here; no views exist until onResume has
		// posted afterLoading.
		initializeView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The thread does no work of its own besides posting to the UI thread, so the layout is
		// built after onResume returns.
		Thread backgroundThread = new Thread(new Runnable()
		{
			public void run()
			{
				loadView();
			}
		});

		backgroundThread.start();

		// On the first resume scroller is still null and this does nothing; initLayout calls
		// scroll again once the layout exists.
		scroll();
	}

	/**
	 * scroll to the last position
	 */
	private void scroll()
	{
		// Posting the scroll lets it run after the pending layout pass, when the content has its
		// height; yPosition comes from the "scrollY" intent extra.
		if (scroller != null)
		{
			scroller.post(new Runnable()
			{
				@Override
				public void run()
				{
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The loading screen shown here stays until afterLoading removes it on the next resume.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	/**
	 * Builds the layout on the UI thread.
	 */
	public void loadView()
	{

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				afterLoading();
			}
		});
	}

	/**
	 * Must run on the UI thread because initLayout calls setContentView; loadView guarantees that.
	 */
	public void afterLoading()
	{
		initLayout();
		act.destroyLoadingScreen();
	}

	/**
	 * initializes the internal objekt
	 * 
	 */
	private void initializeView()
	{
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		// The alliance and invitations are captured once here; later only formAlliance and
		// disbandAlliance re-read the alliance from the session.
		playerAlliance = BKServerSession.player.getAlliance();
		allianceInvitationArray = BKServerSession.player.getAllianceInvitationArray();
		res = getResources();
		headlineIdentifiers = res.getStringArray(R.array.allianceViewHeadlineIds);
		headlineStrings = res.getStringArray(R.array.allianceViewHeadlines);
		headlineValues = new String[10];
		yPosition = getIntent().getIntExtra("scrollY", 0);

		// Same no-alliance test as in initLayout, so the title shows the generic Alliance string
		// exactly when the form is shown.
		if (playerAlliance == null || playerAlliance.getName().equals(""))
		{
			act.initAllicanceTitleBar(res.getString(R.string.Alliance));
		} else
		{
			act.initAllicanceTitleBar(playerAlliance.getName());
		}

	}

	/**
	 * get Nickname from nicknameinputfield
	 * 
	 * @return
	 */
	public String getNickname()
	{
		return getNickNameInputField().getText().toString();
	}

	/**
	 * set Nickname in the nicknameinputfield
	 * 
	 * @param nickname
	 */
	public void setNickname(String nickname)
	{
		getNickNameInputField().setText(nickname);
	}

	public void setNickNameInputField(BKEditText nickNameInputField)
	{
		this.nickNameInputField = nickNameInputField;

	}

	/**
	 * 
	 * @return nickNameInputField as BKEditText
	 */
	public BKEditText getNickNameInputField()
	{
		return nickNameInputField;
	}

	/**
	 * Method for obtaining counts of elements for headlines
	 */
	private void obtainHeadlineValues()
	{
		// Requires playerAlliance to be non-null; it is only called from initMenu. The forum entry
		// becomes "unread/total", for example 3 unread of 12 threads gives "3/12"; with no forum
		// or zero threads index 4 stays null and shows empty.
		int newUnreadThreads = 0;
		int forumThreads = 0;
		if (playerAlliance.getServerForum() != null)
		{
			newUnreadThreads = playerAlliance.getServerForum().getUnreadMessagesCount();
			forumThreads = playerAlliance.getServerForum().getThreadCount();
		}

		String unreadForumThreads = (new Integer(newUnreadThreads)).toString();
		String threadheadlineValue = null;

		if (forumThreads > 0)
		{
			threadheadlineValue = unreadForumThreads + "/" + (new Integer(forumThreads)).toString();
		}

		// A count of -1 becomes an empty label in initMenu.
		headlineValues[1] = (new Integer(playerAlliance.getMemberCount())).toString();
		headlineValues[2] = (new Integer(playerAlliance.getPoints())).toString();
		headlineValues[3] = (new Integer(playerAlliance.getRank())).toString();
		headlineValues[4] = threadheadlineValue;
		headlineValues[6] = (new Integer(playerAlliance.getDiplomacyCount())).toString();
		headlineValues[7] = (new Integer(playerAlliance.getInvitedPlayerCount())).toString();
	}

	/**
	 * Method for initializing the layout
	 * 
	 */
	private void initLayout()
	{
		// setContentView replaces the whole view tree on each resume, so menue is a fresh, empty
		// list and initMenu refills it.
		setContentView(R.layout.bk_alliance_screen);
		scroller = (ScrollView) findViewById(R.id.scroller);
		mInflater = (LinearLayout) findViewById(R.id.ll_bk_newAlliance);
		menue = (ItemList) mInflater.findViewById(R.id.menue);

		if (playerAlliance == null || playerAlliance.getName().equals(""))
		{
			initNewAllianceField();
		} else
		{
			initMenu();
		}

		// Invitations are appended below whichever of form or menu was built.
		if (allianceInvitationArray != null && allianceInvitationArray.size() > 0)
		{
			showOtherInvitations();
		}

		scroll();
	}

	/**
	 * Method for initializing the newAllianceField
	 */
	private void initNewAllianceField()
	{
		menue.setVisibility(View.GONE);

		TableLayout.LayoutParams actionParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		actionParams.setMargins(0, 0, 0, 0);
		TextView authorText = new TextView(this);
		authorText.setLayoutParams(actionParams);
		authorText.setTextAppearance(this, R.style.Headline);
		authorText.setText(getResources().getString(R.string.Form_a_new_alliance));
		mInflater.addView(authorText);

		ItemList newAlly = new ItemList(this);
		na = new NewAllianceItem(this, formAllianceHandler);
		na.habitatEdit.setOnTouchListener(nickNameTouchEvent);
		newAlly.addItem(na);
		mInflater.addView(newAlly);
	}

	/**
	 * Method for initializing the menu for current alliance
	 * 
	 */
	private void initMenu()
	{
		// The loop runs for i from 0 to 8, and index 9 is only reached through i + 1. Rights of -1
		// count as full rights; otherwise the disband bit must be set, e.g. a type of 4 with
		// rights 6 gives 6 & 4 = 4 and shows disband, while rights 2 gives 0 and shows leave.
		AlliancePermissionType perm = AlliancePermissionType.ALLIANCE_PERMISSION_DISBAND_ALLIANCE;
		int allianceRights = BKServerSession.player.getAlliancePermission();

		obtainHeadlineValues();

		if (menue.getSize() == 0)
		{
			for (int i = 0; i < (headlineValues.length - 1); i++)
			{
				if (i == 8)
				{
					// members without the disband permission get the "leave" entry instead
					ButtonItem button;
					if (allianceRights == -1 || (perm.getType() & allianceRights) == perm.getType())
					{
						button = new ButtonItem(this, headlineStrings[i]);
						button.setTag(headlineIdentifiers[i]);
					} else
					{
						button = new ButtonItem(this, headlineStrings[i + 1]);
						button.setTag(headlineIdentifiers[i + 1]);
					}
					button.setOnClickListener(menuSelectionClickHandler);
					menue.addItem(button);
				} else
				{
					String val;
					boolean arrow;
					val = this.headlineValues[i];
					arrow = true;
					// Within this branch this switches off the arrow only for index 2, the points
					// entry, which matches the click handler having no action for it.
					if (i > 7 || i == 2)
					{
						arrow = false;
					}

					// Missing values and the -1 marker both show as empty text.
					if (val == null || val.equals("-1"))
					{
						val = "";
					}

					final MenuItem item = new MenuItem(this, headlineStrings[i], val, arrow, menuSelectionClickHandler, i);
					item.setTag(headlineIdentifiers[i]);
					menue.addItem(item);
				}
			}
		}
	}

	/**
	 * Method for showing other invitations
	 */
	private void showOtherInvitations()
	{
		// Builds a headline followed by one row per invited alliance, showing its name and points
		// and carrying its id.
		TableLayout.LayoutParams actionParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		actionParams.setMargins(0, 0, 0, 0);
		TextView authorText = new TextView(this);
		authorText.setLayoutParams(actionParams);
		authorText.setTextAppearance(this, R.style.Headline);
		authorText.setText(getResources().getString(R.string.Invitations));
		mInflater.addView(authorText);

		invitations = new ItemList(this);

		for (BKServerAlliance alliance : allianceInvitationArray)
		{
			final int allyID = alliance.getId();
			MapInfoItem invite = new MapInfoItem(this, R.drawable.buttonalliance, alliance.getName(), String.valueOf(alliance
					.getPoints()), true, allyID, rowButtonClickHandler);
			invitations.addItem(invite);
		}

		mInflater.addView(invitations);
	}

	/**
	 * Runs the request as a NetworkTask; a result of -1 is turned into a JSONException carrying
	 * the processor's last error message for the task to report.
	 */
	public void formAlliance(String name, String description)
	{
		// Creating-Request
		final String allianceName = name;
		final String allianceDescription = description;

		final BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		final Intent intent = new Intent(act, BKAllianceViewActivity.class);
		act.showLoadingScreen(this);
		act.setLoadFromServerText();

		NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG)
		{
			int success;

			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
					SessionTimeOutException, InternalErrorException, InvalidLoginException
			{
				success = ConnectionManager.formANewAlliance(allianceName, allianceDescription);
				if (success == -1)
				{
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				} else
				{
					// After success the alliance is re-read from the session; a points value of
					// -10 is replaced by the player's own point total.
					playerAlliance = BKServerSession.player.getAlliance();
					if (playerAlliance.getPoints() == -10)
					{
						playerAlliance.setPoints(BKServerSession.player.getPoints());
					}
				}
			}
		};
		task.execute();
		// The view is reopened once the request has succeeded; on a failure the error shows and
		// the form stays.
		afterTask(task, new Runnable()
		{
			public void run()
			{
				// Closes the keyboard that the form's field opened and restores the bottom bar
				// hidden by nickNameTouchEvent before reopening this screen.
				closeKeyboardForItem(na.habitatEdit);
				act.makeBottomBarVisible();

				act.showActivity(intent);
			}
		});
	}

	/**
	 * Sends the leave request and then resets the parent's tab stack to its first-tab intent,
	 * pushing and showing a fresh copy of this activity.
	 */
	public void leaveAlliance()
	{

		final BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		final Intent intent = new Intent(act, BKAllianceViewActivity.class);
		act.showLoadingScreen(this);
		act.setLoadFromServerText();
		NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG)
		{
			int success;

			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
					SessionTimeOutException, InternalErrorException, InvalidLoginException
			{
				success = ConnectionManager.leaveAlliance();
				if (success == -1)
				{
					throw new JSONException(JsonProcessor.getLastErrorMessage());
				}
			}
		};
		task.execute();
		afterTask(task, new Runnable()
		{
			public void run()
			{
				act.getStack().emptyTabStack(act.getFirstTabIntent());
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		});
	}

	/**
	 * The alliance is re-read first because its id is sent with the request.
	 */
	public void disbandAlliance()
	{
		playerAlliance = BKServerSession.player.getAlliance();
		final BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		final Intent intent = new Intent(act, BKAllianceViewActivity.class);

		act.showLoadingScreen(this);
		act.setLoadFromServerText();

		NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG)
		{
			String success;

			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
					SessionTimeOutException, InternalErrorException, InvalidLoginException
			{
				// Here the server result is a String: empty means success, and any other text is
				// thrown as the error message.
				success = ConnectionManager.disbandAlliance(playerAlliance.getId());
				if (!success.equals(""))
				{
					throw new JSONException(success);
				}
			}
		};
		task.execute();
		afterTask(task, new Runnable()
		{
			public void run()
			{
				// Same stack reset as in leaveAlliance, so the reopened screen starts from the
				// first-tab intent.
				act.getStack().emptyTabStack(act.getFirstTabIntent());
				act.getStack().pushStackEntry(intent);
				act.showActivity(intent);
			}
		});
	}

	/**
	 * Each navigation method saves the scroll offset, passes the alliance back-button drawable as
	 * "backid", and pushes the intent on the parent's stack before showing it.
	 */
	private void showProfile(int allyId)
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceProfileActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("id", allyId);
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void openRankingList()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceRangePositionViewActivity.class);
		final Bundle bundle = new Bundle();
		// The ranking screen gets both the rank and the alliance id.
		bundle.putInt("rank", playerAlliance.getRank());
		bundle.putInt("id", playerAlliance.getId());
		bundle.putInt("backid", R.drawable.baralliance);

		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void openMemberList()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceMembersActivity.class);
		final Bundle bundle = new Bundle();
		// The member list receives the whole alliance object as a Serializable extra rather than
		// just its id.
		bundle.putSerializable("alliance", playerAlliance);
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void callForum()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceForumViewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void showReportsView()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceReportsViewActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void openInvitationsList()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceMemberInvitationsActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private void openDeplomacyList()
	{
		saveScrollPos();
		BKGameUIActivity act = (BKGameUIActivity) getParentActivity();
		Intent intent = new Intent(act, BKAllianceDiplomacyActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("backid", R.drawable.baralliance);
		intent.putExtras(bundle);
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	/**
	 * Stores the current vertical offset in the parent before leaving this screen; skipped while
	 * no layout has been built yet.
	 */
	private void saveScrollPos()
	{
		if (scroller != null)
		{
			act.saveScrollPosition(scroller.getScrollY());
		}
	}

}
