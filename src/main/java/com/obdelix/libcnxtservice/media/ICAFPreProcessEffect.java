package com.obdelix.libcnxtservice.media;

/**
 * Extends ICAFEffect with three boolean switches: enableAec, enableNs and enableAgc.
 */
public interface ICAFPreProcessEffect extends ICAFEffect {

    void enableAec (boolean enable);

    void enableNs (boolean enable);

    void enableAgc (boolean enable);
}
