/*
 * Packs one deferred call into a Consumer: the constructor fixes a type number and two arguments,
 * and accept later runs the static method that type selects, handing it the two stored arguments
 * and the accepted object. One class thus stands in for many small callbacks, such as sending a
 * notifyError to each subscriber of a publisher or adding a Bluetooth device to a list. Each case
 * casts the stored values and the accepted object to the parameter types of its target, so a
 * mismatch between type and arguments fails with ClassCastException only when accept runs, not at
 * construction.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device;
import com.qualcomm.qti.gaiaclient.core.bluetooth.discovery.ConnectedDevicesFetcher;
import com.qualcomm.qti.gaiaclient.core.data.ACInfo;
import com.qualcomm.qti.gaiaclient.core.data.ANCInfo;
import com.qualcomm.qti.gaiaclient.core.data.AudioResourceInfo;
import com.qualcomm.qti.gaiaclient.core.data.BtAddressInfo;
import com.qualcomm.qti.gaiaclient.core.data.CodecInfo;
import com.qualcomm.qti.gaiaclient.core.data.DebugInfo;
import com.qualcomm.qti.gaiaclient.core.data.DeviceInfo;
import com.qualcomm.qti.gaiaclient.core.data.DybassInfo;
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo;
import com.qualcomm.qti.gaiaclient.core.data.FitInfo;
import com.qualcomm.qti.gaiaclient.core.data.GainInfo;
import com.qualcomm.qti.gaiaclient.core.data.GestureConfigurationInfo;
import com.qualcomm.qti.gaiaclient.core.data.HandsetServiceInfo;
import com.qualcomm.qti.gaiaclient.core.data.LedInfo;
import com.qualcomm.qti.gaiaclient.core.data.LrChannelInfo;
import com.qualcomm.qti.gaiaclient.core.data.MusicProcessingInfo;
import com.qualcomm.qti.gaiaclient.core.data.OnebringtwoInfo;
import com.qualcomm.qti.gaiaclient.core.data.PowerTimeoutInfo;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.data.SensorInfo;
import com.qualcomm.qti.gaiaclient.core.data.SpatialAudioInfo;
import com.qualcomm.qti.gaiaclient.core.data.StatisticsInfo;
import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures.Gesture;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ANCPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioCurationPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.AudioResourcePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.BtAddressPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.CodecPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ConnectionPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DebugPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DeviceInformationPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.DybassPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudFitPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.GainPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.GestureConfigurationPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.HandsetServicePublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LedPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.LrChannelPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.MusicProcessingPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.OnebringtwoPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.PowerTimeoutPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ProtocolPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.QTILFeaturesPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SensorPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.SpatialAudioPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.StatisticsPublisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV4Publisher;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ANCSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioCurationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.AudioResourceSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.BtAddressSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.CodecSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DebugSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DeviceInformationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.DybassSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudFitSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EarbudSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.GainSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.GestureConfigurationSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.HandsetServiceSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LedSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.LrChannelSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.MusicProcessingSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.OnebringtwoSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.PowerTimeoutSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ProtocolSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.QTILFeaturesSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SensorSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.SpatialAudioSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.StatisticsSubscriber;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.TouchV4Subscriber;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Implements the raw Consumer, so accept takes Object and the cast in each case is the only type
 * check on the accepted value.
 */
public final class PublisherDispatcher implements Consumer {
  /**
   * Selects the target in accept: 0 to 28 each name one case, and any other value, negatives
   * included, runs the TouchV4Publisher case.
   */
  public final int type;
  /**
   * First argument of the call; for most types the info object passed on, for type 5 an ArrayList
   * and for type 24 the Publisher.
   */
  public final Object info;
  /**
   * Second argument; usually a Reason, but a BluetoothType for 5, a BluetoothStatus for 6, a
   * ConnectionState for 7, a Set for 15, a Consumer for 24, and passed uncast for 9.
   */
  public final Object reason;

  /**
   * Stores the three values as given without checking that they suit type; the checks happen as
   * casts in accept.
   */
  public PublisherDispatcher(int type, Object info, Object reason) {
    this.type = type;
    this.info = info;
    this.reason = reason;
  }

