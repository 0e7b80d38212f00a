/*
 * Shows the player's message threads as a list grouped by day, with the latest day first, a read
 * or unread icon on each thread, and options to open or delete a thread. Each onResume starts a
 * background thread in loadMessages. It either reuses the player's cached discussion list or
 * fetches a new one from the server. Either path then switches to the UI thread and calls
 * doAfterLoading, which sorts messageList, groups it into treadsByDate and builds the rows in
 * initLayout. messageList is shared by the background thread, the UI callbacks and onPause, and
 * may be the same list object the player keeps.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.dorrefen.lordsandknights.helper.ReportButtonEnum;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ReportItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

public class BKMessagesViewActivity extends BKTabTitleBarActivity
{
	/**
	 * Tag passed to showError and NetworkTask, so failures here are logged under this class's
	 * simple name.
	 */
	private final String LOG = BKMessagesViewActivity.class.getSimpleName();
	/**
	 * Parent game activity that owns the title bar, loading screen, view stack and progress
	 * dialog; it is set in onCreate, so every other method depends on onCreate having run.
	 */
	private BKGameUIActivity act;

	/**
	 * Starts as an immutable empty list, so size() works before any load; it is replaced on load
	 * and on pause, never cleared in place.
	 */
	private List<BKServerDiscussion> messageList = java.util.Collections.emptyList();
	/**
	 * Keys are "yyyy-MM-dd" strings, whose text order matches calendar order, so the reversed
	 * TreeMap iterates the latest day first.
	 */
	private Map<String, List<BKServerDiscussion>> treadsByDate = new TreeMap<String, List<BKServerDiscussion>>(Collections.reverseOrder());
	/**
	 * Shared formatter; initLayout sets its pattern before using it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat();

	private LinearLayout table;

	/**
	 * Icon for the row currently being built in initLayout; because it is a field, it keeps its
	 * last value from one row to the next.
	 */
	private Drawable imageIcon;
	private Drawable readIcon;
	private Drawable unreadIcon;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		act = (BKGameUIActivity) getParentActivity();

		act.makeBottomBarVisible();
		readIcon = getResources().getDrawable(R.drawable.message_read);
		unreadIcon = getResources().getDrawable(R.drawable.message_unread);
		initTitleBar();
	}

    @Override
	protected void onResume()
	{
	    super.onResume();
    
	    // yPosition is inherited; a missing "scrollY" extra gives 0, the top of the list.
	    yPosition = getIntent().getIntExtra("scrollY", 0);
	    
	    // Loading runs off the UI thread because loadMessages may contact the server; it posts its
	    // view work back through runOnUiThread.
	    Thread backgroundThread = new Thread(new Runnable()
	    {
	      public void run()
	      {
	    	  BKMessagesViewActivity.this.loadMessages();
	      }
	      });	        
	    backgroundThread.start();
		// This runs before loading finishes, so it can only use a scroller found earlier;
		// initLayout calls it again once the rows exist.
		scroll();
	}
	
	private void scroll() 
	{
		if (scroller != null)
		{
		    // post defers the scroll until the view's pending layout has run, so the offset is
		    // applied against laid-out content.
		    scroller.post(new Runnable() {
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
		
		// Only the reference is dropped here, because messageList may be the same list object as
		// the player's cached list, which must stay intact.
		messageList = Collections.emptyList();
	    unbind(findViewById(R.id.scroller));
	    act.showLoadingScreen(this);
	}
	
	/**
	 * The map is cleared first, so running this again on one instance rebuilds it from the current
	 * message list.
	 */
	public void initDayHashtable()
	{
		treadsByDate.clear();
		int maxRowCount = messageList.size();
		int startRowCount = 0;
		// Hours and minutes are dropped, so all threads from one calendar day share a key.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

		for (int i = startRowCount; i < maxRowCount; i++)
		{
			BKServerDiscussion aReport = messageList.get(i);
			Date reportDateComp = aReport.getLastEntryDate(); 
			// messageList is sorted newest first before this runs, so each day's bucket keeps that
			// order.
			String dayTextComp = sdf2.format(reportDateComp.getTime());
			
			if(treadsByDate.get(dayTextComp) == null)
				treadsByDate.put(dayTextComp, new ArrayList<BKServerDiscussion>());
			treadsByDate.get(dayTextComp).add(aReport);
		}
	}
	
	public void sortMessageByDate(List<BKServerDiscussion> messageList)
	{
		// Sorts in place, which also reorders the player's cached list when messageList is that
		// same object.
		Collections.sort(messageList, ORDER_BY_DATE);
	}
	
	public void initTitleBar()
	{
		act.initTitleBar(getResources().getString(R.string.Messages), false);
		act.showTitleBarButtons(1);
		act.changeIcons(0, R.drawable.bar_reports);
		
		// The right title bar button leads to the reports view.
		act.getTitleBarRightButton().setOnClickListener(reportButtonClickHandler);
	}
	
	public void loadMessagesFormServer()
	{

		try
		{
		// Load messages
			act.setLoadFromServerText(); 
		
		    // Blocking network call, which is why this method runs on the background thread.
		    messageList = ConnectionManager.loadDiscussions();
		    
		    // A null result becomes a JSONException carrying the parser's last error, so it is
		    // reported through the same handler as other load failures.
		    if (messageList == null)
			{
				throw new JSONException(JsonProcessor.getLastErrorMessage());
			}
		    
		    if (messageList != null)
		    {
		        // doAfterLoading replaces views, so it and the cache update run on the UI thread
		        // after the fetch.
		        runOnUiThread(new Runnable()
		        {
		          public void run()
		          { 
		        	BKServerSession.player.setDiscussionList(messageList);
				  
		            doAfterLoading();
		          }
		        });
		    }
		}
		catch (MalformedURLException e)
		{
			// Every failure, including Error, goes to showError with the parent's progress dialog;
			// nothing is rethrown.
			showError(LOG, e, act.getProgressDialog());
		}
		catch (IOException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch (JSONException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch (NoConnectionToServerException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch (SessionTimeOutException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch(InternalErrorException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch(InvalidLoginException e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch(Exception e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
		catch (Error e)
		{
			showError(LOG, e, act.getProgressDialog());
		}
	}
	
	/**
	 * Must run on the UI thread; it replaces the whole content view, so rows built earlier are
	 * discarded and scroller is looked up again.
	 */
	public void doAfterLoading()
	{
		setContentView(R.layout.bk_threads_table);
        scroller = (ScrollView) findViewById(R.id.scroller);
	
		// With no threads the table stays empty, but the loading screen is still removed below.
		if ((messageList.size() > 0))
		{
			sortMessageByDate(messageList);
			initDayHashtable();
			initLayout();
		}        
        	
       	act.destroyLoadingScreen();
	}

	public void loadMessages()
	{
		messageList = BKServerSession.player.getDiscussionList();
		// The server is asked only when the cache is null or empty or the player has unread
		// messages; otherwise the cached list is shown without a request.
		if ((messageList == null) || (messageList.size() == 0) || (BKServerSession.player.hasUnreadMessages()))
		{
			this.loadMessagesFormServer();
		}
		else
		{
        	runOnUiThread(new Runnable()
        	{
        		public void run()
        		{ 
        			setMessageList(messageList);
        			doAfterLoading();
        		}
        	});
		}
	}
	
	public void initLayout()
	{
		sdf.applyPattern("dd.MM.yyyy HH:mm");
		table = (LinearLayout) findViewById(R.id.bk_messages_linearLayout);

		Set<String> days = treadsByDate.keySet();

		for (String date : days)
		{
			List<BKServerDiscussion> threads = treadsByDate.get(date);
			int maxRowCount = threads.size();
			int startRowCount = 0;
			
			// Every thread in a bucket falls on the same day, so the first one supplies the header
			// date.
			Date dateToShow = threads.get(0).getLastEntryDate();
			SimpleDateFormat format = new SimpleDateFormat();
			format.applyPattern("dd.MM.yyyy");

			TextView dateText = new TextView(this);
			LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			actionParams.setMargins(0, 0, 0, 0);
			dateText.setLayoutParams(actionParams);
			dateText.setTextAppearance(this, com.dorrefen.lkclientbeta.R.style.TextNormal);
			dateText.setText(format.format(dateToShow.getTime()));
			
	 		table.addView(dateText);
		
			ItemList daymessages = new ItemList(this);

			for (int i = startRowCount; i < maxRowCount; i++)
			{
				BKServerDiscussion aDisscussion = threads.get(i);
				// Row text starts with the last entry's "dd.MM.yyyy HH:mm" time; if the last
				// entry's player ID is "42" and a member has id 42 with nick "Knight", the text
				// becomes that time followed by " Knight".
				String infoText = sdf.format(aDisscussion.getLastEntryDate());

				if (aDisscussion.getMemberArray() != null)
				{
				for (BKServerPlayer aPlayer : aDisscussion.getMemberArray())
				{
							// An empty player ID is skipped, since there is no number to compare
							// with member ids.
							if( (aDisscussion.getLastEntry() != null) && (!aDisscussion.getLastEntry().getPlayerID().equals("")) ) 
							{
								if(aPlayer.getId() == Integer.valueOf(aDisscussion.getLastEntry().getPlayerID()).intValue())
									infoText += " " + aPlayer.getNick();
							}									
				}
				}
				
				// Unread when the thread got an entry after it was last read, read otherwise,
				// including equal dates. With no last-entry date, a missing read date still means
				// unread, while a present one leaves imageIcon as set for the previous row.
				if ( ((aDisscussion.getLastEntryDate()) != null) && ((aDisscussion.getLastReadDate()) != null))
				{	
					if ((aDisscussion.getLastReadDate()).before(aDisscussion.getLastEntryDate()))
					{
						imageIcon = unreadIcon;
					}
					else
					{
						imageIcon = readIcon;
					}
				}
				else
					if ((aDisscussion.getLastReadDate()) == null)
					{
						 {
							imageIcon = unreadIcon;
						}
					}

				ReportItem item = new ReportItem(this, imageIcon, aDisscussion.getTitle(), infoText);
				// The tag carries the discussion to the click handler and to the context menu.
				item.setTag(aDisscussion);

				item.setOnClickListener(messageDetailClickHandler);
				
			    daymessages.addItem(item);
			    // A long press opens the delete menu built in onCreateContextMenu.
			    registerForContextMenu(item);
			}
			table.addView(daymessages);
		}
		// Reapplies the saved offset now that the content has its full height.
		scroll();
	}
    
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		BKServerDiscussion discussion = (BKServerDiscussion) v.getTag();
		// Only the "Yes" item carries this intent.
		Intent intent = new Intent("BKMessageView");
		intent.putExtra("discussionId", discussion);   
		menu.setHeaderTitle(R.string.Delete_message);
		menu.add(0, v.getId(), 0, R.string.Yes).setIntent(intent);
		menu.add(0, v.getId(), 0, R.string.No);
	}

    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
        boolean b = true;
		// Items without an intent, such as "No", skip this block and return true, so the selection
		// counts as handled with no action.
		if(item.getIntent() != null)
		{
			Intent intent = item.getIntent();
			final BKServerDiscussion discussionId = (BKServerDiscussion) intent.getExtras().get("discussionId");
			
			// The choice is identified by comparing the item's title with the localized "Yes"
			// string.
			if(String.valueOf(item.getTitle()).equals(this.getString(R.string.Yes)))
			{
		    	Bundle extras = new Bundle();
		    	act.showLoadingScreen(this);
				act.setLoadFromServerText(); 
		    	if (scroller != null)
		        {
		            // The offset goes into the task's extras under the same "scrollY" key that
		            // onResume reads.
		            extras.putInt("scrollY", scroller.getScrollY());
		        }
		    	
		    	new NetworkTask(extras, BKMessagesViewActivity.class, true, act.getProgressDialog(), LOG) 
		    	{
		    		String success;
		    		
		        	protected void doNetwork() throws MalformedURLException, IOException,
		        			JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException
		        	{
		        		success = ConnectionManager.removeDiscussions(discussionId.getId());
		        		
		        		// An empty result means the removal succeeded, and only then is the thread
		        		// dropped from the player's cached list; any other text becomes the
		        		// message of a JSONException thrown from doNetwork.
		        		if(success.equals(""))
		        		{
		        			BKServerSession.player.getDiscussionList().remove(discussionId);
		        		}
						else
						{
							throw new JSONException(success);
						}
		        	}
				}.execute(new Void[0]);
			}
			else if(String.valueOf(item.getTitle()).equals(this.getString(R.string.No))){}
			else
				b = false;
		}	
		return b;
	}
    
	public void switchToReportView()
	{
		// The current offset is handed to the parent before this view is replaced.
		saveScrollPos();
		
		Intent intent = new Intent(act, BKReportViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("viewType", ReportButtonEnum.DEFENSE);
		intent.putExtras(bundle); 
		// The intent is pushed onto the parent's stack before it is shown.
		act.getStack().pushStackEntry(intent);
		act.showActivity(intent);
	}

	private View.OnClickListener reportButtonClickHandler = new View.OnClickListener()
    {
        public void onClick(View v)
        { 	
        	switchToReportView();
        }
    };
    
    private View.OnClickListener messageDetailClickHandler = new View.OnClickListener()
    {
        public void onClick(View v)
        { 
        	saveScrollPos();
        	BKServerDiscussion discussion = (BKServerDiscussion) v.getTag();
        	// Only a thread with no read date changes local state. The player's counter is
        	// updated, and the cached thread with the same id gets the current time as its read
        	// date. The match is by id rather than by reference, and the loop stops at the first
        	// match.
        	if (discussion.getLastReadDate() == null)
        	{
        		BKServerSession.player.incrementUnreadMessageCount();
        		for (BKServerDiscussion aDiscussion : BKServerSession.player.getDiscussionList())
        		{
        			if (aDiscussion.getId().equals(discussion.getId()))
        			{
        				aDiscussion.setLastReadDate(new Date());
        				break;
        			}
        		}
        	}
        	
              	
        	Bundle bundle = new Bundle();
        	// The discussion itself travels to the detail view as a serializable extra.
        	bundle.putSerializable("discussion", discussion);
        	Intent intent = new Intent(act, BKMessagesDetailViewActivity.class);
        	intent.putExtras(bundle);        		  	
        	act.getStack().pushStackEntry(intent);
        	act.showActivity(intent);  //BKMessagesDetailViewActivity
        }
    };
	
	/**
	 * Newest first: comparing e2 with e1 reverses the natural order, so if e1's last entry is
	 * later the result is negative and e1 comes first.
	 */
	final Comparator<BKServerDiscussion> ORDER_BY_DATE = new Comparator<BKServerDiscussion>() {
	    public int compare(BKServerDiscussion e1, BKServerDiscussion e2)
	    {
	      return e2.getLastEntryDate().compareTo(e1.getLastEntryDate());
	    }
	  };

	public List<BKServerDiscussion> getMessageList()
	{
		return messageList;
	}

	public void setMessageList(List<BKServerDiscussion> messageList)
	{
		// Only the reference is replaced; the list is not copied.
		this.messageList = messageList;
	}
	
	private void saveScrollPos()
	{
		// Nothing is saved until doAfterLoading has found the scroller.
		if (scroller != null)
    	{
    	    act.saveScrollPosition(scroller.getScrollY());
    	}
	}
}
