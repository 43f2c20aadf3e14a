package com.draletix.mobile.objects;

/**
 * One game from games.json. icon is a drawable name; url is opened when an enabled game is
 * chosen.
 */
public class Game {
    private String name;
    private String icon;
    private String url;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
