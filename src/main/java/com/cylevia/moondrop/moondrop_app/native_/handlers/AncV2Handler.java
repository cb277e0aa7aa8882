/*
 * Connects Flutter MethodChannel calls for ANC V2 to the GAIA client's AncV2Plugin and
 * BasicPlugin, and answers each call at once. Device replies arrive later through the
 * AncV2SubscriberImpl that the constructor subscribes. Get calls only trigger fetches. Set calls
 * turn Flutter arguments into a mode integer or a five-byte switch payload, then clear one shared
 * throttle flag that blocks every further set until a 30 ms main-looper callback restores it.
 * Incoming five-byte payloads are turned back into enum-name maps by switchConfToMap, which the
 * subscriber calls on the main thread. A diagnostic call reports which plugins exist and their
 * running status.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.RunningStatus;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.ACActions;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration.ACOrders;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AncV2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PluginStarter;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AncV2Plugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ByteJoiner;
import unnamed.EqualityUtils;
import unnamed.LogHelper;
import unnamed.TextTrimmer;

/**
 * ANC V2 クエリ・設定・Subscriber 登録・診断を担当するハンドラークラスです。
 *
 * <p>プラグインが NULL の場合は {@code PLUGIN_NOT_AVAILABLE} エラーを返却します。
 *
 * <p>交互設定/スイッチ設定は5バイトペイロード (STATE, ANC_ON, ANC_OFF, TP, ORDER) を
 * AncV2Plugin に送信し、結果はサブスクライバー経由で通知を受けます。
 */
public final class AncV2Handler implements MethodHandler {

    private final Context context;

    /** AncV2Subscriber の実装クラス */
    private final AncV2SubscriberImpl ancV2Subscriber;

    /** AncV2Subscriber から通知を受け取り Flutter 側に通知するチャネル */
    final MethodChannel channel;

    /**
     * スロットリング用フラグ。
     * true の場合のみコマンド送信を許可し、送信後に false に設定する。
     * COMMAND_THROTTLE_DELAY_MS ミリ秒後に true にリセットされる。
     */
    private boolean canSendCommand = true;

    // ==================== 定数 ====================

    /** コマンド送信のスロットリング遅延時間（ミリ秒） */
    private static final long COMMAND_THROTTLE_DELAY_MS = 30;

    /**
     * 5バイトペイロード (switchConf) のフィールド順。
     * setAncV2SwitchConf / onAncSwitchConf の両方で共通して使用する。
     */
    private static final String[] SWITCH_CONF_FIELDS = {"STATE", "ANC_ON", "ANC_OFF", "TP", "ORDER"};

    /**
     * ANC V2 モード値。
     */
    private static final int MODE_ANC_OFF = 0;
    private static final int MODE_ANC_ON = 1;
    private static final int MODE_TRANSPARENT = 2;
    private static final int MODE_ANTI_WIND = 3;
    private static final int MODE_ADAPTIVE = 4;
    private static final int MODE_LIVE = 5;

    // ==================== タグ ====================

    private static final String TAG = "AncV2Handler";

    // ==================== フェーズ1: クラス骨格・コンストラクタ ====================

    /**
     * ANC V2 ハンドラーを初期化し、Subscriber を登録する。
     *
     * <p>ANC V2 プラグインが未対応のデバイスでは、クエリ時に
     * {@code PLUGIN_NOT_AVAILABLE} を返却する。
     *
     * @param context コンテキスト
     * @param channel Flutter 側へコールバックを呼び出すための MethodChannel
     */
    public AncV2Handler(@NonNull Context context, @NonNull MethodChannel channel) {
        // The channel is assigned before the subscription below, so a notification that the
        // subscriber forwards through owner.channel finds it already set.
        this.context = context;
        this.channel = channel;

        // Subscriber 登録
        this.ancV2Subscriber = new AncV2SubscriberImpl(this);
        // The subscriber keeps a reference to this handler, so every device notification for ANC
        // V2 is routed to this instance's channel and switchConfToMap.
        GaiaClientService.getPublicationManager().subscribe(this.ancV2Subscriber);
    }

    // ==================== フェーズ2: メソッド分岐 ====================

