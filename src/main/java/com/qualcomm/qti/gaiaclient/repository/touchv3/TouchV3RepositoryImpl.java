/*
 * Links the touch action store to the Gaia client service. Fetch and set wrap a TouchV3Info or
 * TouchNewV3Info in Get or Set requests for the shared request manager, and publications come back
 * through a subscriber that init registers. Each CurrentAction or DefaultAction publication is
 * stored in the matching LiveData and, if a callback is set, turned into a fourteen-entry
 * name-to-value map for it. Before init, no publication reaches this class's LiveData or callback.
 * Progress is printed to standard output.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv3;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV3Subscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetTouchV3Request;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetTouchV3Request;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

import java.util.HashMap;
import java.util.Map;

public class TouchV3RepositoryImpl extends TouchV3RepositoryData {

    /**
     * Optional listener; while it is null, publications are only stored, and a message is printed
     * for current actions.
     */
    private RepositoryCallback callback;
    

    public TouchV3RepositoryImpl() {
    }

    @Override
    public void fetchTouchV3Info(Context context, TouchV3Info info) {
        System.out.println("Fetching TouchV3 info: " + info);
        GetTouchV3Request getTouchV3Request = new GetTouchV3Request(info);
        GaiaClientService.getRequestManager().execute(null, getTouchV3Request);
    }


    @Override
    public void setCurrentAction(Context context, TouchNewV3Info touchV3Info) {
        TouchV3Info info = TouchV3Info.DefaultAction;
        // The value to write goes in the request with a null first argument, while the caller's
        // context goes to execute. The LiveData is not updated here, only by a later publication.
        SetTouchV3Request setTouchV2Request = new SetTouchV3Request(null, touchV3Info);
        GaiaClientService.getRequestManager().execute(context, setTouchV2Request);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Held for the instance's lifetime and registered by init. Its onInfo casts update to
     * TouchNewV3Info, so another payload type throws ClassCastException, and a null payload throws
     * in the update method before any callback or map is built.
     */
    private final TouchV3Subscriber mTouchV3Subscriber = new TouchV3Subscriber() {
        @Override
        public void onInfo(TouchV3Info info, Object update) {
            System.out.println("Received TouchV3 info: " + info + " update: " + update);

            switch (info){
                case CurrentAction:
                    TouchNewV3Info touchV3Info = (TouchNewV3Info) update;
                    updateCurrentAction(touchV3Info);
                    if(callback != null) {
                        System.out.println("callback != null");
                        // Fourteen entries: the ten single, double, triple, ones and threes keys
                        // per side, plus doubleTapL/R and tripleTapL/R. For example, "tripleTapR"
                        // holds getTripleTapR(). A new map is built for each publication.
                        Map<String, Integer> actionInfoMap = new HashMap<>();
                        actionInfoMap.put("singleL", touchV3Info.getSingleL());
                        actionInfoMap.put("singleR", touchV3Info.getSingleR());
                        actionInfoMap.put("doubleL", touchV3Info.getDoubleL());
                        actionInfoMap.put("doubleR", touchV3Info.getDoubleR());
                        actionInfoMap.put("tripleL", touchV3Info.getTripleL());
                        actionInfoMap.put("tripleR", touchV3Info.getTripleR());
                        actionInfoMap.put("onesL", touchV3Info.getOnesL());
                        actionInfoMap.put("onesR", touchV3Info.getOnesR());
                        actionInfoMap.put("threesL", touchV3Info.getThreesL());
                        actionInfoMap.put("threesR", touchV3Info.getThreesR());
                        actionInfoMap.put("doubleTapL", touchV3Info.getDoubleTapL());
                        actionInfoMap.put("doubleTapR", touchV3Info.getDoubleTapR());
                        actionInfoMap.put("tripleTapL", touchV3Info.getTripleTapL());
                        actionInfoMap.put("tripleTapR", touchV3Info.getTripleTapR());

                        callback.onTouchV3CurrentActionReceived(actionInfoMap);
                    } else {
                        // Only this current-action path reports a missing callback; the
                        // default-action branch below skips it silently.
                        System.out.println("callback == null");
                    }
                    break;
                case DefaultAction:
                    touchV3Info = (TouchNewV3Info) update;
                    updateDefaultAction(touchV3Info);
                    if(callback != null) {

                        Map<String, Integer> actionInfoMap = new HashMap<>();
                        actionInfoMap.put("singleL", touchV3Info.getSingleL());
                        actionInfoMap.put("singleR", touchV3Info.getSingleR());
                        actionInfoMap.put("doubleL", touchV3Info.getDoubleL());
                        actionInfoMap.put("doubleR", touchV3Info.getDoubleR());
                        actionInfoMap.put("tripleL", touchV3Info.getTripleL());
                        actionInfoMap.put("tripleR", touchV3Info.getTripleR());
                        actionInfoMap.put("onesL", touchV3Info.getOnesL());
                        actionInfoMap.put("onesR", touchV3Info.getOnesR());
                        actionInfoMap.put("threesL", touchV3Info.getThreesL());
                        actionInfoMap.put("threesR", touchV3Info.getThreesR());
                        actionInfoMap.put("doubleTapL", touchV3Info.getDoubleTapL());
                        actionInfoMap.put("doubleTapR", touchV3Info.getDoubleTapR());
                        actionInfoMap.put("tripleTapL", touchV3Info.getTripleTapL());
                        actionInfoMap.put("tripleTapR", touchV3Info.getTripleTapR());

                        callback.onTouchV3DefaultActionReceived(actionInfoMap);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(TouchV3Info touchV3Info, Reason reason) {

        }
    };


    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(mTouchV3Subscriber);
    }
}
