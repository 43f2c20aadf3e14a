package com.draletix.mobile.objects;

/**
 * One story from stories.json. name starts as a string resource name and DataManager replaces
 * it with the text; handle is the activity the toy plays.
 */
public class Story {
    private String name;
    private String handle;
    private boolean unlocked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandle() {
        return handle;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
