/*
 * Holds process-wide state as public static fields: login and device strings, the game window,
 * cookies, world lists, the current and selected foreign habitat, the offset between local and
 * server time, and UI flags. Any code can read or overwrite them directly. The methods choose the
 * current habitat by looking it up in BKServerSession.player's habitat dictionary, keyed by
 * habitat id.
 */
package com.dorrefen.lordsandknights.global;

import android.graphics.Point;
import android.view.Window;

import com.dorrefen.lordsandknights.model.BKServerHabitat;
import com.dorrefen.lordsandknights.model.BKServerSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GlobalHelper
{
    private static final String LOG = GlobalHelper.class.getSimpleName();

    
    public static String appLogin;

    public static String appVersion;

    public static boolean devWorldChoosed;
    
    public static String appPhoneModel;

    public static String appPhoneVersion;

    public static Window gameUiWindow;

    /**
     * Starts as an empty list rather than null, so callers can add cookies without a null check.
     */
    public static List<String> cookieList = new ArrayList<String>();

    public static Worlds serverWorlds = new Worlds();

    public static List<Worlds.World> allAvailableWorlds = new ArrayList<Worlds.World>();

    public static List<Worlds.World> loginConnectedWorlds = new ArrayList<Worlds.World>();
    
    public static int timeForSessionUpdate = 0;

    public static BKServerHabitat currentHabitat;
    
    public static BKServerHabitat selectedForeignHabitat;
    
    public static long timeDifferenceBetweenLocalAndServerTime;
    
    public static Point lastMapPoint;

    /**
     * A direct lookup by id. If the id is not in the dictionary, currentHabitat becomes null.
     * BKServerSession.player must already be set.
     */
    public static void setSpecificTestHabitat(int _id)
    {
        Map<Integer, BKServerHabitat> test = BKServerSession.player.getHabitatDictionary();
        currentHabitat = test.get(_id);
    }

    /**
     * Tries the given id first and falls back to whatever value the dictionary's iterator yields
     * first; which habitat that is depends on the map's ordering. If player or its dictionary is
     * null or empty, nothing is assigned and the previous currentHabitat stays. The size check
     * ensures next() has an element.
     */
    public static void initCurrentHabitatWithTheFirstValueInThePlayersHabitatDictionary(int _id)
    {
        if(BKServerSession.player != null && BKServerSession.player.getHabitatDictionary() != null && BKServerSession.player.getHabitatDictionary().size() > 0)
        {
            currentHabitat = BKServerSession.player.getHabitatDictionary().get(_id);
            if(currentHabitat == null)
            {
                Iterator<BKServerHabitat> habenum = BKServerSession.player.getHabitatDictionary().values().iterator();
                currentHabitat = habenum.next();
            }
        }
    }

    /*
     * Re-fetches the current habitat from the player's habitat dictionary by its id.
     */
    public static void updateCurrentHabitat()
    {
        if (currentHabitat != null)
        {
            // The id is read before the reassignment, because the lookup replaces the held object
            // with the one now stored under that id. If that id is gone, currentHabitat becomes
            // null.
            int curHabId = currentHabitat.getId();

            Map<Integer, BKServerHabitat> habDic = BKServerSession.player.getHabitatDictionary();

            currentHabitat = habDic.get(curHabId);
        }
    }
    
    public static void setNewCurrentHabitat(BKServerHabitat _habitat)
    {
        currentHabitat = _habitat;
    }
    
    public static long timerForStartBattleCounter = (long) 0;
    
    public static Boolean nickNameChanged = true;
    
    public static Boolean closeApp = false;
    
    public static boolean backToClickedCastle = false;
    
    public static boolean currentHabitatChanged = false;
    
    public static String getLog()
    {
        return LOG;
    }

    
}
