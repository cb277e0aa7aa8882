/*
 * Bridges the touch feature to the GAIA service: get and set calls go out as requests through the
 * request manager, and replies arrive through a subscriber that init registers with the
 * publication manager. Each reply is stored in the inherited LiveData holders and forwarded to an
 * optional callback. No reply can be received until init has run.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv4;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV4Subscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetTouchV4Request;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetTouchV4ActionRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetTouchV4KnockStateRequest;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TouchV4RepositoryImpl extends TouchV4RepositoryData  {

    /**
     * Errors are ignored, so a failed fetch leaves the previous value, or null, in place.
     */
    private final TouchV4Subscriber mTouchV4Subscriber = new TouchV4Subscriber() {
        @Override
        public void onError(TouchV4Info touchV4Info, Reason reason) {
            // Nothing to do
        }

        @Override
        public void onInfo(TouchV4Info touchV4Info, Object value) {
            // The runtime type of value depends on the info kind: a TouchNewInfo for both action
            // kinds and an Integer for knock state, so a mismatch fails with ClassCastException.
            switch (Objects.requireNonNull(touchV4Info)) {
                case CurrentAction -> {
                    TouchNewInfo currentAction = (TouchNewInfo) value;
                    updateCurrentAction(currentAction);
                    if (callback != null) {
                        callback.onTouchV4CurrentActionReceived(toActionsMap(currentAction));
                    }
                }
                case DefaultAction -> {
                    TouchNewInfo defaultAction = (TouchNewInfo) value;
                    updateDefaultAction(defaultAction);
                    if (callback != null) {
                        callback.onTouchV4DefaultActionReceived(toActionsMap(defaultAction));
                    }
                }
                case KnockState -> {
                    // Unboxing means a null knock state value throws NullPointerException before
                    // anything is stored.
                    int knockState = (int) value;
                    updateKnockState(knockState);
                    if (callback != null) {
                        callback.onTouchV4KnockStateReceived(knockState);
                    }
                }
            }
        }
    };
    /**
     * Can be set at any time through setCallback; while it is null, replies still update the
     * LiveData but notify no listener.
     */
    private RepositoryCallback callback;

    /**
     * Flattens the ten gesture fields into a new map whose fixed string keys mirror the getter
     * names, for example singleL holds getSingleL(); a null action throws here.
     */
    private Map<String, Integer> toActionsMap(TouchNewInfo touchV4Action) {
        Map<String, Integer> actions = new HashMap<>();
        actions.put("singleL", touchV4Action.getSingleL());
        actions.put("singleR", touchV4Action.getSingleR());
        actions.put("doubleL", touchV4Action.getDoubleL());
        actions.put("doubleR", touchV4Action.getDoubleR());
        actions.put("tripleL", touchV4Action.getTripleL());
        actions.put("tripleR", touchV4Action.getTripleR());
        actions.put("onesL", touchV4Action.getOnesL());
        actions.put("onesR", touchV4Action.getOnesR());
        actions.put("threesL", touchV4Action.getThreesL());
        actions.put("threesR", touchV4Action.getThreesR());

        return actions;
    }

    @Override
    public void fetchTouchV4Info(Context context, TouchV4Info touchV4Info) {
        // Returns nothing; this class receives touch data only through the subscriber's onInfo.
        GaiaClientService.getRequestManager().execute(context, new GetTouchV4Request(touchV4Info));
    }

    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(mTouchV4Subscriber);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setCurrentAction(Context context, TouchNewInfo data) {
        // The request is built with null as its first argument, alongside the full action set.
        GaiaClientService.getRequestManager()
                .execute(context, new SetTouchV4ActionRequest(null, data));
    }

    @Override
    public void setKnockState(Context context, int data) {
        GaiaClientService.getRequestManager()
                .execute(context, new SetTouchV4KnockStateRequest(null, data));
    }
}
