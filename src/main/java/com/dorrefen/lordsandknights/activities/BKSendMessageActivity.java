/*
 * Composes a private message. When there is no existing discussion, or its title is empty, it
 * shows a subject field and the recipient's nick and creates a new discussion; otherwise it shows
 * only a message field and adds an entry to that discussion. onResume reads the "Player" and
 * "discussion" extras and the draft text on a background thread, then builds the layout on the UI
 * thread. Watchers copy every edit into the parent activity's draft fields, which take precedence
 * over the extras when the screen is rebuilt.
 */
package com.dorrefen.lordsandknights.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.BKEditText;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerPlayer;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.PlayerLinkItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BKSendMessageActivity extends BKTabTitleBarActivity {
  private final String LOG = BKSendMessageActivity.class.getSimpleName();
  private BKGameUIActivity act;
  private ItemList playerView;
  private ItemList subjectTextView;
  private ItemList messageTextView;
  private BKEditText subject;
  private BKEditText message;
  private PlayerLinkItem nickName;
  private TextView sendMessageLabel;
  private TextView subjectLabel;
  /**
   * Recipient from the "Player" extra; when it is null, no recipient id is sent and no nick row is
   * added.
   */
  private BKServerPlayer externPlayer;
  /**
   * Existing discussion from the "discussion" extra; null or an empty title means a new discussion
   * is being composed.
   */
  private BKServerDiscussion discussion;
  /**
   * Result of the last send, written inside doNetwork; null there is treated as a failure.
   */
  private BKServerDiscussion answer;
  private CharSequence messageText;
  private CharSequence subjectText;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.act = (BKGameUIActivity) this.getParentActivity();
    this.act.makeBottomBarVisible();

    // Clears the shared draft fields so this screen starts from the extras rather than another
    // compose screen's leftover text.
    this.act.editedText = "";
    this.act.additionaliEditedText = "";

    initTitleBar();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // loadExternPlayer reads only the bundle and the parent's fields on this thread; all view work
    // waits for afterInit to post to the UI thread.
    final Thread background = new Thread(new Runnable() {
      public void run() {
        loadExternPlayer();
        afterInit();
      }
    });
    background.start();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unbind(findViewById(R.id.scroller));
    // The loading screen raised here is removed by afterInit after the next resume has rebuilt the
    // layout.
    this.act.showLoadingScreen(this);
  }

  /**
   * Build the layout on the UI thread once the bundle data is loaded
   */
  private void afterInit() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        initLayout();
        act.makeBottomBarInvisible();
        act.destroyLoadingScreen();
      }
    });
  }

  /** 
   * Initialize the title bar 
   */
  public void initTitleBar() {
    // Uses the discussion's title as the heading when one is set, otherwise the generic
    // new-message string.
    if (isDiscussionEmpty() == true) {
      this.act.initTitleBar(this.getResources().getString(R.string.New_Message), false);
    } else {
      this.act.initTitleBar(this.discussion.getTitle(), false);
    }
    this.act.showTitleBarButtons(2);
    this.act.changeTitleBarLeftButtonText(getString(R.string.Cancel));
    this.act.changeTitleBarRightButtonText(getString(R.string.Done));
    this.act.getTitleBarLeftTextButton().setOnClickListener(this.backToRangePositionClickHandler);
    this.act.getTitleBarRightTextButton().setOnClickListener(this.sendMessageClickHandler);
  }

  /**
   * Load bundle data
   */
  public void loadExternPlayer() {
    Bundle bundle = this.getIntent().getExtras();
    this.externPlayer = (BKServerPlayer) bundle.getSerializable("Player");
    this.discussion = (BKServerDiscussion) bundle.getSerializable("discussion");
    // Same precedence for both texts: a non-empty parent draft beats the bundle, and null becomes
    // "". Example: bundle null with parent "Hey" gives "Hey"; both empty gives "".
    this.subjectText = bundle.getCharSequence("additionalEditedText");
    if (this.act.additionaliEditedText != null && this.act.additionaliEditedText.toString().length() > 0) {
      this.subjectText = this.act.additionaliEditedText.toString();
    }
    if (this.subjectText == null) {
      this.subjectText = "";
    }
    this.messageText = bundle.getCharSequence("editedText");
    if (this.act.editedText != null && this.act.editedText.toString().length() > 0) {
      this.messageText = this.act.editedText.toString();
    }
    if (this.messageText == null) {
      this.messageText = "";
    }
  }

  /**
   * Init entries 
   */
  public void initLayout() {
    this.setContentView(R.layout.send_message);

    this.playerView = (ItemList) findViewById(R.id.player_link);
    this.subjectTextView = (ItemList) findViewById(R.id.subject_editor);
    this.messageTextView = (ItemList) findViewById(R.id.message_editor);
    this.sendMessageLabel = (TextView) findViewById(R.id.bk_send_message_message_label);
    this.subjectLabel = (TextView) findViewById(R.id.bk_send_message_subject_label);

    InputFilter filter = new InputFilter.LengthFilter(BKServerSession.defaultValues.getDiscussionEntryContentLength());
    this.message = new BKEditText(this);
    this.message.setFilters(new InputFilter[] {filter });
    // The watcher is attached before setText, so restoring the draft fires it immediately; a
    // 12-character draft shows (12/limit) at once and is written back to the parent.
    this.message.addTextChangedListener(this.messageOnTextChangeHandler);
    this.message.setText(this.messageText, TextView.BufferType.EDITABLE);
    this.message.setOnTouchListener(this.messageOnTouchListener);
    // A discussion with a title gets only the message editor. The subject field, sender label and
    // player row are hidden, and no subject editor is created, so subject stays null.
    if (isDiscussionEmpty() == false) {
      this.subjectTextView.setVisibility(View.GONE);
      this.subjectLabel.setVisibility(View.GONE);
      TextView labeltext = (TextView) findViewById(R.id.bk_send_message_sender_label);
      labeltext.setVisibility(View.GONE);
      this.playerView.setVisibility(View.GONE);
    } else {
      InputFilter filter2 = new InputFilter.LengthFilter(BKServerSession.defaultValues.getDiscussionTitleLength());
      this.subject = new BKEditText(this);
      this.subject.setFilters(new InputFilter[] {filter2 });
      this.subject.addTextChangedListener(this.subjectOnTextChangeHandler);
      this.subject.setText(this.subjectText, TextView.BufferType.EDITABLE);
      this.subject.setOnTouchListener(this.messageOnTouchListener);

      this.subjectTextView.addView(subject);
    }
    this.message.setMinHeight(500);
    this.message.setSingleLine(false);
    this.messageTextView.addView(this.message);

    // The recipient's nick is listed only when composing a new discussion to a known player.
    if (this.externPlayer != null && isDiscussionEmpty() == true) {
      this.nickName = new PlayerLinkItem(this, this.externPlayer.getNick());
      this.playerView.addItem(this.nickName);
    }
  }

  /**
   * Listener that change the label text if the user insert text in the message Component
   */
  private TextWatcher messageOnTextChangeHandler = new TextWatcher() {
    @SuppressWarnings("synthetic-access")
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Builds "Message (n/limit)" from the current length and the server's discussion entry
      // limit.
      String length = String.valueOf(s.length());
      sendMessageLabel.setText(BKSendMessageActivity.this.getResources().getString(R.string.Message) + " (" + length + "/"
          + Integer.toString(BKServerSession.defaultValues.getDiscussionEntryContentLength()) + ")");
      BKSendMessageActivity.this.act.editedText = s;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * Listener for the cancel button in the title bar
   */
  private View.OnClickListener backToRangePositionClickHandler = new View.OnClickListener() {
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      act.makeBottomBarVisible();
      // Only the message editor's keyboard is closed here.
      closeKeyboardForItem(message);
      act.switchBackToLastView();
    }
  };

  /**
   * Listener to make the bottom bar invisible if the user chooses the subject/message text field
   */
  private View.OnTouchListener messageOnTouchListener = new View.OnTouchListener() {
    @SuppressWarnings("synthetic-access")
    public boolean onTouch(View v, MotionEvent event) {
      act.makeBottomBarInvisible();
      // Returning false lets the edit field still receive the touch and take focus.
      return false;
    }
  };

  /**
   * Listener if changing the text in the subject editor
   * Change the entry to show the number of characters
   */
  private TextWatcher subjectOnTextChangeHandler = new TextWatcher() {
    @SuppressWarnings("synthetic-access")
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String length = String.valueOf(s.length());
      // Shows the subject length against the server's discussion title limit and keeps the draft
      // in the parent.
      subjectLabel.setText(BKSendMessageActivity.this.getResources().getString(R.string.Subject) + " (" + length + "/"
          + Integer.toString(BKServerSession.defaultValues.getDiscussionTitleLength()) + ")");
      BKSendMessageActivity.this.act.additionaliEditedText = s;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * Click listener to send the message
   * Creates a new discussion if there is none, otherwise adds an entry
   * to the existing discussion
   */
  private View.OnClickListener sendMessageClickHandler = new View.OnClickListener() {
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      // Final so the anonymous task can read it; it holds the single recipient id, or nothing when
      // no player was passed.
      final List<Integer> playerList = new ArrayList<Integer>();
      act.showLoadingScreen(v.getContext());
      act.setLoadFromServerText();
      if (externPlayer != null) {
        playerList.add(Integer.valueOf(externPlayer.getId()));
      }

      // Uses the same test as initLayout. On this branch the subject editor was created, so
      // subject is not null below.
      if (isDiscussionEmpty()) {
        NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG) {
          @Override
          protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
              SessionTimeOutException, InternalErrorException, InvalidLoginException {
            answer = ConnectionManager.createDiscussion(playerList, message.getText().toString(), subject.getText()
                .toString());
            if (answer == null) {
              throw new JSONException(JsonProcessor.getLastErrorMessage());
            } else {
              // The new discussion is appended to the player's cached list only when that list
              // exists and already has entries; a null or empty cache is left untouched.
              if ((BKServerSession.player.getDiscussionList() != null) && (BKServerSession.player.getDiscussionList().size() > 0)) {
                BKServerSession.player.getDiscussionList().add(answer);
              }
            }
          }
        };
        task.execute();
        // The request is awaited off the UI thread. The screen navigates back once it has
        // succeeded; on an error it stays.
        switchBackWhenDone(task);
      } else {
        NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG) {
          @Override
          protected void doNetwork() throws NumberFormatException, MalformedURLException, IOException, JSONException,
              NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException {
            // The discussion id is held as a String; parseInt throws NumberFormatException for a
            // non-numeric id, which doNetwork declares.
            answer = ConnectionManager.addDiscussionEntry(Integer.parseInt(discussion.getId()), message.getText().toString());
            if (answer == null) {
              throw new JSONException(JsonProcessor.getLastErrorMessage());
            }
          }
        };
        task.execute();
        switchBackWhenDone(task);
      }
    }
  };

  /**
   * Wait for the task in the background, then navigate back on the UI thread if it succeeded
   */
  private void switchBackWhenDone(NetworkTask task) {
    // The runnable closes the message keyboard, shows the bottom bar and returns to the previous
    // view, and is used by both the new-discussion and the reply branch.
    afterTask(task, new Runnable() {
      public void run() {
        closeKeyboardForItem(message);
        act.makeBottomBarVisible();
        act.switchBackToLastView();
      }
    });
  }

  /** 
   * Check if is a new discussion
   */
  private Boolean isDiscussionEmpty() {
    // Example: null gives true, a title of "" gives true, and a title such as "Trade" gives false.
    return ((discussion != null) && (!discussion.getTitle().equals(""))) ? false : true;
  }
}
