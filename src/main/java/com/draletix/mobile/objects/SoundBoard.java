package com.draletix.mobile.objects;

import java.util.List;

/**
 * One soundboard from soundboard.json. name is a string resource name, icon a drawable name.
 */
public class SoundBoard {
    private int id;
    private String name;
    private String icon;
    private List<Sound> sounds;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Sound> getSounds() {
        return sounds;
    }
}
