/*
 * Bridges Flutter method-channel calls to Bluetooth discovery, connection and version lookups in
 * the GaiaClient repositories, and pushes results back through the same channel. Scans fill two
 * address-keyed maps: paired devices plus nearby BLE advertisements, or connected devices. The
 * Dart side reads these maps with a later "get" call, which also ends the collection. Connect
 * requests, connection-state changes and version fetches run through LiveData observers that are
 * registered forever and removed by hand. Each observer is held in a field, so a repeated request
 * first unregisters its predecessor. A main-looper Handler runs connect requests, the 5-second BLE
 * scan timeout and the delayed disconnect report.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cylevia.moondrop.moondrop_app.BluetoothConnectionForegroundService;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.cylevia.moondrop.moondrop_app.native_.ScanSceneEnum;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.LeGattChipConfig;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveryType;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.repository.Resource;
import com.qualcomm.qti.gaiaclient.repository.Result;
import com.qualcomm.qti.gaiaclient.repository.ResultStatus;
import com.qualcomm.qti.gaiaclient.repository.connection.ConnectionRepository;
import com.qualcomm.qti.gaiaclient.repository.connection.Device;
import com.qualcomm.qti.gaiaclient.repository.connection.DevicesReason;
import com.qualcomm.qti.gaiaclient.repository.deviceinfo.Versions;
import com.qualcomm.qti.gaiaclient.repository.discovery.DiscoveryRepository;
import com.qualcomm.qti.gaiaclient.repository.discovery.FoundDevice;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Each handler method answers on the MethodChannel.Result it is given, either directly or through
 * its dispatcher. Asynchronous outcomes such as connection state, connect errors and versions are
 * pushed back as "sync..." calls on the channel.
 */
public final class BluetoothConnectionHandler implements MethodHandler {
   private static final String TAG = "BluetoothConnectionHandler";
   private static final Companion Companion = new Companion(null);
   private final Context context;
   private final MethodChannel channel;
   /**
    * Watches the LiveData returned by the latest connect call until it reaches SUCCESS or FAIL.
    */
   private Observer<Result<Device, BluetoothStatus>> connectResultObserver;
   private Observer<Result<List<FoundDevice>, DevicesReason>> scanObserver;
   private Observer<Resource<Device, BluetoothStatus>> connectStateObserver;
   /**
    * Last connection state and address sent to Dart through syncConnectState. Both are null until
    * the first event, and are compared to suppress duplicate reports.
    */
   private Boolean lastState;
   private String lastAddr;
   /**
    * Delayed "disconnected" report that is cancelled when a newer event arrives within 500 ms.
    */
   private Runnable pendingFalseState;
   /**
    * Cached application version from the last fetch. It is reset to null on each new fetch and on
    * disconnect.
    */
   private String otaVersion;
   private Observer<Versions> otaVersionObserver;
   /**
    * Result LiveData of the most recent connect attempt. getConnectState reads it, and it is
    * nulled on disconnect.
    */
   private LiveData<Result<Device, BluetoothStatus>> connectState;
   /**
    * Scene string chosen by the last scan request. The first ScanSceneEnum entry turns on
    * model-name filtering of scan results.
    */
   private String scanScene;
   /**
    * Both maps go from Bluetooth address to a map with "name" and "transportType" keys. They are
    * concurrent because BLE scan callbacks and LiveData observers can write to them while a
    * channel call reads them.
    */
   private ConcurrentHashMap<String, Map<String, String>> pairedDeviceMap;
   private ConcurrentHashMap<String, Map<String, String>> connectedDeviceMap;
   /**
    * Bound to the main looper, so posted runnables run on the same thread as the LiveData
    * observers.
    */
   private final Handler handler;
   /**
    * How long a BLE scan runs before it is stopped automatically.
    */
   private static final long BLE_SCAN_TIMEOUT_MS = 5000L;
   private ScanCallback bleScanCallback;
   /**
    * Scheduled stop for the current BLE scan. It is removed whenever the scan is stopped early.
    */
   private Runnable bleScanStopRunnable;

