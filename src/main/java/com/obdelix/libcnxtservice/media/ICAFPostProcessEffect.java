/*
 * Extends ICAFEffect with controls for four post-process effects: an on/off switch each for bass
 * boost, virtualizer, equalizer and loudness enhancer, per-band equalizer queries and a level
 * setter, and strength setters for virtualizer and bass boost.
 */
package com.obdelix.libcnxtservice.media;

public interface ICAFPostProcessEffect extends ICAFEffect  {

    void enableBassboost (boolean enable);

    void enableVirtualizer (boolean enable);

    void enableEqualizer (boolean enable);

    void enableLoudnessEnhancer (boolean enable);

    //------------------------------------------------------------
    //----Audio Effects - Equalizer
    //------------------------------------------------------------
    int getEqualizerNumberOfBands ();

    int getEqualizerBand (int band);

    int getEqualizerBandLevel (int band);

    int[] getEqualizerBandLevelRange ();

    int[] getEqualizerBandFreqRange (int band);

    int getEqualizerCenterFreq (int band);

    void setEqualizerBandLevel (int band, int level);

    //------------------------------------------------------------
    //----Audio Effects - Virtualizer
    //------------------------------------------------------------
    boolean getVirtualizerStrengthSupported ();

    void setVirtualizerMode (int mode);

    /**
     * The boolean result lets implementations report whether the strength was applied;
     * getVirtualizerStrengthSupported is the matching query.
     */
    boolean setVirtualizerStrength (int strength);
    //------------------------------------------------------------
    //----Audio Effects - Bass Boost
    //------------------------------------------------------------
    boolean getBassBoostStrengthSupported ();

    /**
     * Mirrors setVirtualizerStrength, with getBassBoostStrengthSupported as its query.
     */
    boolean setBassBoostStrength (int strength);
}
