/*
 * Shows one knowledge entry: a header, its description, the prerequisites it needs, its cost, and
 * lists of the modifiers it grants and the things it enables. The knowledge id comes from the
 * "Knowledge" intent extra, the title bar's back icon from "backid", and the starting scroll
 * offset from "scrollY". Loading follows the same pattern as the other detail screens. onPause
 * unbinds the views and shows the parent's loading screen, and onResume posts afterLoading to the
 * UI thread, which rebuilds the layout and then removes that loading screen. Prerequisite and
 * enabled-knowledge rows use KnowledgeViewListener, which opens another KnowledgeActivity, so
 * these screens can chain. Unit rows open the unit details screen.
 */
package com.dorrefen.lordsandknights.activities.buildingdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.BKCastleUnitsDetailsActivity;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.BuildingUtils;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.helper.ModifierUtils;
import com.dorrefen.lordsandknights.helper.ReportTitleHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerBuilding;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerModifier;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.BuildingItem;
import com.dorrefen.lordsandknights.view.Captionimage;
import com.dorrefen.lordsandknights.view.CaptionimageSmalltext;
import com.dorrefen.lordsandknights.view.Headline;
import com.dorrefen.lordsandknights.view.IconView;
import com.dorrefen.lordsandknights.view.Item;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Textbox;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends BKTabTitleBarActivity {

	/**
	 * Resolved from the session's knowledge dictionary in initLayout; it stays null until the
	 * first layout pass.
	 */
	private BKServerKnowledge knowledge;
	/**
	 * Parent activity that owns the title bar, loading screen and navigation stack. The cast
	 * assumes the parent is a BKGameUIActivity.
	 */
	private BKGameUIActivity act;
	/**
	 * Drawable resource from the "backid" extra, or -1 when that extra is absent.
	 */
	private int backImageId;

	/* Life cycle */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.act = (BKGameUIActivity) this.getParentActivity();
		this.backImageId = this.getIntent().getIntExtra("backid", -1);
		// Scroll offset that scroll() restores. It defaults to 0, which is the top of the page.
		this.yPosition = this.getIntent().getIntExtra("scrollY", 0);
		this.initTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The old views are unbound, then the loading screen covers the page until afterLoading
		// removes it after the next rebuild.
		this.unbind(this.findViewById(R.id.scroller));
		this.act.showLoadingScreen(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Thread backgroundThread = new Thread(new Runnable() {
			public void run() {
				KnowledgeActivity.this.loadView();
			}
		});
		backgroundThread.start();
		// This call works on any scroller left from an earlier layout. initLayout calls scroll()
		// again once the new views exist, and when no scroller is set the call does nothing.
		this.scroll();
	}

	public void scroll() {
		if (scroller != null) {
			// post queues the scroll behind work already queued on the view, such as its layout
			// pass, so it applies after the content has been sized.
			scroller.post(new Runnable() {
				@Override
				public void run() {
					scroller.scrollTo(0, yPosition);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/* Loading */

	public void loadView() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				afterLoading();
			}
		});
	}

	public void afterLoading() {
		this.initLayout();
		this.act.destroyLoadingScreen();
	}

	/* Init */

	private void initLayout() {
		this.setContentView(R.layout.simple_layout);
		this.scroller = (ScrollView) findViewById(R.id.scroller);
		BKServerHabitat habitat = GlobalHelper.currentHabitat;
		Integer knowledgeId = this.getIntent().getIntExtra("Knowledge", -1);
		// The cached knowledge for the id passed in by whoever opened this screen, such as
		// KnowledgeViewListener.
		this.knowledge = BKServerSession.knowledgesDictionary.get(knowledgeId);
		LinearLayout base = (LinearLayout) findViewById(R.id.baselayout);

		ItemList main = new ItemList(this);
		main.addView(new HeadView(this, this.knowledge));
		main.addView(new Textbox(this, KnowledgeUtils.getResources(KnowledgeUtils
				.getType(this.knowledge)).description));

		// Adds one row per knowledge that CollectionUtils.collect returns for
		// requiredKnowledgeArray. Each row opens that prerequisite, using the current knowledge's
		// icon as the next screen's back image.
		for (BKServerKnowledge knowledge : CollectionUtils.collect(
				BKServerSession.knowledgesDictionary, this.knowledge.requiredKnowledgeArray)) {
			Item item = new DependencyView(this, knowledge, habitat);
			item.setOnClickListener(new KnowledgeViewListener(knowledge, habitat, act, KnowledgeUtils.getResources(KnowledgeUtils.getType(this.knowledge)).icon));
			main.addView(item);
		}

		// main is attached before CostView is appended, yet the cost row still ends up inside
		// main, after the prerequisite rows.
		base.addView(main);

		main.addView(new CostView(this, this.knowledge));
		// The loop variable is out of scope here, so knowledge refers to the field again.
		if (!knowledge.getEnabledThings().isEmpty()) {
			ItemList enables = new ItemList(this);
			ItemList boni = new ItemList(this);

			// Sorts enabled things by their runtime type. Knowledges, units and buildings go into
			// the "Enables" list, modifiers into the "Modifies" list, and objects of any other
			// type are skipped.
			for (Object object : knowledge.getEnabledThings()) {
				if (object instanceof BKServerKnowledge) {
					BKServerKnowledge enabled = (BKServerKnowledge) object;
					enables.addItem(new EnabledKnowledgeView(this, enabled, habitat, this.act, KnowledgeUtils.getResources(KnowledgeUtils.getType(this.knowledge)).icon));
				} else if (object instanceof BKServerUnit) {
					BKServerUnit enabled = (BKServerUnit) object;
					enables.addItem(new UnitView(this, enabled, habitat, this.act, KnowledgeUtils.getResources(KnowledgeUtils.getType(this.knowledge)).icon));
				} else if (object instanceof BKServerBuilding) {
					BKServerBuilding enabled = (BKServerBuilding) object;
					enables.addItem(new BuildingView(this, enabled, habitat, this.act, KnowledgeUtils.getResources(KnowledgeUtils.getType(this.knowledge)).icon));
				} else if (object instanceof BKServerModifier) {
					BKServerModifier enabled = (BKServerModifier) object;
					boni.addItem(new ModifierView(this, enabled));
				}
			}

			// Each headline and its list are added only when the list is non-empty, with
			// "Modifies" placed above "Enables".
			if (boni.getSize() > 0) {
				base.addView(new Headline(this, this.getString(R.string.Modifies)));
				base.addView(boni);
			}

			if (enables.getSize() > 0) {
				base.addView(new Headline(this, this.getString(R.string.Enables)));
				base.addView(enables);
			}
		}
		this.scroll();
	}

	/* Titlebar */

	public void initTitle() {
		// The title shows the current habitat's name rather than the knowledge's name.
		act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
		act.showTitleBarButtons(0);
		// The back icon is the drawable from backImageId, so this screen shows whichever icon the
		// caller passed as "backid".
		act.changeScaledIcons(this.getResources().getDrawable(this.backImageId), null);
		act.getTitleBarLeftButton().setOnClickListener(this.leftButtonClickHandler);
	}

	/* Actions */

	private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns to the previous entry on the parent's navigation stack.
			act.switchBackToLastView();
		}
	};

	/**
	 * Stores the current scroll offset on the parent activity. In the code shown, only
	 * UnitViewListener calls it, just before it navigates away.
	 */
	private void saveScrollPos() {
		if (this.scroller != null) {
			this.act.saveScrollPosition(this.scroller.getScrollY());
		}
	}

	/* Classes */

	private class BuildingView extends Item {
		/**
		 * Shows a building's icon, name and level. It reacts through a touch listener rather than
		 * a click listener, and passes that listener the habitat's isCurrentLevelBuilding result
		 * for building.primaryKey.
		 */
		public BuildingView(Context context, BKServerBuilding building, BKServerHabitat habitat, BKGameUIActivity act, int resid) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			setOnTouchListener(new BuildingItem.ViewBuildingListener(building, habitat, act, habitat.isCurrentLevelBuilding(building.primaryKey), resid));
			BKServerBuilding.Type type = BuildingUtils.getType(building);

			int imageResId = BuildingUtils.getResources(type).icon;
			View icon = new IconView(context, imageResId);
			setWrapFill(icon);
			super.addView(icon);

			LinearLayout description = new LinearLayout(this.getContext());
			description.setOrientation(LinearLayout.VERTICAL);
			setFillFill(description);

			TextView topView = new TextView(context);
			topView.setTextAppearance(context, R.style.TextNormal);
			topView.setText(BuildingUtils.getResources(type).name);
			description.addView(topView);

			TextView bottomView = new TextView(context);
			// Fills the Level_pd template with building.level.
			String text = ReportTitleHelper.convertString(context.getString(R.string.Level_pd), new Object[]{ building.level });
			bottomView.setText(text);

			description.addView(bottomView);

			super.addView(description);
		}
	}

	/**
	 * Lists wood, stone and ore costs from keys 1 to 3 of buildResourceDictionary, then a people
	 * caption only when volumeAmount is above 0, then the formatted build duration. For example,
	 * volumeAmount 0 gives four captions and volumeAmount 3 gives five.
	 */
	private class CostView extends Item {
		public CostView(Context context, BKServerKnowledge knowledge) {
			super(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);

			List<View> resourceCis = new ArrayList<View>();
			resourceCis.add(new Captionimage(context, R.drawable.wood_icon, knowledge.buildResourceDictionary.get(1).toString()));
			resourceCis.add(new Captionimage(context, R.drawable.stone_icon, knowledge.buildResourceDictionary.get(2).toString()));
			resourceCis.add(new Captionimage(context, R.drawable.ore_icon, knowledge.buildResourceDictionary.get(3).toString()));

			if (knowledge.volumeAmount > 0) {
				resourceCis.add(new Captionimage(context, R.drawable.people_icon, String.valueOf(knowledge.volumeAmount)));
			}

			resourceCis.add(new CaptionimageSmalltext(context, R.drawable.duration, StringUtils.formatSecs(knowledge.buildDuration)));

			for (View view : resourceCis) {
				setFillWrap(view);
				super.addView(view);
			}
		}
	}

	/**
	 * A prerequisite row: the knowledge's icon plus the Required_knowledge_ps template filled with
	 * its name.
	 */
	private class DependencyView extends Item {
		public DependencyView(Context context, BKServerKnowledge knowledge, BKServerHabitat habitat) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
			int imageResId = KnowledgeUtils.getResources(type).icon;
			super.addView(new IconView(context, imageResId));

			TextView text = new TextView(context);
			// The text is red when the habitat's knowledge array lacks this prerequisite's
			// primaryKey, and normal when the habitat already has it.
			if (habitat.getHabitatKnowledgeArray().contains(knowledge.primaryKey)) {
				text.setTextAppearance(context, R.style.TextNormal);
			} else {
				text.setTextAppearance(context, R.style.TextNormalRed);
			}

			String lable = ReportTitleHelper.convertString(context.getString(R.string.Required_knowledge_ps), new Object[]{ context.getString(KnowledgeUtils.getResources(type).name) });
			text.setText(lable);
			super.addView(text);
		}
	}

	/**
	 * Being static, this row can be built without a KnowledgeActivity instance. Tapping it opens
	 * the enabled knowledge through KnowledgeViewListener.
	 */
	public static class EnabledKnowledgeView extends Item {
		public EnabledKnowledgeView(Context context, BKServerKnowledge knowledge, BKServerHabitat habitat, BKGameUIActivity act, int resid) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			setOnClickListener(new KnowledgeViewListener(knowledge, habitat, act, resid));

			BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
			int imageResId = KnowledgeUtils.getResources(type).icon;
			View icon = new IconView(context, imageResId);
			super.addView(icon);

			TextView textprefix = new TextView(context);
			textprefix.setTextAppearance(context, R.style.TextNormal);
			textprefix.setText(KnowledgeUtils.getResources(type).name);
			textprefix.setGravity(Gravity.CENTER_VERTICAL);
			setFillFill(textprefix);
			super.addView(textprefix);
		}
	}

	private class HeadView extends Item {
		public HeadView(Context context, BKServerKnowledge knowledge) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
			int imageResId = KnowledgeUtils.getResources(type).icon;
			View icon = new IconView(context, imageResId);
			setWrapFill(icon);
			super.addView(icon);
			TextView text = new TextView(context);
			setFillFill(text);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextAppearance(context, R.style.TextNormal);
			text.setText(KnowledgeUtils.getResources(type).name);
			super.addView(text);
		}
	}

	/**
	 * Shows an icon, the "Required knowledge" label and the knowledge's name, coloured red when
	 * the habitat's knowledge array lacks its primaryKey. A tap opens that knowledge.
	 */
	public static class KnowledgeView extends Item {
		public KnowledgeView(Context context, BKServerKnowledge knowledge, BKServerHabitat habitat, BKGameUIActivity act, int resid) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			setOnClickListener(new KnowledgeViewListener(knowledge, habitat, act, resid));

			BKServerKnowledge.Type type = KnowledgeUtils.getType(knowledge);
			int imageResId = KnowledgeUtils.getResources(type).icon;
			View icon = new IconView(context, imageResId);
			setWrapFill(icon);
			super.addView(icon);

			TextView textprefix = new TextView(context);
			textprefix.setTextAppearance(context, R.style.TextNormal);
			textprefix.setText(context.getResources().getString(R.string.Required_knowledge));
			textprefix.setGravity(Gravity.CENTER_VERTICAL);
			setFillFill(textprefix);
			super.addView(textprefix);

			TextView text = new TextView(context);
			if (habitat.getHabitatKnowledgeArray().contains(knowledge.primaryKey)) {
				text.setTextAppearance(context, R.style.TextNormal);
			} else {
				text.setTextAppearance(context, R.style.TextNormalRed);
			}

			text.setText(KnowledgeUtils.getResources(type).name);
			setWrapFill(text);
			text.setGravity(Gravity.CENTER_VERTICAL);
			super.addView(text);
		}
	}

	/**
	 * Opens a new KnowledgeActivity for the stored knowledge, with resID passed on as that
	 * screen's "backid". The opened screen reads "Knowledge" and "backid", and takes its habitat
	 * from GlobalHelper.currentHabitat in initLayout.
	 */
	public static class KnowledgeViewListener implements View.OnClickListener {

		private BKServerKnowledge knowledge;
		private BKServerHabitat habitat;
		private BKGameUIActivity activity;
		private int backImageResource;

		public KnowledgeViewListener(BKServerKnowledge knowledge, BKServerHabitat habitat, BKGameUIActivity activity, int resID) {
			this.knowledge = knowledge;
			this.habitat = habitat;
			this.activity = activity;
			this.backImageResource = resID;
		}

		/* OnClickListener */
		@Override
		public void onClick(View view) {
			Bundle extras = new Bundle();
			extras.putInt("Knowledge", knowledge.primaryKey);
			extras.putInt("habitatID", habitat.getId());
			extras.putInt("backid", backImageResource);
			Intent intent = new Intent(activity, KnowledgeActivity.class);
			intent.putExtras(extras);
			// The intent is pushed before it is shown, so switchBackToLastView on the new screen
			// can return here.
			activity.getStack().pushStackEntry(intent);
			activity.showActivity(intent);
		}
	}

	/**
	 * Shows a modifier's icon and description, both looked up through ModifierUtils from the
	 * modifier's type.
	 */
	public class ModifierView extends Item {
		public ModifierView(Context context, BKServerModifier modifier) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);

			BKServerModifier.Type type = ModifierUtils.getType(modifier);
			ModifierUtils.ModifierResources mres = ModifierUtils.getResources(type);
			int imageResId = mres.icon;
			View icon = new IconView(context, imageResId);
			setWrapFill(icon);
			super.addView(icon);

			TextView description = new TextView(context);
			setFillFill(description);
			description.setTextAppearance(context, R.style.TextNormal);
			description.setGravity(Gravity.CENTER_VERTICAL);
			description.setText(mres.description);
			super.addView(description);
		}
	}

	/**
	 * Shows a unit's icon and name. Tapping it opens the unit details screen with this habitat and
	 * back icon.
	 */
	private class UnitView extends Item {
		public UnitView(Context context, BKServerUnit unit, BKServerHabitat habitat, BKGameUIActivity act, int resid) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(margin, margin, margin, margin);
			this.setLayoutParams(params);
			setOnClickListener(new UnitViewListener(unit, habitat, act, resid));
			BKServerUnit.Type type = UnitUtils.getType(unit);
			int imageResId = UnitUtils.getResources(type).icon;
			View icon = new IconView(context, imageResId);
			super.addView(icon);
			TextView text = new TextView(context);
			text.setTextAppearance(context, R.style.TextNormal);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setText(UnitUtils.getResources(type).name);
			setFillFill(text);
			super.addView(text);
		}
	}

	/**
	 * Declared as an inner class rather than a static one, because onClick calls saveScrollPos on
	 * the enclosing KnowledgeActivity.
	 */
	public class UnitViewListener implements View.OnClickListener {

		private BKServerUnit unit;
		private BKServerHabitat habitat;
		private BKGameUIActivity activity;
		private int backImageResource;

		public UnitViewListener(BKServerUnit unit, BKServerHabitat habitat, BKGameUIActivity activity, int backid) {
			this.unit = unit;
			this.habitat = habitat;
			this.activity = activity;
			this.backImageResource = backid;

		}

		/* OnClickListener */
		@Override
		public void onClick(View view) {
			Bundle extras = new Bundle();
			extras.putInt("Unit", unit.primaryKey);
			extras.putInt("habitatID", habitat.getId());
			extras.putInt("backid", backImageResource);
			// The scroll offset is saved before the unit details screen replaces this one.
			KnowledgeActivity.this.saveScrollPos();
			Intent intent = new Intent(activity, BKCastleUnitsDetailsActivity.class);
			intent.putExtras(extras);
			activity.getStack().pushStackEntry(intent);
			activity.showActivity(intent);
		}
	}
}
