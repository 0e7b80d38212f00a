/*
 * Shows the details of one unit, chosen by the "Unit" intent extra, inside the parent game
 * activity's tab frame. onCreate looks the unit up in the session's unit dictionary, stores the
 * back-button image and scroll offset, and sets up the parent's title bar. onResume starts a
 * thread that only posts afterLoading back to the UI thread, which builds the layout and removes
 * the loading screen that onPause put up. The detail list holds, in order, costs, required
 * knowledges, description, speed, transport amount, corps and sorted combat values.
 */
package com.dorrefen.lordsandknights.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.activities.buildingdetail.KnowledgeActivity;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.CollectionUtils;
import com.dorrefen.lordsandknights.helper.UnitUtils;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.BattleValue;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.model.cached.BKServerUnit;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailRequiredItem;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailSpeed;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailsCombatAttribute;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailsCorps;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailsExpensesItem;
import com.dorrefen.lordsandknights.view.BKCastleUnitsDetailsTransportAmount;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.Textbox;

import java.util.Collection;
import java.util.List;

public class BKCastleUnitsDetailsActivity extends BKTabTitleBarActivity {

    private BKGameUIActivity act;

    private BKServerUnit unit;
    private int backImageId;

    private UnitUtils.UnitResources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = (BKGameUIActivity)getParentActivity();
        // Falls back to -1 when the extra is absent, and that id is then used as the dictionary
        // key.
        Integer unitId = this.getIntent().getIntExtra("Unit", -1);
        // Also -1 when absent; initTitle passes this id straight to getDrawable for the title
        // bar's back icon.
        backImageId = this.getIntent().getIntExtra("backid", -1);
        unit = BKServerSession.unitsDictionary.get(unitId);
        this.initTitle();

        // Kept until onResume, which hands it to setScrollPos to restore the previous scroll
        // offset.
        yPosition = this.getIntent().getIntExtra("scrollY", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread does no work of its own; loadView only queues afterLoading on the UI thread,
        // because views may only be touched there.
        Thread backgroundThread = new Thread(new Runnable() {
            public void run() {
                loadView();
            }
        });
        backgroundThread.start();
        setScrollPos(yPosition);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the views under the scroller and shows the parent's loading screen, which stays
        // up until afterLoading destroys it on the next resume.
        unbind(findViewById(R.id.scroller));
        act.showLoadingScreen(this);
    }

    public void loadView() {
        runOnUiThread(new Runnable() {
            public void run() {
                afterLoading();
            }
        });
    }

    public void afterLoading() {
        this.initView();
        act.destroyLoadingScreen();
    }

    public void initView() {
        // The content view is replaced on every resume, so the list below is rebuilt from scratch
        // each time instead of being appended to an old one.
        setContentView(R.layout.bk_castle_units_details);

        scroller = (ScrollView)findViewById(R.id.scroller);

        final ImageView image = (ImageView) findViewById(R.id.bk_unit_item_image);

        BKServerUnit.Type type = UnitUtils.getType(unit);
        // Kept in a field because both the poster image here and the icon handed to each knowledge
        // click listener come from it.
        res = UnitUtils.getResources(type);

        image.setImageResource(res.poster);

        ItemList items = (ItemList) findViewById(R.id.castle_units_details_list);

        items.addView(new BKCastleUnitsDetailsExpensesItem(this, unit));

        BKServerHabitat habitat = GlobalHelper.currentHabitat;
        List<Integer> neededTech = unit.requiredKnowledgeArray;


        BKServerKnowledge knowledge;

        // For each required knowledge id, hasTech is true only when the current habitat's
        // knowledge array holds that knowledge's primary key; each row opens the knowledge view
        // when tapped.
        for (Integer knowledgeId : neededTech) {
            knowledge = BKServerSession.knowledgesDictionary.get(knowledgeId);
            Boolean hasTech = habitat.getHabitatKnowledgeArray().contains(knowledge.primaryKey);

            //Check here if the knowledge is already built.
            BKCastleUnitsDetailRequiredItem requiredKnowledge = new BKCastleUnitsDetailRequiredItem(this, knowledge, hasTech);
            requiredKnowledge.setOnClickListener(new KnowledgeActivity.KnowledgeViewListener(knowledge, habitat, act, res.icon));
            items.addView(requiredKnowledge);

        }

        Textbox description = new Textbox(this, UnitUtils.getResources(type).description);

        items.addView(description);
        items.addView(new BKCastleUnitsDetailSpeed(this, unit.getSecondsPerField()));
        items.addView(new BKCastleUnitsDetailsTransportAmount(this, unit.getStoreAmount()));
        items.addView(new BKCastleUnitsDetailsCorps(this, unit.getCorps()));
        // Each entry gets its translated name before sorting, and the rows are added in the order
        // CollectionUtils.sortBattleValues returns.
        if(!unit.getBattleValueDictionary().isEmpty()) {
            Collection<BattleValue> entries = unit.getBattleValueDictionary().values();
            for (BattleValue entry : entries) {
                entry.setTranslationName(this);
            }

            for (BattleValue entry : CollectionUtils.sortBattleValues(entries)) {
                items.addView(new BKCastleUnitsDetailsCombatAttribute(this, entry));
            }
        }
    }

    public void initTitle() {
        // The title shows the current habitat's name, not the unit's.
        act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
        act.showTitleBarButtons(0);
        act.changeScaledIcons(getResources().getDrawable(backImageId), null);
        act.getTitleBarLeftButton().setOnClickListener(leftButtonClickHandler);
    }

    private View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
            act.switchBackToLastView();
        }
    };
}