   /**
    * Returns true for every recognised method name, and false for a null or unknown name so
    * another handler can try it. Several cases reply success(null) straight away, before the
    * asynchronous work finishes; their outcome arrives later as a channel call or a follow-up
    * query.
    */
   @Override
   public boolean handleMethod(MethodCall call, MethodChannel.Result result) {
      String method = call.method;
      if (method != null) {
         switch(method) {
         case "scanDeviceBT":
            this.handleScanDeviceBT(call);
            result.success(null);
            return true;
         case "checkBT":
            this.handleCheckBT(result);
            return true;
         case "openBT":
            this.handleOpenBT();
            result.success(null);
            return true;
         case "getScanResultBT":
            this.handleGetScanResultBT(result);
            return true;
         case "connectDeviceBT":
            this.handleConnectDeviceBT(call);
            result.success(null);
            return true;
         case "getConnectState":
            this.handleGetConnectState(result);
            return true;
         case "getOTAVersion":
            this.handleGetOTAVersion(result);
            return true;
         case "sendGetOTAVersion":
            this.handleSendGetOTAVersion();
            result.success(null);
            return true;
         case "observerConnectState":
            this.handleObserverConnectState();
            result.success(null);
            return true;
         case "removeConnectStateObserver":
            this.handleRemoveConnectStateObserver();
            result.success(null);
            return true;
         case "disconnectGaiaService":
            this.handleDisconnectGaiaService(result);
            return true;
         case "scanDeviceBTConnected":
            this.handleScanDeviceBTConnected(call);
            result.success(null);
            return true;
         case "getScanResultBTConnected":
            this.handleGetScanResultBTConnected(result);
            return true;
         case "setChipType":
            this.handleSetChipType(call, result);
            return true;
         default:
            break;
         }
      }

      return false;
   }

   // A classic entry is never replaced by a non-classic one for the same address.
   private final void putDiscoveredDevice(FoundDevice device, ConcurrentHashMap<String, Map<String, String>> map) {
      // An empty address is never stored. Example: address X first stored as LOW_ENERGY from a BLE
      // advert, then found as CLASSIC in the paired list, is overwritten with CLASSIC. In the
      // reverse order the CLASSIC entry stays.
      String addr = device.getBluetoothAddress();
      if (!addr.equals("")) {
         String transportType = device.getBluetoothType().name();
         Map<String, String> existing = map.get(addr);
         String existingType = existing != null ? existing.get("transportType") : null;
         if (!Intrinsics.areEqual(existingType, "CLASSIC") || Intrinsics.areEqual(transportType, "CLASSIC")) {
            map.put(addr, MapsKt.mapOf(TuplesKt.to("name", device.getName()), TuplesKt.to("transportType", transportType)));
         }
      }
   }

   /**
    * Picks the transport for a connect request. An explicit argument wins, then the paired map
    * entry, then the connected map entry. The comparison ignores case, so "low_energy" gives
    * LOW_ENERGY. Any other value, including a missing one (normalised to ""), falls back to
    * CLASSIC; for example "DUAL" gives CLASSIC.
    */
   private final BluetoothType resolveBluetoothType(String explicitType, String addr) {
      String transportType = explicitType;
      if (explicitType == null) {
         Map<String, String> pairedEntry = this.pairedDeviceMap.get(addr);
         transportType = pairedEntry != null ? pairedEntry.get("transportType") : null;
         if (transportType == null) {
            Map<String, String> connectedEntry = this.connectedDeviceMap.get(addr);
            transportType = connectedEntry != null ? connectedEntry.get("transportType") : null;
         }
      }

      String normalizedType = transportType;
      if (transportType == null) {
         normalizedType = "";
      }

      String upperType = normalizedType.toUpperCase(Locale.ROOT);
      return upperType.equals("LOW_ENERGY") ? BluetoothType.LOW_ENERGY : BluetoothType.CLASSIC;
   }

   /**
    * Clears any earlier observer and pending delayed report first, so at most one connection-state
    * observer is registered at a time.
    */
   private final void handleObserverConnectState() {
      this.clearConnectStateObserver();
      this.connectStateObserver = it -> handleObserverConnectState$lambda$0(this, it);
      GaiaClientApplication.getInstance().connectionRepository.getConnectedDeviceLiveData().observeForever(this.connectStateObserver);
   }