  /**
   * The accepted object is the last argument of every call below; it is cast to a subscriber type
   * in each case except 5.
   */
  @Override
  public final void accept(Object subscriber) {
    // Exactly one call runs per accept and nothing is returned; an exception from a cast or from
    // the target reaches the caller.
    switch (type) {
      // Types 0 to 4 hand the stored info and Reason to the matching publisher's notifyError, with
      // the subscriber cast to that publisher's subscriber type.
      case 0:
        ANCPublisher.notifyError(
            (ANCInfo) info,
            (Reason) reason,
            (ANCSubscriber) subscriber);
        break;
      case 1:
        AudioCurationPublisher.notifyError(
            (ACInfo) info,
            (Reason) reason,
            (AudioCurationSubscriber) subscriber);
        break;
      case 2:
        AudioResourcePublisher.notifyError(
            (AudioResourceInfo) info,
            (Reason) reason,
            (AudioResourceSubscriber) subscriber);
        break;
      case 3:
        BtAddressPublisher.notifyError(
            (BtAddressInfo) info,
            (Reason) reason,
            (BtAddressSubscriber) subscriber);
        break;
      case 4:
        CodecPublisher.notifyError(
            (CodecInfo) info,
            (Reason) reason,
            (CodecSubscriber) subscriber);
        break;
      // Type 5 is the only case not aimed at a subscriber: the accepted object is cast to
      // BluetoothDevice and passed with the ArrayList and BluetoothType to
      // ConnectedDevicesFetcher.addDevice.
      case 5:
        ConnectedDevicesFetcher.addDevice(
            (ArrayList) info,
            (BluetoothType) reason,
            (BluetoothDevice) subscriber);
        break;
      // Types 6 and 7 share ConnectionPublisher and a Device as info; 6 passes a BluetoothStatus
      // to notifyConnectionError, 7 a ConnectionState to notifyConnectionState.
      case 6:
        ConnectionPublisher.notifyConnectionError(
            (Device) info,
            (BluetoothStatus) reason,
            (ConnectionSubscriber) subscriber);
        break;
      case 7:
        ConnectionPublisher.notifyConnectionState(
            (Device) info,
            (ConnectionState) reason,
            (ConnectionSubscriber) subscriber);
        break;
      // Types 8, 11 to 14 and 17 to 22 follow the same notifyError pattern as 0 to 4, each with
      // its own info, Reason and subscriber types.
      case 8:
        DebugPublisher.notifyError(
            (DebugInfo) info,
            (Reason) reason,
            (DebugSubscriber) subscriber);
        break;
      // Types 9 and 10 both target DeviceInformationPublisher with a DeviceInfo; 9 hands reason on
      // as a plain Object to notifyInfo, so any value passes here, while 10 requires a Reason.
      case 9:
        DeviceInformationPublisher.notifyInfo(
            (DeviceInfo) info,
            reason,
            (DeviceInformationSubscriber) subscriber);
        break;
      case 10:
        DeviceInformationPublisher.notifyError(
            (DeviceInfo) info,
            (Reason) reason,
            (DeviceInformationSubscriber) subscriber);
        break;
      case 11:
        DybassPublisher.notifyError(
            (DybassInfo) info,
            (Reason) reason,
            (DybassSubscriber) subscriber);
        break;
      // Type 12 pairs EarbudFitPublisher with FitInfo and type 13 EarbudPublisher with EarbudInfo;
      // their subscriber casts differ too, so the type number must match the subscribers the
      // instance is given to.
      case 12:
        EarbudFitPublisher.notifyError(
            (FitInfo) info,
            (Reason) reason,
            (EarbudFitSubscriber) subscriber);
        break;
      case 13:
        EarbudPublisher.notifyError(
            (EarbudInfo) info,
            (Reason) reason,
            (EarbudSubscriber) subscriber);
        break;
      case 14:
        GainPublisher.notifyError(
            (GainInfo) info,
            (Reason) reason,
            (GainSubscriber) subscriber);
        break;
      // Types 15 and 16 share GestureConfigurationPublisher: 15 passes a Gesture with a Set to
      // notifyActions, 16 a GestureConfigurationInfo with a Reason to notifyError.
      case 15:
        GestureConfigurationPublisher.notifyActions(
            (Gesture) info,
            (Set) reason,
            (GestureConfigurationSubscriber) subscriber);
        break;
      case 16:
        GestureConfigurationPublisher.notifyError(
            (GestureConfigurationInfo) info,
            (Reason) reason,
            (GestureConfigurationSubscriber) subscriber);
        break;
      case 17:
        HandsetServicePublisher.notifyError(
            (HandsetServiceInfo) info,
            (Reason) reason,
            (HandsetServiceSubscriber) subscriber);
        break;
      case 18:
        LedPublisher.notifyError(
            (LedInfo) info,
            (Reason) reason,
            (LedSubscriber) subscriber);
        break;
      case 19:
        LrChannelPublisher.notifyError(
            (LrChannelInfo) info,
            (Reason) reason,
            (LrChannelSubscriber) subscriber);
        break;
      case 20:
        MusicProcessingPublisher.notifyError(
            (MusicProcessingInfo) info,
            (Reason) reason,
            (MusicProcessingSubscriber) subscriber);
        break;
      case 21:
        OnebringtwoPublisher.notifyError(
            (OnebringtwoInfo) info,
            (Reason) reason,
            (OnebringtwoSubscriber) subscriber);
        break;
      case 22:
        PowerTimeoutPublisher.notifyError(
            (PowerTimeoutInfo) info,
            (Reason) reason,
            (PowerTimeoutSubscriber) subscriber);
        break;
      // info is left uncast here, so ProtocolPublisher.notifyError receives whatever object was
      // stored.
      case 23:
        ProtocolPublisher.notifyError(
            info,
            (Reason) reason,
            (ProtocolSubscriber) subscriber);
        break;
      // The generic path. info is the Publisher itself and reason a Consumer, and both go to
      // Publisher.post together with a plain Subscriber.
      case 24:
        Publisher.post(
            (Publisher) info,
            (Consumer) reason,
            (Subscriber) subscriber);
        break;
      // Types 25 to 28 return to the notifyError pattern; 25 passes a QTILFeature as its first
      // argument.
      case 25:
        QTILFeaturesPublisher.notifyError(
            (QTILFeature) info,
            (Reason) reason,
            (QTILFeaturesSubscriber) subscriber);
        break;
      case 26:
        SensorPublisher.notifyError(
            (SensorInfo) info,
            (Reason) reason,
            (SensorSubscriber) subscriber);
        break;
      case 27:
        SpatialAudioPublisher.notifyError(
            (SpatialAudioInfo) info,
            (Reason) reason,
            (SpatialAudioSubscriber) subscriber);
        break;
      case 28:
        StatisticsPublisher.notifyError(
            (StatisticsInfo) info,
            (Reason) reason,
            (StatisticsSubscriber) subscriber);
        break;
      // Every type not matched above, such as 29 or -1, lands here, so a wrong type number
      // surfaces as a ClassCastException unless the stored values are TouchV4 ones.
      default:
        TouchV4Publisher.notifyError(
            (TouchV4Info) info,
            (Reason) reason,
            (TouchV4Subscriber) subscriber);
        break;
    }
  }
}
