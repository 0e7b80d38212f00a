/*
 * Builds one row of an amount picker: a left button showing the amount still left, a label, a
 * right button showing the amount chosen, and a seek bar whose steps are multiples of a
 * multiplier. Drags and button presses both move the bar. The bar's change listener then runs
 * setValue, which splits the available amount into chosen and left, and then updateRow. updateRow
 * refreshes the buttons and sends the change in the chosen amount, times amountPerUnit, to the
 * referenced capacity items. upadateSeekBarValues reports each selection to the host activity,
 * which must be a BKMapActionActivity or, for the exchange action type, an ExchangeActivity. The
 * host can narrow, reset or disable the range through incrementMaxAmount, reset and
 * setAvailableAmount.
 */
package com.dorrefen.lordsandknights.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKMapActionActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.activities.buildingdetail.ExchangeActivity;
import com.dorrefen.lordsandknights.enumerations.MapActionType;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.view.CapacityValueItem;
import com.dorrefen.lordsandknights.view.Item;

/**
 * Provides the functionality of one unit row in the selection list of an action.
 * e.g. SendFighter - this class provides one row for ONE selected unit with the
 * amount over which the user decides
 *
 */
public class BKAmountSelectionCell extends Item {

	/**
	 * This key is sent to the host with every selection, and setMultiplierValue also reads it as a
	 * resource id.
	 */
	private Integer objectID;
	
	/**
	 * Casts of this field to BKMapActionActivity or ExchangeActivity depend on the action type, so
	 * a host of a different class throws ClassCastException.
	 */
	private BKTabTitleBarActivity parentContext;

	// is the amount the user can select in the first place
	private int maxAmount;
	private String unitName;
	// used as integral steps in the sliders
	private int maxVal;
	// actual value on the right of the slider
	private int rightAmount;
	// actual value on the left of the slider
	private int leftAmount;
	// current step of the slider, kept in sync with its progress
	private int differenceToMax;
	/**
	 * Depending on the instance of the action this may be a changeable amount of resources 
	 * or a discrete value of units
	 */
	private CapacityValueItem referencedCapacity;
	/**
	 * Optional set when resources are used as selection type <br />
	 * e.g. a train or a transport has an special amount of carriable resources <br/>
	 */
	private CapacityValueItem resourceReference;

	private int actiontype;
	/**
	 * Each bar step chooses this many items, so any remainder of the available amount divided by
	 * it can never be chosen; it starts at 1.
	 */
	private Integer multipl;

	/**
	 * Fixed at construction; each setValue sets leftAmount to this value minus rightAmount.
	 */
	private int avalableAmount;
	/**
	 * Holds the change in rightAmount made by the latest setValue, and updateReferencedValues
	 * forwards this change rather than the total.
	 */
	private int difference;
	private int amountPerUnit;
	/**
	 * A negative top margin for the seek bar, pulling it up under the buttons: -30 for unit rows
	 * and -15 for other rows.
	 */
	private int offset;

	// only for update that the eventmanager doesn't mess up
	private int originalProgress;

	private TextView textView;

	private SeekBar seekBar;

	private Button leftButton;

	private Button rightButton;
	
	/**
	 * Mutated copy of the drawable, so the alpha set in enableCompleteRow dims only this row's
	 * thumb and not other drawables that share the same resource.
	 */
	private Drawable thumb;
	
	/**
	 * Selects which capacity calls updateReferencedValues makes, and is passed to the host with
	 * every selection.
	 */
	private boolean forUnit;