   /**
    * Cancels the delayed disconnect report before removing the observer, so no stale
    * syncConnectState fires after observation stops. lastState and lastAddr are kept.
    */
   private final void clearConnectStateObserver() {
      Runnable pending = this.pendingFalseState;
      if (pending != null) {
         this.handler.removeCallbacks(pending);
      }

      this.pendingFalseState = null;
      Observer<Resource<Device, BluetoothStatus>> observer = this.connectStateObserver;
      if (observer != null) {
         GaiaClientApplication.getInstance().connectionRepository.getConnectedDeviceLiveData().removeObserver(observer);
      }

      this.connectStateObserver = null;
   }

   /**
    * The work is posted to the main-looper handler because LiveData.observeForever must be called
    * on the main thread. It also keeps requests in order with the observer callbacks.
    */
   @SuppressLint({"MissingPermission"})
   private final void handleConnectDeviceBT(MethodCall call) {
      this.handler.post(() -> handleConnectDeviceBT$lambda$0(call, this));
   }

   /**
    * Replies true only when an adapter exists and is currently enabled.
    */
   private final void handleCheckBT(MethodChannel.Result result) {
      BluetoothAdapter adapter = this.context.getSystemService(BluetoothManager.class).getAdapter();
      result.success(adapter != null && adapter.isEnabled());
   }

   /**
    * On API 31 and above, a missing BLUETOOTH_CONNECT grant (check result not 0,
    * PERMISSION_GRANTED) means no prompt is shown. The caller still receives success(null) whether
    * or not the user turns Bluetooth on.
    */
   private final void handleOpenBT() {
      if (Build.VERSION.SDK_INT >= 31) {
         if (ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
            return;
         }

         this.context.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
      } else {
         this.context.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
      }

   }

   /**
    * Starts a fresh paired-device scan. Both maps are emptied, and earlier observers and any
    * running BLE scan are stopped. A missing scanScene falls back to the first ScanSceneEnum
    * entry.
    */
   private final void handleScanDeviceBT(MethodCall call) {
      this.pairedDeviceMap.clear();
      this.connectedDeviceMap.clear();
      this.clearScanObservers();
      this.stopBleScan();
      String requestedScene = (String)call.argument("scanScene");
      this.scanScene = requestedScene == null ? ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene() : requestedScene;
      String deviceModel = (String)call.argument("deviceModel");
      DiscoveryRepository discovery = GaiaClientApplication.getInstance().discoveryRepository;
      // The observer collects paired devices into pairedDeviceMap until getScanResultBT is called.
      // The BLE scan started below adds advertising LE devices to the same map.
      this.scanObserver = it -> handleScanDeviceBT$lambda$0(this, deviceModel, it);
      discovery.getDevicesLiveData(DiscoveryType.PAIRED).observeForever(this.scanObserver);
      discovery.refreshDevices(this.context, DiscoveryType.PAIRED);
      this.startBleScan(deviceModel);
   }

   /**
    * Same flow as handleScanDeviceBT, but for currently connected devices. Only connectedDeviceMap
    * is cleared, pairedDeviceMap is kept for transport lookup, and no BLE scan is started.
    */
   private final void handleScanDeviceBTConnected(MethodCall call) {
      this.connectedDeviceMap.clear();
      this.clearScanObservers();
      this.stopBleScan();
      String requestedScene = (String)call.argument("scanScene");
      this.scanScene = requestedScene == null ? ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene() : requestedScene;
      String deviceModel = (String)call.argument("deviceModel");
      DiscoveryRepository discovery = GaiaClientApplication.getInstance().discoveryRepository;
      this.scanObserver = it -> handleScanDeviceBTConnected$lambda$0(this, deviceModel, it);
      discovery.getDevicesLiveData(DiscoveryType.CONNECTED).observeForever(this.scanObserver);
      discovery.refreshDevices(this.context, DiscoveryType.CONNECTED);
   }

