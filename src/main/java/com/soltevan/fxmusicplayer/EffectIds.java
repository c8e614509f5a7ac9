package com.soltevan.fxmusicplayer;

/**
 * Effect types given to EffectControl.setEffect, in the order of its switch (so each type equals
 * the effectId it gets), the band names ControlPanel and ControlPanelS bind by index, and the
 * ValueStepper range modes.
 */
public final class EffectIds {
    public static final int BASS_BOOST = 1;
    public static final int SURROUND = 2;
    public static final int VIRTUALIZER = 3;
    public static final int REVERB = 4;
    public static final int PITCH = 5;
    public static final int EQUALIZER = 6;
    public static final int VIRTUAL_FEEDBACK = 7;
    public static final int KARAOKE = 8;
    public static final int COMPRESSOR = 9;
    public static final int DYNAMIC_RANGE_COMPRESSOR = 10;
    public static final int DISTORTION = 11;
    public static final int EXPAND = 12;
    public static final int DELAY = 13;
    public static final int ECHO = 14;
    public static final int LEFT = 15;
    public static final int RIGHT = 16;
    public static final int BELL = 17;
    public static final int SHAKE = 18;
    public static final int BUZZ = 19;
    public static final int BEAT = 20;

    public static final int BAND_0 = BASS_BOOST;
    public static final int BAND_1 = SURROUND;
    public static final int BAND_2 = VIRTUALIZER;
    public static final int BAND_3 = REVERB;
    public static final int BAND_4 = PITCH;
    public static final int BAND_5 = EQUALIZER;
    public static final int BAND_6 = VIRTUAL_FEEDBACK;
    public static final int BAND_7 = KARAOKE;
    public static final int BAND_8 = COMPRESSOR;
    public static final int BAND_9 = DYNAMIC_RANGE_COMPRESSOR;
    public static final int BAND_10 = DISTORTION;
    public static final int BAND_11 = EXPAND;
    public static final int BAND_12 = DELAY;
    public static final int BAND_13 = ECHO;
    public static final int BAND_14 = LEFT;
    public static final int BAND_15 = RIGHT;
    public static final int BAND_16 = BELL;
    public static final int BAND_17 = SHAKE;
    public static final int BAND_18 = BUZZ;
    public static final int BAND_19 = BEAT;

    public static final int CENTS = EQUALIZER;
    // Pitch snaps to whole semitones, about 0.06 of its ratio near 1, so its stepper needs the
    // coarse step.
    public static final int COARSE = PITCH;
}
