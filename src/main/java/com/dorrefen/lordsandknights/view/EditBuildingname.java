/*
 * Offers a one-line editor for renaming a habitat, placed after a label and filled with the
 * HTML-decoded current name. Every text change is copied into the activity's editedText, and
 * touching the field hides the game activity's bottom bar. An editor action shows the loading
 * screen and starts a network task with a bundle of habitat id, building, scroll position and back
 * id, with KeepActivity as its target. The task sends the new name, and an empty reply counts as
 * success and updates the current habitat and the player's habitat dictionary. The keyboard is
 * closed and the bottom bar shown again as soon as the task is started, not when it ends.
 */
package com.dorrefen.lordsandknights.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.KeepActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BKEditText;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class EditBuildingname extends Item {
	
	private final String LOG = EditBuildingname.class.getSimpleName();
	/**
	 * Uses the act field, so act must be set before this watcher is attached. setText below
	 * already fires onTextChanged, which makes editedText start as the initial name.
	 */
	private TextWatcher textChangeHandler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			act.editedText = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Doing nothing
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Doing nothing
		}
	};
	
	public LinearLayout description;
	public BKEditText habitatEdit;
	public ImageView picture;
	public ImageView action;
	public Integer pK;
	public BKGameUIActivity act;
	
	/**
	 * The view's context must be a BKTabTitleBarActivity whose parent is a BKGameUIActivity, or
	 * the casts throw. Returning false lets the edit field still handle the touch itself, for
	 * focus and cursor placement.
	 */
	View.OnTouchListener habitatEditTouchEvent = new View.OnTouchListener() {
		
		public boolean onTouch(View view, MotionEvent event) {
			BKTabTitleBarActivity activity = (BKTabTitleBarActivity)view.getContext();
			BKGameUIActivity act= ((BKGameUIActivity)activity.getParent());
			act.makeBottomBarInvisible();
			return false;
		}
	};
	
	@SuppressWarnings("static-access")
	public EditBuildingname(Context context, final BKServerHabitat habitat, Integer pK, final int backid, BKGameUIActivity act, String habitatname) {
		super(context);
		// Must come before the watcher is attached and setText is called, because both lead to
		// onTextChanged, which dereferences act.
		this.act = act;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		this.pK = pK;
		TextView descriptionLeft = new TextView(context);
		setFillFill(descriptionLeft);
		descriptionLeft.setTextAppearance(context, R.style.TextNormal);
		descriptionLeft.setText(R.string.Rename_Habitat);
		descriptionLeft.setGravity(Gravity.CENTER_VERTICAL);
		super.addView(descriptionLeft);

		habitatEdit = new BKEditText(context);
		habitatEdit.setTextAppearance(context, R.style.TextNormal);
		habitatEdit.addTextChangedListener(textChangeHandler);

		habitatEdit.setGravity(Gravity.LEFT);
		// The name is decoded as HTML, so an entity such as "&amp;" shows as "&".
		habitatEdit.setText(Html.fromHtml(habitatname), BufferType.SPANNABLE);		
		
		setFillWrap(habitatEdit);
		
		// A single-line field turns Enter into an editor action, which the listener below handles
		// as "submit".
		habitatEdit.setSingleLine();
		habitatEdit.setOnTouchListener(habitatEditTouchEvent);
		habitatEdit.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// A soft-keyboard action passes a null event and goes ahead. A hardware Enter
				// sends both down and up, and only the down event goes ahead, so one key press
				// starts one rename.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				final BKTabTitleBarActivity act2 = (BKTabTitleBarActivity)v.getContext();
				// This local act hides the field of the same name and is found through the view's
				// context instead.
				final BKGameUIActivity act= ((BKGameUIActivity)act2.getParent());
				Bundle hashMap = new Bundle();
				hashMap.putInt("habitatID", habitat.getId());
				hashMap.putInt("Building", pK);
				// The current scroll position is stored in the bundle with the other values.
				hashMap.putInt("scrollY", act2.scroller
						.getScrollY());
				hashMap.putInt("backid", backid);
				act.showLoadingScreen(act2);
				act.setLoadFromServerText();
				// send the new name to the server, then return to the keep
				act2.new NetworkTask(hashMap, KeepActivity.class,true, act.getProgressDialog(),LOG) {

					@Override
					protected void doNetwork() throws MalformedURLException,
					IOException, JSONException,
					NoConnectionToServerException,
					SessionTimeOutException,
					InternalErrorException,
					InvalidLoginException,
					LostAllHabitatException {
						// The text is read when the task runs, from the view that raised the
						// action.
						String newName = v.getText().toString();
						String result = ConnectionManager.changeHabitatNameAction(habitat.getId(), newName);
						// An empty reply means success, and any other reply is raised as a
						// JSONException carrying that text, which fits the exceptions doNetwork
						// declares.
						if (result.equals(""))
						{
							// The new name is written to GlobalHelper.currentHabitat, not to the
							// habitat passed in, and the dictionary entry is replaced only if the
							// id is already there.
							GlobalHelper.currentHabitat.setName(newName);
							
							if (BKServerSession.player.getHabitatDictionary().containsKey(GlobalHelper.currentHabitat.getId()))
							{
								BKServerSession.player.getHabitatDictionary().put(GlobalHelper.currentHabitat.getId(), GlobalHelper.currentHabitat);
							}
						}
						else
						{
							throw new JSONException(result);
						}
					}

				}.execute();
				// Runs right after the task is started, whether or not the rename later succeeds.
				act2.closeKeyboardForItem(habitatEdit);	
				act.makeBottomBarVisible();
				return true;
			}
		});
		super.addView(habitatEdit);
	}
}