   /**
    * A single observer field serves both scan kinds, so it is removed from both the PAIRED and the
    * CONNECTED LiveData. Removing an observer that was never added to one of them has no effect.
    */
   private final void clearScanObservers() {
      DiscoveryRepository discovery = GaiaClientApplication.getInstance().discoveryRepository;
      Observer<Result<List<FoundDevice>, DevicesReason>> observer = this.scanObserver;
      if (observer != null) {
         discovery.getDevicesLiveData(DiscoveryType.PAIRED).removeObserver(observer);
         discovery.getDevicesLiveData(DiscoveryType.CONNECTED).removeObserver(observer);
      }

      this.scanObserver = null;
   }

   /**
    * Collection is stopped before replying, so the returned map holds only what was gathered since
    * the scan began.
    */
   private final void handleGetScanResultBT(MethodChannel.Result result) {
      this.clearScanObservers();
      this.stopBleScan();
      result.success(this.pairedDeviceMap);
   }

   private final void handleGetScanResultBTConnected(MethodChannel.Result result) {
      this.clearScanObservers();
      this.stopBleScan();
      result.success(this.connectedDeviceMap);
   }

   /**
    * Replies with the cached version, or null when no fetch has completed since the last reset.
    */
   private final void handleGetOTAVersion(MethodChannel.Result result) {
      String version = this.otaVersion;
      if (version != null) {
         result.success(version);
      } else {
         result.success(null);
      }

   }

   /**
    * Replaces any earlier version observer and clears the cache, so the next syncOTAVersion always
    * carries a fresh value. The observer is registered before the fetch starts so it does not miss
    * the result.
    */
   private final void handleSendGetOTAVersion() {
      Observer<Versions> observer = this.otaVersionObserver;
      if (observer != null) {
         GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().removeObserver(observer);
      }

      this.otaVersion = null;
      this.otaVersionObserver = it -> handleSendGetOTAVersion$lambda$1(this, it);
      GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().observeForever(this.otaVersionObserver);
      GaiaClientApplication.getInstance().deviceInfoRepository.fetchDeviceInfo(this.context, DeviceInfo.APPLICATION_VERSION);
   }

   /**
    * Stops both connection-state reporting and watching of the current connect attempt.
    * connectState itself is kept, so getConnectState still answers from it.
    */
   private final void handleRemoveConnectStateObserver() {
      this.clearConnectStateObserver();
      this.clearConnectResultObserver();
   }

   @SuppressLint({"MissingPermission"})
   private final void handleDisconnectGaiaService(MethodChannel.Result result) {
      GaiaClientApplication.getInstance().connectionRepository.disconnect(this.context);
      BluetoothConnectionForegroundService.Companion.release(this.context, "qualcomm_rfcomm");
      this.clearConnectResultObserver();
      this.connectState = null;
      result.success(null);
   }

   /**
    * The chip type string is passed through as given, including null when the argument is absent.
    */
   private final void handleSetChipType(MethodCall call, MethodChannel.Result result) {
      String gattChipType = (String)call.argument("chipType");
      LeGattChipConfig.INSTANCE.setChipType(gattChipType);
      result.success(null);
   }

   /**
    * True only when the latest connect attempt's current result is SUCCESS. No attempt, a null
    * value, IN_PROGRESS and FAIL all give false.
    */
   private final void handleGetConnectState(MethodChannel.Result result) {
      LiveData<Result<Device, BluetoothStatus>> state = this.connectState;
      Result<Device, BluetoothStatus> value = state != null ? state.getValue() : null;
      ResultStatus status = value != null ? value.getStatus() : null;
      result.success(status == ResultStatus.SUCCESS);
   }

   /**
    * Does nothing when there is no connect LiveData. Otherwise it detaches the current result
    * observer.
    */
   private final void clearConnectResultObserver() {
      LiveData<Result<Device, BluetoothStatus>> state = this.connectState;
      if (state == null) {
         return;
      }

      Observer<Result<Device, BluetoothStatus>> observer = this.connectResultObserver;
      if (observer != null) {
         state.removeObserver(observer);
      }

      this.connectResultObserver = null;
   }

