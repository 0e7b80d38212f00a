/*
 * Builds the player profile screen inside a parent BKGameUIActivity. It shows a nickname editor,
 * castle count, points, rank, gold, a vacation control and logout. onCreate takes the parent and
 * reads the saved scroll offset, while onResume sets the layout, rebuilds every item from
 * BKServerSession.player, shows the pending nickname notice and restores the scroll. Rank and gold
 * taps save the scroll position and open other screens through the parent. Nickname Enter and the
 * vacation confirmation run server calls in NetworkTasks, and logout waits for a disconnect before
 * killing the process.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.helper.ErrorHelper;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.AllianceValueItem;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.EditNicknameItem;
import com.dorrefen.lordsandknights.view.GoldAmount;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.VacationItem;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class BKPlayerViewActivity extends BKTabTitleBarActivity  {

	private final String LOG = BKPlayerViewActivity.class.getSimpleName();
	
	/**
	 * Set from getParentActivity in onCreate; every listener and lifecycle method below
	 * dereferences it, so they rely on onCreate having run first.
	 */
	private BKGameUIActivity act;
	private AllianceValueItem rankItem;
	private GoldAmount goldItem;
	private EditNicknameItem editNicknameItem;
	private ButtonItem logoutItem;
	
	/**
	 * The nickname text shown in the editor: the "editedText" extra when present, otherwise the
	 * player's current nick.
	 */
	private CharSequence messageText;
	
	private OnClickListener vacationOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BKPlayerViewActivity.this);
			// Yearly vacation hours are split into whole days and leftover hours, e.g. 50 hours
			// gives 2 days and 2 hours; the delay comes from the server defaults, while the block
			// period is fixed at 48 hours.
			int daysRemaining = BKServerSession.defaultValues.getYearVacationHours().intValue() / 24;
			int hoursRemaining = BKServerSession.defaultValues.getYearVacationHours().intValue() % 24;
			int delayHours = BKServerSession.defaultValues.getVacationDelayHours();
			int blockHours = 48;
			builder.setMessage(getString(R.string.You_have_p1d, daysRemaining, hoursRemaining, delayHours, blockHours))
		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Only the OK button starts vacation mode; reload is posted through
		        	   // runOnUiThread so it runs on the UI thread rather than wherever doNetwork
		        	   // runs.
		        	   new BKTabTitleBarActivity.NetworkTask(new Bundle(), BKPlayerViewActivity.class, getResources().getString(R.string.Loading)){
		        	       
		        	       @Override
							protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, InvalidLoginException, LostAllHabitatException {
		        	    	   ConnectionManager.startVacationMode();
		        	    	   runOnUiThread(new Runnable(){
		        	    		  
		        	    		   @Override
		        	    		   public void run() {
		        	    		   		reload();
		        	    		   }
		        	    	   });
		        	       }
		        	       
		        	   }.execute();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // Cancel only dismisses the dialog; no request is sent.
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();	
		}
	};
	
	private OnTouchListener NickNameTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the editor still receives it after
			// the parent's bottom bar is hidden.
			act.makeBottomBarInvisible();
			return false;
		}
	};
	
	private OnClickListener rangeClickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stored in the parent before leaving so the position survives switching screens.
			saveScrollPos();
			// getRank yields "0" when the player has no rank, so the extra is 0 in that case.
			int currentPlayerRank = new Integer(getRank()).intValue();
			Bundle extras = new Bundle();
			extras.putInt("rank", currentPlayerRank);
			extras.putInt("id", BKServerSession.player.getId());
			extras.putInt("backid", R.drawable.barplayer);
			Intent in = new Intent(act, BKRangePoitionViewActivity.class);
			in.putExtras(extras);
			
			// The intent is pushed onto the parent's stack before being shown; the gold handler
			// shows the shop without pushing.
			act.getStack().pushStackEntry(in);
			
			act.showActivity(in);
		}

	};

	
	
	
	
	// Submits the edited nickname to the server when Enter is pressed.
	private OnKeyListener changeNameHandler = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter submits; the key-up and all other keys return false so
			// the editor handles them normally.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				Bundle extras = new Bundle();
				// Passed in the extras so that initTitle can read it back into yPosition when this
				// screen is opened with them.
				if (scroller != null) extras.putInt("scrollY", scroller.getScrollY());
				
				
				act.showLoadingScreen(v.getContext());
				act.setLoadFromServerText();
				NetworkTask task = new NetworkTask(extras, BKPlayerViewActivity.class, true, act.getProgressDialog(), LOG){
	    	       
					@Override
	    	       protected void doNetwork() throws MalformedURLException, IOException, JSONException, NoConnectionToServerException, SessionTimeOutException, InternalErrorException, InvalidLoginException, LostAllHabitatException{
						// The nickname is read when the task runs; the server's answer is kept in
						// LoginHelper.possibleNickname, which showNickNameNotice offers as the
						// suggested name.
						String nickName = editNicknameItem.getEditor().getText().toString();
						String success = ConnectionManager.changeNickName(nickName);
						LoginHelper.possibleNickname = success;
						
	    	       }
	    	   };
	    	   task.execute();
	    	   
	    	   // The rename request runs in the background while the loading screen is shown. The
	    	   // keyboard closes and the bottom bar returns right away, and the key event is consumed.
	    	   closeKeyboardForItem(editNicknameItem.getEditor());
	    	   act.makeBottomBarVisible();
	    	   return true;
			}
			return false;
		}
	};
	
	

	
	private OnClickListener logoutClickHandler = new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			// The disconnect blocks until it finishes, so it completes before the session updates
			// stop and the process is killed.
			disConnect();
			LoginHelper.isFirstConnectRequestToWorldServer = false;
			act.stopSessionUpdate();
			
			Process.killProcess(Process.myPid());
			
		}
		
		
		
		private void disConnect(){
			// An empty string from makeDisconnect means success; any other value is thrown as a
			// JSONException so the task takes its error path.
			String noException = "";
			NetworkTask task =  new NetworkTask(null, null, false, LOG){
		       String success;
				@Override
				protected void doNetwork() throws MalformedURLException,
						IOException, JSONException,
						NoConnectionToServerException,
						SessionTimeOutException, InternalErrorException,
						InvalidLoginException {
					
					 // Sets the loading text by calling onProgressUpdate directly.
					 onProgressUpdate(getResources().getString(R.string.Loading));
					 success = ConnectionManager.makeDisconnect();
					 if(!success.equals(noException))
						 throw new JSONException(success);
				}
		   };
		   task.execute();
		   
			   try {
				// get blocks the calling thread until doNetwork ends; any failure is only printed,
				// so logout continues regardless.
				task.get();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
	};
	
	
	private OnClickListener goldClickHandler = new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			saveScrollPos();
			Intent in = new Intent(BKPlayerViewActivity.this, ShopActivity.class);
			Bundle b = new Bundle();
			b.putInt("backid", R.drawable.barplayer);
			in.putExtras(b);
			
			
			act.showActivity(in);
			
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires this screen to be hosted by a BKGameUIActivity, otherwise it throws
		// ClassCastException.
		act = (BKGameUIActivity)getParentActivity();
		act.makeBottomBarVisible();
		// Clears the parent's text-editing buffers when the profile opens.
		act.editedText = "";
		act.additionaliEditedText = "";
		initTitle();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Guarded because the item only exists after initLayout has run in onResume.
		if(editNicknameItem != null)
			closeKeyboardForItem(editNicknameItem.getEditor());
		
		act.makeBottomBarVisible();
		// The old view tree is unbound and the loading screen stays up until onResume calls
		// destroyLoadingScreen.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on the UI thread, so runOnUiThread executes this immediately, before the
		// layout is rebuilt; editNicknameItem is still the previous item here, or null on the
		// first resume.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(editNicknameItem != null)
					closeKeyboardForItem(editNicknameItem.getEditor());
				
				act.makeBottomBarVisible();
			}
			
		});
		// The layout is set and rebuilt on each resume, so the displayed values are re-read from
		// BKServerSession.player every time the screen returns.
		setContentView(R.layout.bk_player_screen);
		initLayout();
		// Must follow initLayout because the notice reads the text of the new nickname editor.
		showNickNameNotice();
		act.destroyLoadingScreen();
		
		scroll();
	}

	private void scroll() {
		if (scroller != null){
			// post queues the scroll behind the pending layout pass, so scrollTo runs once the
			// content has been measured.
			scroller.post(new Runnable() {     
				@Override
				public void run() {                   
					scroller.scrollTo(0, yPosition);             
					} 
			});
		}
	}
	
	public void showNickNameNotice(){
		// The static flag makes the notice appear once until it is reset to false; the
		// placeholders become the current nick and the suggested name, and the text is not run
		// through the error converter.
		if(!GlobalHelper.nickNameChanged){
			String nickName = editNicknameItem.getEditor().getText().toString();
			String placeHolder = getResources().getString(R.string.The_name_ps_is_already_taken_A_possible_name_is_ps);
			showDialog(ReportTitleHelper.convertString(placeHolder, new String[]{nickName, LoginHelper.possibleNickname}), false, false);
			 GlobalHelper.nickNameChanged = true; 
		}
	}
	
	public void initTitle(){
		act.initPlayerTitleBar(getResources().getString(R.string.Profile));
		// Defaults to 0, the top, when the intent carries no "scrollY".
		yPosition = getIntent().getIntExtra("scrollY", 0);
	}
 
	
	
	public void initLayout(){
		Bundle b = getIntent().getExtras();
		
		if(b != null){
			// A missing extras bundle or a missing "editedText" both fall back to the player's
			// nick.
			messageText = b.getCharSequence("editedText");
			if ( messageText == null ) messageText = BKServerSession.player.getNick();
		} else {
			messageText =  BKServerSession.player.getNick();
		}
		
		this.scroller = (ScrollView) findViewById(R.id.scroller);
		
		ItemList nickPointsCastlesPosition = (ItemList)findViewById(R.id.nickPointsCastlesPosition);
		ItemList logoutOrHolyday = (ItemList) findViewById(R.id.logoutOrHoliday);
		
		// The text is parsed as HTML, so markup or entities in the nick are rendered rather than
		// shown literally.
		this.editNicknameItem = new  EditNicknameItem(this, Html.fromHtml(messageText.toString()), changeNameHandler, act);
		nickPointsCastlesPosition.addItem(this.editNicknameItem);
		
		// The castle count is the number of entries in the player's habitat dictionary.
		nickPointsCastlesPosition.addItem(new AllianceValueItem(this, getResources().getString(R.string.Castles), String.valueOf(BKServerSession.player.getHabitatDictionary().size()), false, null));
		nickPointsCastlesPosition.addItem(new AllianceValueItem(this, getResources().getString(R.string.Points), String.valueOf(BKServerSession.player.getPoints()), false, null));
		
		this.rankItem = new AllianceValueItem(this, getResources().getString(R.string.Rank), getRank(), true, null);
		
		nickPointsCastlesPosition.addItem(this.rankItem);
		this.goldItem = new GoldAmount(this, BKServerSession.player.getGold()); 
		nickPointsCastlesPosition.addItem(goldItem);
		// A non-null vacation start date shows the active vacation item; otherwise a button that
		// opens the vacation confirmation is shown.
		if (player.getVacationStartDate() != null) {
			logoutOrHolyday.addItem(new VacationItem(this, getString(R.string.Vacation_mode_activated), player.getVacationStartDate()));
		} else {
			Item vacationItem = new ButtonItem(this, getString(R.string.Start_vacation));
			vacationItem.setOnClickListener(vacationOnClickListener);
			logoutOrHolyday.addItem(vacationItem);
		}
		this.logoutItem = new ButtonItem(this, getResources().getString(R.string.Logout));
		logoutOrHolyday.addItem(this.logoutItem);
		
		// Listeners are attached only after all items exist, since the handlers reference
		// rankItem, goldItem and the editor.
		rankItem.setOnClickListener(rangeClickHandler);
		goldItem.setOnClickListener(goldClickHandler);
		logoutItem.setOnClickListener(logoutClickHandler);
		editNicknameItem.getEditor().setOnTouchListener(NickNameTouchListener);
		scroll();
	}
	
	
	private String getRank(){
		String rank = "0";
		// A null rank is shown and passed on as "0".
		if( BKServerSession.player.getRank() != null){
			rank = BKServerSession.player.getRank();
		}
		return rank;
	}

	
	/**
	 * With convertMsg the text passes through ErrorHelper first; the dialog cannot be cancelled,
	 * so OK is the only way out, and with backToHome it also finishes this activity.
	 */
	public void showDialog(String message, boolean convertMsg, final boolean backToHome){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg;
		if (convertMsg) {
			msg = ErrorHelper.convertErrorMessage(message, this);
		} else {
			msg = message;
		}
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   if(backToHome){
		        		   finish();
		        	   }else{
		        		   dialog.cancel();
		        	   }  
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	private void saveScrollPos() {
		// Does nothing when the scroller has not been found yet.
		if (scroller != null) act.saveScrollPosition(scroller.getScrollY());
	}

}
