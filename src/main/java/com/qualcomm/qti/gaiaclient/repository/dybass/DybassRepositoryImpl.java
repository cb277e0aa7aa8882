/*
 * Connects the dybass repository to the GaiaClientService. init subscribes a listener for dybass
 * publications, fetchDybassInfo and setDybassState send requests through the request manager, and
 * each received state is forwarded to a callback supplied through setCallback. No state value is
 * stored here, so a state that arrives while no callback is set is only printed and then lost.
 * init must run before any publication can reach the listener.
 */
package com.qualcomm.qti.gaiaclient.repository.dybass;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DybassSubscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDybassRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetDybassRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

public class DybassRepositoryImpl extends DybassRepositoryData {

    private final DybassSubscriber mDybassSubscriber = new DybassSubscriber() {

        @Override
        public void onInfo(DybassInfo info, Object value) {
            switch (info) {
                case DYBASS_STATE:System.out.println("===>DybassRepositoryImpl onInfo DYBASS_STATE: " + value);
                    // The published value is unboxed as a boolean, so a value of any other type
                    // throws ClassCastException.
                    boolean state = (boolean)value;
                    if (callback != null) { System.out.println("===>DybassRepositoryImpl onInfo DYBASS_STATE callback not null");
                        callback.onDybassStateReceived(state);
                    }
                    else{
                        System.out.println("===>DybassRepositoryImpl onInfo DYBASS_STATE callback is null");
                    }
                    break;
            }
        }

        @Override
        public void onError(DybassInfo info, Reason reason) {

        }
    };

    private RepositoryCallback callback;

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(mDybassSubscriber);
    }
    public void setCallback(RepositoryCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void fetchDybassInfo(Context context, DybassInfo info) {
        GetDybassRequest request = new GetDybassRequest(info);
        // The context argument is not used; the request is executed with a null context.
        GaiaClientService.getRequestManager().execute(null, request);
    }

    @Override
    public void setDybassState(Context context, boolean state) {
        // True is sent as 1 and false as 0, and unlike fetchDybassInfo this passes the caller's
        // context to execute.
        SetDybassRequest request = new SetDybassRequest(null, DybassInfo.DYBASS_STATE, state ? 1 : 0);
        GaiaClientService.getRequestManager().execute(context, request);
    }
}
