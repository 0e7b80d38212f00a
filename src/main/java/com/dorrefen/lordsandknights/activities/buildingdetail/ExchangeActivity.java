package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.enumerations.MapActionType;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BKAmountSelectionCell;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerHabitatUnit;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.CapacityValueItem;
import com.dorrefen.lordsandknights.view.IconView;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExchangeActivity extends BuildingdetailActivity {

	private final String LOG = ExchangeActivity.class.getSimpleName();

	private int backImageId;

	private DurationView arrivalTime;
	private DurationView durationView;

	private ItemList transport;
	private Map<Integer, Integer> capacities = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> usages = new HashMap<Integer, Integer>();
	private ItemList goods;

	private CapacityValueItem capacityView1;
	private CapacityValueItem capacityView2;

	private ResourceType type;

	private Collection<TextView> resultAmountViews = new HashSet<TextView>();

	private Double resultAmount;

	public ExchangeActivity() {
		super();
		goods	= null;
		resultAmount	= 0.0;
	}

	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "Resource" extra passes -1 to getType, and the switch in initLayout needs a
		// non-null type.
		type = ResourceUtils.getType(getIntent().getIntExtra("Resource", -1));
		backImageId = getIntent().getIntExtra("backid", -1);

		initTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scroller = (ScrollView) findViewById(R.id.scroller);
		Thread backgroundThread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadView();
			}
		});

		backgroundThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void loadView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				afterLoading();
			}
		});
	}

	public void afterLoading() {
		initLayout();

		act.destroyLoadingScreen();
	}

	/**
	 * Initialize all Views and so forth needed to display the layout correctly.
	 */
	private void initLayout() {
		setContentView(R.layout.building_detail_exchange);
		scroller = (ScrollView) findViewById(R.id.scroller);

		// init the head box
		ItemList resource = (ItemList) findViewById(R.id.building_exchange_resource);
		capacityView1 = new CapacityValueItem(this, 0, 0, R.string.Transport_capacity, R.drawable.capacity);
		capacityView2 = new CapacityValueItem(this, 0, 0, R.string.Transport_capacity, R.drawable.capacity);
		Head head = new Head(this, type);
		// Both the head and the start row show the same result, so updateResultAmount writes into
		// every view collected here.
		resultAmountViews.add(head.amount);
		resource.addView(head);

		transport = (ItemList) findViewById(R.id.building_exchange_units);
		BKServerHabitatUnit units = null;
		// build the unit boxes only if the habitat does hold units
		if (!habitat.getHabitatUnitArray().isEmpty()) {
			units = UnitUtils.getStationedUnit(habitat.getHabitatUnitArray());
			if (units != null) {
				buildUnitEntries(transport, units);
			}
		}
		durationView = new DurationView(this);
		durationView.setLabel(getResources().getString(R.string.Transport_duration));
		transport.addView(durationView);
		arrivalTime = new DurationView(this);
		arrivalTime.setLabel(getResources().getString(R.string.Destination_ETA));
		transport.addView(arrivalTime);
		
		transport.addView(capacityView1);

		goods = (ItemList) findViewById(R.id.building_exchange_tradegoods);
		// offer the other resources that can be exchanged into the target resource
		Map<Integer, BKServerHabitat.BKServerHabitatResource> resources = habitat.getHabitatResourceDictionary();

		// The rate table is keyed by target resource, then by the resource given away; each
		// addResource gets the rate for one source.
		Map<Integer, Integer> rates = building.getMarketRateDictionary().get(type.getValue());
		switch (type) {
		case WOOD:
			addResource(resources.get(ResourceType.STONE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.STONE.getValue()));
			addResource(resources.get(ResourceType.ORE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.ORE.getValue()));
			break;
		case STONE:
			addResource(resources.get(ResourceType.WOOD.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.WOOD.getValue()));
			addResource(resources.get(ResourceType.ORE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.ORE.getValue()));
			break;
		case ORE:
			addResource(resources.get(ResourceType.WOOD.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.WOOD.getValue()));
			addResource(resources.get(ResourceType.STONE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.STONE.getValue()));
			break;
		case COPPER:
		case SILVER:
			addResource(resources.get(ResourceType.WOOD.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.WOOD.getValue()));
			addResource(resources.get(ResourceType.STONE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.STONE.getValue()));
			addResource(resources.get(ResourceType.ORE.getValue()), resources.get(type.getValue()),
					rates.get(ResourceType.ORE.getValue()));
			break;
		default:
			break;
		}

		// The capacity item is added last, so in goods every second child from 0 is a slider and
		// the last child is capacityView2. The loops that step by 2 and stop before
		// getChildCount() - 1 rely on this layout.
		goods.addView(capacityView2);

		ItemList start = (ItemList) findViewById(R.id.building_exchange_start);
		if (units != null) {
			Start startItem = new Start(this, type);
			resultAmountViews.add(startItem.amount);
			start.addView(startItem);
		} else {
			start.setVisibility(View.GONE);
		}

		scroll();
	}

	public void initTitle() {
		act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(View.VISIBLE);
		act.changeScaledIcons(getResources().getDrawable(backImageId), null);
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
	}

	/**
	 * This adds an amount selection cell for the given resource to the trade
	 * goods.
	 * 
	 * @param hResource
	 *            ServerHabitatResource object of the resource that is given
	 *            away in the exchange
	 * @param targetResource
	 *            ServerHabitatResource object of the resource to exchange into
	 * @param multi
	 *            rate at which you get some of the target resource back
	 */
	private void addResource(BKServerHabitat.BKServerHabitatResource hResource,
			BKServerHabitat.BKServerHabitatResource targetResource, Integer multi) {
		ResourceType type	= ResourceUtils.getType(hResource);
		ResourceUtils.ResourceResources r	= ResourceUtils.getResources(type);

		BKAmountSelectionCell cell = new BKAmountSelectionCell(hResource.getResourceId(), this, getResources()
				.getString(r.name), hResource.getAmount(), 1, getResources().getDrawable(r.icon), capacityView1,
				capacityView2, MapActionType.EXCHANGE_RESOURCES.getValue(), false);
		cell.setMultiplierValue(multi, targetResource);
		// Every trade slider starts at 0 and has its own zero entry in usages, so the start check
		// sees the resource keys before anything is moved.
		cell.setAvailableAmount(0);
		goods.addView(cell);
		usages.put(hResource.getResourceId(), 0);
	}

	/**
	 * This creates the "Transport with"-table where the players can choose with
	 * which units to transport
	 */
	private void buildUnitEntries(ItemList transport, BKServerHabitatUnit units) {
		/** Sort the ids, cause they are saved in the set in a random order **/
		List<Integer> listNumbers = new ArrayList<Integer>(units.getHabitatUnitDictionary().keySet());
		// The keys are sorted so the unit rows always appear in the same order by id.
		Collections.sort(listNumbers);

		for (Integer entry : listNumbers) {

			BKServerUnit unit = BKServerSession.unitsDictionary.get(entry);
			Integer available = UnitUtils.getStationedAmount(units.getHabitatUnitDictionary(), unit.primaryKey);
			BKServerUnit.Type type = UnitUtils.getType(unit.primaryKey);
			UnitUtils.UnitResources res = UnitUtils.getResources(type);

			BKAmountSelectionCell uSlider = new BKAmountSelectionCell(unit.primaryKey, this, getResources()
					.getString(res.name), available, unit.getStoreAmount(), getResources().getDrawable(res.icon),
					capacityView1, capacityView2, MapActionType.EXCHANGE_RESOURCES.getValue(), true);
			transport.addView(uSlider);
			// Each unit starts at zero in capacities; updateDuration treats a zero amount as not
			// selected.
			capacities.put(entry, 0);
		}

	}

	/**
	 * Sets the new capacity limit and uses it as the maximum amount of every
	 * resource slider.
	 */
	public void updateMaxResourceCapacity(Integer newVal) {
		capacityView2.updateCapacityLimit(newVal);
		// The last child is capacityView2, so it is left out; resource sliders sit at even
		// indexes.
		int sliderCount	= goods.getChildCount() - 1;
		for (int i = 0; i < sliderCount; i = i + 2) {
			BKAmountSelectionCell resourceSlider	= (BKAmountSelectionCell)goods.getChildAt(i);
			resourceSlider.incrementMaxAmount(capacityView2.getLimit());
		}
	}

	/**
	 * Resets all resource sliders to the given value and refreshes the result
	 * amount.
	 */
	public void resetResourceSliders(Integer newVal) {
		if (goods != null) {
			int sliderCount	= goods.getChildCount() - 1;
			for (int i = 0; i < sliderCount; i = i + 2) {
				BKAmountSelectionCell resourceSlider	= (BKAmountSelectionCell)goods.getChildAt(i);
				resourceSlider.reset(newVal);
			}
			updateResultAmount();
		}
	}

	/**
	 * Sets the maximum amount of every resource slider to the given value plus
	 * the amount already selected on that slider.
	 */
	public void updateMaxResourceCapacitiesForOtherSliders(Integer newVal) {
		int sliderCount	= goods.getChildCount() - 1;
		for (int i = 0; i < sliderCount; i = i + 2) {
			BKAmountSelectionCell resourceSlider	= (BKAmountSelectionCell)goods.getChildAt(i);
			// The new maximum is the free capacity plus what this slider already holds, so a
			// slider can always keep its own amount.
			resourceSlider.incrementMaxAmount(newVal + resourceSlider.getSelectedAmount());
		}
	}

	/**
	 * Represents the value of transported units or resources
	 * 
	 * @param pK
	 *            the primaryKey (resource or BKServerUnit)
	 * @param newVal
	 *            new value for the primaryKey
	 * @param isUnitAmount
	 *            is this amount for the transport ?
	 */
	public void updateCurrentSelection(Integer pK, Integer newVal, boolean isUnitAmount) {
		if (isUnitAmount) {
			capacities.put(pK, newVal);
			updateDuration();
		} else {
			usages.put(pK, newVal);
			updateDuration();
			updateResultAmount();
		}
	}

	/**
	 * Checks if resource or unit selection is still possible
	 */
	public void updateEnables() {
		int selAmount	= capacityView1.getAmount();
		int selCapacity	= capacityView1.getLimit();

		boolean enable	= false;

		if (selCapacity > 0 && selAmount < selCapacity)
			enable	= true;

		int sliderCount	= goods.getChildCount() - 1;
		for (int i = 0; i < sliderCount; i = i + 2) {
			BKAmountSelectionCell resourceSlider	= (BKAmountSelectionCell)goods.getChildAt(i);
			boolean canChange	= resourceSlider.isChangeable();
			// getRight() is the view's right edge in pixels, not a selected amount.
			int currentAmount	= resourceSlider.getRight();
			if (canChange && currentAmount == 0) {
				resourceSlider.enableCompleteRow(enable);
			}
		}
	}

	/**
	 * This calculates the amount of units that are selected. It only calculated
	 * from all the sliders.
	 * 
	 * @return overall unit amount
	 */
	private int getSumOfUnits() {
		int sum;
		sum = 0;
		for (Integer entry : capacities.values()) {
			sum += entry;
		}
		return sum;
	}

	/**
	 * This updates the duration and arrival time from the selected slider
	 * units.<br>
	 * 1. No units selected: both times are reset<br>
	 * 2. Only one slider: get duration from this one unit<br>
	 * 3. More then one slider: get duration from the slowest selected unit
	 */
	private void updateDuration() {
		final Integer sum	= getSumOfUnits();

		// With no units, or all amounts at zero, both times show zero.
		if (capacities.values().isEmpty() || sum == 0) {

			durationView.updateTime("00:00:00");
			arrivalTime.updateTime("00:00:00");

		} else if (capacities.values().size() == 1) {
			// only one unit
			Integer unitId				= (Integer) capacities.keySet().toArray()[0];
			final BKServerUnit aUnit	= BKServerSession.getUnitsAsDictionary().get(unitId.toString());
			if (aUnit != null) {
				int unitSeconds		= aUnit.getSecondsPerField();
				Long seconds	= (long) unitSeconds * building.marketDistance;
				durationView.updateTime(StringUtils.formatSecs(seconds));

				arrivalTime.updateTime(DateTimeUtilities.getArrivalTimeToString(seconds * 1000));
			}
		} else if (capacities.values().size() > 1) {
			// When several units are present, the slowest unit with a non-zero amount sets the
			// time. The comparator ranks zero-amount units lowest, so max never picks them while
			// any unit has a count.
			Integer slowestPk = Collections.max(capacities.keySet(), new Comparator<Integer>() {
				public int compare(Integer slider1, Integer slider2) {
					BKServerUnit unit1	= BKServerSession.getUnitsAsDictionary().get(slider1.toString());
					BKServerUnit unit2	= BKServerSession.getUnitsAsDictionary().get(slider2.toString());
					int anz1	= capacities.get(slider1);
					int anz2	= capacities.get(slider2);
					// if one of the sliders holds 0units this isn't allowed to
					// be the slowest unit_
					return (anz1 == 0 && anz2 == 0) ? 0 : (anz1 == 0) ? -1 : (anz2 == 0) ? 1 : Integer.valueOf(
							unit1.getSecondsPerField()).compareTo(Integer.valueOf(unit2.getSecondsPerField()));
				}
			});

			// This is the slowest selected unit's seconds per field times the market distance. The
			// arrival time then takes the value in milliseconds.
			Long seconds	= (long) (BKServerSession.getUnitsAsDictionary().get(slowestPk.toString())
					.getSecondsPerField() * building.marketDistance);
			durationView.updateTime(StringUtils.formatSecs(seconds));

			arrivalTime.updateTime(DateTimeUtilities.getArrivalTimeToString(seconds * 1000));
		}
	}

	/**
	 * Refresh the result amount, which is the sum of all resources to trade
	 * divided by their rates.
	 */
	private void updateResultAmount() {
		resultAmount	= 0.0;
		int i			= 0;
		if (goods.getChildCount() > 1) {
			// The loop assumes usages iterates in the same order the sliders were added, pairing
			// each key with child i (0, 2, 4, ...). A HashMap does not guarantee that order.
			for (Integer slider : usages.keySet()) {
				Double addedAmount	= 0.0;
				if (usages.get(slider) != null) {
					BKAmountSelectionCell resourceSlider	= (BKAmountSelectionCell)goods.getChildAt(i);
					if (resourceSlider != null)
						addedAmount	= new Double(usages.get(slider)) / resourceSlider.getMultiplier();
				} else {
					addedAmount	= 0.0;
				}

				resultAmount	= resultAmount + addedAmount;
				i				= i + 2;
			}
		}
		for (TextView view : resultAmountViews) {
			view.setText(String.valueOf(resultAmount.intValue()));
		}
		
	}

	/**
	 * Base class for time information line (a line with a time-display and an
	 * icon with no real value : just an info line) with an icon (left side)<br>
	 * 
	 */
	private class DurationView extends Item {
		private TextView name;
		public TextView time;

		/**
		 * Creates a new instance of the time entry.
		 * 
		 * @param context
		 *            The applications context instance where this item is drawn
		 *            into.
		 */
		public DurationView(Context context) {
			super(context);
			LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			pictureParams.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(pictureParams);

			ImageView icon = new IconView(context, R.drawable.duration);
			setWrapFill(icon);
			super.addView(icon);

			name = new TextView(context);
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setTextAppearance(context, R.style.TextNormal);
			setFillFill(name);
			name.setText(R.string.Transport_duration);
			super.addView(name);

			time = new TextView(context);
			time.setGravity(Gravity.CENTER_VERTICAL);
			time.setTextAppearance(context, R.style.TextNormalGrey);
			setWrapFill(time);
			time.setText("00:00:00");
			super.addView(time);
		}

		/**
		 * updates the time display
		 * 
		 * @param s
		 *            the time to be displayed as string
		 */
		public void updateTime(String s) {
			time.setText(s);
		}

		/**
		 * set the Name or better the Label for this info line
		 * 
		 * @param label
		 *            String to be displayed as Label
		 */
		public void setLabel(String label) {
			name.setText(label);
		}
	}

	private class Head extends Item {
		protected TextView name;
		public TextView amount;

		public Head(Context context, ResourceType type) {
			super(context);
			LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			pictureParams.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(pictureParams);

			ImageView icon = new IconView(context, ResourceUtils.getResources(type).icon);
			setWrapFill(icon);
			super.addView(icon);

			name = new TextView(context);
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setTextAppearance(context, R.style.TextNormal);
			setFillFill(name);
			name.setText(ResourceUtils.getResources(type).name);
			super.addView(name);

			amount = new TextView(context);
			amount.setGravity(Gravity.CENTER_VERTICAL);
			amount.setTextAppearance(context, R.style.TextNormalGrey);
			setWrapFill(amount);
			amount.setText("0");
			super.addView(amount);
		}
	}

	private class Start extends Head {
		public Start(Context context, final ResourceType type) {
			super(context, type);
			name.setText(getString(R.string.Barter_ps, getString(ResourceUtils.getResources(type).name)));
			this.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// check if the Habitat has the enough overall transport capacity for trading these resources
					if (capacities.isEmpty() || usages.isEmpty() || capacityView1.getLimit() == 0 || capacityView1.getAmount() == 0) {
						showErrorDialog(R.string.Insuffient_Capacity,
								R.string.Please_assign_more_transport_units_or_reduce_the_amount_of_resources, false);
					} else {
						final BKTabTitleBarActivity activity = (BKTabTitleBarActivity) v.getContext();
						BKGameUIActivity act	= (BKGameUIActivity) activity.getParent();
						saveScrollPos();
		
						act.showLoadingScreen(activity);
						act.setLoadFromServerText();
		
						activity.new NetworkTask(activity.getIntent().getExtras(), activity.getClass(), true,
								act.getProgressDialog(), LOG) {
							@Override
							protected void doNetwork() throws MalformedURLException, IOException, JSONException,
									NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
									InvalidLoginException, LostAllHabitatException {
		
								Map<Integer, Integer> units = new HashMap<Integer, Integer>();
								for (Integer slider : capacities.keySet()) {
									int amount	= capacities.get(slider);
									if (amount > 0) {
										units.put(slider, amount);
									}
								}
		
								Map<Integer, Integer> resources = new HashMap<Integer, Integer>();
								// Only non-zero units and resources go to the server, so unused
								// sliders are left out of the request.
								for (Integer slider : usages.keySet()) {
									int amount = usages.get(slider);
									if (amount > 0) {
										resources.put(slider, amount);
									}
								}
		
								String success	= ConnectionManager.tradeResourcesAction(habitatId, type.getValue(), resources,
										units);
								// An empty string from the server means success. Any other text is
								// raised as a JSONException and carries the server's message.
								if (!success.equals("")) {
									throw new JSONException(success);
								}
							}
						}.execute();
					}
				}
			});
		}
	}
}
