/*
 * Builds one row for a research order that is in progress: an icon for the knowledge type, the
 * research name, a live countdown line and, if asked for, an action button that speeds the order
 * up or finishes it. The constructor works out how many milliseconds are left. It uses the finish
 * time already stored on the order, or else the server completion date, which it then stores back
 * on the order. If time is left, it may schedule a local notification and starts a one-second
 * CountDownTimer. The action button goes through FinishListener or SpeedupListener, which show a
 * cost dialog and then call buyGold, finishNow or speedupNow. All three cancel the shared timer
 * before they leave the row or contact the server.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.JsonProcessor;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.helper.KnowledgeUtils;
import com.dorrefen.lordsandknights.helper.PreferencesHelper;
import com.dorrefen.lordsandknights.helper.StringUtils;
import com.dorrefen.lordsandknights.market.ShopActivity;
import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.cached.BKServerKnowledge;
import com.dorrefen.lordsandknights.utils.DateConverter;
import com.dorrefen.lordsandknights.utils.DateTimeUtilities;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class KnowledgeResearchingItem extends Item {
    public ImageView picture;
    public LinearLayout description;
    public ActionView action;
    
    /**
     * These are captured at construction. The timer callback reads korder and khabitat when it
     * swaps the button over to "finish", and buyGold reads kknowledge to choose the shop's back
     * icon.
     */
    private BKServerKnowledge.BKServerKnowledgeOrder korder;
    private BKServerKnowledge kknowledge;
    private BKServerHabitat khabitat;

    /**
     * This activity receives an update request when the countdown ends, and it owns the navigation
     * stack that the shop intent is pushed onto.
     */
    private BKGameUIActivity parent;
    
    /**
     * The timer is created only when time is left at construction, so it stays null for orders
     * that are already due; every place that cancels it checks for null first.
     */
    private CountDownTimer timer;

    // Log tag
    private final String LOG = KnowledgeResearchingItem.class.getSimpleName();    
    
    /**
     * Returns the running countdown, or null when the order had no time left when the row was
     * built.
     */
    public CountDownTimer getCountDownTimer(){
    	return timer;
    }
    
    /**
     * The row holds the icon first, then the two-line description, and last the action button,
     * which is added only when withaction is true.
     */
    public KnowledgeResearchingItem(Context context,
    		BKServerKnowledge knowledge,
    		final BKServerKnowledge.BKServerKnowledgeOrder order,
    		final BKServerHabitat habitat,
    		final BKGameUIActivity parent,
            boolean withaction) {
        super(context);
        khabitat = habitat;
        kknowledge = knowledge;
        korder = order;
        
        this.parent = parent;

        LinearLayout.LayoutParams fillfill = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        fillfill.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(fillfill);

        BKServerKnowledge.Type kt = KnowledgeUtils.getType(knowledge);
        this.picture = new IconView(context, KnowledgeUtils.getResources(kt).icon);
        this.setWrapFill(this.picture);
        super.addView(this.picture);

        description = new LinearLayout(getContext());
        description.setOrientation(LinearLayout.VERTICAL);
        this.setFillFill(description);

        // Nimmt die Besch&auml;ftigungs Beschreibung auf
        TextView top = new TextView(context);
        top.setTextAppearance(context, R.style.TextNormal);
        top.setText(KnowledgeUtils.getResources(kt).name);
        // The top and bottom text lines both use this same params object with weight 1, so they
        // share the description's height evenly.
        LinearLayout.LayoutParams fillwrap = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        fillwrap.setMargins(0, 0, 0, 0);
        top.setLayoutParams(fillwrap);
        description.addView(top);

        // Nimmt die detailierte Zeitangabe bis zur Res auf
        final TextView bottom = new TextView(context);
        final long milisleft;

    	// When a finish time was already calculated, the local clock is used; otherwise the delta
    	// comes from the server's completion value.
    	if (order.hasCalculateFinishTime() == true) {
    		// For example, a finish time of 10:05:00 read at 10:00:00 gives 300000 ms; a finish
    		// time in the past gives a negative value.
    		milisleft = (order.getFinishTime().getTime() - System.currentTimeMillis());    		
    	}else{
    		// Wenn die berechneten Daten nicht vorhanden sind
    		// dann geht die Berechnung ueber die Serverseite
    		milisleft = DateTimeUtilities.getDeltaTimeMillisLeft(order.getComplete());
    		// Stores the derived arrival time on the order, so that a later row built for the same
    		// order takes the first branch.
    		order.setFinishTime(DateTimeUtilities.getArrivalTime(milisleft));
    	}
                
        
        // When zero or less is left, no notification is sent and no timer runs, so the bottom line
        // stays empty.
        if (milisleft > 0) {

        	// The item must be created with a BKTabTitleBarActivity as its context, because the
        	// cast runs whenever time is left, even if the notification preference is off.
        	final BKTabTitleBarActivity activity = (BKTabTitleBarActivity)this.getContext();
            if (PreferencesHelper.checkForKey(context,"research_complete")){
            	// Notification Title und Text erzeugen
        	    String text = getResources().getString(R.string.A_research_completed_in_ps, habitat.getName());
        	    String msg = getResources().getString(R.string.Research_completed);

        		// Passes the remaining milliseconds along with the title and text, so the
        		// notification matches the time left on this order.
        		activity.sendLocalNotification(msg, text, milisleft);
            }
        	

	        // Nimmt die detailierte Zeitangabe bis zur Res auf
	        timer = new CountDownTimer(milisleft,1000){
	            @Override
	            public void onFinish() {
	                // At the end the line shows "Done" and the parent is asked for a refresh,
	                // which picks up the finished research.
	                bottom.setText(R.string.Done);
	                parent.addUpdateRequest();
	            }
	            
	            @Override
	            public void onTick(long millisUntilFinished) {
	            	// Berechnung der Uhrzeit
	            	String strTime = StringUtils.formatMillis(millisUntilFinished);
	                // Shows the formatted remaining time followed by the completion date, for
	                // example "04:59 - <date>".
	                bottom.setText(strTime + " - " + DateConverter.convertDateToString(order.getComplete()));
	                
	                // When less than half the order's duration is left and the duration factor is
	                // exactly 1, the speedup button turns into a finish button. For example, a 600
	                // s order has a threshold of 300000 ms, so the swap happens on the first tick
	                // below it and is applied again on every later tick. The null check covers
	                // rows built without an action button.
	                if (KnowledgeResearchingItem.this.action != null
	                        && millisUntilFinished < korder.getDurationInSeconds()*1000L*0.5 && korder.getDurationFactor() == 1) {
	                    KnowledgeResearchingItem.this.action.setOnClickListener(new FinishListener(korder, khabitat));
	                    KnowledgeResearchingItem.this.action.setImageResource(R.drawable.research_finish);
	                }
	            }
	        };
	        timer.start();
        }
        
        bottom.setLayoutParams(fillwrap);
        description.addView(bottom);
        super.addView(description);

        if (withaction) {
            this.action = new ActionView(context);
            // A factor below 1 starts out as "finish". Otherwise the button starts as "speedup",
            // and only a factor of exactly 1 lets the timer switch it to "finish" later.
            if (order.getDurationFactor() < 1) {
                this.action.setOnClickListener(new FinishListener(order, habitat));
                this.action.setImageResource(R.drawable.research_finish);
            }
            else {
                this.action.setOnClickListener(new SpeedupListener(order, habitat));
                this.action.setImageResource(R.drawable.research_speedup);
            }
            super.addView(this.action);
        }
    }
    
    /**
     * Used when the player's gold is below the cost. It shows the cost next to the current gold
     * and, on confirm, leaves the row for the shop.
     */
    public void buyGold(Integer buildSpeedupCost) {
        final com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity activity = (com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity) this
                .getContext();

        String text = activity.getString(R.string.You_need_pd_but_have_only_pd_Do_you_want_to_buy_more_ps,
        	buildSpeedupCost, com.dorrefen.lordsandknights.model.BKServerSession.player.getGold());
        String msg = getResources().getString(R.string.Not_enough_gold);
        activity.showDialog(msg, text,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                    	
                    	// Stops the countdown before navigating away, so it no longer updates this
                    	// row or triggers the parent's refresh.
                    	if (timer != null){
                    		timer.cancel();
                    	}
                    	
                        parent.setLastScrollY();
                    	
                        Intent intent = new Intent(activity, ShopActivity.class);
                    	
                        Bundle b = new Bundle();
                        // The shop receives the icon resource of this research's knowledge type
                        // under the key "backid".
                        b.putInt("backid", KnowledgeUtils.getResources(KnowledgeUtils.getType(kknowledge)).icon);
                        intent.putExtras(b);
                        // The intent is pushed onto the parent's stack before it is shown, so the
                        // stack already holds the shop entry when it appears.
                        parent.getStack().pushStackEntry(intent);
                        parent.showActivity(intent);
                    }
                });
    }
    
    /**
     * The activity must be hosted inside a BKGameUIActivity, because its parent is cast to show
     * the loading screen and supply the progress dialog. The request itself runs in a NetworkTask
     * built on the activity.
     */
    public void speedupNow(final BKTabTitleBarActivity activity, BKServerKnowledge.BKServerKnowledgeOrder order, BKServerHabitat habitat) {
        BKGameUIActivity p = (BKGameUIActivity) activity.getParent();
        p.showLoadingScreen(activity);
        p.setLoadFromServerText();
        activity.new NetworkTask(activity.getIntent().getExtras(), activity.getClass(), true, p.getProgressDialog(),
                this.LOG) {

            @Override
            protected void doNetwork() throws MalformedURLException, IOException, JSONException,
                    NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
                    InvalidLoginException, LostAllHabitatException {
                int f = ConnectionManager.speedupResearch(habitat, order);
                
                
            	// The countdown is cancelled before the result is checked, so it stops even when
            	// the server call fails.
            	if (timer != null){
            		timer.cancel();
            	}
                
                // A result of -1 is turned into a JSONException that carries the last error
                // message, and the NetworkTask is left to handle it.
                if (f == -1) {
                    throw new JSONException(JsonProcessor.getLastErrorMessage());
                }
            }

        }.execute();

    }
    
    /**
     * Follows the same loading-screen and NetworkTask pattern as speedupNow, but calls
     * finishResearch, and on success it can notify right away.
     */
    public void finishNow(final BKTabTitleBarActivity activity, BKServerKnowledge.BKServerKnowledgeOrder order, final BKServerHabitat habitat) {
    	final BKGameUIActivity p = (BKGameUIActivity) activity.getParent();
        p.showLoadingScreen(activity);
        p.setLoadFromServerText();
        activity.new NetworkTask(activity.getIntent().getExtras(), activity.getClass(), true, p.getProgressDialog(),
                this.LOG) {

            @Override
            protected void doNetwork() throws MalformedURLException, IOException, JSONException,
                    NoConnectionToServerException, SessionTimeOutException, InternalErrorException,
                    InvalidLoginException, LostAllHabitatException {
                int f = ConnectionManager.finishResearch(habitat, order);
                
            	if (timer != null){
            		timer.cancel();
            	}
                                
                if (f == -1) {
                    throw new JSONException(JsonProcessor.getLastErrorMessage());
                } else {
                	// Only when the "research_complete" preference is set is the completion notice
                	// sent, because the research is now done.
                	if (PreferencesHelper.checkForKey(KnowledgeResearchingItem.this.getContext(),"research_complete")){
                		
                		// Notification Title und Text erzeugen
                	    String text = KnowledgeResearchingItem.this.getResources().getString(R.string.A_research_completed_in_ps, habitat.getName());
                	    String msg = KnowledgeResearchingItem.this.getResources().getString(R.string.Research_completed);
                		// 1 * 1000 passes one second instead of the remaining time, since the
                		// research completes immediately.
                		activity.sendLocalNotification(msg, text, 1 * 1000);
                	}
                }
            }

        }.execute();

    }

    /**
     * Asks for confirmation, then finishes the order at once or sends the player to buy gold. The
     * order and habitat are fixed when the listener is created.
     */
    private class FinishListener implements OnClickListener {
        private BKServerKnowledge.BKServerKnowledgeOrder order;
        private BKServerHabitat habitat;

        public FinishListener(BKServerKnowledge.BKServerKnowledgeOrder order, BKServerHabitat habitat) {
            this.order = order;
            this.habitat = habitat;
        }

        public void onClick(View view) {
            final com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity activity = (com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity) view
                    .getContext();

            // The order's primary key must be in the session dictionary, because the dialog text
            // uses know straight away.
            final BKServerKnowledge know = com.dorrefen.lordsandknights.model.BKServerSession.knowledgesDictionary.get(this.order.getPrimaryKey());

            String text = activity.getString(R.string.Finishing_the_research_ps_instantly_costs_pd_ps_You_have_pd_ps,
                    activity.getString(KnowledgeUtils.getResources(KnowledgeUtils.getType(know)).name), know.buildSpeedupCost,
                    activity.getString(R.string.Gold), com.dorrefen.lordsandknights.model.BKServerSession.player.getGold(), activity
                            .getString(R.string.Gold));
            activity.showDialog(getResources().getString(R.string.Finish_research), text,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // The cost is compared with the gold at the moment of confirmation.
                            // For example, 10 gold against a cost of 15 calls buyGold(15), while
                            // equal amounts go on to finishNow.
                            if (BKServerSession.player.getGold() < know.buildSpeedupCost) {
                                buyGold(know.buildSpeedupCost);
                            } else {
                                finishNow(activity, order, habitat);
                            }
                        }
                    });
        }
    }

    /**
     * Mirrors FinishListener, but speeds the order up. It charges the same buildSpeedupCost and
     * calls speedupNow when the gold is enough.
     */
    private class SpeedupListener implements OnClickListener {
        private BKServerKnowledge.BKServerKnowledgeOrder order;
        private BKServerHabitat habitat;

        public SpeedupListener(BKServerKnowledge.BKServerKnowledgeOrder order, BKServerHabitat habitat) {
            this.order = order;
            this.habitat = habitat;
        }

        public void onClick(View view) {
            final com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity activity = (com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity) view
                    .getContext();

            final BKServerKnowledge know = com.dorrefen.lordsandknights.model.BKServerSession.knowledgesDictionary.get(this.order.getPrimaryKey());

            String text = activity.getString(R.string.Research_time_reduction_for_ps_costs_pd_ps_You_have_pd_ps,
                    activity.getString(KnowledgeUtils.getResources(KnowledgeUtils.getType(know)).name), know.buildSpeedupCost,
                    activity.getString(R.string.Gold), com.dorrefen.lordsandknights.model.BKServerSession.player.getGold(), activity
                            .getString(R.string.Gold));
            activity.showDialog(getResources().getString(R.string.Speedup_research), text,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // If the gold is too low the shop is offered; an equal or higher
                            // balance starts the speedup request.
                            if (com.dorrefen.lordsandknights.model.BKServerSession.player.getGold() < know.buildSpeedupCost) {
                                buyGold(know.buildSpeedupCost);
                            } else {
                                speedupNow(activity, order, habitat);
                            }
                        }
                    });
        }
    }
}
