/*
 * Shows the posts of one alliance forum thread and the actions a player may take on it. onCreate
 * finds the thread in the cached forum by the "id" extra, marks it read and sets up the title bar.
 * Each onResume loads the posts on a background thread, and doAfterLoading then rebuilds the
 * layout on the UI thread, sorts the posts oldest first and scrolls. The alliance rights and the
 * moderate permission decide, by the same test in initTitleBar and initLayout, whether the delete,
 * close and reopen controls appear. Replying, opening an author's profile, and closing or deleting
 * the thread all go through the parent BKGameUIActivity, and the last two also use NetworkTask.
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
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.AlliancePermissionType;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.model.BKServerForumThread;
import com.dorrefen.lordsandknights.model.BKServerForumThreadMessage;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.MessageEntryItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * This activity shows the messages within a certain forum thread.
 */
public class BKForumThreadDetailViewActivity extends BKTabTitleBarActivity {
    
    /**
     * Extras of the starting intent; the close handler adds the thread id and scroll position to
     * it before handing it to its NetworkTask.
     */
    private Bundle bundle;
    private Context context;
    private final String LOG = BKForumThreadDetailViewActivity.class.getSimpleName();
    /**
     * Starts as an immutable empty list, which doAfterLoading replaces with the loaded posts
     * before anything sorts it.
     */
    private List<BKServerForumThreadMessage> messageList = Collections.emptyList();
    /**
     * Its pattern is set in initLayout before any date is formatted.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat();
    /**
     * Container that every post row and the action list are added to; its measured height drives
     * the scroll to the end in scroll.
     */
    private LinearLayout relativeLayout;
    private BKServerForumThread currentDiscussion;
    private AlliancePermissionType perm; //Used only for the AlliancePermissionType.ALLIANCE_PERMISSION_MODERATE_FORUM
    /**
     * Bit mask of the player's alliance permissions; -1 is treated like holding every permission.
     */
    private int allianceRights;
    
    /**
     * Posts fetched by loadThreadEntries on the background thread and read afterwards on the UI
     * thread in doAfterLoading.
     */
    private List<BKServerForumThreadMessage> disc;
    /**
     * Reply text of the last close or delete request; an empty string means the server accepted
     * it.
     */
    private String answer = "";
    /**
     * Parent screen that owns the title bar, loading screen, activity stack and progress dialog.
     */
    private BKGameUIActivity act;
    
    /**
     * Drawable id for the back button, or -1 when the intent brings a text label instead.
     */
    private int backImageId;
    
    //Method to order the incoming list of messages by date of adding. (Oldest first.)
    final Comparator<BKServerForumThreadMessage> ORDER_BY_DATE = new Comparator<BKServerForumThreadMessage>() {
        @Override
        public int compare(BKServerForumThreadMessage e1, BKServerForumThreadMessage e2) {
            // Uses the dates' own ordering; equal dates give 0, and Collections.sort is stable, so
            // such posts keep their loaded order.
            return e1.getCreationDate().compareTo(e2.getCreationDate());
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	bundle = getIntent().getExtras();
	context = this;
	// This cast requires the activity to run inside a BKGameUIActivity, since every title bar and
	// loading-screen call goes through it.
	act = (BKGameUIActivity)getParentActivity();
	perm = AlliancePermissionType.ALLIANCE_PERMISSION_MODERATE_FORUM;
	// Read once here, so rights that change later take effect only when the activity is created
	// again.
	allianceRights = BKServerSession.player.getAlliancePermission();
	
	// Must run before initTitleBar, which reads the topic of currentDiscussion.
	loadCurrentThread();
	
	initTitleBar();
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected void onResume() {
        super.onResume();
        
        // The network call runs off the UI thread; loadThreadEntries hands its result back through
        // runOnUiThread.
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadThreadEntries();
            }
        });
        
        backgroundThread.start();
        