   // A disconnect for the same address is reported with a delay, so a quick reconnect can cancel it.
   private static final void handleObserverConnectState$lambda$0(BluetoothConnectionHandler this$0, Resource it) {
      // A null device counts as disconnected, with address "". Example first event with no device:
      // lastState is null, so the outer check passes, and the call reaches the last branch and
      // reports false with "".
      boolean isConnected = ((Device)it.getData()) != null && ((Device)it.getData()).getState() == ConnectionState.CONNECTED;
      String deviceAddr = it.getData() != null ? ((Device)it.getData()).getAddress() : null;
      String addr = deviceAddr != null ? deviceAddr : "";
      if (!Intrinsics.areEqual(isConnected, this$0.lastState) || !Intrinsics.areEqual(addr, this$0.lastAddr)) {
         // A connected-to-disconnected change on the same address is reported at once, and the
         // cached version and its observer are dropped.
         if (!isConnected && Intrinsics.areEqual(this$0.lastState, Boolean.TRUE) && Intrinsics.areEqual(addr, this$0.lastAddr)) {
            Runnable pending = this$0.pendingFalseState;
            if (pending != null) {
               this$0.handler.removeCallbacks(pending);
            }

            this$0.pendingFalseState = null;
            this$0.lastState = isConnected;
            this$0.lastAddr = addr;
            MethodChannelMainKt.invokeOnMain(this$0.channel, "syncConnectState", MapsKt.mapOf(TuplesKt.to("connectState", isConnected), TuplesKt.to("address", addr)));
            if (this$0.otaVersionObserver != null) {
               GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().removeObserver(this$0.otaVersionObserver);
            }

            this$0.otaVersionObserver = null;
            this$0.otaVersion = null;
         } else {
            // A disconnected event with no earlier state for the same address is only scheduled.
            // The earlier pending report is replaced, and lastState and lastAddr are updated now
            // so the runnable can check them later.
            if (!isConnected && (this$0.lastState == null || Intrinsics.areEqual(this$0.lastState, Boolean.FALSE)) && Intrinsics.areEqual(addr, this$0.lastAddr)) {
               Runnable pending = this$0.pendingFalseState;
               if (pending != null) {
                  this$0.handler.removeCallbacks(pending);
               }

               this$0.pendingFalseState = () -> handleObserverConnectState$lambda$0$3(this$0, addr);
               this$0.handler.postDelayed(this$0.pendingFalseState, 500L);
               this$0.lastState = isConnected;
               this$0.lastAddr = addr;
            } else {
               // Any other change, such as a new connection or an event for a different address,
               // cancels the pending report and is sent immediately. Version data is cleared only
               // when the new state is disconnected.
               Runnable pending = this$0.pendingFalseState;
               if (pending != null) {
                  this$0.handler.removeCallbacks(pending);
                  this$0.pendingFalseState = null;
               }

               this$0.lastState = isConnected;
               this$0.lastAddr = addr;
               MethodChannelMainKt.invokeOnMain(this$0.channel, "syncConnectState", MapsKt.mapOf(TuplesKt.to("connectState", isConnected), TuplesKt.to("address", addr)));
               if (!isConnected) {
                  if (this$0.otaVersionObserver != null) {
                     GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().removeObserver(this$0.otaVersionObserver);
                  }

                  this$0.otaVersionObserver = null;
                  this$0.otaVersion = null;
               }
            }

         }
      }
   }

   /**
    * Runs 500 ms later and reports only if no newer event has since changed the stored state to
    * connected or moved it to another address.
    */
   private static final void handleObserverConnectState$lambda$0$3(BluetoothConnectionHandler this$0, String $addr) {
      if (Intrinsics.areEqual(this$0.lastState, Boolean.FALSE) && Intrinsics.areEqual(this$0.lastAddr, $addr)) {
         MethodChannelMainKt.invokeOnMain(this$0.channel, "syncConnectState", MapsKt.mapOf(TuplesKt.to("connectState", Boolean.FALSE), TuplesKt.to("address", $addr)));
         this$0.pendingFalseState = null;
         if (this$0.otaVersionObserver != null) {
            GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().removeObserver(this$0.otaVersionObserver);
         }

         this$0.otaVersionObserver = null;
         this$0.otaVersion = null;
      }

   }