    /**
     * ANC V2 系の MethodChannel 呼び出しを処理する。
     *
     * @param call   呼び出されたメソッド
     * @param result 処理結果を Flutter 側へ返すためのコールバック
     * @return 本ハンドラーが処理可能なメソッドの場合は {@code true}
     */
    @Override
    public boolean handleMethod(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // A call with no method name is reported as not handled, without touching result.
        if (call.method == null) {
            return false;
        }
        // Each recognised name returns true only after its helper has answered result, either with
        // success or an error. Unknown names return false and leave result unanswered.
        switch (call.method) {
            case "getAncV2Mode":
                handleGetAncV2Mode(result);
                return true;
            case "setAncV2Mode":
                handleSetAncV2Mode(call, result);
                return true;
            case "getAncV2SwitchConf":
                handleGetAncV2SwitchConf(result);
                return true;
            case "setAncV2SwitchConf":
                handleSetAncV2SwitchConf(call, result);
                return true;
            case "registerAncV2Notification":
                handleRegisterAncV2Notification(result);
                return true;
            case "ancV2Diagnostic":
                handleDiagnostic(result);
                return true;
            default:
                return false;
        }
    }

    // ==================== フェーズ3: GET系メソッド ====================

    /**
     * ANC V2 モードをデバイスに問い合わせる。
     * 結果は非同期で {@link AncV2SubscriberImpl#onAncMode(int)} 経由で通知される。
     */
    private void handleGetAncV2Mode(@NonNull MethodChannel.Result result) {
        // The plugin lookup is repeated on every call, so a plugin that appears or disappears
        // after construction is picked up. Null means no ANC V2 support on the current connection.
        AncV2Plugin ancV2Plugin = GaiaClientService.getQtilManager().getAncV2Plugin();
        if (ancV2Plugin == null) {
            Log.w(TAG, "[handleGetAncV2Mode] AncV2Plugin not available");
            result.error("PLUGIN_NOT_AVAILABLE", "AncV2Plugin is not available", null);
            return;
        }
        // The fetch only sends a request. The success(null) below means "request sent", and the
        // actual mode reaches Flutter later as an "onAncV2Mode" channel call.
        ancV2Plugin.fetchCurrentMode();
        result.success(null);
    }

    /**
     * ANC Switch Configuration をデバイスに問い合わせる。
     * 結果は非同期で {@link AncV2SubscriberImpl#onAncSwitchConf(byte[])} 経由で通知される。
     */
    private void handleGetAncV2SwitchConf(@NonNull MethodChannel.Result result) {
        AncV2Plugin ancV2Plugin = GaiaClientService.getQtilManager().getAncV2Plugin();
        if (ancV2Plugin == null) {
            Log.w(TAG, "[handleGetAncV2SwitchConf] AncV2Plugin not available");
            result.error("PLUGIN_NOT_AVAILABLE", "AncV2Plugin is not available", null);
            return;
        }
        // As with the mode fetch, the configuration arrives later as an "onAncV2SwitchConf" map
        // built by switchConfToMap.
        ancV2Plugin.fetchAncSwitchConf();
        result.success(null);
    }

    // ==================== フェーズ4: Subscriber登録 ====================

    /**
     * ANC V2 Notification を BasicPlugin に登録する。
     * 登録結果はログ出力とエラー通知のみ行い、Flutter 側には成功を返す。
     */
    private void handleRegisterAncV2Notification(@NonNull MethodChannel.Result result) {
        BasicPlugin basicPlugin = GaiaClientService.getQtilManager().getBasicPlugin();
        if (basicPlugin == null) {
            Log.w(TAG, "[handleRegisterAncV2Notification] BasicPlugin not available");
            // This uses a separate error code from PLUGIN_NOT_AVAILABLE, so Flutter can tell a
            // missing BasicPlugin from a missing AncV2Plugin.
            result.error("BASIC_PLUGIN_NOT_AVAILABLE", "BasicPlugin is not available", null);
            return;
        }

        QTILFeature feature = QTILFeature.ANC_V2;
        Log.d(TAG, "[handleRegisterAncV2Notification] Registering ANC_V2 notification (feature=0x"
                + Integer.toHexString(feature.getValue()) + ")");

        // Registration is asynchronous. The success callback only logs, while the failure callback
        // also raises "onAncV2Error" on the Flutter side.
        basicPlugin.registerNotification(feature, new PluginStarter(
                () -> logRegistrationSuccess(),
                reason -> logRegistrationFailure(this, reason)
        ));

        // Success is returned before the registration outcome is known, so a later failure is
        // visible only through the "onAncV2Error" callback.
        result.success(null);
    }

