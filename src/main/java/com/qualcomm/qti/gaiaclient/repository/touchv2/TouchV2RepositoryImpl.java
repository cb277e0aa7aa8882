/*
 * Connects the touch action store to the Gaia client service. Fetch and set build Get and Set
 * requests and hand them to the shared request manager, while replies arrive through a publication
 * subscriber that init registers. Each CurrentAction or DefaultAction publication is stored in the
 * matching LiveData and, when a callback is set, flattened into a name-to-value map for it. This
 * class's subscriber delivers nothing to the LiveData or callback until init has subscribed it.
 */
package com.qualcomm.qti.gaiaclient.repository.touchv2;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV2Subscriber;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetTouchV2Request;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetTouchV2Request;
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback;

import java.util.HashMap;
import java.util.Map;

public class TouchV2RepositoryImpl extends TouchV2RepositoryData {

    /**
     * Optional listener; while it is null, publications are only stored in LiveData.
     */
    private RepositoryCallback callback;


    public TouchV2RepositoryImpl() {
    }

    @Override
    public void fetchTouchV2Info(Context context, TouchV2Info info) {
        System.out.println("Fetching TouchV2 info: " + info);
        GetTouchV2Request getTouchV2Request = new GetTouchV2Request(info);
        GaiaClientService.getRequestManager().execute(null, getTouchV2Request);
    }


    @Override
    public void setCurrentAction(Context context, TouchNewInfo touchInfo) {
        TouchV2Info info = TouchV2Info.DefaultAction;
        // The request carries touchInfo with a null first argument, and the caller's context goes
        // to execute. The stored LiveData is left unchanged here and changes only through onInfo.
        SetTouchV2Request setTouchV2Request = new SetTouchV2Request(null, touchInfo);
        GaiaClientService.getRequestManager().execute(context, setTouchV2Request);
    }

    public void setCallback(RepositoryCallback callback) {
        this.callback = callback;
    }

    /**
     * Created with the instance and registered only by init. Its onInfo casts update to
     * TouchNewInfo, so a payload of another type throws ClassCastException, and a null payload
     * makes the update method throw before the callback runs.
     */
    private final TouchV2Subscriber mTouchV2Subscriber = new TouchV2Subscriber() {
        @Override
        public void onInfo(TouchV2Info info, Object update) {

            switch (info){
                case CurrentAction:
                    TouchNewInfo touchV2Info = (TouchNewInfo) update;
                    updateCurrentAction(touchV2Info);
                    if(callback != null) {

                        // Ten entries, one per getter; for example, key "singleL" holds
                        // getSingleL(). A fresh map is built for each publication, so the callback
                        // never shares one with a later update.
                        Map<String, Integer> actionInfoMap = new HashMap<>();
                        actionInfoMap.put("singleL", touchV2Info.getSingleL());
                        actionInfoMap.put("singleR", touchV2Info.getSingleR());
                        actionInfoMap.put("doubleL", touchV2Info.getDoubleL());
                        actionInfoMap.put("doubleR", touchV2Info.getDoubleR());
                        actionInfoMap.put("tripleL", touchV2Info.getTripleL());
                        actionInfoMap.put("tripleR", touchV2Info.getTripleR());
                        actionInfoMap.put("onesL", touchV2Info.getOnesL());
                        actionInfoMap.put("onesR", touchV2Info.getOnesR());
                        actionInfoMap.put("threesL", touchV2Info.getThreesL());
                        actionInfoMap.put("threesR", touchV2Info.getThreesR());

                        callback.onTouchV2CurrentActionReceived(actionInfoMap);
                    }
                    break;
                case DefaultAction:
                    touchV2Info = (TouchNewInfo) update;
                    updateDefaultAction(touchV2Info);
                    if(callback != null) {

                        Map<String, Integer> actionInfoMap = new HashMap<>();
                        actionInfoMap.put("singleL", touchV2Info.getSingleL());
                        actionInfoMap.put("singleR", touchV2Info.getSingleR());
                        actionInfoMap.put("doubleL", touchV2Info.getDoubleL());
                        actionInfoMap.put("doubleR", touchV2Info.getDoubleR());
                        actionInfoMap.put("tripleL", touchV2Info.getTripleL());
                        actionInfoMap.put("tripleR", touchV2Info.getTripleR());
                        actionInfoMap.put("onesL", touchV2Info.getOnesL());
                        actionInfoMap.put("onesR", touchV2Info.getOnesR());
                        actionInfoMap.put("threesL", touchV2Info.getThreesL());
                        actionInfoMap.put("threesR", touchV2Info.getThreesR());

                        callback.onTouchV2DefaultActionReceived(actionInfoMap);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(TouchV2Info touchV2Info, Reason reason) {

        }
    };


    @Override
    public void init() {
        GaiaClientService.getPublicationManager().subscribe(mTouchV2Subscriber);
    }
}
