/*
 * Shows a ranking list of players around a given rank and player id, fetching rank ranges from the
 * server on background threads and drawing them into an ItemList inside a ScrollView. onCreate
 * reads the rank and id extras and derives the first rank range. onResume rebuilds the layout and
 * starts loadRanking, which merges the batch through afterLoadingBatch on the UI thread and draws
 * it with showTable and initTable. The previous and next buttons move a 50-row window over
 * rankList and call loadPrevBatch or loadNextBatch when the window leaves the loaded rows.
 * getStartValue and getEndValue derive each request's rank range from rankList and the shared
 * flags forward, emptyArray and stopFetching.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.RankItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class BKRangePoitionViewActivity extends BKTabTitleBarActivity
{

	/**
	 * Parent activity hosting this tab; the title bar, loading screen and navigation stack are all
	 * reached through it.
	 */
	private BKGameUIActivity act;
	private ScrollView scroller;
	private LinearLayout table;
	private final String LOG = BKRangePoitionViewActivity.class.getSimpleName();

	private int rank;
	private int playerID;
	/**
	 * Row indexes into rankList for the shown window, end exclusive; initTable lowers the end to
	 * the list size.
	 */
	private Integer tableStartPosition;
	private Integer tableEndPosition;
	/**
	 * Rank range of the next or last server request, in ranks rather than list indexes.
	 */
	private Integer currentRank;
	private Integer currentStartPosition;
	private Integer currentEndPosition;
	private int itemsToFetch = 50;
	/**
	 * Set by checkResultArray when a batch brought nothing new; getStartValue and getEndValue then
	 * step the range back by 50, and getEndValue clears it.
	 */
	private boolean emptyArray = false;
	/**
	 * When true, getStartValue and getEndValue take their backward branches even when forwarding.
	 */
	private boolean stopFetching = false;
	private boolean forward = true;
	/**
	 * Index in rankList of the player with playerID, or -1 until showTable finds it.
	 */
	private int currentIndex = -1;
	private ItemList rankingList;
	private ItemList first;
	private ItemList last;
	private RankItem step;
	/**
	 * Last batch from the server, null after a failed request; written on loader threads and read
	 * on the UI thread.
	 */
	private List<BKServerPlayer> _rankList;
	/**
	 * Accumulated rows: appended by afterLoadingBatch and prepended by loadPrevBatch.
	 */
	private List<BKServerPlayer> rankList = new ArrayList<BKServerPlayer>();
	/**
	 * 0 after loadRanking, 1 after loadPrevBatch, 2 after loadNextBatch; scroll picks centering,
	 * top or bottom from it.
	 */
	private int actionState;
	private int backImageId;
	/**
	 * Row offset of the target player inside the drawn window, set by initTable and read by
	 * scroll.
	 */
	private int scrollPos;
	/**
	 * Set on any request failure and cleared only in onResume, so it also reflects earlier
	 * failures.
	 */
	private boolean errorThrown;
	private ButtonItem prevButton;
	private ButtonItem forwButton;

	/**
	 * Orders players by ascending numeric rank, parsing getRank's value through new Integer, so a
	 * non-numeric rank throws NumberFormatException.
	 */
	final Comparator<BKServerPlayer> ORDER_RANKLIST_BY_PREV = new Comparator<BKServerPlayer>()
	{
		public int compare(BKServerPlayer e1, BKServerPlayer e2)
		{
			Integer ob1 = new Integer(e1.getRank());
			Integer ob2 = new Integer(e2.getRank());

			return ob1.compareTo(ob2);
		}
	};

	/**
	 * Same ascending numeric rank order as ORDER_RANKLIST_BY_PREV.
	 */
	final Comparator<BKServerPlayer> ORDER_RANKLIST_BY_NEXT = new Comparator<BKServerPlayer>()
	{
		public int compare(BKServerPlayer e1, BKServerPlayer e2)
		{
			Integer ob1 = new Integer(e1.getRank());
			Integer ob2 = new Integer(e2.getRank());

			return ob1.compareTo(ob2);
		}
	};

	/**
	 * A rank of 0 is treated as rank 1 for the range. Example: rank 120 gives the range 95..145,
	 * and rank 10 gives 1..50.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		act = (BKGameUIActivity) this.getParentActivity();
		this.initTitleBar();
		// A missing rank reads as 0, and a missing id reads as -1, so no row is highlighted or
		// searched for.
		rank = this.getIntent().getExtras().getInt("rank");
		playerID = this.getIntent().getExtras().getInt("id", -1);

		//Rang vom Spieler
		this.setCurrentRank(rank);

		if (rank == 0)
		{
			this.setCurrentRank(1);
		}

		//Zeilenanfang für die Anzeige
		tableStartPosition = 0;

		//Zeilenende für die Anzeige
		tableEndPosition = 50;

		//Bestimmung des Anfangswertes
		this.initInitialValues();

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Covers the screen with the loading screen until the load started in onResume calls
	 * destroyLoadingScreen.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		unbind(this.findViewById(R.id.bk_scrolltable));
		act.showLoadingScreen(this);
	}

	/**
	 * The layout is rebuilt on every resume, so rankingList and both buttons are new views before
	 * loadRanking runs in the background.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//Errorthrown wird zurückgesetzt
		errorThrown = false;
		
		this.initButtons();
		
		//Datenlade-Thread wird gestartet
		Thread backgroundThread = new Thread(new Runnable()
		{
			public void run()
			{
				loadRanking();

			}

		});
		backgroundThread.start();

		//Scrollen
		scroll();

	}

	/**
	 * Posted to the scroller so it runs after layout, when measured heights are known. Example for
	 * actionState 0: a measured height of 2000 over 50 rows gives 40 per row. A scrollPos of 25
	 * gives 1000. With an 800 viewport and a 60 title bar the target is 1000 + 100 - 400 - 60 =
	 * 640.
	 */
	public void scroll()
	{
		if (rankingList != null && rankingList.getSize() > 0 && scroller != null)
		{
			scroller.post(new Runnable()
			{
				public void run()
				{
					if (actionState == 0)
					{
						//Berechnung der Höhe einer Spalte in der Tabelle
						int itemHeight = rankingList.getMeasuredHeight() / rankingList.getSize();
						//Bestimmung der Y-Position auf der der eigene Spieler steht
						int scroll = itemHeight * scrollPos;
						//Scrollen auf die entsprechende Position
						scroller.scrollTo(0, (int) (scroll + 100 - (scroller.getBottom() - scroller.getTop()) * 0.5 - act.getTitleBarHeight()));

					}
					else if (actionState == 2)
					{
						//Scrollen vollständig nach oben
						scroller.scrollTo(0, 0);
					}
					else
					{
						//Scrollen vollständig nach unten
						scroller.scrollTo(0, rankingList.getMeasuredHeight() + 100);
					}

				}

			});
		}

	}

	/**
	 * The backid extra is an icon resource shown on the left button. Without it, the backstring
	 * extra is read as a string resource for a text button. Both buttons call
	 * switchBackToLastView.
	 */
	public void initTitleBar()
	{
		act.initRangePositionTitleBar(this.getResources().getString(R.string.Ranking));

		backImageId = this.getIntent().getIntExtra("backid", -1);

		if (backImageId == -1)
		{
			backImageId = this.getIntent().getIntExtra("backstring", -1);
			act.showTitleBarButtons(0);
			act.changeTitleBarLeftButtonText(this.getString(backImageId));

			act.getTitleBarLeftTextButton().setOnClickListener(titleBarLeftButtonClickHandler);
		}
		else
		{
			act.showTitleBarButtons(0);
			act.changeIcons(backImageId, 0);
			act.getTitleBarLeftButton().setOnClickListener(titleBarLeftButtonClickHandler);
		}
	}

	/**
	 * Replaces the content view and looks up the list views. The Previous and Next buttons sit in
	 * separate ItemLists, so disablePrevButton can hide the first one alone.
	 */
	public void initButtons()
	{
		this.setContentView(R.layout.bk_range_position_screen);

		scroller = (ScrollView) findViewById(R.id.bk_scrolltable);
		table = (LinearLayout) findViewById(R.id.titleBarLayout);
		first = (ItemList) table.findViewById(R.id.previousButton);
		last = (ItemList) table.findViewById(R.id.nextButton);
		rankingList = (ItemList) table.findViewById(R.id.ranking_list);

		//Button Vorherige Zeilen wird der View geaddet
		prevButton = new ButtonItem(this, this.getResources().getString(R.string.Previous));
		prevButton.setOnClickListener(buttonPrevClickHandler);
		first.addItem(prevButton);

		//Button Nächste Zeilen wird der View geaddet
		forwButton = new ButtonItem(this, this.getResources().getString(R.string.Next));
		forwButton.setOnClickListener(buttonNextClickHandler);
		last.addItem(forwButton);
	}

	/**
	 * Requests 25 ranks on either side of the current rank, with the start kept at least 1 and the
	 * end at least 50.
	 */
	public void initInitialValues()
	{
		currentStartPosition = this.getCurrentRank() - 25;
		if (currentStartPosition < 1)
		{
			currentStartPosition = 1;
		}

		currentEndPosition = this.getCurrentRank() + 25;
		if (currentEndPosition < 50)
		{
			currentEndPosition = 50;
		}

	}

	/**
	 * Merges _rankList into rankList only when forward is true; backward batches are prepended by
	 * loadPrevBatch instead. On the first forward load, a non-empty rankList gets only the batch
	 * players listed before the target player. An empty rankList gets the whole batch. Later
	 * forward loads append only ids not yet present, checked by a linear containsPlayer scan.
	 */
	public void afterLoadingBatch()
	{
		//Hilfsarray wird erstellt
		List<BKServerPlayer> temprankList = new ArrayList<BKServerPlayer>();

		//Vorwärts navigieren
		if (forward && currentIndex == -1)
		{
			if (rankList.size() > 0)
			{
				// If playerID is not in the batch, the loop never breaks and every batch player is
				// appended.
				for (int i = 0; i < _rankList.size(); i++)
				{
					BKServerPlayer player = _rankList.get(i);
					if (player.getId() == playerID)
					{
						break;
					}
					else
					{
						temprankList.add(player);
					}
				}
				rankList.addAll(temprankList);

			}
			else
			{
				if (_rankList != null)
				{
					rankList.addAll(_rankList);
				}
				else
				{
					showErrorDialog(R.string.no_connection_to_server_text);
				}
			}
		}
		else if (forward)
		{
			if (_rankList != null)
			{
				for (BKServerPlayer player : _rankList)
				{
					if (!containsPlayer(player.getId()))
					{
						rankList.add(player);
					}
				}
			}
			else
			{
				showErrorDialog(R.string.no_connection_to_server_text);
			}
		}
	}

	/**
	 * modus 0 centers on the player, 1 follows a previous-page move, and 2 a next-page move. The
	 * scan keeps the last match for playerID. If the player is absent, modus becomes 1.
	 */
	public void showTable(int modus)
	{
		boolean mustLoadNext = false;

		if (currentIndex == -1)
		{
			for (int i = 0; i < rankList.size(); i++)
			{
				BKServerPlayer player = rankList.get(i);
				if (player.getId() == playerID)
				{
					currentIndex = i;
				}
			}

			if (currentIndex == -1)
			{
				modus = 1;
			}
		}

		// A reload is needed when a nonzero rank's player is missing, or when fewer than 25 rows
		// follow currentIndex. Example: 40 rows with currentIndex 20 leaves 20, so it reloads.
		// With currentIndex -1 the difference is size + 1.
		if (((rank != 0) && currentIndex == -1) || rankList.size() - currentIndex < 25)
		{
			mustLoadNext = true;
		}

		// In the reload branch with modus 1 or 2 and a known player, only the rank range is
		// updated here and the table is not redrawn.
		if (mustLoadNext)
		{
			// Picks forward ranges for modus 0 and 2; this also sets the forward field that
			// afterLoadingBatch reads.
			currentStartPosition = this.getStartValue(modus == 0 || modus == 2 ? true : false);
			currentEndPosition = this.getEndValue(modus == 0 || modus == 2 ? true : false);

			// Only centering, or a missing player, triggers a reload here. The reload runs on a
			// new loader thread.
			if (modus == 0 || currentIndex == -1)
			{
				new Thread(new Runnable()
				{
					public void run()
					{
						loadRanking();
					}
				}).start();
			}

		}
		else
		{
			// Centers a 50-row window on the player. Example: currentIndex 100 in 200 rows gives
			// 75..125. currentIndex 10 gives 0..35, and the end is then raised to 50, which
			// initTable lowers to the list size if needed.
			if (modus == 0)
			{
				tableStartPosition = currentIndex - 25;
				if (tableStartPosition < 0)
				{
					tableStartPosition = 0;
				}

				tableEndPosition = currentIndex + 25;
				if (tableEndPosition > rankList.size())
				{
					tableEndPosition = rankList.size();
				}
				else if (tableEndPosition < 50)
				{
					tableEndPosition = 50;
				}

			}

			// For modus 1 and 2, the window already moved by the button handlers is drawn
			// unchanged.
			this.initTable(rankList);
		}
	}

	//THREAD
	public void loadRanking()
	{
		//Actionstate wird gesetzt
		actionState = 0;
		//Daten werden nachgeladen
		_rankList = serverRequestShowRankingFrom(currentStartPosition, currentEndPosition);

		// Views are touched only on the UI thread. A null or empty batch skips merging and
		// drawing, but scrolling and removing the loading screen still happen.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (_rankList != null && _rankList.size() > 0)
				{
					afterLoadingBatch();
					disablePrevButton(currentStartPosition);
					showTable(0);
				}
				scroll();
				act.destroyLoadingScreen();
			}
		});
	}

	/**
	 * Returns false and sets emptyArray when the batch is null or empty, or when it starts at the
	 * same rank as rankList. loadPrevBatch then starts itself again on a new thread, with the
	 * range stepped back 50.
	 */
	public boolean checkResultArray()
	{
		boolean result;

		if (_rankList == null || _rankList.size() == 0)
		{
			emptyArray = true;
			result = false;

		}
		else if (rankList == null || rankList.size() <= 0)
		{
			result = true;

		}
		else if ((Integer.parseInt(rankList.get(0).getRank()) == Integer.parseInt(_rankList.get(0).getRank())))
		{
			emptyArray = true;
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Hides the previous button only at rank 1 with the window at row 0. Both values are unboxed,
	 * so neither may be null.
	 */
	public void disablePrevButton(Integer startPosition)
	{
		//Wird der ButtonPrev editiert
		if (startPosition == 1 && tableStartPosition == 0)
		{
			first.setVisibility(View.GONE);
		}
		else
		{
			first.setVisibility(View.VISIBLE);
		}
	}

	//THREAD
	public void loadPrevBatch()
	{
		//Actionstate wird gesetzt
		actionState = 1;
		// Runs only when the range does not already start at rank 1; otherwise nothing is posted
		// to the UI thread.
		if (currentStartPosition != 1)
		{
			//Berechnung des Start und Endvalues des Ranglistenabschnittes
			final Integer aFromPosition = this.getStartValue(false);
			final Integer aToPosition = this.getEndValue(false);

			currentStartPosition = aFromPosition;

			if (currentStartPosition < 0)
			{
				currentStartPosition = 1;
			}

			//Daten werden nachgeladen
			_rankList = serverRequestShowRankingFrom(currentStartPosition, aToPosition);

			// The request on this thread has already set errorThrown before this check.
			if (!errorThrown)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						//Geladene Daten werden übernommen
						afterLoadingBatch();

						//Array wird kontrolliert und bei Fehler nachgeladen
						if (!checkResultArray())
						{
							new Thread(new Runnable()
							{
								public void run()
								{
									loadPrevBatch();
								}
							}).start();
						}
						else
						{

							// The window indexes shift by the number of prepended rows, so they
							// keep naming the same rows. Example: the button moves 0..50 to
							// -50..0, and prepending 50 rows brings it back to 0..50.
							int count = rankList.size();
							rankList.addAll(0, _rankList);
							int anz = rankList.size() - count;

							tableStartPosition += anz;

							if (tableStartPosition < 0)
							{
								tableStartPosition = 0;
							}

							tableEndPosition += anz;

							if (tableEndPosition < 50)
							{
								tableEndPosition = 50;
							}
							// The table is drawn, then the view scrolls to the bottom, next to the
							// rows just before the old first row.
							showTable(1);

                            scroller.scrollTo(0, rankingList.getMeasuredHeight() + 100);
                            act.destroyLoadingScreen();
						}

					}
				});

			}
			else
			{
				// On failure only the loading screen is removed; rankList and the window stay as
				// they were.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						act.destroyLoadingScreen();
					}
				});

			}

		}

	}

	//THREAD
	public void loadNextBatch()
	{
		//Actionstate wird gesetzt
		actionState = 2;

		//Berechnung des Start und Endvalues des Ranglistenabschnittes
		final Integer aFromPosition = this.getStartValue(true);
		// Example: a last loaded rank of 150 held by one player requests 151..201.
		final Integer aToPosition = this.getEndValue(true);

		currentEndPosition = aToPosition;

		//Daten werden nachgeladen
		_rankList = serverRequestShowRankingFrom(aFromPosition, aToPosition);

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// On failure the table is left unchanged, but the loading screen is always
				// removed.
				if (!errorThrown)
				{

					afterLoadingBatch();
					showTable(2);
					scroller.scrollTo(0, 0);

				}
				act.destroyLoadingScreen();
			}
		});

	}

	/**
	 * Also sets forward, which afterLoadingBatch reads. Forward: starts after the last rank plus
	 * the number of players sharing it, so ties are skipped; two players at rank 150 give 152.
	 * Backward: the first rank minus itemsToFetch. With an empty rankList it falls back to
	 * currentStartPosition or currentRank.
	 */
	public int getStartValue(boolean forwarding)
	{
		int nextStartPosition;
		int count = 0;
		forward = forwarding;

		if (rankList.size() > 0)
		{
			if (forwarding && !stopFetching)
			{
				int lastRank = Integer.parseInt(rankList.get(rankList.size() - 1).getRank());

				for (BKServerPlayer player : rankList)
				{
					if (Integer.parseInt(player.getRank()) == lastRank)
					{
						count++;
					}
				}
				nextStartPosition = lastRank + count;

			}
			else
			{

				nextStartPosition = Integer.parseInt(rankList.get(0).getRank()) - itemsToFetch;

				for (BKServerPlayer player : rankList)
				{
					if (Integer.parseInt(player.getRank()) == nextStartPosition)
					{
						count++;
					}
				}

				// Example: a first rank of 30 gives 30 - 50 = -20, so the start becomes 1.
				if ((nextStartPosition - count) < 1)
				{
					nextStartPosition = 1;
				}

				// emptyArray is cleared only in getEndValue, so this method must run before
				// getEndValue, as every caller here does.
				if (emptyArray)
				{
					currentStartPosition -= 50;
					nextStartPosition = currentStartPosition;
				}

			}

		}
		else
		{
			if (!forwarding)
			{
				//Rückwärts navigieren
				nextStartPosition = currentStartPosition - 50;
				if (nextStartPosition <= 0)
				{
					nextStartPosition = 1;
				}

			}
			else
			{
				if (this.getCurrentRank() < 25)
				{
					nextStartPosition = 1;
				}
				else
				{
					nextStartPosition = this.getCurrentRank();
				}
			}

		}
		return nextStartPosition;
	}

	/**
	 * Forward: the last rank plus its tie count plus 50. Backward: the rank just below the first
	 * loaded row, or a range 50 lower after an empty batch. With an empty rankList it falls back
	 * to currentEndPosition or currentRank.
	 */
	public int getEndValue(boolean forwarding)
	{
		int endValue;

		int count = 0;
		forward = forwarding;

		if (rankList.size() > 0)
		{
			if (forwarding && !stopFetching)
			{
				//Vorwärts navigieren
				int lastRank = Integer.parseInt(rankList.get(rankList.size() - 1).getRank());
				for (BKServerPlayer player : rankList)
				{
					if (Integer.parseInt(player.getRank()) == lastRank)
					{
						count++;
					}
				}

				endValue = lastRank + count + 50;

			}
			else if (emptyArray)
			{
				//Rückwärts navigieren
				currentEndPosition -= 50;
				emptyArray = false;
				endValue = currentEndPosition;

			}
			else
			{
				// Example: a first loaded rank of 101 ends the request at 100, just before the
				// loaded rows.
				endValue = Integer.parseInt(rankList.get(0).getRank()) - 1;
			}
		}
		else
		{
			if (!forwarding)
			{
				endValue = currentEndPosition - 50;
				if (endValue <= 0)
				{
					endValue = 50;
				}

			}
			else
			{
				if (this.getCurrentRank() < 50)
				{
					endValue = 50;
				}
				else
				{
					endValue = this.getCurrentRank() + 50;
				}

			}

		}
		return endValue;
	}

	//THREAD
	public List<BKServerPlayer> serverRequestShowRankingFrom(Integer from, Integer to)
	{

		// Cleared first, so any failure returns null for callers to test.
		_rankList = null;

		try
		{
			act.setLoadFromServerText();

			_rankList = ConnectionManager.showRankingList(from, to);

			// A null result becomes NoConnectionToServerException, so it is reported and flagged
			// like the other failures below.
			if (_rankList == null)
			{
				errorThrown = true;
				throw new NoConnectionToServerException();
			}

		}
		catch (MalformedURLException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (IOException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (JSONException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (NoConnectionToServerException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (SessionTimeOutException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (InternalErrorException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (InvalidLoginException e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (Exception e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		catch (Error e)
		{
			errorThrown = true;
			this.showError(LOG, e, act.getProgressDialog());
		}
		return _rankList;

	}

	/**
	 * Draws rows tableStartPosition up to tableEndPosition of the list, writing the lowered end
	 * back. tableStartPosition must be between 0 and the list size, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void initTable(List<BKServerPlayer> aRankList)
	{
		//Indexvalue
		scrollPos = 0;

		//Endvalue
		if (aRankList.size() < tableEndPosition)
		{
			tableEndPosition = aRankList.size();
		}
		int maxRowCount = tableEndPosition;

		//Startvalue
		int startRowCount = tableStartPosition;

		rankingList.removeAllViews();

		//Hinzufügen aller Spieler in der Tabelle
		for (int i = startRowCount; i < maxRowCount; i++)
		{
			BKServerPlayer player = aRankList.get(i);
			if (player == null)
			{
				break;
			}
			int textcolor = this.getResources().getColor(R.color.Schwarz);

			// The target row turns green only when it is also the session's own player. Its offset
			// in the window becomes scrollPos for scroll.
			if (playerID == player.getId())
			{
				if (player.getId() == BKServerSession.player.getId())
				{
					textcolor = this.getResources().getColor(R.color.txt_green);
				}
				scrollPos = i - startRowCount;
			}

			// Each row shows "rank. nick" and the points. The player is stored as the tag for the
			// click handler.
			step = new RankItem(this, player.getRank() + ". " + player.getNick(), player.getPoints() + " " + this.getResources().getString(R.string.Points), textcolor);
			step.setTag(player);
			step.setOnClickListener(positonButtonClickHandler);

			rankingList.addItem(step);
		}

		//ButtonPrev editieren
		disablePrevButton(currentStartPosition);
	}

	/**
	 * Replaces the top stack entry with a ranking centered on the clicked player, so going back
	 * from the profile shows that area. Then it pushes and shows the profile. Example: a player
	 * with rank 37 and id 9 is stored as rank 37 and id 9.
	 */
	private android.view.View.OnClickListener positonButtonClickHandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			BKServerPlayer externplayer = (BKServerPlayer) v.getTag();
			int allyID = externplayer.getId();
			// Parses the rank text, so a non-numeric rank throws NumberFormatException.
			int allyPos = Integer.valueOf(externplayer.getRank());

			//UI aufbauen
			Intent lastRankingIntent = new Intent(act, BKRangePoitionViewActivity.class);

			Bundle bundle = new Bundle();
			bundle.putInt("rank", allyPos);
			bundle.putInt("id", allyID);
			bundle.putInt("backid", R.drawable.barplayer);
			lastRankingIntent.putExtras(bundle);

			act.getStack().changeLastStackEntry(lastRankingIntent);

			Bundle playerBundle = new Bundle();
			playerBundle.putSerializable("Player", externplayer);
			playerBundle.putInt("backstring", R.string.Ranking);
			Intent profileIntent = new Intent(act, PlayerProfileActivity.class);
			profileIntent.putExtras(playerBundle);

			act.getStack().pushStackEntry(profileIntent);

			act.showActivity(profileIntent);

		}

	};

	private android.view.View.OnClickListener titleBarLeftButtonClickHandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			act.switchBackToLastView();
		}

	};

	/**
	 * Moves the window 50 rows back. Example: 50..100 becomes 0..50 and redraws locally. 0..50
	 * becomes -50..0, whose end below 50 starts loadPrevBatch, which shifts the indexes back into
	 * range.
	 */
	private android.view.View.OnClickListener buttonPrevClickHandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			tableStartPosition -= 50;
			tableEndPosition -= 50;

			//Wird die Rangliste nachgeladen?
			if (tableEndPosition < 50)
			{
				act.showLoadingScreen(v.getContext());
				
				// Ladethread der Rangliste wird erstellt
				Thread backgroundThread = new Thread(new Runnable()
				{
					public void run()
					{
						loadPrevBatch();

					}

				});
				backgroundThread.start();

			}
			else
			{
				disablePrevButton(currentStartPosition);
				showTable(1);
				scroller.scrollTo(0,rankingList.getMeasuredHeight() + 100);
			}

		}

	};

	/**
	 * Moves the window 50 rows forward and fetches more when it passes the loaded rows. Example:
	 * with 100 rows, 50..100 becomes 100..150, whose end is past 100, so loadNextBatch runs.
	 */
	private android.view.View.OnClickListener buttonNextClickHandler = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The size is taken before the shift and compared with the moved end.
			int currentSize = rankList.size();

			tableStartPosition += 50;
			tableEndPosition += 50;

			//Wird die Rangliste nachgeladen?
			if (tableEndPosition > currentSize)
			{
				act.showLoadingScreen(v.getContext());

				// Ladethread der Rangliste wird erstellt
				Thread backgroundThread = new Thread(new Runnable()
				{
					public void run()
					{
						loadNextBatch();

					}

				});
				backgroundThread.start();

			}
			else
			{
				disablePrevButton(currentStartPosition);
				showTable(2);
				scroller.scrollTo(0, 0);
			}
		};

	};

	/**
	 * Linear search of rankList by player id.
	 */
	private boolean containsPlayer(int id)
	{
		for (BKServerPlayer player : rankList)
		{
			if (player.getId() == id)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts the given list in place; the parameter hides the field of the same name.
	 */
	public void sortRankPrev(List<BKServerPlayer> rankList)
	{
		Collections.sort(rankList, ORDER_RANKLIST_BY_PREV);
	}

	public void sortRankNext(List<BKServerPlayer> rankList)
	{
		Collections.sort(rankList, ORDER_RANKLIST_BY_NEXT);
	}

	public Integer getCurrentRank()
	{
		return currentRank;
	}

	public void setCurrentRank(Integer currentRank)
	{
		this.currentRank = currentRank;
	}
}