    /**
     * ANC V2 Notification 登録成功のログ出力。
     */
    private static void logRegistrationSuccess() {
        Log.d(TAG, "[registerNotification] ANC_V2 notification registered successfully");
    }

    /**
     * ANC V2 Notification 登録失敗のログ出力とFlutter側通知。
     */
    private static void logRegistrationFailure(@NonNull AncV2Handler handler, @NonNull Reason reason) {
        Log.w(TAG, "[registerNotification] ANC_V2 notification registration failed: " + reason);
        // The failure callback may run off the main thread, so the channel call is posted to the
        // main looper, where Flutter platform channels must be invoked.
        new Handler(Looper.getMainLooper()).post(() -> sendRegistrationFailed(handler, reason));
    }

    /**
     * ANC V2 Notification 登録失敗をFlutter側にエラー通知する。
     */
    private static void sendRegistrationFailed(@NonNull AncV2Handler handler, @NonNull Reason reason) {
        // The "REGISTRATION_FAILED: " prefix separates this error from the subscriber's onError,
        // which sends only the bare reason name under the same method.
        handler.channel.invokeMethod("onAncV2Error", Collections.singletonMap("reason", "REGISTRATION_FAILED: " + reason));
    }

    // ==================== フェーズ5: SET系メソッド + 診断 ====================

    /**
     * ANC V2 モードをデバイスに設定する。
     * スロットリング制御付き。プラグイン未対応時はエラーを返す。
     */
    private void handleSetAncV2Mode(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The throttle is checked before anything else, so a throttled call never reaches the
        // plugin. The flag is shared with setAncV2SwitchConf, so a send of either kind blocks both
        // kinds for COMMAND_THROTTLE_DELAY_MS.
        if (!canSendCommand) {
            result.error("THROTTLED", "Command sent too frequently", null);
            return;
        }
        AncV2Plugin ancV2Plugin = GaiaClientService.getQtilManager().getAncV2Plugin();
        if (ancV2Plugin == null) {
            result.error("PLUGIN_NOT_AVAILABLE", "AncV2Plugin is not available", null);
            return;
        }
        Integer mode = call.argument("mode");
        // The accepted range 0..5 matches MODE_ANC_OFF through MODE_LIVE. For example, 6 or a
        // missing "mode" argument yields INVALID_MODE, and no throttle is started.
        if (mode == null || mode < 0 || mode > 5) {
            result.error("INVALID_MODE", "Invalid ANC V2 mode: " + mode, null);
            return;
        }
        Log.d(TAG, "[handleSetAncV2Mode] mode=" + mode);
        ancV2Plugin.setCurrentMode(mode);
        // The flag is cleared only after a command is actually sent, so rejected calls leave later
        // sends unblocked.
        canSendCommand = false;
        // Re-enabling runs on the main looper after 30 ms. For example, a second set 10 ms after
        // the first gets THROTTLED, and one at 40 ms is sent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> enableModeCommand(this), COMMAND_THROTTLE_DELAY_MS);
        result.success(null);
    }

    /**
     * モード設定コマンドの送信を再許可する。
     */
    private static void enableModeCommand(@NonNull AncV2Handler handler) {
        handler.canSendCommand = true;
    }

