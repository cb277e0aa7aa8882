/*
 * Base for QTIL feature plugins over GAIA v3: it hands a fixed vendor id and the feature's value
 * to V3Plugin, and keeps the feature and a version that start(int) records before starting.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

public abstract class V3QTILPlugin extends V3Plugin {

    private static final int VENDOR_ID = 0x001D;
    private static final int DEFAULT_VERSION = 1;

    private final QTILFeature feature;
    /**
     * Stays 1 unless start(int) is called with another value.
     */
    private int version = DEFAULT_VERSION;

    public V3QTILPlugin(QTILFeature feature, GaiaSender sender) {
        super(VENDOR_ID, feature.getValue(), sender);
        this.feature = feature;
    }

    public QTILFeature getQTILFeature() {
        return this.feature;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean onError(V3QTILPluginError error) {
        return false;
    }

    public void start(int version) {
        // Stored before start() so that code run during start sees the new version.
        this.version = version;
        this.start();
    }
}
