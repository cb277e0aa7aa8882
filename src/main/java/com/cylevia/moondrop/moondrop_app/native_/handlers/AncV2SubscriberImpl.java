/*
 * Receives ANC V2 publications from the GAIA client and forwards each one to Flutter through the
 * owning handler's channel, posting every forward to the main looper. Mode integers go out as
 * {"mode": n}, switch payloads are converted by the owner's switchConfToMap, and errors send the
 * reason's enum name.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AncV2Subscriber;

import java.util.Collections;
import java.util.Map;

/**
 * {@link AncV2Subscriber} の実装クラス。
 *
 * <p>デバイスからの通知を受け、メインスレッドで Flutter 側へ通知する。
 */
final class AncV2SubscriberImpl implements AncV2Subscriber {

    private final AncV2Handler owner;

    AncV2SubscriberImpl(@NonNull AncV2Handler owner) {
        this.owner = owner;
    }

    /**
     * ANC モード通知を受信する（Notification）。
     *
     * @param mode Anc Mode
     */
    @Override
    public void onAncMode(int mode) {
        Log.d("AncV2Handler", "[onAncMode] mode=" + mode);
        new Handler(Looper.getMainLooper()).post(() ->
                owner.channel.invokeMethod("onAncV2Mode", Collections.singletonMap("mode", mode))
        );
    }

    /**
     * スイッチ設定通知を受信する。
     *
     * @param data AncV2 SwitchConf を表すバイト配列
     */
    @Override
    public void onAncSwitchConf(@NonNull byte[] data) {
        Log.d("AncV2Handler", "[onAncSwitchConf] data length=" + data.length);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The conversion runs inside the posted task on the main thread. A short payload
            // produces an empty map, which is still sent.
            Map<String, Object> map = owner.switchConfToMap(data);
            owner.channel.invokeMethod("onAncV2SwitchConf", map);
        });
    }

    /**
     * エラー通知を受信する。
     *
     * @param reason エラー理由コード
     */
    @Override
    public void onError(@NonNull Reason reason) {
        Log.w("AncV2Handler", "ANCV2 [onError] reason=" + reason);
        // Only reason.name() is sent here, with no prefix, unlike the handler's registration
        // failures that share "onAncV2Error".
        new Handler(Looper.getMainLooper()).post(() ->
                owner.channel.invokeMethod("onAncV2Error", Collections.singletonMap("reason", reason.name()))
        );
    }
}