    /**
     * ANC Switch Configuration をデバイスに設定する。
     *
     * <p>Flutter 側から各フィールドの enum 名を受け取り、byte 配列に変換して
     * AncV2Plugin に送信する。フィールド順は {@code SWITCH_CONF_FIELDS} に従う。
     * スロットリング制御付き。プラグイン未対応時はエラーを返す。
     */
    private void handleSetAncV2SwitchConf(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (!canSendCommand) {
            result.error("THROTTLED", "Command sent too frequently", null);
            return;
        }
        AncV2Plugin ancV2Plugin = GaiaClientService.getQtilManager().getAncV2Plugin();
        if (ancV2Plugin == null) {
            result.error("PLUGIN_NOT_AVAILABLE", "AncV2Plugin is not available", null);
            return;
        }

        // Indexes 0–3 hold ACActions bytes and index 4 holds the ACOrders byte. A missing or
        // unknown argument falls back to DISABLED or ON_OFF_TP with a warning, so the payload
        // always has five defined bytes.
        byte[] payload = new byte[5];
        for (int i = 0; i < SWITCH_CONF_FIELDS.length; i++) {
            String fieldName = (String) call.argument(SWITCH_CONF_FIELDS[i]);
            boolean isOrder = (i == 4); // インデックス4 = "ORDER"
            payload[i] = isOrder ? resolveOrderByte(fieldName) : resolveActionByte(fieldName);
        }

        // Each byte is logged as unsigned decimal through byteToText, so a byte stored as -1
        // appears as 255.
        Log.d(TAG, "[handleSetAncV2SwitchConf] payload=" + ByteJoiner.join(payload, null, this::byteToText, 31));
        ancV2Plugin.setAncSwitchConf(payload);
        // The flag is the same one that handleSetAncV2Mode uses, so this send also blocks mode
        // changes for 30 ms.
        canSendCommand = false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> enableSwitchConfCommand(this), COMMAND_THROTTLE_DELAY_MS);
        result.success(null);
    }

    /**
     * switchConf コマンドの送信を再許可する。
     */
    private static void enableSwitchConfCommand(@NonNull AncV2Handler handler) {
        handler.canSendCommand = true;
    }

    /**
     * 受信した5バイトペイロードを Flutter 側通知用の Map に変換する。
     *
     * <p>STATE/ANC_ON/ANC_OFF/TP は {@link #resolveActionByte} の逆方向変換、
     * ORDER は {@link #resolveOrderByte} の逆方向変換で enum 名文字列に解決する。
     *
     * @param data 受信した V2 SwitchConf ペイロード
     * @return フィールド名をキー、enum 名文字列を値とする Map (STATE, ANC_ON, ANC_OFF, TP, ORDER)
     */
    Map<String, Object> switchConfToMap(@NonNull byte[] data) {
        Map<String, Object> map = new LinkedHashMap<>();
        // A payload shorter than five bytes yields an empty map, which the subscriber still sends
        // to Flutter. Bytes beyond the fifth are ignored.
        if (data.length < 5) {
            LogHelper.logWithValue(data.length, "[switchConfToMap] Unexpected data length: ", TAG);
            return map;
        }

        // STATE, ANC_ON, ANC_OFF, TP → ACActions 逆方向変換
        for (int i = 0; i < 4; i++) {
            // Masking reads the byte as unsigned, so a stored -1 becomes 255. 0xFF is mapped
            // straight to "DISABLED" before any enum lookup.
            int value = data[i] & 0xFF;
            if (value == 0xFF) {
                map.put(SWITCH_CONF_FIELDS[i], "DISABLED");
                continue;
            }
            ACActions action = null;
            for (ACActions a : ACActions.values()) {
                if (a.getValue() == value) {
                    action = a;
                    break;
                }
            }
            // An unmatched value also becomes DISABLED, so each of the four action keys is always
            // present with an ACActions name or "DISABLED".
            if (action == null) action = ACActions.DISABLED;
            map.put(SWITCH_CONF_FIELDS[i], action.name());
        }

        // ORDER → ACOrders 逆方向変換
        int orderValue = data[4] & 0xFF;
        // 0xFF and unknown order values both map to ON_OFF_TP, the same default that
        // resolveOrderByte uses when sending.
        if (orderValue == 0xFF) {
            map.put("ORDER", "ON_OFF_TP");
        } else {
            ACOrders order = null;
            for (ACOrders o : ACOrders.values()) {
                if (o.getValue() == orderValue) {
                    order = o;
                    break;
                }
            }
            if (order == null) order = ACOrders.ON_OFF_TP;
            map.put("ORDER", order.name());
        }

        return map;
    }

    /**
     * ANC V2 プラグインの詳細状態を診断してログ出力し、Flutter 側に返却する。
     *
     * <p>QTILManager の各プラグインの存在状態とステータスを確認する。
     * AncV2Plugin/BasicPlugin/ANCPlugin/AudioCurationPlugin のそれぞれについて
     * 存在有無とRunningStatusを調べ、V3AncV2Plugin の場合は診断ダンプも行う。
     */
    private void handleDiagnostic(@NonNull MethodChannel.Result result) {
        // LinkedHashMap keeps insertion order, so Flutter and the log see ancV2Plugin,
        // basicPlugin, ancV1Plugin, audioCurationPlugin in that order.
        Map<String, Object> diag = new LinkedHashMap<>();

        AncV2Plugin ancV2Plugin = GaiaClientService.getQtilManager().getAncV2Plugin();
        if (ancV2Plugin != null) {
            // RunningStatus 確認
            Plugin basePlugin = (ancV2Plugin instanceof Plugin) ? (Plugin) ancV2Plugin : null;
            String statusName = "UNKNOWN";
            if (basePlugin != null) {
                RunningStatus status = basePlugin.getStatus();
                if (status != null) statusName = status.name();
            }
            diag.put("ancV2Plugin", "EXISTS (status=" + statusName + ")");

            // V3 ANC診断
            V3AncV2Plugin v3Plugin = (ancV2Plugin instanceof V3AncV2Plugin) ? (V3AncV2Plugin) ancV2Plugin : null;
            if (v3Plugin != null) {
                // The dump runs only for the V3 implementation. Its output goes wherever
                // dumpDiagnostic writes and is not added to the returned map.
                v3Plugin.dumpDiagnostic();
            }
        } else {
            diag.put("ancV2Plugin", "NULL");
        }

        BasicPlugin basicPlugin = GaiaClientService.getQtilManager().getBasicPlugin();
        diag.put("basicPlugin", basicPlugin != null ? "EXISTS" : "NULL");

        ANCPlugin ancPlugin = GaiaClientService.getQtilManager().getANCPlugin();
        if (ancPlugin != null) {
            Plugin basePlugin = (ancPlugin instanceof Plugin) ? (Plugin) ancPlugin : null;
            String statusName = "UNKNOWN";
            if (basePlugin != null) {
                RunningStatus status = basePlugin.getStatus();
                if (status != null) statusName = status.name();
            }
            diag.put("ancV1Plugin", "EXISTS (status=" + statusName + ")");
        } else {
            diag.put("ancV1Plugin", "NULL");
        }

        AudioCurationPlugin audioPlugin = GaiaClientService.getQtilManager().getAudioCurationPlugin();
        if (audioPlugin != null) {
            Plugin basePlugin = (audioPlugin instanceof Plugin) ? (Plugin) audioPlugin : null;
            String statusName = "UNKNOWN";
            if (basePlugin != null) {
                RunningStatus status = basePlugin.getStatus();
                if (status != null) statusName = status.name();
            }
            diag.put("audioCurationPlugin", "EXISTS (status=" + statusName + ")");
        } else {
            diag.put("audioCurationPlugin", "NULL");
        }

        Log.d(TAG, "[handleDiagnostic] " + diag);
        // The diagnostic never fails: missing plugins appear as "NULL" entries instead of errors.
        result.success(diag);
    }

    /**
     * Flutter 側から送られてきた ACOrders の文字列表現を Android enum の名前に正規化する。
     *
     * <p>許容表記:
     * <ul>
     *   <li>アンダースコア入り: "ON_OFF_TP", "OFF_TP_ON" 等 (そのまま使用)</li>
     *   <li>アンダースコア無し: "ONOFFTP", "TPOFFON" 等 → Android enum 名に変換</li>
     *   <li>一部のみアンダースコア入り: "ONTP_OFF", "OFFTP_ON", "TPOFF_ON" → Android enum 名に変換</li>
     * </ul>
     *
     * <p>対応する ACOrders のエントリ:
     * ON_OFF_TP, ON_TP_OFF, OFF_ON_TP, OFF_TP_ON, TP_OFF_ON, TP_ON_OFF
     */
    private String normalizeOrderName(String fieldName) {
        // Trimming and upper-casing with Locale.ROOT makes matching case-insensitive and
        // independent of the device locale. For example, " tpoffon " becomes "TPOFFON", then
        // "TP_OFF_ON".
        String upper = fieldName != null ? TextTrimmer.trim(fieldName).toString().toUpperCase(Locale.ROOT) : null;
        if (upper == null) {
            // upper is null only when fieldName is null, so this branch returns null.
            return fieldName != null ? TextTrimmer.trim(fieldName).toString().toUpperCase(Locale.ROOT) : null;
        }
        // 独自表記 → Android enum 名への補正
        switch (upper) {
            case "ONTP_OFF":  return "ON_TP_OFF";
            case "ONTPOFF":   return "ON_TP_OFF";
            case "ONOFFTP":   return "ON_OFF_TP";
            case "OFFONTP":   return "OFF_ON_TP";
            case "OFFTPON":   return "OFF_TP_ON";
            case "OFFTP_ON":  return "OFF_TP_ON";
            case "TPOFFON":   return "TP_OFF_ON";
            case "TPOFF_ON":  return "TP_OFF_ON";
            case "TPONOFF":   return "TP_ON_OFF";
            // Unknown strings come back upper-cased. resolveOrderByte then finds no matching enum
            // name and falls back to ON_OFF_TP.
            default:          return upper; // enum名と一致するもの、または未知の値はそのまま
        }
    }

    /**
     * ORDER フィールド文字列を ACOrders のバイト値に変換する。
     *
     * @param rawName Flutter から受け取った文字列 (nullable)
     * @return 対応する ACOrders のバイト値
     */
    private byte resolveOrderByte(String rawName) {
        String normalized = normalizeOrderName(rawName);

        // 正規化後 → ACOrders.valueOf() 相当検索
        ACOrders order = null;
        // The comparison is an exact match against enum names after normalisation. A null name
        // skips the search entirely.
        if (normalized != null) {
            for (ACOrders o : ACOrders.values()) {
                if (EqualityUtils.areEqual(o.name(), normalized)) {
                    order = o;
                    break;
                }
            }
        }
        if (order == null) {
            Log.w(TAG, "Unknown ANC order '" + rawName + "', fallback to ON_OFF_TP");
        }
        if (order == null) order = ACOrders.ON_OFF_TP;

        // The enum's integer value is narrowed to a byte. switchConfToMap masks it back to
        // unsigned when the device echoes it.
        return (byte) order.getValue();
    }

    /**
     * 文字列を ACActions に解決してからバイト値を返す。
     * unknown name の場合は DISABLED にフォールバックし、警告ログのみ出力する（例外なし）。
     */
    private byte resolveActionByte(String rawName) {
        // ACActions に一致しない場合は DISABLED にフォールバック
        String normalized = rawName != null ? TextTrimmer.trim(rawName).toString().toUpperCase(Locale.ROOT) : null;

        // 正規化後 → ACActions 相当検索
        ACActions action = null;
        // The name is trimmed and upper-cased before comparison, so lowercase input from Flutter
        // matches the upper-case enum names.
        if (normalized != null) {
            for (ACActions a : ACActions.values()) {
                if (EqualityUtils.areEqual(a.name(), normalized)) {
                    action = a;
                    break;
                }
            }
        }
        // Null, empty or unknown names all fall back to DISABLED and only log a warning, so the
        // payload build never throws here.
        if (action == null) {
            Log.w(TAG, "Unknown ANC action '" + rawName + "', fallback to DISABLED");
        }
        if (action == null) action = ACActions.DISABLED;

        // The value is narrowed to a byte. Values above 127 are stored as negative bytes and read
        // back as unsigned by switchConfToMap.
        return (byte) action.getValue();
    }

    /**
     * ログ出力用に byte を符号なし10進の文字列表現に変換する。
     */
    private CharSequence byteToText(byte value) {
        // The mask removes sign extension, so a byte of -1 is rendered as "255".
        return String.valueOf(value & 0xFF);
    }
}