   @SuppressLint({"MissingPermission"})
   private static final void handleConnectDeviceBT$lambda$0(MethodCall $call, BluetoothConnectionHandler this$0) {
      ConnectionRepository connection = GaiaClientApplication.getInstance().connectionRepository;
      String deviceName = (String)$call.argument("name");
      String deviceAddress = (String)$call.argument("address");
      String transportTypeStr = (String)$call.argument("transportType");
      LiveData<Result<Device, BluetoothStatus>> currentState = this$0.connectState;
      Result<Device, BluetoothStatus> currentResult = currentState != null ? currentState.getValue() : null;
      boolean isAlreadyConnecting = (currentResult != null ? currentResult.getStatus() : null) == ResultStatus.IN_PROGRESS;
      LiveData<Result<Device, BluetoothStatus>> pendingState = this$0.connectState;
      String pendingAddress = null;
      if (pendingState != null) {
         Result<Device, BluetoothStatus> pendingResult = pendingState.getValue();
         if (pendingResult != null) {
            Device pendingDevice = pendingResult.getData();
            if (pendingDevice != null) {
               pendingAddress = pendingDevice.getBluetoothAddress();
            }
         }
      }

      boolean sameAddress = Intrinsics.areEqual(pendingAddress, deviceAddress);
      if (isAlreadyConnecting && sameAddress) {
         Log.i(TAG, "[handleConnectDeviceBT] connect already in progress for " + deviceAddress + ", ignoring");
      } else {
         this$0.clearConnectResultObserver();
         BluetoothType bluetoothType = this$0.resolveBluetoothType(transportTypeStr, deviceAddress);
         // String.valueOf turns a missing name or address into the text "null" instead of failing.
         Device device = new Device(String.valueOf(deviceName), String.valueOf(deviceAddress), bluetoothType);
         if (bluetoothType == BluetoothType.CLASSIC) {
            // Classic connections hold the foreground service under "qualcomm_rfcomm". It is
            // released on failure here, or on handleDisconnectGaiaService.
            BluetoothConnectionForegroundService.Companion.acquire(this$0.context, "qualcomm_rfcomm", "");
         }

         this$0.connectState = connection.connect(this$0.context, device);
         this$0.connectResultObserver = it -> handleConnectDeviceBT$lambda$0$0(bluetoothType, this$0, deviceAddress, it);
         this$0.connectState.observeForever(this$0.connectResultObserver);
      }
   }

   /**
    * Acts only on terminal statuses; IN_PROGRESS results are ignored. On FAIL, the service is
    * released for classic connections and syncConnectError is sent, with "CONNECTION_FAILED" when
    * no reason is given. On SUCCESS the service stays held. In both cases the observer detaches,
    * but connectState keeps the final result for getConnectState.
    */
   private static final void handleConnectDeviceBT$lambda$0$0(BluetoothType $bluetoothType, BluetoothConnectionHandler this$0, String $deviceAddress, Result it) {
      ResultStatus status = it.getStatus();
      if (status == ResultStatus.SUCCESS || status == ResultStatus.FAIL) {
         if (it.getStatus() == ResultStatus.FAIL) {
            if ($bluetoothType == BluetoothType.CLASSIC) {
               BluetoothConnectionForegroundService.Companion.release(this$0.context, "qualcomm_rfcomm");
            }

            BluetoothStatus reason = (BluetoothStatus)it.getReason();
            String reasonName = reason != null ? reason.name() : "CONNECTION_FAILED";
            MethodChannelMainKt.invokeOnMain(this$0.channel, "syncConnectError", MapsKt.mapOf(TuplesKt.to("address", String.valueOf($deviceAddress)), TuplesKt.to("reason", reasonName)));
         }

         this$0.clearConnectResultObserver();
      }

   }

