/*
 * Lets the player either open a new forum thread with a subject and message, or reply to an
 * existing thread, depending on the integer "action" extra (1 creates; 2 also reads the "id" and
 * "headline" extras). onCreate sets up the parent game UI's title bar. Each onResume then starts a
 * background thread that hands all its work back to the UI thread: it reads the extras, restores
 * any draft and builds one of two layouts. Text watchers copy every edit into the parent
 * activity's draft fields, and the Done button sends the text through ConnectionManager inside a
 * NetworkTask.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.BKEditText;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class BKSendForumThreadActivity extends BKTabTitleBarActivity {
  private final String LOG = BKSendForumThreadActivity.class.getSimpleName();
  private BKEditText subject;
  private BKEditText message;
  /**
   * 1 selects the create layout and request; any other value selects the reply layout, and only 2
   * causes threadId and headline to be read from the extras.
   */
  private int action;
  private int threadId;
  private BKGameUIActivity act;
  private String headline;
  private TextView subjectLabel;
  private TextView messageLabel;
  private Bundle bundle;
  private CharSequence subjectText;
  private CharSequence messageText;

  /**
   * Held so the anonymous Done handler can pass this activity to showLoadingScreen.
   */
  private Context context;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    this.act = (BKGameUIActivity) this.getParentActivity();
    this.act.makeBottomBarVisible();

    // Clears the draft fields shared through the parent activity, so getEditContents falls back to
    // the intent extras instead of text left behind by another compose screen using the same
    // fields.
    this.act.editedText = "";
    this.act.additionaliEditedText = "";

    initTitleBar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The new thread only calls initLayout, which posts everything to the UI thread, so views are
    // touched only there and the layout is built after onResume has returned.
    final Thread background = new Thread(new Runnable() {
      public void run() {
        initLayout();
      }
    });
    background.start();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hands the scroller view to unbind and raises the loading screen, which initLayout dismisses
    // once the next resume has rebuilt the content.
    unbind(findViewById(R.id.scroller));
    this.act.showLoadingScreen(this);
  }

  /** 
   * Initialize the title bar and setup the content dependening the action
   */
  public void initTitleBar() {
    //create the new thread
    if (this.action == 1) {
      this.act.initTitleBar(this.getResources().getString(R.string.New_Thread), false);
    } else { //answer a thread 
      this.act.initTitleBar(this.headline, false);
    }

    this.act.showTitleBarButtons(2);
    this.act.changeTitleBarLeftButtonText(getString(R.string.Cancel));
    this.act.changeTitleBarRightButtonText(getString(R.string.Done));

    // The Cancel target depends on the action, although both handlers run the same three steps.
    if (this.action == 1) {
      this.act.getTitleBarLeftTextButton().setOnClickListener(this.backToForumHandler);
    } else {
      this.act.getTitleBarLeftTextButton().setOnClickListener(this.backToForumThreadDetailHandler);
    }
    // Done uses one handler in both modes; doNetwork checks action to choose the request.
    this.act.getTitleBarRightTextButton().setOnClickListener(this.createThreadClickHandler);
  }

  /**
   * Initialize the content of the activity
   */
  public void initActivity() {
    this.bundle = this.getIntent().getExtras();
    // getInt yields 0 for a missing key, and any value other than 1 later selects the reply
    // layout.
    this.action = Integer.valueOf(this.bundle.getInt("action"));
    if (this.action == 2) { //answer a thread 
      this.threadId = Integer.valueOf(this.bundle.getInt("id"));
      this.headline = this.bundle.getString("headline");
    }
  }

  /**
   * Get the bundle data
   */
  private void getEditContents() {
    // The precedence is: a non-empty draft held by the parent wins over the bundle text, and a
    // missing value becomes an empty string, so setText never receives null. Example: with bundle
    // "Hi" and parent draft "", the result is "Hi"; with parent draft "Hello", it is "Hello".
    this.subjectText = this.bundle.getCharSequence("additionalEditedText");
    if (this.act.additionaliEditedText != null && this.act.additionaliEditedText.toString().length() > 0) {
      this.subjectText = this.act.additionaliEditedText.toString();
    }
    if (this.subjectText == null) {
      this.subjectText = "";
    }
    this.messageText = this.bundle.getCharSequence("editedText");
    if (this.act.editedText != null && this.act.editedText.toString().length() > 0) {
      this.messageText = this.act.editedText.toString();
    }
    if (this.messageText == null) {
      this.messageText = "";
    }
  }

  /**
   * Init the UI-Components and setup the content depending the action
   */
  public void initLayout() {
    this.runOnUiThread(new Runnable() {
      public void run() {
        // initActivity must run first, because getEditContents reads the bundle it stores and the
        // branch below tests the action it sets.
        initActivity();
        getEditContents();
        if (action == 1) {
          initCreateLayout();
        } else {
          initAnswerLayout();
        }
        // Removes the loading screen raised by onPause or by the Done click.
        act.makeBottomBarInvisible();
        act.destroyLoadingScreen();
      }
    });

  }

  /**
   * Setup the content for creating a thread
   */
  public void initCreateLayout() {
    this.setContentView(R.layout.send_message);

    LinearLayout l = (LinearLayout) findViewById(R.id.bk_send_message_linearLayout);
    TextView labeltext = (TextView) findViewById(R.id.bk_send_message_sender_label);
    // The sender label and player row are part of the shared send_message layout but have no use
    // for a forum thread. Here the row is removed from its parent, while the reply layout only
    // hides it.
    labeltext.setVisibility(View.GONE);
    ItemList playerView = (ItemList) findViewById(R.id.player_link);
    l.removeView(playerView);
    ItemList st = (ItemList) findViewById(R.id.subject_editor);
    ItemList mt = (ItemList) findViewById(R.id.message_editor);
    this.subjectLabel = (TextView) findViewById(R.id.bk_send_message_subject_label);
    // This text stays until the first edit, because the subject watcher is attached only after the
    // restored text has been set.
    this.subjectLabel.setText(this.getResources().getString(R.string.Subject) + " (0/100)");
    this.messageLabel = (TextView) findViewById(R.id.bk_send_message_message_label);

    // LengthFilter cuts typed or pasted text at the server's forum message limit, so the count the
    // watcher shows cannot exceed the limit it prints.
    InputFilter filter = new InputFilter.LengthFilter(BKServerSession.defaultValues.getForumMessageContentLength());
    this.message = new BKEditText(this);
    this.message.setFilters(new InputFilter[] {filter });
    // setText runs before the watcher is added, so restoring the draft neither updates the label
    // nor rewrites the parent's draft field.
    this.message.setText(this.messageText, TextView.BufferType.EDITABLE);
    this.message.addTextChangedListener(this.messageOnTextChangeHandler);
    this.message.setOnTouchListener(this.makeBottomBarInvisibleListener);

    InputFilter filterSubject = new InputFilter.LengthFilter(BKServerSession.defaultValues.getForumThreadTopicLength());
    this.subject = new BKEditText(this);
    this.subject.setFilters(new InputFilter[] {filterSubject });
    this.subject.setText(this.subjectText, TextView.BufferType.EDITABLE);
    this.subject.addTextChangedListener(this.subjectOnTextChangeHandler);
    this.subject.setOnTouchListener(this.makeBottomBarInvisibleListener);

    st.addView(this.subject);
    // setMinHeight takes pixels; setSingleLine(false) allows multi-line input for the body.
    this.message.setMinHeight(500);
    this.message.setSingleLine(false);
    mt.addView(this.message);
  }

  /**
   * Setup the content for answering a thread 
   */
  public void initAnswerLayout() {
    // Reuses send_message but hides the sender, player, subject editor and subject label, leaving
    // only the message editor; subject therefore stays null in this mode.
    this.setContentView(R.layout.send_message);
    TextView labeltext = (TextView) this.findViewById(R.id.bk_send_message_sender_label);
    labeltext.setVisibility(View.GONE);
    ItemList playerView = (ItemList) this.findViewById(R.id.player_link);
    playerView.setVisibility(View.GONE);
    ItemList st = (ItemList) this.findViewById(R.id.subject_editor);
    st.setVisibility(View.GONE);
    ItemList mt = (ItemList) this.findViewById(R.id.message_editor);
    this.subjectLabel = (TextView) this.findViewById(R.id.bk_send_message_subject_label);
    this.subjectLabel.setVisibility(View.GONE);
    this.messageLabel = (TextView) this.findViewById(R.id.bk_send_message_message_label);

    this.message = new BKEditText(this);
    this.message.setText(this.messageText, TextView.BufferType.EDITABLE);
    this.message.addTextChangedListener(this.messageOnTextChangeHandler);
    this.message.setOnTouchListener(this.makeBottomBarInvisibleListener);

    this.message.setMinHeight(500);
    this.message.setSingleLine(false);
    mt.addView(this.message);
  }

  /**
   * Listener on text in the message editor.
   * Change the label text to show the number of inserted characters
   */
  private TextWatcher messageOnTextChangeHandler = new TextWatcher() {
    @SuppressWarnings("synthetic-access")
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Builds a label such as "Message (12/limit)" from the current length and the server's
      // message limit.
      String length = String.valueOf(s.length());
      messageLabel.setText(BKSendForumThreadActivity.this.getResources().getString(R.string.Message) + " (" + length + "/"
          + Integer.toString(BKServerSession.defaultValues.getForumMessageContentLength()) + ")");
      // Stores the live CharSequence in the parent; getEditContents converts it with toString when
      // the screen is rebuilt.
      BKSendForumThreadActivity.this.act.editedText = s;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

  };

  /**
   * Listener on text in the subject editor.
   * Change the label text to show the number of inserted characters
   */
  private TextWatcher subjectOnTextChangeHandler = new TextWatcher() {
    @SuppressWarnings("synthetic-access")
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String length = String.valueOf(s.length());
      subjectLabel.setText(BKSendForumThreadActivity.this.getResources().getString(R.string.Subject) + " (" + length + "/"
          + Integer.toString(BKServerSession.defaultValues.getForumThreadTopicLength()) + ")");
      // Keeps the subject draft in the parent so it outlives this layout, under the same
      // precedence rule as the message.
      BKSendForumThreadActivity.this.act.additionaliEditedText = s;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
  };

  /**
   * Click handler for the cancel button when creating a thread
   * Close the keyboards and return to the previous view
   */
  private View.OnClickListener backToForumHandler = new View.OnClickListener() {
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      // Keyboards are closed before the view switch so none stays open over the previous screen.
      closeAllKeyboards();
      act.makeBottomBarVisible();
      act.switchBackToLastView();
    }
  };

  /**
   * Listener to make the bottom bar invisible if the user
   * touch the edit fields  
   */
  private View.OnTouchListener makeBottomBarInvisibleListener = new View.OnTouchListener() {
    @SuppressWarnings("synthetic-access")
    public boolean onTouch(View v, MotionEvent event) {
      act.makeBottomBarInvisible();
      // Returning false leaves the touch unconsumed, so the edit field still takes focus and opens
      // its keyboard.
      return false;
    }
  };

  /**
   * Click handler for the cancel button when answering a thread
   * Close the keyboards and return to the previous view
   */
  private View.OnClickListener backToForumThreadDetailHandler = new View.OnClickListener() {
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      closeAllKeyboards();
      act.makeBottomBarVisible();
      act.switchBackToLastView();
    }
  };

  /**
   * Click handler for the create/answer button
   * Send the whole text to the server
   */
  private View.OnClickListener createThreadClickHandler = new View.OnClickListener() {
    @SuppressWarnings("synthetic-access")
    public void onClick(View v) {
      act.showLoadingScreen(context);
      act.setLoadFromServerText();
      // The body below runs as the task's doNetwork, and a failed request is signalled by throwing
      // from it.
      NetworkTask task = new NetworkTask(null, null, false, act.getProgressDialog(), LOG) {
        @Override
        protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException,
            SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException {
          String answer = "";
          // Action 1 sends both message and subject; any other action posts only the message to
          // threadId.
          if (action == 1) {
            answer = ConnectionManager.createForumThread(BKSendForumThreadActivity.this.message.getText().toString(), 
                BKSendForumThreadActivity.this.subject.getText().toString());
          } else {
            answer = ConnectionManager.createForumThreadEntry(BKSendForumThreadActivity.this.message.getText().toString(),
                BKSendForumThreadActivity.this.threadId);
          }
          // a non-empty answer is an error message from the server
          if (!answer.equals("")) {
            // Wrapping the server text in a JSONException sends a server-side refusal down the
            // same failure path as a parse error.
            throw new JSONException(answer);
          }
        }
      };
      // execute starts the request, and afterTask then receives the task together with the
      // navigation steps.
      task.execute();
      // The screen navigates back once the post has been sent. On a failure the error shows and
      // the typed text stays.
      afterTask(task, new Runnable() {
        public void run() {
          closeAllKeyboards();
          act.makeBottomBarVisible();
          act.switchBackToLastView();
        }
      });
    }
  };

  /** 
   * Closes all available keyboards
   */
  public void closeAllKeyboards() {
    // The null checks cover the reply layout, which never creates subject, and a click that
    // arrives before any layout exists.
    if (this.subject != null)
      closeKeyboardForItem(this.subject);
    if (this.message != null)
      closeKeyboardForItem(this.message);
  }
}
