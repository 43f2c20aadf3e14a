/*
 * Loads the app's static content once per process: soundboards, games, FAQs and stories are parsed
 * from JSON assets, and the device's time zones are listed and sorted by raw offset. loadData
 * fills every field under a lock, after which the getters hand out the loaded lists directly. FAQ
 * and story text in the assets holds string resource names, which are swapped for localized
 * strings from the application context during loading. Before loadData has run, the list getters
 * return null, getSoundboard returns null and getTimeZoneIndex returns 0.
 */
package com.draletix.mobile.managers;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.draletix.android.Application;
import com.draletix.mobile.objects.Game;
import com.draletix.mobile.objects.SoundBoard;
import com.draletix.mobile.objects.Story;
import com.draletix.mobile.ui.vg1.fragment.faq.Faq;
import com.draletix.mobile.utils.JsonUtil;
import com.draletix.mobile.utils.Util;
import com.draletix.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public enum DataManager {
    INSTANCE;

    private List<SoundBoard> soundboards;
    private List<Game> games;
    private List<TimeZone> timeZones;
    private ArrayList<Faq> faqs;
    private ArrayList<Story> stories;
    private HashMap<TimeZone, Integer> timeZoneIndexMap;
    /**
     * Only ever set to true, so the loaders run at most once per process.
     */
    private boolean isDataLoaded = false;

    public void loadData() {
        synchronized (this) {
            if (!isDataLoaded) {
                // The flag is set before the loaders run, so later calls skip loading even if one
                // of the loaders throws.
                isDataLoaded = true;
                loadSoundboards();
                loadGames();
                loadTimeZones();
                loadFaqs();
                loadStories();
            }
        }
    }

    private void loadStories() {
        Type listType = new TypeToken<ArrayList<Story>>() {
        }.getType();
        stories = JsonUtil.fromJson(Utils.readFileAsStringFromAssets("gamebud/data/stories.json"), listType);

        Context context = Application.INSTANCE.getApplicationContext();
        for (Story story : stories) {
            // The name read from JSON is treated as a resource name: Util.getStringResIdForName
            // turns it into an id, and the stored name becomes the localized string for that id.
            story.setName(context.getString(Util.getStringResIdForName(context, story.getName())));
        }
    }

    private void loadSoundboards() {
        Type listType = new TypeToken<ArrayList<SoundBoard>>() {
        }.getType();
        soundboards = JsonUtil.fromJson(Utils.readFileAsStringFromAssets("gamebud/data/soundboard.json"), listType);
    }

    private void loadGames() {
        Type listType = new TypeToken<ArrayList<Game>>() {
        }.getType();
        games = JsonUtil.fromJson(Utils.readFileAsStringFromAssets("gamebud/data/games.json"), listType);
    }

    private void loadTimeZones() {
        String[] ids = TimeZone.getAvailableIDs();
        this.timeZones = new ArrayList<>(ids.length);
        for (String id : ids) {
            this.timeZones.add(TimeZone.getTimeZone(id));
        }

        // Sorts by ascending raw offset, ignoring daylight saving, so a zone at -18,000,000 ms
        // comes before one at 0. Collections.sort is stable, so zones with equal offsets keep the
        // order of getAvailableIDs. The subtraction cannot overflow because raw offsets stay
        // within a day in milliseconds.
        Collections.sort(this.timeZones, (o1, o2) -> o1.getRawOffset() - o2.getRawOffset());

        // Reverse lookup from a zone to its position in the sorted list; if two entries are equal
        // as keys, the later index overwrites the earlier one.
        this.timeZoneIndexMap = new HashMap<>(this.timeZones.size());
        for (int i = 0; i < this.timeZones.size(); i++) {
            this.timeZoneIndexMap.put(this.timeZones.get(i), i);
        }
    }

    private void loadFaqs() {
        Type listType = new TypeToken<ArrayList<Faq>>() {
        }.getType();
        faqs = JsonUtil.fromJson(Utils.readFileAsStringFromAssets("gamebud/data/faqs.json"), listType);

        Context context = Application.INSTANCE.getApplicationContext();
        for (Faq faq : faqs) {
            faq.setQuestion(context.getString(Util.getStringResIdForName(context, faq.getQuestion())));
            faq.setAnswer(context.getString(Util.getStringResIdForName(context, faq.getAnswer())));
        }
    }

    /**
     * The getters return the internal lists themselves, so every caller shares the same list
     * objects.
     */
    public List<SoundBoard> getSoundboards() {
        return soundboards;
    }

    /**
     * Linear search that returns the first soundboard whose id matches, or null when none matches
     * or the data is not loaded yet.
     */
    public SoundBoard getSoundboard(int soundboardId) {
        if (soundboards != null) {
            for (SoundBoard soundBoard : soundboards) {
                if (soundBoard.getId() == soundboardId) {
                    return soundBoard;
                }
            }
        }
        return null;
    }

    public List<Game> getGames() {
        return games;
    }

    public List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public List<Faq> getFaqs() {
        return faqs;
    }

    /**
     * Returns 0 for the first zone, which has the lowest offset, and also for an unknown zone or
     * before loading, so callers cannot tell these cases apart.
     */
    public int getTimeZoneIndex(TimeZone timeZone) {
        if (timeZoneIndexMap != null) {
            Integer index = timeZoneIndexMap.get(timeZone);
            if (index != null) {
                return index;
            }
        }
        return 0;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }

    public void testTimeZone() {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> timeZones = JsonUtil.fromJson(Utils.readFileAsStringFromAssets("gamebud/data/timezones_server.json"), listType);

        String[] ids = TimeZone.getAvailableIDs();
        ArrayList<String> androidTimeZones = new ArrayList<>(Arrays.asList(ids));

        HashSet<String> set1 = new HashSet<>(timeZones);
        HashSet<String> set2 = new HashSet<>(androidTimeZones);

        HashSet<String> inter = new HashSet<>();
        HashSet<String> missing = new HashSet<>();
        for (String id : set2) {
            if (set1.contains(id)) {
                inter.add(id);
            } else {
                missing.add(id);
            }
        }

        HashSet<String> mismatched = new HashSet<>();
        for (String id : set1) {
            if (!set2.contains(id)) {
                mismatched.add(id);
            }
        }

        Timber.d("Check");
    }
}
