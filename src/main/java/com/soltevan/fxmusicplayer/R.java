package com.soltevan.fxmusicplayer;

public class R {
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

    public void setFlag(int index, boolean isFlag) {
        flags[index] = isFlag;
    }

    public boolean isFlag(int index) {
        return flags[index];
    }

    public static final class anim {
    }
    public static final class array {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
    }
    public static final class id {
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class menu {
    }
    public static final class mipmap {
    }
    public static final class raw {
    }
    public static final class string {
    }
    public static final class style {
    }
    public static final class styleable {
    }
    public static final class xml {
    }
}
