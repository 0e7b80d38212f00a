/*
 * Shows a paged ranking of alliances centred on one alliance, taken from the intent's "rank" and
 * "id" extras, and opens an alliance profile when a row is tapped. Each load runs on a background
 * thread that asks ConnectionManager for a rank range, then posts back to the UI thread to merge
 * the batch into rankList, choose a 50-row slice of it and rebuild the rows. The server rank range
 * lives in currentStartPosition and currentEndPosition, which getStartValue and getEndValue derive
 * from the ranks already held. tableStartPosition and tableEndPosition index the visible slice of
 * rankList. Previous and Next first move that slice over data already held and fetch only when it
 * runs past either end, and actionState records which load ran last so scroll can centre the view
 * or jump to its bottom or top.
 */
package com.dorrefen.lordsandknights.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.model.BKServerAlliance;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.view.ButtonItem;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.RankItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class BKAllianceRangePositionViewActivity extends
        BKTabTitleBarActivity {

    /**
     * Parent screen that owns the title bar, the loading screen and the back stack; initTitleBar
     * sets it, so that call has to come before any other use.
     */
    private BKGameUIActivity act;

    /**
     * Tag passed with every error to showError.
     */
    private final String LOG = BKAllianceRangePositionViewActivity.class.getSimpleName();

    private ScrollView scroller;

    private ItemList rankingList;

    /**
     * Containers for the Previous and Next buttons; disablePrevButton hides first when nothing
     * lies before the loaded ranks.
     */
    private ItemList first, last;

    private LinearLayout table;

    /**
     * Rank from the intent; 0 turns off the extra forward loading in showTable, and the starting
     * rank then defaults to 1.
     */
    private int allyrank;

    /**
     * Distance stepped back from the first held rank when paging backwards without a pending
     * emptyArray step.
     */
    private int itemsToFetch = 50;

    /**
     * Row offset of the target alliance within the shown slice, set by initTable and read by
     * scroll to centre that row.
     */
    private int scrollPos;

    /**
     * Which load ran last: 0 is the initial load, 1 is Previous and 2 is Next; scroll uses it to
     * centre the view or jump to its bottom or top.
     */
    private int actionState;

    private ButtonItem buttonAction;

    private RankItem step;

    /**
     * Set by any failed request and cleared only in onResume, so after a failure loadPrevBatch and
     * loadNextBatch do not merge anything until the screen is resumed.
     */
    private boolean errorThrown;

    /**
     * Alliance to centre on; -1 when the intent has no id.
     */
    private int allianceID;

    /**
     * Drawable id for the back button or, when absent, the string id for its text.
     */
    private int backImageId;

    private int currentRank;

    /**
     * Inclusive start index of the shown slice of rankList; it can be negative for a moment while
     * Previous is handled.
     */
    private Integer tableStartPosition;

    /**
     * Exclusive end index of the shown slice; initTable clamps it to the list size.
     */
    private Integer tableEndPosition;

    /**
     * First rank of the next server request.
     */
    private int currentStartPosition;

    /**
     * Upper rank bound of the next server request.
     */
    private int currentEndPosition;

    /**
     * Set by checkResultArray when a backward batch starts at the same rank as rankList. The next
     * getStartValue and getEndValue pair then moves both bounds 50 lower, and getEndValue clears
     * the flag.
     */
    private boolean emptyArray = false;

    /**
     * When true, getStartValue and getEndValue take their backward branch even when asked to go
     * forward.
     */
    private boolean stopFetching = false;

    /**
     * Direction of the latest bounds computation; afterLoadingBatch merges only when it is true.
     */
    private boolean forward = true;

    /**
     * Index of the target alliance in rankList, -1 until showTable finds it.
     */
    private int currentIndex = -1;

    /**
     * Latest batch from the server, null after a failed request.
     */
    private List<BKServerAlliance> _rankList;

    /**
     * Every alliance loaded so far, in rank order: forward batches are appended and backward
     * batches prepended.
     */
    private List<BKServerAlliance> rankList = new ArrayList<BKServerAlliance>();

    /**
     * Before it pushes the profile, the top back-stack entry is replaced by a ranking screen
     * centred on the tapped alliance, so leaving the profile returns to the ranking at that
     * alliance.
     */
    private OnClickListener positonButtonClickHandler = new OnClickListener() {
        public void onClick(View v) {
            BKServerAlliance ally = (BKServerAlliance) v.getTag();
            int allyID = ally.getId();
            int allyPos = ally.getRank();

            final Intent lastRankingIntent = new Intent(act,
                    BKAllianceRangePositionViewActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("rank", allyPos);
            bundle.putInt("id", allyID);
            bundle.putInt("backid", com.dorrefen.lkclientbeta.R.drawable.baralliance);
            lastRankingIntent.putExtras(bundle);
            act.getStack().changeLastStackEntry(lastRankingIntent);

            final Intent intent = new Intent(act,
                    com.dorrefen.lordsandknights.activities.BKAllianceProfileActivity.class);
            final Bundle extras = new Bundle();
            extras.putInt("id", allyID);
            extras.putInt("backstring", R.string.Ranking);
            intent.putExtras(extras);
            act.getStack().pushStackEntry(intent);
            act.showActivity(intent);
        }
    };

    /**
     * Both back-button variants set up in initTitleBar use this handler.
     */
    private OnClickListener titleBarLeftButtonClickHandler = new OnClickListener() {
        public void onClick(View v) {
            act.switchBackToLastView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because it sets act, which the later steps use.
        this.initTitleBar(getResources().getString(R.string.Ranking), false);

        final Intent intent = getIntent();
        this.allyrank = intent.getExtras().getInt("rank");
        this.allianceID = this.getIntent().getExtras().getInt("id", -1);
        this.setCurrentRank(allyrank);
        // A rank of 0 makes the range start from rank 1.
        if (allyrank == 0) {
            this.setCurrentRank(1);
        }
        // The first slice shows rows 0 to 49 of rankList.
        this.tableStartPosition = 0;
        this.tableEndPosition = 50;
        // Reads currentRank, so it has to follow the adjustment above.
        this.initInitialValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rows are unbound and the loading screen is shown; after the next resume, the loadRanking
        // call removes it again when its result is posted.
        unbind(findViewById(R.id.bk_scrolltable));
        act.showLoadingScreen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.errorThrown = false;
        // Calls setContentView again, so rankingList, scroller and the Previous and Next items are
        // new objects after every resume.
        this.initButtons();

        // The request runs off the UI thread, and loadRanking posts its own results back to it.
        Thread backgroundThread = new Thread(new Runnable() {

            public void run() {
                loadRanking();
            }
        });
        backgroundThread.start();
        // Runs at once but does nothing while rankingList has no rows; loadRanking calls it again
        // after it builds them.
        scroll();
    }

    public void scroll() {
        if ((rankingList != null) && (rankingList.getSize() > 0)) {
            // The player's own alliance with 0 points is centred as if it were on row 1.
            if ((BKServerSession.player.getAlliance() != null)
                    && (this.allianceID == BKServerSession.player.getAlliance().getId())
                    && (BKServerSession.player.getAlliance().getPoints() == 0)) {
                scrollPos = 1;
            }
            if (scroller != null) {
                scroller.post(new Runnable() {
                    public void run() {
                        if (actionState == 0) {
                            // Takes the average row height times the target's offset. Example: a
                            // measured height of 5000 over 50 rows gives 100 per row; with
                            // scrollPos 20 that is 2000, plus 100, minus half of an 800-pixel
                            // viewport (400) and a 50-pixel title bar, so scrollTo(0, 1650).
                            int itemHeight = rankingList.getMeasuredHeight()
                                    / rankingList.getSize();
                            itemHeight = itemHeight * scrollPos;
                            scroller.scrollTo(0, (int) (itemHeight + 100
                                    - (scroller.getBottom() - scroller.getTop())
                                    * 0.5 - act.getTitleBarHeight()));
                        } else if (actionState == 1) {
                            scroller
                                    .scrollTo(0, rankingList.getMeasuredHeight() + 100);
                        } else {
                            scroller.scrollTo(0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * With a "backid" extra the left button shows that drawable; otherwise the "backstring" extra
     * is read as a string resource and shown as button text.
     */
    public void initTitleBar(String title, boolean showResources) {
        this.act = (BKGameUIActivity) this.getParentActivity();
        act.initTitleBar(title, showResources);
        this.backImageId = this.getIntent().getIntExtra("backid", -1);
        if (this.backImageId == -1) {
            this.backImageId = this.getIntent().getIntExtra("backstring", -1);
            act.showTitleBarButtons(0);
            act.changeTitleBarLeftButtonText(this.getString(this.backImageId));
            act.getTitleBarLeftTextButton().setOnClickListener(titleBarLeftButtonClickHandler);
        } else {
            act.showTitleBarButtons(0);
            act.changeIcons(this.backImageId, 0);
            act.getTitleBarLeftButton().setOnClickListener(titleBarLeftButtonClickHandler);
        }
    }

    /**
     * Puts a 25-rank margin on each side. Example: rank 100 gives 75..125, and rank 10 gives 1..51
     * because the start is raised to 1 and the end to 51.
     */
    public void initInitialValues() {
        this.currentStartPosition = this.getCurrentRank() - 25;
        if (this.currentStartPosition < 1) {
            this.currentStartPosition = 1;
        }
        this.currentEndPosition = this.getCurrentRank() + 25;
        if (this.currentEndPosition < 51) {
            this.currentEndPosition = 51;
        }
    }

    /**
     * Merges _rankList into rankList only for forward loads; loadPrevBatch prepends backward
     * batches itself. A null batch shows the no-connection dialog.
     */
    public void afterLoadingBatch() {
        List<BKServerAlliance> temprankList = new ArrayList<BKServerAlliance>();
        if ((forward == true) && (currentIndex == -1)) {
            // While the target's index is still unknown and rows are already held, batch entries
            // are appended up to the target alliance but not including it.
            if (rankList.size() > 0) {
                for (int i = 0; i < _rankList.size(); i++) {
                    BKServerAlliance alliance = _rankList.get(i);
                    if (alliance.getId() != allianceID) {
                        temprankList.add(alliance);
                    } else {
                        break;
                    }
                }
                rankList.addAll(temprankList);
            } else {
                if (_rankList != null) {
                    rankList.addAll(_rankList);
                } else {
                    showErrorDialog(R.string.no_connection_to_server_text);
                }
            }
        } else if (forward == true) {
            if (_rankList != null) {
                for (BKServerAlliance alliance : _rankList) {
                    if (!containsAlliance(alliance.getId())) {
                        rankList.add(alliance);
                    }
                }
            } else {
                showErrorDialog(R.string.no_connection_to_server_text);
            }
        }
    }

    /**
     * modus 0 is the initial load, 1 is Previous and 2 is Next. It either asks for more rows or
     * draws the current slice.
     */
    public void showTable(int modus) {
        boolean mustLoadNext = false;
        // Scans rankList for the target alliance's index.
        if (currentIndex == -1) {
            for (int i = 0; i < rankList.size(); i++) {
                BKServerAlliance alliance = rankList.get(i);
                if (alliance.getId() == allianceID) {
                    currentIndex = i;
                }
            }
            // When the target is not held, modus becomes 1, so no new load thread starts and the
            // slice is left as it is.
            if (currentIndex == -1) {
                modus = 1;
            }
        }
        // More data is wanted while fewer than 25 alliances follow the target, unless the intent
        // rank was 0.
        if ((allyrank != 0)
                && ((currentIndex == -1) || (rankList.size() - currentIndex < 25))) {
            mustLoadNext = true;
        }
        if (mustLoadNext) {
            // For modus 0 the new range feeds a fresh loadRanking, which calls showTable(0) again,
            // so loading repeats until 25 rows follow the target or a batch comes back empty or
            // fails. For modus 1 and 2 only the bounds change here and the table is not rebuilt.
            currentStartPosition = getStartValue(((modus == 0) || (modus == 2)) ? true : false);
            currentEndPosition = getEndValue(((modus == 0) || (modus == 2)) ? true : false) + 1;
            if (modus == 0) {
                new Thread(new Runnable() {
                    public void run() {
                        loadRanking();
                    }
                }).start();
            }
        } else {
            if (modus == 0) { 
                // Centres a 50-row slice on the target. Example: index 10 in 100 entries gives
                // 0..35, which is widened to 0..50; index 60 gives 35..85.
                tableStartPosition = currentIndex - 25;
                if (tableStartPosition < 0) {
                    tableStartPosition = 0;
                }
                tableEndPosition = currentIndex + 25;
                if (tableEndPosition > rankList.size()) {
                    tableEndPosition = rankList.size();                
                } else if (tableEndPosition < 50) {
                    tableEndPosition = 50;
                }    
            }   
            initTable(rankList);
        }
    }

    public void initButtons() {
        // Inflates the layout and adds the Previous and Next buttons; it runs on every resume.
        this.setContentView(com.dorrefen.lkclientbeta.R.layout.bk_range_position_screen);
        scroller = (ScrollView) this.findViewById(com.dorrefen.lkclientbeta.R.id.bk_scrolltable);
        table = (LinearLayout) this.findViewById(com.dorrefen.lkclientbeta.R.id.titleBarLayout);
        first = (ItemList) table.findViewById(com.dorrefen.lkclientbeta.R.id.previousButton);
        last = (ItemList) table.findViewById(com.dorrefen.lkclientbeta.R.id.nextButton);
        rankingList = (ItemList) table.findViewById(com.dorrefen.lkclientbeta.R.id.ranking_list);
        buttonAction = new ButtonItem(this, getResources().getString(R.string.Previous));
        buttonAction.setOnClickListener(buttonPrevClickHandler);
        first.addItem(buttonAction);
        // buttonAction is reused, holding first the Previous item and then the Next item.
        buttonAction = new ButtonItem(this, getResources().getString(R.string.Next));
        buttonAction.setOnClickListener(buttonNextClickHandler);
        last.addItem(buttonAction);
    }

    /**
     * Runs on a background thread. On the UI thread it merges the batch and builds the table only
     * when the batch has rows, but it always scrolls and removes the loading screen.
     */
    public void loadRanking() {
        actionState = 0;
        this._rankList = this.serverRequestShowRankingFrom(this.currentStartPosition,
                this.currentEndPosition);
        runOnUiThread(new Runnable() {
            public void run() {
                if ((_rankList != null) && (_rankList.size() > 0)) {
                    afterLoadingBatch();
                    disablePrevButton(currentStartPosition);
                    showTable(0);
                }
                scroll();
                act.destroyLoadingScreen();
            }
        });
    }

    /**
     * Returns false when the batch is null or empty, or when its first rank equals the first rank
     * already held. That second case also sets emptyArray so the next bounds move 50 lower.
     */
    public boolean checkResultArray() {
        boolean result = true;
        if (_rankList == null || _rankList.size() == 0) {
            result = false;
        } else if (rankList != null && rankList.size() > 0) {
            if (rankList.get(0).getRank() == _rankList.get(0).getRank()) {
                emptyArray = true;
                result = false;
            }
            return result;
        }
        return result;
    }

    public void disablePrevButton(Integer startPosition) {
        // Previous is hidden only when the server range starts at rank 1 and the slice starts at
        // index 0.
        if ((startPosition == 1) && (tableStartPosition == 0)) {
            first.setVisibility(ItemList.GONE);
        } else {
            first.setVisibility(ItemList.VISIBLE);
        }
    }

    /**
     * Pages back before the first loaded rank. Nothing is loaded once the start position is 1, and
     * the loading screen shown by the caller is then removed.
     */
    public void loadPrevBatch() {
        actionState = 1;
        if (currentStartPosition != 1) {
            // The start must come before the end: getEndValue clears emptyArray, which
            // getStartValue also reads.
            Integer fromPosition = getStartValue(false);
            Integer toPosition = getEndValue(false);
            currentStartPosition = fromPosition;
            // A start pushed below zero by the emptyArray step is raised back to 1.
            if (currentStartPosition < 0) {
                currentStartPosition = 1;
            }

            _rankList = serverRequestShowRankingFrom(currentStartPosition, toPosition);
            // After a failure nothing is merged; only the loading screen is removed.
            if (!errorThrown) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        afterLoadingBatch();
                        // A batch that adds nothing new triggers another request straight away on
                        // a background thread, with the bounds shifted by the emptyArray logic.
                        if (!checkResultArray()) {
                            new Thread(new Runnable() {
                                public void run() {
                                    loadPrevBatch();
                                }
                            }).start();
                        } else {
                            // Example: rankList begins at rank 101 and the request was 51..100. 50
                            // entries are prepended, so difference is 50, and the slice -50..0 set
                            // by Previous becomes 0..50, showing ranks 51 to 100.
                            int count = rankList.size();
                            rankList.addAll(0, _rankList);
                            int difference = rankList.size() - count;
                            tableStartPosition += difference;
                            if (tableStartPosition < 0) {
                                tableStartPosition = 0;
                            }
                            tableEndPosition += difference;
                            if (tableEndPosition < 50) {
                                tableEndPosition = 50;
                            }
                            showTable(1);
                            // The newly shown rows come before the ones seen last, so the view
                            // jumps to the bottom, next to where the user was.
                            scroller.scrollTo(0, rankingList.getMeasuredHeight() + 100);
                            act.destroyLoadingScreen();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        act.destroyLoadingScreen();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    act.destroyLoadingScreen();
                }
            });
        }
    }

    public void loadNextBatch() {
        // Runs on a background thread. The range starts just after the last held rank, the merge
        // drops alliances already held, and showTable(2) gets the slice that the Next button set.
        actionState = 2;
        Integer fromPosition = getStartValue(true);
        Integer toPosition = getEndValue(true);
        currentEndPosition = toPosition;
        _rankList = serverRequestShowRankingFrom(fromPosition, currentEndPosition);

        runOnUiThread(new Runnable() {
            public void run() {
                if (!errorThrown) {
                    afterLoadingBatch();
                    showTable(2);
                    scroller.scrollTo(0, 0);
                }
                act.destroyLoadingScreen();
            }
        });
    }

    /**
     * Also stores the direction in forward, which afterLoadingBatch reads. Forward: the last held
     * rank plus the number of held alliances sharing it, e.g. a last rank of 100 held by two
     * alliances gives 102. Backward: the first held rank minus itemsToFetch, floored at 1, e.g.
     * 101 gives 51; with emptyArray set, currentStartPosition itself drops by 50 and is used
     * instead. With nothing held, backward is currentStartPosition minus 50 floored at 1, and
     * forward is 1 when currentRank is below 25, otherwise currentRank.
     */
    public int getStartValue(boolean forwarding) {
        int nextStartPosition = 0;
        forward = forwarding;
        int count = 0;
        if (rankList.size() > 0) {
            if (forwarding && !stopFetching) {
                nextStartPosition = rankList.get(rankList.size() - 1).getRank();
                for (BKServerAlliance alliance : rankList) {
                    if (alliance.getRank() == nextStartPosition) {
                        count++;
                    }
                }
                nextStartPosition = nextStartPosition + count; 
                return nextStartPosition;
            } else {
                nextStartPosition = rankList.get(0).getRank() - itemsToFetch;
                for (BKServerAlliance alliance : rankList) {
                    if (alliance.getRank() == nextStartPosition) {
                        count++;
                    }
                }
                if (nextStartPosition - count < 1) {
                    nextStartPosition = 1;
                }
                if (emptyArray) {
                    currentStartPosition -= 50;
                    nextStartPosition = currentStartPosition;
                }

            }
        } else if (!forwarding) {
            nextStartPosition = currentStartPosition - 50;
            if (nextStartPosition <= 0) {
                nextStartPosition = 1;
            }
        } else {
            if (this.getCurrentRank() < 25) {
                nextStartPosition = 1;
            } else {
                nextStartPosition = this.getCurrentRank();
            }
        }
        return nextStartPosition;
    }

    /**
     * Forward: the last held rank plus its ties plus 50, e.g. 100 held by one alliance gives 151.
     * Backward: one below the first held rank, e.g. 100 for 101; with emptyArray set,
     * currentEndPosition drops by 50 and the flag is cleared. With nothing held, backward is
     * currentEndPosition minus 50 (50 when that is at most 0), and forward is 50 when currentRank
     * is below 50, otherwise currentRank plus 50.
     */
    public int getEndValue(boolean forwarding) {
        int count = 0;
        int nextEndPosition = 0;
        forward = forwarding;
        if (rankList.size() > 0) {
            if (forwarding && !stopFetching) {
                nextEndPosition = rankList.get(rankList.size() - 1).getRank();
                for (BKServerAlliance alliance : rankList) {
                    if (alliance.getRank() == nextEndPosition) {
                        count++;
                    }
                }
                nextEndPosition = nextEndPosition + count + 50;
            } else {

                if (emptyArray) {
                    currentEndPosition -= 50;
                    emptyArray = false;
                    nextEndPosition = currentEndPosition;
                } else {
                    nextEndPosition = rankList.get(0).getRank() - 1;
                }
            }
        } else if (!forwarding) {
            nextEndPosition = currentEndPosition - 50;
            if (nextEndPosition <= 0) {
                nextEndPosition = 50;
            }
        } else {
            if (this.getCurrentRank() < 50) {
                nextEndPosition = 50;
            } else {
                nextEndPosition = this.getCurrentRank() + 50;
            }
        }
        return nextEndPosition;
    }

    /**
     * Called off the UI thread; it stores the batch in _rankList as well as returning it. A null
     * reply becomes NoConnectionToServerException so it shares the handlers below. Every failure
     * sets errorThrown and is reported through showError with the parent's progress dialog, and
     * null is then returned.
     */
    public List<BKServerAlliance> serverRequestShowRankingFrom(int from, int to) {
        try {
            // Cleared first so that a failed call leaves null rather than the previous batch.
            _rankList = null;
            act.setLoadFromServerText();
            _rankList = ConnectionManager.getAllianceRankingListPortion(from, to);
            if (_rankList == null) {
                this.errorThrown = true;
                throw new NoConnectionToServerException();
            }
        } catch (MalformedURLException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (IOException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (JSONException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (NoConnectionToServerException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (SessionTimeOutException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (InternalErrorException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (InvalidLoginException e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (Exception e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        } catch (Error e) {
            errorThrown = true;
            this.showError(this.LOG, e, act.getProgressDialog());
        }
        return _rankList;
    }

    /**
     * Rebuilds the rows from tableStartPosition up to tableEndPosition and stops at a null entry.
     * The target's offset from the slice start goes into scrollPos, and its row is green only when
     * it is the player's own alliance.
     */
    public void initTable(List<BKServerAlliance> aRankList) {
        this.scrollPos = 0;
        BKServerAlliance _ally;
        int textcolor;
        int colorgreen = getResources().getColor(R.color.txt_green);
        int colorblack = getResources().getColor(R.color.Schwarz);
        // Writes the clamped value back to the field, so later paging starts from the real list
        // size.
        if (aRankList.size() < tableEndPosition) {
            tableEndPosition = aRankList.size();
        }
        int maxRowCount = tableEndPosition;
        int startRowCount = tableStartPosition;

        rankingList.removeAllViews();
        for (int i = startRowCount; i < maxRowCount; i++) {
            _ally = aRankList.get(i);
            if (_ally == null) {
                break;
            }
            textcolor = colorblack;
            if (this.allianceID == _ally.getId()) {
                if ((BKServerSession.player.getAlliance() != null)
                        && (_ally.getId() == BKServerSession.player.getAlliance().getId())) {
                    textcolor = colorgreen;
                }
                scrollPos = i - startRowCount;
            }

            // The alliance set as the tag is what positonButtonClickHandler reads on a tap.
            step = new RankItem(this, _ally.getRank() + ". " + _ally.getName(), _ally.getPoints()
                    + " " + this.getResources().getString(R.string.Points), textcolor);
            step.setTag(_ally);
            step.setOnClickListener(positonButtonClickHandler);
            rankingList.addItem(step);
        }
        this.disablePrevButton(currentStartPosition);
    }
    /**
     * Both comparators give the same ascending order by rank.
     */
    final Comparator<BKServerAlliance> ORDER_RANKLIST_BY_PREV = new Comparator<BKServerAlliance>() {

                                                                  public int compare(
                                                                          BKServerAlliance one,
                                                                          BKServerAlliance two) {
                                                                      Integer firstScore = new Integer(
                                                                              one.getRank());
                                                                      Integer secondScore = new Integer(
                                                                              two.getRank());
                                                                      return firstScore
                                                                              .compareTo(secondScore);
                                                                  }
                                                              };
    final Comparator<BKServerAlliance> ORDER_RANKLIST_BY_NEXT = new Comparator<BKServerAlliance>() {

                                                                  public int compare(
                                                                          BKServerAlliance one,
                                                                          BKServerAlliance two) {
                                                                      Integer firstScore = new Integer(
                                                                              one.getRank());
                                                                      Integer secondScore = new Integer(
                                                                              two.getRank());
                                                                      return firstScore
                                                                              .compareTo(secondScore);
                                                                  }
                                                              };

    private boolean containsAlliance(int id) {
        for (BKServerAlliance alliance : rankList) {
            if (alliance.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place, ascending by rank.
     */
    public void sortRankPrev(List<BKServerAlliance> rankList) {
        Collections.sort(rankList, ORDER_RANKLIST_BY_PREV);
    }

    public void sortRankNext(List<BKServerAlliance> rankList) {
        Collections.sort(rankList, ORDER_RANKLIST_BY_NEXT);
    }

    /**
     * Moves the slice back 50 rows. Example: slice 50..100 becomes 0..50 and is drawn from held
     * rows with the view at the bottom; slice 0..50 becomes -50..0, whose end is below 50, so
     * loadPrevBatch fetches the earlier ranks behind the loading screen.
     */
    private OnClickListener buttonPrevClickHandler = new OnClickListener() {
        public void onClick(View v) {
            tableStartPosition = tableStartPosition - 50;
            tableEndPosition = tableEndPosition - 50;
            if (tableEndPosition < 50) {
                act.showLoadingScreen(v.getContext());
                Thread backgroundThread = new Thread(new Runnable() {
                    public void run() {
                        loadPrevBatch();
                    }
                });
                backgroundThread.start();
            } else {
                disablePrevButton(currentStartPosition);
                showTable(1);
                scroller.scrollTo(0, rankingList.getMeasuredHeight() + 100);
            }
        }
    };

    /**
     * Moves the slice forward 50 rows and fetches only when the new end passes the held count.
     * Example with 100 held: 0..50 becomes 50..100 and is drawn locally; 50..100 becomes 100..150,
     * so loadNextBatch runs.
     */
    private OnClickListener buttonNextClickHandler = new OnClickListener() {
        public void onClick(View v) {
            int currentSize = rankList.size();
            tableStartPosition = tableStartPosition + 50;
            tableEndPosition = tableEndPosition + 50;
            if (tableEndPosition > currentSize) {
                act.showLoadingScreen(v.getContext());
                Thread backgroundThread = new Thread(new Runnable() {
                    public void run() {
                        loadNextBatch();
                    }
                });
                backgroundThread.start();
            } else {
                disablePrevButton(currentStartPosition);
                showTable(2);
                scroller.scrollTo(0, 0);
            }
        }
    };

    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }
}
