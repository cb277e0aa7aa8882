/*
 * Opens a USB device, claims one HID interface with an interrupt OUT/IN endpoint pair, and keeps
 * the open connection in public fields. initDevice drives the flow: without permission it only
 * requests it; otherwise it drops any earlier connection, opens the device and passes candidates
 * from findHidCandidates to tryConnectCandidate, app-command candidates first. The first claimed
 * candidate fills the fields and notifies connectCallback and connectListener. If opening fails or
 * no candidate is claimed, onFaild is called instead. isConnected and isTargetProduct read this
 * state, and releaseConnection clears it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * The dongle's HID connection: device, claimed interface, endpoint pair, permission request and
 * detach receiver. SpvDongleManager owns one and reads these fields directly; fields are typed
 * Object as the code that reads them casts. (This file also held a media-source playlist and a
 * camera capture node; they now stand in UsbConnectionManagerOtherRoles.java.)
 */
public final class UsbConnectionManager {
   public final Object usbManager;
   public final Object context;
   public Object device;
   public Object connection;
   public Object usbInterface;
   public Object inEndpoint;
   public Object outEndpoint;
   /**
    * Cast to UsbCallback. It gets onSuccess after a claim, and onFaild with a message when opening
    * fails or nothing is claimed; null skips both.
    */
   public Object connectCallback;
   /**
    * Cast to ActivityHolder whose owner is a SpvDongleManager; after a claim, its state.busy is
    * cleared and onUsbReady runs. Null skips this.
    */
   public Object connectListener;
   public Object detachReceiver;
   public boolean detachReceiverRegistered;
   public Object permissionReceiver;

   /**
    * Appends the pair, then logs the interface, both endpoints and whether it counts as an
    * app-command candidate; arguments come OUT before IN, as the HidCandidate constructor takes
    * them.
    */
   public static void addHidCandidate(
      ArrayList<HidCandidate> candidates, UsbInterface hidInterface, UsbEndpoint outEndpoint, UsbEndpoint inEndpoint
   ) {
      HidCandidate candidate = new HidCandidate(hidInterface, outEndpoint, inEndpoint);
      candidates.add(candidate);
      StringBuilder message = new StringBuilder("HID endpoint candidate: ");
      message.append(describeInterface(hidInterface));
      message.append(", in=");
      message.append(describeEndpoint(inEndpoint));
      message.append(", out=");
      message.append(describeEndpoint(outEndpoint));
      message.append(", appCommandCandidate=");
      message.append(candidate.isAppCommandCandidate());
      Log.d("UsbConnectionManager", message.toString());
   }

   /**
    * IDs print in decimal, so product ID 0x0111 appears as 273.
    */
   public static String describeDevice(UsbDevice device) {
      StringBuilder description = new StringBuilder("name=");
      description.append(device.getDeviceName());
      description.append(", vendorId=");
      description.append(device.getVendorId());
      description.append(", productId=");
      description.append(device.getProductId());
      description.append(", interfaces=");
      description.append(device.getInterfaceCount());
      return description.toString();
   }

   public static String describeEndpoint(UsbEndpoint endpoint) {
      if (endpoint == null) {
         return "null";
      } else {
         StringBuilder description = new StringBuilder("addr=0x");
         description.append(String.format("%02X", endpoint.getAddress()));
         description.append("/dir=");
         String direction;
         // 128 is USB_DIR_IN (0x80); any other value prints as OUT. Address 129 with 64-byte
         // packets gives addr=0x81/dir=IN/type=3/maxPacket=64.
         if (endpoint.getDirection() == 128) {
            direction = "IN";
         } else {
            direction = "OUT";
         }

         description.append(direction);
         description.append("/type=");
         description.append(endpoint.getType());
         description.append("/maxPacket=");
         description.append(endpoint.getMaxPacketSize());
         return description.toString();
      }
   }

   public static String describeInterface(UsbInterface hidInterface) {
      StringBuilder description = new StringBuilder("interface=id=");
      description.append(hidInterface.getId());
      description.append("/class=0x");
      description.append(String.format("%02X", hidInterface.getInterfaceClass()));
      description.append("/subClass=0x");
      description.append(String.format("%02X", hidInterface.getInterfaceSubclass()));
      description.append("/protocol=0x");
      description.append(String.format("%02X", hidInterface.getInterfaceProtocol()));
      description.append("/endpoints=");
      description.append(hidInterface.getEndpointCount());
      return description.toString();
   }