        // Runs before the load finishes, so it only acts if scroller already holds a view;
        // doAfterLoading scrolls again once the new layout exists.
        scroll();
        
    }
    
    protected void onStart() {
        super.onStart();
    }
    
    protected void onPause() {
        super.onPause();

        // Strips drawables and child views from the scroll view; doAfterLoading rebuilds the
        // layout after the next load.
        unbind(findViewById(R.id.scroller));
        
        // The loading screen stays up until doAfterLoading removes it after the next load.
        act.showLoadingScreen(this);
        
    }
    
    public void scroll() {
        if(scroller != null) {
            scroller.post(new Runnable() {
                public void run() {
                    // A yPosition of 0 means no position was saved, so the view jumps past the
                    // content height to show the newest post; ScrollView clamps the value to the
                    // end.
                    if (yPosition == 0) {
                        scroller.scrollTo(0,relativeLayout.getMeasuredHeight() + 100);
                    }
                    else {
                        // A non-zero yPosition comes from the "scrollY" extra, such as the one the
                        // close handler stores, and restores that offset.
                        scroller.scrollTo(0, yPosition);
                    }
                }
            });
        }
    }
    
    /*
     * Method to order the incoming list of messages by date of adding.
     */
    public void sortMessageByDate(List<BKServerForumThreadMessage> messageList) {
	Collections.sort(messageList, this.ORDER_BY_DATE);
    }

    /*
     * This method is called by onCreate
     */
     public void initTitleBar() {
            
	    act.initTitleBar(currentDiscussion.getTopic(), false);
	    
	    //Only moderators see the Delete-Button
	    if ((allianceRights != -1) && !((allianceRights & perm.getType()) == perm.getType())) {
		    act.showTitleBarButtons(0);
	    } else {
		    act.showTitleBarButtons(2);
		    
		    //Show a delete button, this will only be clickable if the player can moderate the forum.
		    act.changeIcons(0, R.drawable.button_delete);
		    act.getTitleBarRightButton().setOnClickListener(deleteButtonClickHandler);
	    }
		
	    // The back button comes either as an icon id under "backid" or as a string resource id
	    // under "backstring"; -1 marks a missing key.
	    backImageId = getIntent().getIntExtra("backid", -1);
            
            if(backImageId == -1){
        	backImageId = getIntent().getIntExtra("backstring", -1);
                act.changeTitleBarLeftButtonText(getString(backImageId));
		act.getTitleBarLeftTextButton().setOnClickListener(backToForumButtonClickHandler);
            } else {
        	//Set the back button image and register the listener.
        	act.changeIcons(backImageId, 0);
        	act.getTitleBarLeftButton().setOnClickListener(backToForumButtonClickHandler);
            }
     }
     
     public void loadCurrentThread() {
	 Bundle bundle = getIntent().getExtras();
	 // Looks the thread up in the forum threads cached on the player's alliance, not on the
	 // server.
	 currentDiscussion = CollectionUtils.findByPk(BKServerSession.player.getAlliance().getServerForum().getForumThreadArray(), bundle.getInt("id"));
	 // Marks the cached thread as read locally once it is opened.
	 currentDiscussion.setUnread(false);
	 // Defaults to 0 when the extra is absent, which makes scroll jump to the newest post.
	 yPosition = getIntent().getIntExtra("scrollY", 0);
     }

    public void doAfterLoading() {
	runOnUiThread(new Runnable() {
            public void run() {
        	
        	// Inflates a fresh layout on every load, so rows from an earlier load do not stay on
        	// screen.
        	setContentView(R.layout.discussion_detail);
        	scroller = (ScrollView) findViewById(R.id.scroller);
        		
        	// Sort the loaded messages.
                setMessageList(disc);
                // With no posts, nothing is added, not even the action buttons, but the loading
                // screen is still removed.
                if ((disc.size()) > 0) {
                    sortMessageByDate(getMessageList());
                    initLayout();
                    scroll();
                }
                act.destroyLoadingScreen();
            }
        });      
    }


    public void loadThreadEntries() {
	// Every failure, including an Error, goes to showError with the parent's progress dialog, and
	// doAfterLoading is then not reached.
	try {
            act.setLoadFromServerText();
            disc = ConnectionManager.loadThreadEntries(currentDiscussion.getPrimaryKey());
            // A null result means the request failed; the processor's last error message becomes a
            // JSONException, so it is reported like any other failure.
            if (disc == null) {
        	throw new JSONException(JsonProcessor.getLastErrorMessage());
            }
            if (disc != null) {
        	runOnUiThread(new Runnable() {
                    public void run() {
                	doAfterLoading();
                    }
                });
            }

        } catch (MalformedURLException e) {
            showError(LOG,e,act.getProgressDialog());
        } catch (IOException e) {
            showError(LOG,e,act.getProgressDialog());
        } catch (JSONException e) {
            showError(LOG,e,act.getProgressDialog());
        } catch (NoConnectionToServerException e) {
            showError(LOG,e,act.getProgressDialog());
	} catch (SessionTimeOutException e) {
	    showError(LOG,e,act.getProgressDialog());
	} catch (InternalErrorException e) {
	    showError(LOG,e,act.getProgressDialog());
	} catch (InvalidLoginException e) {
	    showError(LOG,e,act.getProgressDialog());
	} catch(Exception e) {
	    showError(LOG,e,act.getProgressDialog());
	} catch(Error e) {
	    showError(LOG,e,act.getProgressDialog());
	}
    }
    
    /*
     * This method adds all rows for this discussion.
     */
    public void initLayout() {

	// Day, month, four-digit year, then 24-hour time, so a post written at 9:05 in the evening
	// ends with 21:05.
	sdf.applyPattern("dd.MM.yyyy HH:mm");

	relativeLayout = (android.widget.LinearLayout) findViewById(R.id.bk_messages_detail_linearLayout);
	// Every post from index 0 to the end gets three views: the author's nick, a content box and a
	// centred date.
	int maxRowCount = getMessageList().size();
	int startRowCount = 0;
	LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	actionParams.setMargins(0, 0, 0, 0);

	    for (int i = startRowCount; i < maxRowCount; i++) {

		BKServerForumThreadMessage aDisscussionEntry = getMessageList().get(i);
		BKServerPlayer writer = aDisscussionEntry.getAuthor();
		
		TextView authorText = new TextView(this);
		authorText.setLayoutParams(actionParams);
		authorText.setTextAppearance(this, R.style.Headline);
		authorText.setText(writer.getNick());
		relativeLayout.addView(authorText);
		
		ItemList list = new ItemList(this);
		MessageEntryItem entry = new MessageEntryItem(this, aDisscussionEntry.getContent());
		// The author object travels on the view's tag, so showAuthor can open the profile without
		// another lookup.
		authorText.setTag(writer);
		authorText.setOnClickListener(showAuthor);
		list.addItem(entry);
		relativeLayout.addView(list);
		
		TextView dateText = new TextView(this);
		dateText.setLayoutParams(actionParams);
		dateText.setTextAppearance(this, R.style.TextNormal);
		dateText.setGravity(Gravity.CENTER); //Center text in the middle of the TextView
		dateText.setText(sdf.format(aDisscussionEntry.getCreationDate()));
		relativeLayout.addView(dateText);
	    }
	    
	    
	    // Add a list for available actions.
            // Add reply-button if the thread is not closed. (ButtonItem)
	    ItemList actionlist = new ItemList(this);
	    // A reply button is offered only while the thread is open.
	    if (!currentDiscussion.isClosed()) {
		ButtonItem entry = new ButtonItem(this, getResources().getString(R.string.Reply));
		entry.setOnClickListener(answerButtonClickHandler);
		actionlist.addItem(entry);
	    }
	    
	    // Add close-button for moderators. (ButtonItem)
	    if ((allianceRights == -1) || ((allianceRights & perm.getType()) == perm.getType())) {
		ButtonItem entry;
		if(currentDiscussion.isClosed()) {
		    entry = new ButtonItem(this, getResources().getString(R.string.Reopen_thread));
		} else {
		    entry = new ButtonItem(this, getResources().getString(R.string.Close_thread));
		}
		entry.setOnClickListener(closeButtonClickHandler);
		actionlist.addItem(entry);
	    }
	    // An empty action list is left out; for example, a closed thread seen by a non-moderator
	    // has no action row.
	    if(actionlist.getSize() > 0) {
		relativeLayout.addView(actionlist);
	    }
    }

    /*
     * Callback for writing a new message to the active thread.
     */
    private android.view.View.OnClickListener answerButtonClickHandler = new android.view.View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Stores the current scroll offset in the parent before this view is left.
	    saveScrollPos();
	    Intent intent = new Intent(act, BKSendForumThreadActivity.class);
            Bundle bundle = new Bundle();
            // Action code 2 is sent to BKSendForumThreadActivity together with the thread's id and
            // topic.
            bundle.putInt("action", new Integer(2));
            bundle.putInt("id", new Integer(currentDiscussion.getPrimaryKey()));
            bundle.putString("headline", currentDiscussion.getTopic());
            intent.putExtras(bundle);
	    act.getStack().pushStackEntry(intent);
	    act.showActivity(intent);
	}
    };
    
    /*
     * Callback for closing and reopening a thread.
     */
    private android.view.View.OnClickListener closeButtonClickHandler = new android.view.View.OnClickListener() {
	@Override
	public void onClick(View v){
	    int close;
	    // The flag sent is the opposite of the current state: 1 closes an open thread and 0
	    // reopens a closed one.
	    if (currentDiscussion.isClosed()) {
		close = 0;
	    } else {
		close = 1;
	    }
	    act.showLoadingScreen(context);
	    act.setLoadFromServerText();
	    // The thread id and current scroll offset go into the bundle handed to the task along with
	    // this activity class.
	    bundle.putInt("id", currentDiscussion.getPrimaryKey());
	    if(scroller != null)
                bundle.putInt("scrollY", scroller.getScrollY());
	    Intent intent = new Intent(act, BKForumThreadDetailViewActivity.class);
	    intent.putExtras(bundle);
	    
	    final int closeParam = close; //Needs to be final to be accessible by the inner class
	    NetworkTask task = new NetworkTask(bundle,BKForumThreadDetailViewActivity.class,true,act.getProgressDialog(), LOG) {
		@Override
		protected void doNetwork() throws MalformedURLException, IOException, JSONException,
			NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
			InvalidLoginException, LostAllHabitatException {
		    answer = ConnectionManager.setThreadClosed(Integer.toString(currentDiscussion.getPrimaryKey()), Integer.toString(closeParam));
		    // Any non-empty reply is the server's error text, and it is rethrown as a
		    // JSONException for the task to report.
		    if (!answer.equals("")) {
			throw new JSONException(answer);
		    }
		}
	    };
	    task.execute();
	}
    };
    

    private android.view.View.OnClickListener backToForumButtonClickHandler = new android.view.View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Returns to whichever view the parent showed before this one.
	    act.switchBackToLastView();
	}
    };
    
    /*
     * For moderators only: deletes a thread.
     */
    private android.view.View.OnClickListener deleteButtonClickHandler = new android.view.View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // Shows a confirmation dialog, so the thread is removed only after the player confirms.
	    String title = getResources().getString(R.string.Error);
	    String msg = getResources().getString(R.string.Delete_thread);
	    showDialog(title, msg, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    act.showLoadingScreen(context);
		    act.setLoadFromServerText();
		    
		    // Unlike the close task, this one gets no bundle or target class.
		    NetworkTask task = new NetworkTask(null,null,false,act.getProgressDialog(), LOG) {
			@Override
			protected void doNetwork() throws MalformedURLException, IOException, JSONException,
				NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
				InvalidLoginException, LostAllHabitatException {
			    answer = ConnectionManager.removeForumThread(Integer.toString(currentDiscussion.getPrimaryKey()));
			    if (!answer.equals("")) {
				throw new JSONException(answer);
			    }
			    // The cached thread is dropped only after the server reports success, so a failed
			    // delete leaves it in the forum list.
			    CollectionUtils.removeByPk(BKServerSession.player.getAlliance().getServerForum().getForumThreadArray(), currentDiscussion.getPrimaryKey());
			}
		    };
		    task.execute();
		    // Switching back only happens once the delete task has succeeded, so after the cache is
		    // updated. On a failure the error shows and the view stays.
		    afterTask(task, new Runnable() {
			public void run() {
			    act.switchBackToLastView();
			}
		    });
		}
	    });
	}
    };
    
    /*
     * Showing the author's profile - Callback for clicking on the player's nick.
     */
    private View.OnClickListener showAuthor = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		    saveScrollPos();
		    Intent intent = new Intent(act, PlayerProfileActivity.class);
		    Bundle bundle = new Bundle();
		    // The player comes from the tag set in initLayout.
		    bundle.putSerializable("Player", (BKServerPlayer) v.getTag());
		    // Passes the Forum label under "backstring", the same key whose value this activity's
		    // own initTitleBar uses as back-button text.
		    bundle.putInt("backstring", R.string.Forum);
		    intent.putExtras(bundle);
		    act.getStack().pushStackEntry(intent);
		    act.showActivity(intent);
	    }
    };
    
    public List<BKServerForumThreadMessage> getMessageList() {
	return messageList;
    }

    public void setMessageList(List<BKServerForumThreadMessage> messageList) {
	// Stores the given list itself, not a copy, so sortMessageByDate reorders the same list that
	// disc refers to.
	this.messageList = messageList;
    }
    
    private void saveScrollPos() {
	// While scroller is null, nothing is saved.
	if (scroller != null) {
		act.saveScrollPosition(scroller.getScrollY());
	}
    }
}
