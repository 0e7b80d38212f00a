/*
 * Parses the server's world-list response into two lists of World objects, plus an optional server
 * version and info text. initWithJson must run before the getters, which return null until then.
 * Each World is built from one JSON object and builds its own WorldStatus; id and worldStatus are
 * required, and the other world fields stay null when absent. initWithJson also copies a
 * deviceToken into LoginHelper's static field. World and WorldStatus are inner classes, so each
 * instance is tied to an enclosing Worlds object.
 */
package com.dorrefen.lordsandknights.global;

import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.utils.DateConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Worlds implements Serializable
{
	private static final long serialVersionUID = 1721919553225001979L;

    private List<World> allAvailableWorlds;

    private List<World> loginConnectedWorlds;
    
    private String serverVersion;
    
    private String info;

    public void initWithJson (JSONObject worlds) throws JSONException
    {
        // Placeholders that are replaced only when the matching key is present.
        JSONArray jsonWorldsArray = new JSONArray();
        JSONArray jsonConnectedWorldsArray = new JSONArray();
        
        // Every call replaces both lists with fresh empty ones, so a second call discards the
        // earlier worlds instead of appending.
        this.allAvailableWorlds = new ArrayList<World>();
        this.loginConnectedWorlds = new ArrayList<World>();

        
        // A missing or JSON-null key leaves the list empty, never null.
        if (!worlds.isNull("allAvailableWorlds"))
        {
            jsonWorldsArray = worlds.getJSONArray("allAvailableWorlds");
            
            for (int i=0; i<jsonWorldsArray.length(); i++)
            {
                // Index i always equals the current list size here, so this behaves as a plain
                // append. The cast throws ClassCastException if an element is not a JSON object.
                allAvailableWorlds.add(i, new World((JSONObject) jsonWorldsArray.get(i)));
            }
        }
        
        if (!worlds.isNull("loginConnectedWorlds"))
        {
            jsonConnectedWorldsArray = worlds.getJSONArray("loginConnectedWorlds");
            
            for (int i=0; i<jsonConnectedWorldsArray.length(); i++)
            {
                loginConnectedWorlds.add(i, new World((JSONObject) jsonConnectedWorldsArray.get(i)));
            }
        }
        
        // serverVersion and info are not reset at the start of the call, so if a later response
        // omits them, the earlier values stay.
        if (!worlds.isNull("serverVersion"))
        {
            this.serverVersion = worlds.getString("serverVersion");
        }
        
        // A side effect outside this object: it overwrites LoginHelper's shared device token
        // whenever the response carries one.
        if (!worlds.isNull("deviceToken"))
        {
            LoginHelper.deviceToken = worlds.getString("deviceToken");
        }
       
        if (!worlds.isNull("info"))
        {
            this.info = worlds.getString("info");
        }
    }

    public String getInfo()
    {
        return info;
    }

    public List<World> getAllAvailableWorlds()
    {
        return allAvailableWorlds;
    }

    public List<World> getLoginConnectedWorlds()
    {
        return loginConnectedWorlds;
    }

    public String getServerVersion()
    {
        return serverVersion;
    }

    public class World implements Serializable
    {
        private static final long serialVersionUID = -8107958174262040961L;

        /**
         * Each World holds its own DateConverter, used only to parse lastLoginDate in the JSON
         * constructor.
         */
        private DateConverter dc = new DateConverter();
        
        protected int id;
        
        protected WorldStatus worldStatus;
        
        protected String name;
        
        protected String country;
        
        protected String language;
        
        protected String url;
        
        protected Date lastLoginDate;

        /**
         * Leaves every field at its default: id 0, all others null.
         */
        public World ()
        {
            
        }
        
        public World (JSONObject world) throws JSONException
        {
            this.id = world.getInt("id");
            // Required. getJSONObject throws if the key is missing, and that aborts the whole
            // initWithJson call.
            this.worldStatus = new WorldStatus(world.getJSONObject("worldStatus"));
            
            if (!world.isNull("name"))
            {
                this.name = world.getString("name");
            }
            
            if (!world.isNull("country"))
            {
                this.country = world.getString("country");
            }
            
            if (!world.isNull("language"))
            {
                this.language = world.getString("language");
            }
            
            if (!world.isNull("url"))
            {
                this.url = world.getString("url");
            }
            
            if (!world.isNull("lastLoginDate"))
            {
                // The date string is handed to DateConverter as is; when the key is missing or
                // null, lastLoginDate stays null.
                this.lastLoginDate = dc.convertStringToDate(world.getString("lastLoginDate"));
            }
        }

        public String getName()
        {
            return name;
        }

        public String getCountry()
        {
            return country;
        }

        public WorldStatus getWorldStatus()
        {
            return worldStatus;
        }

        public String getLanguage()
        {
            return language;
        }

        public int getId()
        {
            return id;
        }

        public String getUrl()
        {
            return url;
        }
        
        public Date getLastLoginDate()
        {
            return lastLoginDate;
        }

        /**
         * The only setter, so a login time can be recorded locally without a new response.
         */
        public void setLastLoginDate(Date date)
        {
            this.lastLoginDate = date;
        }
        
    }
    
    public class WorldStatus implements Serializable
    {
        private static final long serialVersionUID = -2067808874045565274L;

        protected int id;
        
        protected String description;

        /**
         * Both keys are required, and a missing one throws JSONException.
         */
        public WorldStatus(JSONObject worldStatus) throws JSONException
        {
            this.id = worldStatus.getInt("id");
            this.description =  worldStatus.getString("description");
        }

        public int getId()
        {
            return id;
        }

        public String getDescription()
        {
            return description;
        }
    }
}