   // Collects interrupt endpoint pairs of all HID interfaces; pairs share an endpoint number,
   // otherwise the last OUT and last IN endpoints are paired.
   public static ArrayList<HidCandidate> findHidCandidates(UsbDevice device) {
      ArrayList<HidCandidate> candidates = new ArrayList<>();

      for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
         UsbInterface hidInterface = device.getInterface(interfaceIndex);
         if (hidInterface.getInterfaceClass() == 3) {
            ArrayList<UsbEndpoint> outEndpoints = new ArrayList<>();
            ArrayList<UsbEndpoint> inEndpoints = new ArrayList<>();

            for (int endpointIndex = 0; endpointIndex < hidInterface.getEndpointCount(); endpointIndex++) {
               UsbEndpoint endpoint = hidInterface.getEndpoint(endpointIndex);
               // Type 3 is USB_ENDPOINT_XFER_INT; bulk, control and isochronous endpoints are
               // ignored, as are directions other than 128 and 0.
               if (endpoint.getType() == 3) {
                  if (endpoint.getDirection() == 128) {
                     inEndpoints.add(endpoint);
                  } else if (endpoint.getDirection() == 0) {
                     outEndpoints.add(endpoint);
                  }
               }
            }

            // An interface lacking either an IN or an OUT interrupt endpoint adds no candidate.
            if (!inEndpoints.isEmpty() && !outEndpoints.isEmpty()) {
               boolean paired = false;

               // Every OUT/IN combination with equal endpoint numbers is added. OUT 0x02 and IN
               // 0x82 (both number 2) form one candidate, and two matches on one interface give
               // two candidates.
               for (UsbEndpoint outEndpoint : outEndpoints) {
                  for (UsbEndpoint inEndpoint : inEndpoints) {
                     if (outEndpoint.getEndpointNumber() == inEndpoint.getEndpointNumber()) {
                        addHidCandidate(candidates, hidInterface, outEndpoint, inEndpoint);
                        paired = true;
                     }
                  }
               }

               // Fallback: with OUT 0x01 and IN 0x82 nothing matches, so the last-listed OUT and
               // IN endpoints are paired instead.
               if (!paired) {
                  addHidCandidate(candidates, hidInterface, outEndpoints.get(outEndpoints.size() - 1), inEndpoints.get(inEndpoints.size() - 1));
               }
            }
         }
      }

