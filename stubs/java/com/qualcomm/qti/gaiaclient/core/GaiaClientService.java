// Stands in for the GAIA client SDK's entry point (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.TransportManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestManager;

/**
 * Holds the GAIA client's managers. prepare builds them for the application; a second call for the
 * same application keeps them, a call for another one (a new process, or a new test) drops the old
 * link and builds new ones. release drops the link and the managers.
 */
public final class GaiaClientService {
    private static volatile PublicationManager publicationManager = new PublicationManager();
    private static final RequestManager REQUEST_MANAGER = new RequestManager();
    private static volatile QTILManager qtilManager;
    private static volatile TransportManager transportManager;
    private static Context application;

    private GaiaClientService() {
    }

    public static synchronized void prepare(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (transportManager != null && app == application) {
            return;
        }
        if (transportManager != null) {
            release(application);
            publicationManager = new PublicationManager();
        }
        application = app;
        qtilManager = new QTILManager();
        transportManager = new TransportManager(app, qtilManager);
    }

    public static synchronized void release(Context context) {
        if (transportManager != null) {
            transportManager.disconnect();
        }
        transportManager = null;
        qtilManager = null;
        application = null;
    }

    public static PublicationManager getPublicationManager() {
        return publicationManager;
    }

    public static RequestManager getRequestManager() {
        return REQUEST_MANAGER;
    }

    public static QTILManager getQtilManager() {
        return qtilManager;
    }

    public static TransportManager getTransportManager() {
        return transportManager;
    }
}