   /**
    * Returns without scanning when the scan permission is missing, the adapter is absent or off,
    * or no LE scanner is available; the caller is not told.
    */
   private final void startBleScan(String deviceModel) {
      if (this.hasBleScanPermission()) {
         BluetoothManager manager = this.context.getSystemService(BluetoothManager.class);
         if (manager != null) {
            BluetoothAdapter adapter = manager.getAdapter();
            if (adapter != null && adapter.isEnabled()) {
               BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
               if (scanner != null) {
                  String trimmedModel = deviceModel != null ? StringsKt.trim(deviceModel).toString() : null;
                  // A blank or whitespace-only model becomes null, which turns off model filtering
                  // for BLE results. Example: "  X1 " is trimmed to "X1".
                  String expectedModel = trimmedModel != null && trimmedModel.length() > 0 ? trimmedModel : null;
                  ScanCallback callback = new ScanCallback() {
                     @Override
                     public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothConnectionHandler.this.handleBleScanResult(result, expectedModel);
                     }

                     @Override
                     public void onBatchScanResults(List<ScanResult> results) {
                        BluetoothConnectionHandler owner = BluetoothConnectionHandler.this;
                        String model = expectedModel;
                        Iterator<ScanResult> iterator = results.iterator();

                        while(iterator.hasNext()) {
                           ScanResult result = iterator.next();
                           owner.handleBleScanResult(result, model);
                        }

                     }

                     @Override
                     public void onScanFailed(int errorCode) {
                        Log.e(TAG, "[startBleScan] BLE scan failed, errorCode=" + errorCode);
                        BluetoothConnectionHandler.this.stopBleScan();
                     }
                  };
                  this.bleScanCallback = callback;
                  this.bleScanStopRunnable = () -> startBleScan$lambda$1(this);

                  try {
                     // Mode 2 is ScanSettings.SCAN_MODE_LOW_LATENCY. No ScanFilter is passed, so
                     // every advertisement is delivered and filtering happens in
                     // handleBleScanResult.
                     ScanSettings settings = (new ScanSettings.Builder()).setScanMode(2).build();
                     scanner.startScan(null, settings, callback);
                     Runnable stopRunnable = this.bleScanStopRunnable;
                     if (stopRunnable != null) {
                        this.handler.postDelayed(stopRunnable, BLE_SCAN_TIMEOUT_MS);
                     }
                  } catch (Exception e) {
                     Log.w(TAG, "[startBleScan] unable to start BLE scan", e);
                     this.bleScanCallback = null;
                     this.bleScanStopRunnable = null;
                  }
               }
            }
         }
      }
   }

   /**
    * Safe to call repeatedly: the timeout is cancelled and bleScanCallback is nulled before
    * stopScan, so a second call finds nothing to stop.
    */
   private final void stopBleScan() {
      Runnable stopRunnable = this.bleScanStopRunnable;
      if (stopRunnable != null) {
         this.handler.removeCallbacks(stopRunnable);
      }

      this.bleScanStopRunnable = null;
      ScanCallback callback = this.bleScanCallback;
      if (callback != null) {
         this.bleScanCallback = null;
         if (this.hasBleScanPermission()) {
            BluetoothManager manager = this.context.getSystemService(BluetoothManager.class);
            if (manager != null) {
               BluetoothAdapter adapter = manager.getAdapter();
               if (adapter != null) {
                  BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                  if (scanner != null) {
                     try {
                        scanner.stopScan(callback);
                     } catch (Exception e) {
                        Log.w(TAG, "[stopBleScan] unable to stop BLE scan", e);
                     }
                  }
               }
            }
         }
      }
   }

   private static final void startBleScan$lambda$1(BluetoothConnectionHandler this$0) {
      this$0.stopBleScan();
   }

   /**
    * API 31 and above needs BLUETOOTH_SCAN. Older versions accept either fine or coarse location.
    */
   private final boolean hasBleScanPermission() {
      if (Build.VERSION.SDK_INT >= 31) {
         return ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_SCAN") == 0;
      }

      return ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_FINE_LOCATION") == 0
            || ContextCompat.checkSelfPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
   }

   /**
    * Before API 31 there is no runtime connect permission, so this is always true there.
    */
   private final boolean hasBluetoothConnectPermission() {
      return Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_CONNECT") == 0;
   }

   @SuppressLint({"MissingPermission"})
   private final void handleBleScanResult(ScanResult scanResult, String expectedModel) {
      String addr = scanResult.getDevice().getAddress();
      ScanRecord scanRecord = scanResult.getScanRecord();
      String advertisedName = scanRecord != null ? scanRecord.getDeviceName() : null;
      String name = null;
      if (advertisedName != null && advertisedName.length() != 0) {
         name = advertisedName;
      } else if (this.hasBluetoothConnectPermission()) {
         name = scanResult.getDevice().getName();
      }

      // In the first scene with a model set, the name must equal the model, ignoring case.
      // Example: "x1" matches model "X1". Other scenes accept every named device.
      if (name == null
            || Intrinsics.areEqual(this.scanScene, ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene())
            && expectedModel != null && !StringsKt.equals(name, expectedModel, true)) {
         return;
      }

      // BLE results go into pairedDeviceMap as LOW_ENERGY and never replace a CLASSIC entry from
      // the paired list.
      FoundDevice foundDevice = new FoundDevice(name, addr, DiscoveryType.DISCOVERED, BluetoothType.LOW_ENERGY);
      this.putDiscoveredDevice(foundDevice, this.pairedDeviceMap);
   }

   /**
    * In the first scene, only devices whose name exactly matches the model (case-sensitive) are
    * kept. A null model is compared as the text "null". Other scenes keep every device.
    */
   private static final void handleScanDeviceBT$lambda$0(BluetoothConnectionHandler this$0, String $deviceModel, Result result) {
      List<FoundDevice> devices = (List<FoundDevice>)result.getData();
      if (devices != null) {
         Iterator<FoundDevice> iterator = devices.iterator();

         while(iterator.hasNext()) {
            FoundDevice foundDevice = iterator.next();
            if (!Intrinsics.areEqual(this$0.scanScene, ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene())) {
               this$0.putDiscoveredDevice(foundDevice, this$0.pairedDeviceMap);
            } else if (StringsKt.equals(foundDevice.getName(), String.valueOf($deviceModel), false)) {
               this$0.putDiscoveredDevice(foundDevice, this$0.pairedDeviceMap);
            }
         }

      }
   }

   /**
    * Same filtering as the paired-scan observer, writing into connectedDeviceMap instead.
    */
   private static final void handleScanDeviceBTConnected$lambda$0(BluetoothConnectionHandler this$0, String $deviceModel, Result result) {
      List<FoundDevice> devices = (List<FoundDevice>)result.getData();
      if (devices != null) {
         Iterator<FoundDevice> iterator = devices.iterator();

         while(iterator.hasNext()) {
            FoundDevice foundDevice = iterator.next();
            if (!Intrinsics.areEqual(this$0.scanScene, ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene())) {
               this$0.putDiscoveredDevice(foundDevice, this$0.connectedDeviceMap);
            } else if (StringsKt.equals(foundDevice.getName(), String.valueOf($deviceModel), false)) {
               this$0.putDiscoveredDevice(foundDevice, this$0.connectedDeviceMap);
            }
         }

      }
   }

   /**
    * Results without an application version are ignored and the observer stays registered. The
    * first non-null version is cached and sent only if it differs from the cache. The observer
    * then unregisters, so each request yields at most one update.
    */
   private static final void handleSendGetOTAVersion$lambda$1(BluetoothConnectionHandler this$0, Versions it) {
      String app = it.getApplication();
      if (app != null) {
         boolean sameVersion = app.equals(this$0.otaVersion);
         this$0.otaVersion = app;
         if (!sameVersion) {
            Map<String, String> payload = Collections.singletonMap("otaVersion", app);
            MethodChannelMainKt.invokeOnMain(this$0.channel, "syncOTAVersion", payload);
         }

         if (this$0.otaVersionObserver != null) {
            GaiaClientApplication.getInstance().deviceInfoRepository.getVersions().removeObserver(this$0.otaVersionObserver);
         }

         this$0.otaVersionObserver = null;
      }

   }

   /**
    * The handler is bound to the main looper, so all scheduled work shares the LiveData callback
    * thread. The scene starts as the first ScanSceneEnum entry, the filtering scene.
    */
   public BluetoothConnectionHandler(Context context, MethodChannel channel) {
      this.context = context;
      this.channel = channel;
      this.scanScene = ((ScanSceneEnum)ScanSceneEnum.getEntries().get(0)).getScene();
      this.pairedDeviceMap = new ConcurrentHashMap<>();
      this.connectedDeviceMap = new ConcurrentHashMap<>();
      this.handler = new Handler(Looper.getMainLooper());
   }

   /**
    * Holds no members. The marker constructor only delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