      return candidates;
   }

   /**
    * claimInterface is called with force true, letting Android detach a kernel driver that holds
    * the interface. Fields are written only after the claim succeeds, so a failed claim leaves
    * them untouched and the caller can try the next candidate on the same open connection.
    */
   public boolean tryConnectCandidate(UsbDeviceConnection connection, UsbDevice device, HidCandidate candidate) {
      UsbInterface hidInterface = candidate.hidInterface;
      UsbEndpoint outEndpoint = candidate.outEndpoint;
      UsbEndpoint inEndpoint = candidate.inEndpoint;
      if (!connection.claimInterface(hidInterface, true)) {
         StringBuilder message = new StringBuilder("claimInterface failed: ");
         message.append(describeInterface(hidInterface));
         Log.w("UsbConnectionManager", message.toString());
         return false;
      } else {
         this.device = device;
         this.connection = connection;
         this.usbInterface = hidInterface;
         this.inEndpoint = inEndpoint;
         this.outEndpoint = outEndpoint;
         StringBuilder message = new StringBuilder("USB connection established: ");
         message.append(describeDevice(device));
         message.append(", selected=");
         message.append(candidate.selection);
         message.append(", ");
         message.append(describeInterface(hidInterface));
         message.append(", in=");
         message.append(describeEndpoint(inEndpoint));
         message.append(", out=");
         message.append(describeEndpoint(outEndpoint));
         Log.d("UsbConnectionManager", message.toString());
         // The callback is notified before the listener, and the listener path clears the owner's
         // busy flag before onUsbReady runs.
         UsbCallback callback = (UsbCallback)this.connectCallback;
         if (callback != null) {
            callback.onSuccess();
         }

         ActivityHolder holder = (ActivityHolder)this.connectListener;
         if (holder != null) {
            ((SpvDongleManager)holder.owner).state.busy = false;
            ((SpvDongleManager)holder.owner).onUsbReady();
         }

         return true;
      }
   }

   /**
    * setPackage makes the permission-result broadcast explicit to this app; with request code 0,
    * repeated calls address the same PendingIntent.
    */
   public PendingIntent createPermissionIntent() {
      Intent intent = new Intent("com.cylevia.communication.USB_PERMISSION");
      Context context = (Context)this.context;
      intent.setPackage(context.getPackageName());
      int flags;
      // API 31 and later require a mutability flag: 167772160 is FLAG_UPDATE_CURRENT plus
      // FLAG_MUTABLE, while older releases get FLAG_UPDATE_CURRENT (134217728) alone.
      if (Build.VERSION.SDK_INT >= 31) {
         flags = 167772160;
      } else {
         flags = 134217728;
      }

      return PendingIntent.getBroadcast(context, 0, intent, flags);
   }

   /**
    * Needs all five connection fields set, plus the device still listed by UsbManager under its
    * name and still permitted, so an unplugged device reads as disconnected even before
    * releaseConnection runs.
    */
   public boolean isConnected() {
      UsbManager manager = (UsbManager)this.usbManager;
      return this.connection != null
         && this.device != null
         && this.usbInterface != null
         && this.inEndpoint != null
         && this.outEndpoint != null
         && manager.getDeviceList().containsKey(((UsbDevice)this.device).getDeviceName())
         && manager.hasPermission((UsbDevice)this.device);
   }

   public void initDevice(UsbDevice device) {
      UsbManager manager = (UsbManager)this.usbManager;
      // Without permission this only asks for it and returns; nothing is opened, so initDevice has
      // to run again after the grant to connect.
      if (!manager.hasPermission(device)) {
         StringBuilder message = new StringBuilder("initDevice skipped without permission: ");
         message.append(describeDevice(device));
         Log.w("UsbConnectionManager", message.toString());
         manager.requestPermission(device, this.createPermissionIntent());
      } else {
         // Closes any previous connection first; from here the fields stay null unless a candidate
         // is claimed.
         this.releaseConnection();

         UsbDeviceConnection connection;
         try {
            connection = manager.openDevice(device);
         } catch (SecurityException e) {
            StringBuilder message = new StringBuilder("openDevice denied: ");
            message.append(describeDevice(device));
            Log.e("UsbConnectionManager", message.toString(), e);
            UsbCallback callback = (UsbCallback)this.connectCallback;
            if (callback != null) {
               callback.onFaild("用户未授权USB权限");
            }

            return;
         }

         if (connection != null) {
            ArrayList<HidCandidate> candidates = findHidCandidates(device);

            // The first pass tries only app-command candidates, the second the rest, each in list
            // order; the first successful claim returns, and the selection text goes into the
            // success log.
            for (HidCandidate candidate : candidates) {
               if (candidate.isAppCommandCandidate()) {
                  candidate.selection = "app-command EP4";
                  if (this.tryConnectCandidate(connection, device, candidate)) {
                     return;
                  }
               }
            }

            for (HidCandidate candidate : candidates) {
               if (!candidate.isAppCommandCandidate()) {
                  candidate.selection = "first HID interrupt pair";
                  if (this.tryConnectCandidate(connection, device, candidate)) {
                     return;
                  }
               }
            }

            // Nothing was claimed: the connection is closed, errors while closing are ignored, and
            // onFaild reports that no HID interface was found.
            try {
               connection.close();
            } catch (Exception e) {
            }

            UsbCallback callback = (UsbCallback)this.connectCallback;
            if (callback != null) {
               callback.onFaild("HID接口未找到");
            }

            return;
         }

         // openDevice returned null, so there is nothing to close; this only logs and reports an
         // initialization failure.
         StringBuilder message = new StringBuilder("openDevice returned null: ");
         message.append(describeDevice(device));
         Log.w("UsbConnectionManager", message.toString());
         UsbCallback callback = (UsbCallback)this.connectCallback;
         if (callback != null) {
            callback.onFaild("USB通信初始化失败");
         }
      }
   }

   public boolean isTargetProduct() {
      if (this.isConnected()) {
         int productId = ((UsbDevice)this.device).getProductId();
         // True for any connected product ID except 273, 274 and 5270 to 5274: 5269 and 5275 give
         // true, 5272 gives false. When not connected, the result is false.
         if (productId != 273 && productId != 274 && (productId <= 5269 || productId >= 5275)) {
            return true;
         }
      }

      return false;
   }

   public void releaseConnection() {
      // The interface is released only when a connection and an interface are both held.
      // Exceptions from release and close are swallowed, so the five fields are always cleared;
      // callbacks and receivers are left as they are.
      if (this.connection != null && this.usbInterface != null) {
         try {
            ((UsbDeviceConnection)this.connection).releaseInterface((UsbInterface)this.usbInterface);
         } catch (Exception e) {
         }
      }

      if (this.connection != null) {
         try {
            ((UsbDeviceConnection)this.connection).close();
         } catch (Exception e) {
         }
      }

      this.connection = null;
      this.device = null;
      this.usbInterface = null;
      this.inEndpoint = null;
      this.outEndpoint = null;
   }

   public UsbConnectionManager(Context context) {
      // Keeps the application context, which createPermissionIntent and the receiver registration
      // use; the detach receiver is given this instance.
      Context applicationContext = context.getApplicationContext();
      this.context = applicationContext;
      this.usbManager = (UsbManager)applicationContext.getSystemService("usb");
      UsbDetachReceiver receiver = new UsbDetachReceiver(this);
      this.detachReceiver = receiver;
      if (!this.detachReceiverRegistered) {
         // Flag 2 is RECEIVER_NOT_EXPORTED. Here detachReceiverRegistered marks the detach receiver as
         // registered, so it is registered at most once.
         applicationContext.registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"), 2);
         this.detachReceiverRegistered = true;
      }
   }
}