	private SeekBar.OnSeekBarChangeListener seekBarHandler = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar theSeekBar) {
			// Reports the final selection once the drag ends.
			upadateSeekBarValues();
		}

		public void onStartTrackingTouch(SeekBar theSeekBar) {
			// Records the starting point for the jump limit checked in onProgressChanged.
			originalProgress = seekBar.getProgress();
		}

		public void onProgressChanged(SeekBar theSeekBar, int progress,
				boolean fromUser) {
			// Only user drags are limited; setProgress calls made by the buttons,
			// incrementMaxAmount and reset go straight to setValue.
			if (fromUser) {
				// Limits how far a single user move may jump from the previous progress
				int max = seekBar.getMax();
				// This call runs before setValue, so the host is told the amount from before this
				// move.
				upadateSeekBarValues();

				// The allowed jump is 20% of max when max is above 10, otherwise 1 step. With max
				// 50 and originalProgress 5, a drag to 16 exceeds 15 and snaps back to 5. The
				// upward check applies only while leftAmount is not negative.
				if ((leftAmount >= 0 && progress > originalProgress +
						(max > 10 ? max * 0.2 : 1))
						|| (progress < originalProgress -
						(max > 10 ? max * 0.2 : 1))) {
					// Snapping back triggers this listener again with fromUser false, which
					// applies setValue to the restored progress.
					seekBar.setProgress(originalProgress);
				} else {
					originalProgress = progress;
				}
			}
			// Reads the bar's progress instead of the argument, so a move that snapped back
			// applies the restored value.
			setValue(theSeekBar.getProgress());
			updateRow();

		}
	};

	private OnClickListener leftButtonClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves the bar first, so the listener updates rightAmount before the host is told of
			// the change.
			valueDecrement();
			
			upadateSeekBarValues();
		}
	};
	private OnClickListener rightButtonClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Same order as the left button: step the bar, then report the updated rightAmount.
			valueIncrement();			
		
			upadateSeekBarValues();
		}
	};

	/**
	 * Creates a line which has an upper row which contains a seek bar 
	 * 
	 * @param name
	 *            Shows the name of the given unit
	 */
	
	public BKAmountSelectionCell(Integer objectID, Context context, String name, Integer max,
			Integer amountPerUnit, Drawable thumbResource,
			CapacityValueItem referenced, CapacityValueItem resourcereference,
			int actiontype,
			boolean resource) {

		super(context);
		this.objectID = objectID;
		this.actiontype = actiontype;

		// Throws ClassCastException unless the context is a BKTabTitleBarActivity.
		parentContext = (BKTabTitleBarActivity) context;

		unitName = name;
		maxAmount = max;
		multipl = 1;
		avalableAmount = max;
		// With multipl at 1, maxVal equals the available amount until setMultiplierValue
		// recomputes it.
		Integer tmpavalableAmount = avalableAmount - (avalableAmount % multipl);
		maxVal = tmpavalableAmount / multipl;
		leftAmount = avalableAmount;
		rightAmount = 0;
		
		thumb = thumbResource.mutate();
		
		referencedCapacity = referenced;
		resourceReference = resourcereference;
		
		difference = 0;
		differenceToMax = 0;
		this.amountPerUnit = amountPerUnit;
		forUnit = resource;
		
		if (forUnit) {
			offset = -30;
		} else {
			offset = -15;
		}
		
		initTableRow(context);

	}

	private void initTableRow(Context context) {
		

		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setId(1001);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout rl = new RelativeLayout(context);
		rl.setId(1002);
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		leftButton = new Button(context);
		RelativeLayout.LayoutParams L_LayoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		L_LayoutParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		L_LayoutParms.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		L_LayoutParms.setMargins(0, 0, 0, 25);

		leftButton.setLayoutParams(L_LayoutParms);

		leftButton.setMinimumWidth(90);
		leftButton.setHeight(50);
		leftButton.setText(avalableAmount + "");
		leftButton.setOnClickListener(leftButtonClickHandler);
		// The text view and the seek bar are placed relative to id 1003, so this id has to match
		// their layout rules.
		leftButton.setId(1003);

		textView = new TextView(context);
		RelativeLayout.LayoutParams LParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LParms.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		LParms.addRule(RelativeLayout.ALIGN_BASELINE, 1003);
		LParms.setMargins(20, 0, 0, 0);

		textView.setLayoutParams(LParms);
		textView.setTextAppearance(context, R.style.TextNormal);

		textView.setText(unitName);
		textView.setId(1004);

		rightButton = new Button(context);
		RelativeLayout.LayoutParams R_LayoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		R_LayoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		R_LayoutParms.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		R_LayoutParms.setMargins(0, 0, 0, 25);

		rightButton.setLayoutParams(R_LayoutParms);
		rightButton.setMinimumWidth(90);
		rightButton.setHeight(50);
		rightButton.setText(rightAmount + "");
		rightButton.setOnClickListener(rightButtonClickHandler);

		textView.setId(1005);

		seekBar = new SeekBar(context);
		RelativeLayout.LayoutParams SB_LayoutParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		SB_LayoutParms.addRule(RelativeLayout.BELOW, 1003);
		SB_LayoutParms.setMargins(20, offset, 20, 10);
		seekBar.setLayoutParams(SB_LayoutParms);

		seekBar.setOnSeekBarChangeListener(seekBarHandler);

		seekBar.setId(1006);
		
		seekBar.setThumb(thumb);
		seekBar.setThumbOffset(0);
		
		seekBar.setProgress(0);
		// Progress p means p * multipl items are chosen, e.g. progress 10 with multipl 3 means 30.
		seekBar.setMax(maxVal);
		seekBar.setVisibility(View.VISIBLE);

		// A row whose available amount is below one step starts disabled.
		if (maxVal < 1) {

			enableCompleteRow(false);

		}
		rl.addView(leftButton);
		rl.addView(textView);
		rl.addView(rightButton);
		rl.addView(seekBar);

		this.addView(rl);

	}
	
	public boolean referencesUnitValue() {
		return forUnit;
	}
	
	public Integer referencedObjectKey() {
		return objectID;
	}
	
	public void incrementMaxAmount(int max) {
		// Caps max at the available amount: with 40 available, multipl 1 and max 25, the bar's
		// range becomes 0..25.
		if (max > avalableAmount) {
			max = avalableAmount;
		}
		Integer tmpavalableAmount = max - (max % multipl);
		maxVal = tmpavalableAmount / multipl;
		// Enables the row only when max is positive and isChangeable agrees.
		if (max > 0 && isChangeable()) {
			enableCompleteRow (true);
		} else {
			enableCompleteRow(false);	
		}
		// Keeps the button step counter inside the new range.
		if (differenceToMax > maxVal) {
			differenceToMax = maxVal;
		}
		seekBar.setMax(maxVal);
		
		// Update slider
		int progress = seekBar.getProgress();
		// When the progress was above 0, going to 0 and back makes the listener run again, so the
		// amounts are recomputed against the new range. The capacities first get the negative
		// change, then the positive one.
		seekBar.setProgress(0);
		seekBar.setProgress(progress);
	}

	/**
	 * Enables or disables the row depending on the given maximal amount
	 */
	public void setAvailableAmount(int max) {

		// Only switches the row on or off; the range and the selection stay as they are. A
		// positive max turns the row on only when its bar has no steps.
		if (max > 0 && seekBar.getMax() < 1) {

			enableCompleteRow(true);
		}
		if (max < 1) {
			enableCompleteRow(false);
		}
			
	}

	
	public CapacityValueItem getReferencedAmounts() {
		return referencedCapacity;
	}
	public void setReferencedAmounts(CapacityValueItem referenced) {
		this.referencedCapacity = referenced;
	}

	public int getSelectedAmount() {
		// Counts items, already multiplied by multipl.
		return rightAmount;
	}
	
	/**
	 * Updates the selected amount <br/>
	 * Finally calls updates of the values that are referenced 
	 */
	private void updateRow() {

		rightButton.setText(String.valueOf(rightAmount));
		leftButton.setText(String.valueOf(leftAmount));
		
		// Has to follow setValue, because it forwards the difference that setValue just computed.
		updateReferencedValues();
	}

	private void valueIncrement() {
		// Steps up only while leftAmount is positive; the bar's listener, not this method, updates
		// the amounts.
		if (!(leftAmount <= 0 || (maxVal - differenceToMax) < 0)) {

			differenceToMax++;
			seekBar.setProgress(differenceToMax);
		}

	}

	private void valueDecrement() {
		// Does nothing when nothing is chosen; the listener recomputes both amounts from the new
		// progress.
		if (!(rightAmount <= 0)) {
			leftAmount += multipl;
			differenceToMax--;
			seekBar.setProgress(differenceToMax);
		}

	}

	/**
	 * Directly set the new value tells the slider itself how to recalculate its internal values
	 * and adjust to given changes of its parent
	 */
	private void setValue(int newValue) {

		// A newValue above maxVal, or a negative leftAmount, leaves all state unchanged. Example:
		// 100 available, multipl 3, rightAmount 30 and newValue 12 give difference 6, rightAmount
		// 36 and leftAmount 64.
		if (!(leftAmount < 0)) {
			if (newValue <= maxVal) {
				difference = (newValue * multipl) - rightAmount;
				differenceToMax = newValue;
				rightAmount = newValue * multipl;
				leftAmount = avalableAmount - rightAmount;
				
			}
		}
	}

	public void reset(int newavalableAmount) {
		
		// Recomputes the step range from the given amount. Moving the bar to 0 then lets the
		// listener drop rightAmount to 0 and send the negative change to the capacities;
		// avalableAmount keeps its old value.
		Integer tmpavalableAmount = newavalableAmount - (newavalableAmount % multipl);
		maxVal = tmpavalableAmount / multipl;
		seekBar.setMax(maxVal);
		seekBar.setProgress(0);

	}

	/**
	 * Propagates the change of the selected amount to the referenced capacities
	 */
	private void updateReferencedValues() {
		// Capacities receive increments: with amountPerUnit 10, two more units send 20 and one
		// fewer sends -10.
		Integer newVal =  difference * amountPerUnit;
		// Unit rows change capacity limits, while resource rows change the amounts held in the
		// referenced capacities.
		if (forUnit) {
			
				referencedCapacity.updateCapacityLimit(newVal);
				referencedCapacity.updateSelectedAmount(newVal);
				
				if (resourceReference != null) {
					boolean isEnabled = resourceReference.updateCapacityLimit(newVal);
					// When the resource capacity returns false after the limit change, the host
					// resets its resource sliders to that capacity's new limit.
					if (!isEnabled) {
						if (actiontype == MapActionType.SEND_RESOURCES.getValue() || actiontype == MapActionType.SEND_FIGHTERS.getValue()) {
							BKMapActionActivity bk = (BKMapActionActivity)parentContext;
							bk.resetResourceSliders(resourceReference.getLimit());
						} else if (actiontype == MapActionType.EXCHANGE_RESOURCES.getValue()) {
							ExchangeActivity eA = (ExchangeActivity)parentContext;
							eA.resetResourceSliders(resourceReference.getLimit());
						}
					}
				}
		} else  {
				
				referencedCapacity.updateCapacityAmount(newVal);
				
				if (resourceReference != null) {
					
					resourceReference.updateSelectedAmount(newVal);
					resourceReference.updateCapacityAmount(newVal);
				}
	
			}
	}
	
	private void upadateSeekBarValues() {
		// Every action type except exchange expects a BKMapActionActivity host.
		if (actiontype != MapActionType.EXCHANGE_RESOURCES.getValue()) {
			BKMapActionActivity pC = (BKMapActionActivity) parentContext;
			pC.updateCurrentSelection(objectID, rightAmount, forUnit);
			
			if (actiontype == MapActionType.SEND_RESOURCES.getValue() || actiontype == MapActionType.SEND_FIGHTERS.getValue()) {
				// The room left is limit minus amount, e.g. 100 and 70 give 30, and the host uses
				// it as the bound for the other sliders.
				int increment = referencedCapacity.getLimit() - referencedCapacity.getAmount();
				pC.updateMaxResourceCapacitiesForOtherSliders(increment);
				pC.updateEnables();
			}
		
		} else {
			
			ExchangeActivity pC = (ExchangeActivity) parentContext;
			pC.updateCurrentSelection(objectID, rightAmount, forUnit);
			// Exchange rows pass the remaining room to the host for every row kind.
			pC.updateMaxResourceCapacitiesForOtherSliders(referencedCapacity.getLimit() - referencedCapacity.getAmount());
			pC.updateEnables();
		}
	}
	
	public void setMultiplierValue(Integer multiplier, BKServerHabitat.BKServerHabitatResource targetResource) {
		
		this.multipl = multiplier;
		Integer tmpavalableAmount = avalableAmount - (avalableAmount % multipl);
		// Recomputes maxVal for the new step size but does not change the bar's max.
		maxVal = tmpavalableAmount / multipl;
		
		ResourceType targetResourceType = ResourceUtils.getType(Integer.valueOf(targetResource.getResourceId()));
		ResourceType sourceResourceType = ResourceUtils.getType(this.objectID);
		ResourceUtils.ResourceResources sP = ResourceUtils.getResources(sourceResourceType);
		
		
		// With multiplier 3 the label reads "3 <source name> : 1 <target name>", using names
		// looked up from objectID and the target resource's id.
		String multipText = multipl + " " + getResources().getString(sP.name) + " : 1 " + getResources().getString(ResourceUtils.getResources(targetResourceType).name);
		
		textView.setText(multipText);
	}
	
	
	public Integer getMultiplier() {
		return multipl;
	}
	
	public void enableCompleteRow(boolean enable) {
		// transparency setting for drawable
		
		if (enable) {
			thumb.setAlpha(255);
		} else {
			// 127 is about half of 255, so a disabled row shows a half-transparent thumb.
			thumb.setAlpha(127);
		}
		
		seekBar.setEnabled(enable);
		
		leftButton.setEnabled(enable);
		rightButton.setEnabled(enable);
	
	}
	
	public boolean isChangeable() {
		// Once something is chosen, the row stays changeable. With nothing chosen, it is not
		// changeable when less than one step is left, or when a positive limit has less room than
		// one step. Example: multipl 3, limit 10 and amount 8 leave room 2, so the result is
		// false. A limit of 0 or less skips the room check.
		if (rightAmount <= 0) {
			if (leftAmount < multipl) {
				return false;
			} else {
				if (referencedCapacity.getLimit() > 0) {
					if ((referencedCapacity.getLimit() - referencedCapacity.getAmount()) < multipl) {
						return false;
					}
				}
			}
				
		}
		
		return true;
	}

	
	public int getMaxAmount() {
		return maxAmount;
	}

	
	public void setMaxAmount(int maxAmount) {
		this.maxAmount = maxAmount;
	}
	
}
