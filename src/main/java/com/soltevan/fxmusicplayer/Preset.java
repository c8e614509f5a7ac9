/*
 * Holds one named preset: 20 float values and 20 bypass flags, both indexed 0 to 19 by slot;
 * values start at 0 and flags at false, and any index outside that range throws
 * ArrayIndexOutOfBoundsException.
 */
package com.soltevan.fxmusicplayer;

public class Preset {
    private String name;
    private float[] values = new float[20];
    private boolean[] flags = new boolean[20];

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setValue(int index, float value) {
        values[index] = value;
    }

    public float getValue(int index) {
        return values[index];
    }

    public void setBypassed(int index, boolean bypassed) {
        flags[index] = bypassed;
    }

    public boolean isBypassed(int index) {
        return flags[index];
    }
}
