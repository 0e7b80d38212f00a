/*
 * Shows the details of one mission as a vertical list of rows. The mission is picked by the
 * "Mission" intent extra from the session's mission dictionary. The rows are a header with icon
 * and name, a description and the duration, plus optional rows for resource costs, unit costs,
 * resource rewards and returned units. The screen is rebuilt on every resume: onResume starts a
 * thread that only posts afterLoading to the UI thread, and afterLoading builds the rows through
 * initLayout, then removes the loading screen that onPause put up. The parent activity, cast to
 * BKGameUIActivity, owns the title bar and the loading screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.enumerations.ResourceType;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.MissionUtils;
import com.dorrefen.lordsandknights.helper.ResourceUtils;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerMission;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.Captionimage;
import com.dorrefen.lordsandknights.view.IconView;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Textbox;

import java.util.List;
import java.util.Map;

public class MissionActivity extends BKTabTitleBarActivity {
	
	/**
	 * Parent activity, set in onCreate; every title-bar and loading-screen call goes through it,
	 * so the other lifecycle methods rely on onCreate having run first.
	 */
	private BKGameUIActivity act;
	/**
	 * Drawable id for the title bar's left button, read from the "backid" extra; it is -1 when the
	 * extra is absent.
	 */
	private int backImageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = (BKGameUIActivity) getParentActivity();
		backImageId = getIntent().getIntExtra("backid", -1);
		// yPosition and scroller are inherited fields; the offset read here is what scroll()
		// reapplies after each rebuild.
		yPosition = getIntent().getIntExtra("scrollY", 0);
		
		initTitle();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hands the current scroll view to the inherited unbind and covers the screen with the
		// parent's loading screen, which afterLoading removes once the layout has been rebuilt.
		unbind(findViewById(R.id.scroller));
		act.showLoadingScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The thread only posts afterLoading to the UI thread, so all view building happens there,
		// after onResume has returned.
		Thread backgroundThread = new Thread(new Runnable() { public void run() { loadView(); } });
		backgroundThread.start();
		// This runs before the new layout exists and acts on whatever scroller is set at that
		// moment; initLayout calls scroll again once the rebuilt scroll view has been found.
		scroll();
	}
	
	/**
	 * Reapplies the saved vertical offset. scrollTo is posted to the scroll view's queue so it
	 * runs after the pending layout pass. The null check covers the case where no layout has set
	 * scroller yet.
	 */
	public void scroll() {
		if (scroller!=null) {
			scroller.post(new Runnable() {
		        public void run() {
		        	scroller.scrollTo(0,yPosition);
		        }
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void loadView() {
		runOnUiThread(new Runnable() { public void run() { afterLoading(); } });
	}

	/**
	 * Must run on the UI thread, because it replaces the content view and then hides the loading
	 * screen shown in onPause.
	 */
	public void afterLoading() {
		initLayout();
		act.destroyLoadingScreen();
	}

	private void initLayout() {
		setContentView(R.layout.building_detail_simple);
		
		scroller = (ScrollView) findViewById(R.id.scroller);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.baselayout);
		
		// Falls back to -1 when the extra is missing; the boxed id is the key into the mission
		// dictionary.
		Integer missionId = (Integer)getIntent().getIntExtra("Mission",-1);

		BKServerMission mission = BKServerSession.missionsDictionary.get(missionId);
		ItemList main = new ItemList(this);
		
		main.addView(new HeadView(this, mission));
		
		Textbox mainText = new Textbox(this, MissionUtils.getResources(MissionUtils.getType(mission)).description);
		main.addView(mainText);
		
		main.addView(new DurationView(this, mission));
		
		// Each optional row is added only when its map is non-null and non-empty, so a mission
		// with no costs or rewards shows just the header, the text and the duration.
		if (mission.resourceConsumption!=null && !mission.resourceConsumption.isEmpty())
			main.addView(new ResourceCostView(this, mission));
		
		if (mission.getUnitConsumption()!=null && !mission.getUnitConsumption().isEmpty())
			main.addView(new UnitCostView(this, mission));
		
		if (mission.getResourceProduction()!=null && !mission.getResourceProduction().isEmpty())
			main.addView(new RewardView(this, mission));
		
		// ReturnView may filter out every unit, so it is built first and added only if it kept at
		// least one entry.
		if (mission.getUnitProduction()!=null && !mission.getUnitProduction().isEmpty()) {
			ReturnView returns = new ReturnView(this, mission);
			if (!returns.isEmptyView()) main.addView(returns);
		}
		
		
		// The list goes into the layout's base container, and scroll is called afterwards so the
		// offset applies to the filled view.
		ll.addView(main);
		scroll();
	}
	
	/**
	 * Handler for the left title-bar button, attached in initTitle; it sends the parent back to
	 * its previous view.
	 */
	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			act.switchBackToLastView();
		}
	};
	
	/**
	 * Titles the bar with the current habitat's name and sets the back icon from backImageId, so
	 * it must run after onCreate has set act and backImageId.
	 */
	public void initTitle() {
		act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(0);
		act.changeScaledIcons(getResources().getDrawable(backImageId),null);
		act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);

	}

	/**
	 * Row that lists each consumed resource as its icon captioned with the amount, in the map's
	 * iteration order; initLayout builds it only when resourceConsumption is non-empty.
	 */
	private class ResourceCostView extends Item {

		public ResourceCostView(Context context, BKServerMission mission) {
			super(context);
			
			LinearLayout topBottomLayout = new LinearLayout(context);
			setFillWrap(topBottomLayout);
			topBottomLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView description = new TextView(context);
			description.setText(R.string.Resources_needed);
			description.setTextAppearance(context, R.style.TextNormal );
			setFillWrap(description);
			topBottomLayout.addView(description);
			
			LinearLayout costs = new LinearLayout(context);
			costs.setOrientation(LinearLayout.HORIZONTAL);
			setFillWrap(costs);
			for(Map.Entry<Integer, Integer> entry : mission.resourceConsumption.entrySet()) {
				ResourceType resourceType = ResourceUtils.getType(entry.getKey());
				
				View ci = new Captionimage(context,
					ResourceUtils.getResources(resourceType).icon,
					String.valueOf(entry.getValue()));
				setFillFill(ci);
				costs.addView(ci);
			}
			topBottomLayout.addView(costs);
			super.addView(topBottomLayout);
			
		}
		
	}
	
	/**
	 * Row that lists each produced resource as its icon captioned with a range from a scaled-down
	 * minimum to the full amount.
	 */
	private class RewardView extends Item {
		public RewardView(Context context, BKServerMission mission) {
			super(context);
			
			LinearLayout topBottomLayout = new LinearLayout(context);
			topBottomLayout.setOrientation(LinearLayout.VERTICAL);
			setFillWrap(topBottomLayout);
			
			TextView description = new TextView(context);
			description.setText(R.string.Resources_produced);
			description.setTextAppearance(context, R.style.TextNormal );
			setFillWrap(description);
			topBottomLayout.addView(description);
			
			LinearLayout rewards = new LinearLayout(context);
			rewards.setOrientation(LinearLayout.HORIZONTAL);
			setFillWrap(rewards);
			for (Map.Entry<Integer, Integer> entry : mission.getResourceProduction().entrySet()) {
				ResourceType resType = ResourceUtils.getType(entry.getKey());
				
				// caption shows the range "minimum-maximum" of the produced amount
				float resourceProductionVariance = mission.getResourceProductionVariance();
				// The minimum is the base amount times the variance, rounded; for example, 100
				// with a variance of 0.8 gives 80, so the caption is "80-100".
				String s = String.valueOf(Math.round(entry.getValue() * resourceProductionVariance));
				
				String caption = new StringBuilder(s)
				.append("-")
				.append(String.valueOf(entry.getValue()))
				.toString();
				
				int icon = ResourceUtils.getResources(resType).icon;

				View ci = new Captionimage(context, icon, caption);
				setFillFill(ci);
				rewards.addView(ci);
			}
			topBottomLayout.addView(rewards);
			super.addView(topBottomLayout);
		}
	}
	
	/**
	 * Row for the units a mission gives back, listing only units whose return varies; the heading
	 * and the list are attached only when at least one unit qualifies, which isEmptyView reports.
	 */
	private class ReturnView extends Item {
		private LinearLayout costs;

		public ReturnView(Context context, BKServerMission mission) {
            super(context);

            LinearLayout topBottomLayout = new LinearLayout(context);
            topBottomLayout.setOrientation(LinearLayout.VERTICAL);
            setFillWrap(topBottomLayout);

            TextView description = new TextView(context);
            description.setText(R.string.Returned_units);
            description.setTextAppearance(context, R.style.TextNormal);
            setFillWrap(description);

            costs = new LinearLayout(context);
            costs.setOrientation(LinearLayout.HORIZONTAL);
            setFillWrap(costs);

            List<Integer>unitreturn = CollectionUtils.sortKeys(mission.getUnitProduction().keySet());

            for (Integer key : unitreturn) {
					BKServerUnit.Type unitType = UnitUtils.getType(key);
					float unitProductionVariance = mission.getUnitProductionVariance();

					// Example: production 10 with variance 0.5 gives min 5 and max 10. If the
					// mission also consumes 5 of that unit, the minimum only returns what was
					// spent and the unit is skipped. With no consumption entry it is shown as
					// "5-10". A variance of 1 makes min equal max, which also skips the unit.
					int minReturn = Math.round(mission.getUnitProduction().get(key) * unitProductionVariance);
					int maxReturn = mission.getUnitProduction().get(key);
					// A produced unit without a consumption entry is compared on min and max
					// only.
					Integer consumption = mission.getUnitConsumption() != null ? mission.getUnitConsumption().get(key) : null;

					// only units whose returned amount is not fixed are listed
					if (minReturn != maxReturn	&& (consumption == null || minReturn != consumption)) 
					{
						String caption = new StringBuilder(String.valueOf(minReturn))
							.append("-")
							.append(String.valueOf(maxReturn))
							.toString();

							View view = new Captionimage(context,
								UnitUtils.getResources(unitType).icon, caption);

							setFillFill(view);
							costs.addView(view);
						}
				}
            // The description is held back until here, so a view with no qualifying unit gets no
            // children at all.
            if (costs.getChildCount() > 0) {
                topBottomLayout.addView(description);
                topBottomLayout.addView(costs);
                super.addView(topBottomLayout);
            }
        }

		/**
		 * True when no unit passed the filter; initLayout then leaves the row out.
		 */
		public boolean isEmptyView() {
			return costs.getChildCount()==0;
		}
	}
	
	/**
	 * Row of consumed units: only the six unit keys checked below get an icon, each in this fixed
	 * order with its amount from the map, and any other key in the consumption map is not shown.
	 */
	private class UnitCostView extends Item {
		public UnitCostView(Context context, BKServerMission mission) {
			super(context);
			
			LinearLayout topBottomLayout = new LinearLayout(context);
			setFillWrap(topBottomLayout);
			topBottomLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView description = new TextView(context);
			description.setText(R.string.Units_needed);
			description.setTextAppearance(context, R.style.TextNormal );
			setFillWrap(description);
			topBottomLayout.addView(description);
			
			LinearLayout costs = new LinearLayout(context);
			costs.setOrientation(LinearLayout.HORIZONTAL);
			setFillWrap(costs);
			
			Map<Integer, Integer> uconsumption = mission.getUnitConsumption();
			
			if (uconsumption.containsKey(1)) {
				BKServerUnit.Type unitType = UnitUtils.getType(1);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(1)) );
				setFillFill(ci);
				costs.addView(ci);
			}
			
			if (uconsumption.containsKey(2)) {
				BKServerUnit.Type unitType = UnitUtils.getType(2);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(2)) );
				setFillFill(ci);
				costs.addView(ci);
			}
			
			if (uconsumption.containsKey(101)) {
				BKServerUnit.Type unitType = UnitUtils.getType(101);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(101)) );
				setFillFill(ci);
				costs.addView(ci);
				
			}
			
			if (uconsumption.containsKey(102)) {
				BKServerUnit.Type unitType = UnitUtils.getType(102);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(102)) );
				setFillFill(ci);
				costs.addView(ci);
				
			}
			
			if (uconsumption.containsKey(201)) {
				BKServerUnit.Type unitType = UnitUtils.getType(201);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(201)) );
				setFillFill(ci);
				costs.addView(ci);
				
			}
			
			if (uconsumption.containsKey(202)) {
				BKServerUnit.Type unitType = UnitUtils.getType(202);
				View ci = new Captionimage(context,
					UnitUtils.getResources(unitType).icon,
					String.valueOf(uconsumption.get(202)) );
				setFillFill(ci);
				costs.addView(ci);
				
			}
			
			topBottomLayout.addView(costs);
			super.addView(topBottomLayout);
		}
		
		
	}
	
	/**
	 * Row with the duration icon, a label that fills the width, and the mission duration formatted
	 * by StringUtils.formatSecs.
	 */
	private class DurationView extends Item {
		public DurationView(Context context, BKServerMission mission) {
			super(context);
			
			LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// margin comes from Item; HeadView uses the same margins, so the two rows line up.
			pictureParams.setMargins(margin, margin, margin, margin);
			setLayoutParams(pictureParams);
			
			IconView picture = new IconView(context, R.drawable.duration);
			setWrapWrap(picture);
			super.addView(picture);
			
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			setFillFill(text);
			text.setTextAppearance(context, R.style.TextNormal );
			text.setText(R.string.Duration);
			super.addView(text);
			
			TextView value = new TextView(context);
			setWrapFill(value);
			value.setGravity(Gravity.CENTER_VERTICAL);
			value.setTextAppearance(context, R.style.TextNormal );
			value.setText(StringUtils.formatSecs(mission.getDuration()));
			super.addView(value);
		}
	}
	
	/**
	 * Header row: the icon for the mission's type at wrap size, followed by the type's name, both
	 * looked up through MissionUtils from the type.
	 */
	private class HeadView extends Item {
		public HeadView(Context context, BKServerMission mission) {
			super(context);
			
			LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			pictureParams.setMargins(margin, margin, margin, margin);
			setLayoutParams(pictureParams);
			
			BKServerMission.Type type = MissionUtils.getType(mission);
			int imageResId = MissionUtils.getResources(type).icon;
			IconView picture = new IconView(context, imageResId);
			setWrapWrap(picture);
			super.addView(picture);
			
			TextView name = new TextView(context);
			setFillFill(name);
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setTextAppearance(context, R.style.TextNormal );
			
			name.setText(MissionUtils.getResources(type).name);
			
			super.addView(name);
		}

	}

}
