package com.draletix.mobile.objects;

/**
 * One sound of a soundboard. name is a string resource name; handle is the activity the toy
 * plays.
 */
public class Sound {
    private String name;
    private String handle;

    public String getName() {
        return name;
    }

    public String getHandle() {
        return handle;
    }
}
