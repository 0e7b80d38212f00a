/*
 * Builds a screen for composing and sending one mass mail to an alliance, hosted inside a parent
 * BKGameUIActivity whose title bar Cancel and Done buttons are wired to leave or send. The intent
 * extras carry the alliance and the draft subject and message: onPause writes the drafts back into
 * the intent, and loadExternPlayer reads them. initLayout then rebuilds both edit fields on every
 * resume. Text watchers keep the character-count labels current and mirror the live text into the
 * parent's editedText fields. Sending runs a NetworkTask that posts the mail through
 * ConnectionManager.
 */
package com.dorrefen.lordsandknights.activities;

import android.os.Bundle;
import android.text.Editable;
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
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerDiscussion;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.AllianceLinkItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class BKAllianceSendMassmailActivity extends BKTabTitleBarActivity {
	private final String LOG = BKRangePoitionViewActivity.class.getSimpleName();
	private BKServerAlliance externAlliance;
	private BKEditText subject;
	private BKEditText message;
	private TextView subjectLabel;
	private TextView messageLabel;
	private CharSequence subjectText;
	private CharSequence messageText;
	private BKGameUIActivity act;
	
	private TextWatcher subjectOnTextChangeHandler = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label shows the current length against the server's topic limit, for example
				// 12 typed characters with a limit of 100 give "Subject (12/100)". The limit is
				// only displayed here, not enforced.
				String textLength = String.valueOf(s.length());
				subjectLabel.setText(new StringBuilder()
						.append(getResources().getString(R.string.Subject))
						.append(" (").append(textLength)
						.append("/")
						.append(Integer.toString(BKServerSession.defaultValues.getForumThreadTopicLength()))
						.append(")").toString());
				// Mirrors the live subject into the parent activity, which onCreate resets to an
				// empty string.
				act.additionaliEditedText = s;
			}
		};
		
	private TextWatcher messageOnTextChangeHandler =  new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textLength = String.valueOf(s.length());
				messageLabel.setText(new StringBuilder()
						.append(getResources().getString(R.string.Message))
						.append(" (").append(textLength)
						.append("/")
						.append(Integer.toString(BKServerSession.defaultValues.getForumMessageContentLength()))
						.append(")").toString());
				
				// Mirrors the live message into the parent activity, the counterpart of
				// additionaliEditedText for the subject.
				act.editedText = s;
			}
		};
	private View.OnClickListener backToAllianceMembersClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the keyboard for both fields before the bottom bar returns, then leaves
			// without sending anything.
			closeKeyboardForItem(message);
			closeKeyboardForItem(subject);
			act.makeBottomBarVisible();
			act.switchBackToLastView();
		}
	};

	/**
	 * Hides the tab bar when the element is touched, without consuming the event
	 */
	private android.view.View.OnTouchListener hideTabBarListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			act.makeBottomBarInvisible();
			// Returning false lets the edit field still handle the touch, so focus and cursor
			// placement keep working.
			return false;
		}
	};
	
	/**
	 * Validates if text is fully entered in
	 * subject and message boxes and sends the mail
	 */
	private View.OnClickListener sendMessageClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields must be non-empty. Nothing is trimmed, so text made only of spaces
			// passes this check.
			if ((subject.getText().toString().length() > 0)
					&& (message.getText().length() > 0)) {
				act.showLoadingScreen(v.getContext());
				act.setLoadFromServerText();	
				NetworkTask task = new NetworkTask(null, null, false,
						act.getProgressDialog(), LOG) {
					
					@Override
					protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException {
						onProgressUpdate(getResources().getString(R.string.Loading));
						// The message comes before the subject in this call.
						BKServerDiscussion answer = ConnectionManager.sendMailToAlliance(message.getText().toString(), subject.getText().toString());
						
						// A null reply is turned into a JSONException carrying JsonProcessor's
						// last error text, so it fails through the same path as the task's other
						// errors.
						if (answer == null){
							throw new JSONException(JsonProcessor.getLastErrorMessage());
						}
					}
				};
				
				task.execute();
				// The view is only left after the send succeeds; on any failure, including the
				// JSONException thrown for a null answer, the error shows and the screen stays.
				afterTask(task, new Runnable() {
					public void run() {
						closeKeyboardForItem(message);
						closeKeyboardForItem(subject);
						act.makeBottomBarVisible();
						act.switchBackToLastView();
					}
				});
				
			} else {
				// With either field empty, no request is made and the screen stays open.
				showErrorDialog(R.string.Error, R.string.Please_enter_topic_and_content, false);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The parent must be a BKGameUIActivity; any other parent makes this cast fail.
		act = (BKGameUIActivity) getParentActivity();
		act.makeBottomBarVisible();
		act.editedText = "";
		act.additionaliEditedText = "";
		// The extras are read here so that the alliance and drafts are set before the first
		// layout.
		loadExternPlayer();
		initTitleBar();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-reads the intent extras, which onPause has updated with the current drafts.
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				loadExternPlayer();
			}
		});
		backgroundThread.start();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each resume replaces the content view and creates new edit fields filled from
				// subjectText and messageText.
				initLayout();
				act.makeBottomBarInvisible();		
				// Removes the loading screen that onPause shows.
				act.destroyLoadingScreen();
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The drafts are stored under the same extra keys that loadExternPlayer reads, so the next
		// resume restores them.
		subjectText = subject.getText().toString();
		messageText = message.getText().toString();
		getIntent().putExtra("additionalEditedText", subjectText);
		getIntent().putExtra("editedText", messageText);
		unbind(findViewById(R.id.scroller));
		// Stays visible until onResume destroys it.
		act.showLoadingScreen(this);
	}	
	
	public void initTitleBar(){
		act.initTitleBar(getResources().getString(R.string.Mass_Mail), false);
		act.showTitleBarButtons(2);
		act.changeTitleBarLeftButtonText(getString(R.string.Cancel));
		act.changeTitleBarRightButtonText(getString(R.string.Done));
		// The left button cancels and the right button sends.
		act.getTitleBarLeftTextButton().setOnClickListener(backToAllianceMembersClickHandler);
		act.getTitleBarRightTextButton().setOnClickListener(sendMessageClickHandler);
	}
	
	public void loadExternPlayer(){
		Bundle bundle = this.getIntent().getExtras();
		// The "alliance" extra is required; initLayout reads its name.
		externAlliance = (BKServerAlliance) bundle.getSerializable("alliance");
		// A missing draft defaults to an empty string, so setText never receives null.
		subjectText = bundle.getCharSequence("additionalEditedText");
		if (subjectText == null){
			subjectText = "";
		}
		messageText = bundle.getCharSequence("editedText");
		if (messageText == null){
			messageText = "";
		}

	}
	
	public void initLayout(){
	
		this.setContentView(R.layout.send_message);
		ItemList playerView = (ItemList) findViewById(R.id.player_link);
		// Adds the alliance name as the single entry of the link list at the top.
		AllianceLinkItem nickName = new AllianceLinkItem(this, externAlliance.getName());
		playerView.addItem(nickName);
		
		ItemList subjectTextView = (ItemList) findViewById(R.id.subject_editor);
		ItemList messageTextView = (ItemList) findViewById(R.id.message_editor);		
				
		subjectLabel = (TextView) findViewById(R.id.bk_send_message_subject_label);
		messageLabel = (TextView) findViewById(R.id.bk_send_message_message_label);
				
		message = new BKEditText(this);
		// The watcher is attached before setText, so the restored message fills the count label
		// and the parent's editedText at once.
		message.addTextChangedListener(messageOnTextChangeHandler);
		message.setText(messageText, TextView.BufferType.EDITABLE);
		message.setOnTouchListener(hideTabBarListener);
		
		subject = new BKEditText(this);
		// Here setText runs before the watcher is attached, so the subject label and
		// additionaliEditedText stay as they are until the first edit.
		subject.setText(subjectText, TextView.BufferType.EDITABLE );
		subject.addTextChangedListener(subjectOnTextChangeHandler);
		subject.setOnTouchListener(hideTabBarListener);	
		subjectTextView.addView(subject);
		
		// The message field gets a fixed 500-pixel height and wraps over several lines, while the
		// subject keeps its default settings.
		message.setHeight(500);
		message.setSingleLine(false);
		messageTextView.addView(message);
	}	
}
