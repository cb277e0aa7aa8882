/*
 * The equalizer contract: the current sample rate, per-band EQParam reads and writes,
 * BandEQCoefficient lists, saving and loading PersistEQParams in flash, and switching EQ mode by
 * index.
 */
package com.obdelix.genericfeature;

import java.util.List;

public interface IEqualizer {
    public int getCurSampleRate();

    public void getEQParam(EQParam eQParam);

    public List<EQParam> getEQParamList();

    public List<BandEQCoefficient> getF3EQCoefficientList();

    public int setEQParam(EQParam eQParam);

    public int saveEQParamsToFlash(PersistEQParams persistEQParams);
    public int getEQParamsFromFlash(PersistEQParams persistEQParams);
    public int switchEQMode(int index);
}
