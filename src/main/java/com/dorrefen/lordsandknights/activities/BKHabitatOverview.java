/*
 * Lists the player's habitats sorted by display name and lets the player pick the current one.
 * onCreate copies the habitats out of the session's dictionary, sorts them, and builds one row per
 * habitat, with an attack icon when the habitat is under attack and a castle icon otherwise. It
 * also records which row holds GlobalHelper.currentHabitat. A tap stores the chosen habitat and
 * change flags in GlobalHelper and finishes the activity. onResume scrolls the list to the
 * recorded row, and onDestroy releases the view tree's drawables.
 */
package com.dorrefen.lordsandknights.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.HabitatListItem;
import com.dorrefen.lordsandknights.view.ItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Class shows the list of the habitats, user switches between themselves.
 *
 */
public class BKHabitatOverview extends Activity {

	private Context context;
	private static final String LOG = BKHabitatOverview.class.getSimpleName();
	private LinearLayout layer;
	private ItemList myHabitate;
	private HabitatListItem habitatItem;
	List<BKServerHabitat> habitats;
	/**
	 * Static, yet loaded again from resources in every onCreate.
	 */
	private static Drawable castlePicture;
	private static Drawable attackPicture;
	private ScrollView scroller;
	/**
	 * Index of the current habitat's row in the sorted list; it stays 0 when no row matches.
	 */
	private int scrollPos = 0;

    //Orders the habitats by their name.
    final Comparator<BKServerHabitat> ORDER_BY_NAME = new Comparator<BKServerHabitat>() {
        @Override
        public int compare(BKServerHabitat e1, BKServerHabitat e2) {
	    // Compares display names from HabitatUtils, so context must be set before any sorting.
	    String name1 = HabitatUtils.getHabitatName(e1, context);
	    String name2 = HabitatUtils.getHabitatName(e2, context);
            return name1.compareTo(name2);
        }
    };

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_habitat_overview);

        scroller = (ScrollView) findViewById(R.id.scroller);
        // Must be set before initSortedHabitatList, whose comparator uses it.
        context = this;
        castlePicture = getResources().getDrawable(R.drawable.buttoncastle);
        attackPicture = getResources().getDrawable(R.drawable.attackwarning);

        initSortedHabitatList();

        initLayout();

        // Keeps the screen on while this list is shown if the window-locking preference is set,
        // and clears the flag otherwise.
        if(PreferencesHelper.windowLocking) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
	
	protected void onResume() {
        super.onResume();

        scroll();
	}
	
	protected void onDestroy() {
        super.onDestroy();

        unbind(findViewById(R.id.scroller));
	}

	private void scroll() {
        if(scroller != null) {
            scroller.post(new Runnable() {
                public void run() {
                    // Posted so the list is measured first, and assumes rows of equal height: a
                    // 600-pixel list of 5 rows gives 120 per row, so a scrollPos of 3 scrolls to
                    // 360.
                    int itemHeight = myHabitate.getMeasuredHeight() / myHabitate.getSize();
                    int scroll = itemHeight * scrollPos;
                    scroller.scrollTo(0, scroll);
                }
            });
        }
	}

	private void initLayout() {
        layer = (LinearLayout)findViewById(R.id.ll_bk_alliancemembers);
        myHabitate = (ItemList) layer.findViewById(R.id.habitatlist);


        int index = 0;
        for(BKServerHabitat obj : habitats) {
            if(obj.isCurrentlyAttacked()) { // (habitat is under attack)
                habitatItem = new HabitatListItem(this, obj, obj.isCurrentHabitat(), attackPicture);
            } else {
                habitatItem = new HabitatListItem(this, obj, obj.isCurrentHabitat(), castlePicture);
            }
            habitatItem.setTag(obj);
            habitatItem.setOnClickListener(onRowButtonClickHandler);
            myHabitate.addItem(habitatItem);
            // Matches by id rather than by object identity against the global current habitat.
            if(obj.getId() == GlobalHelper.currentHabitat.getId()) {
                scrollPos = index;
            }
            index++;
        }
	}

    private View.OnClickListener onRowButtonClickHandler = new View.OnClickListener() {
	@Override
	public void onClick(View w) {
	    BKServerHabitat habitat = (BKServerHabitat) w.getTag();
	    // The choice is handed back only through GlobalHelper; finish then returns to the previous
	    // activity.
	    GlobalHelper.currentHabitat = habitat;
	    GlobalHelper.backToClickedCastle = false;
	    GlobalHelper.currentHabitatChanged = true;
	    finish();
	}
    };
    
    private void initSortedHabitatList() {
	    // Copies the dictionary's values into a new list, so sorting leaves the session's data
	    // untouched.
	    Map<Integer, BKServerHabitat> habDic = BKServerSession.player.getHabitatDictionary();
        habitats = new ArrayList<BKServerHabitat>();

        for(Map.Entry<Integer, BKServerHabitat> e : habDic.entrySet()) {
            BKServerHabitat habitat = e.getValue();
            habitats.add(habitat);
        }
        Collections.sort(habitats, ORDER_BY_NAME);
    }

    public void unbind(View view) {
            unbindDrawables(view);
        // Asks the VM for a collection after the drawables are released; the request is only a
        // hint.
        System.gc();
    }

    private  void unbindDrawables(View view) {
        /* Unbind the drawables to release some memory. */
        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from referring back to its view.
            view.getBackground().setCallback(null);
        }
        // Children are visited before removeAllViews, so their backgrounds are released too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup)view).getChildAt(i));
            }
            ((ViewGroup)view).removeAllViews();
        }
    }

    public static String getLog() {
        return LOG;
    }
}
