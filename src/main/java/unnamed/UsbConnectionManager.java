package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.camera.core.internal.compat.quirk.LowMemoryQuirk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Fields are typed Object because each constructor stores a different kind of object in them. Each
 * method casts them to the types set up by the constructor it belongs with, and a wrong pairing
 * fails with ClassCastException.
 */
public final class UsbConnectionManager {
   public Object itemsByKey;
   public Object deviceListener;
   public final Object usbManager;
   public Object usbDevice;
   public Object usbInterface;
   public Object endpointIn;
   public final Object appContext;
   public Object itemListeners;
   public Object callbackHolder;
   public Object idleItems;
   public Object endpointOut;
   public boolean connected;

   /**
    * In this mode, usbManager is the ordered holder list, deviceListener maps uid to holder,
    * itemsByKey maps period to holder, itemListeners maps holder to its listener record, and
    * idleItems holds idle holders.
    */
   public UsbConnectionManager(SourceListListener callbackHolder, qy0 first, CallbackHandler last, OwnerId middle) {
      this.appContext = middle;
      this.callbackHolder = callbackHolder;
      this.endpointOut = new y54();
      this.itemsByKey = new IdentityHashMap();
      this.deviceListener = new HashMap();
      this.usbManager = new ArrayList();
      this.usbDevice = first;
      this.usbInterface = last;
      this.itemListeners = new HashMap();
      this.idleItems = new HashSet();
   }

   /**
    * Candidates keep insertion order, and initDevice tries them in that order within each of its
    * two passes.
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

   /**
    * Accepts null because it is only used for logging. A direction of 128 prints IN, and any other
    * value prints OUT.
    */
   public static String describeEndpoint(UsbEndpoint endpoint) {
      if (endpoint == null) {
         return "null";
      } else {
         StringBuilder description = new StringBuilder("addr=0x");
         description.append(String.format("%02X", endpoint.getAddress()));
         description.append("/dir=");
         String direction;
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
         // Only HID-class interfaces (class 3) are considered. Within them, only interrupt
         // endpoints (type 3) are collected.
         if (hidInterface.getInterfaceClass() == 3) {
            ArrayList<UsbEndpoint> outEndpoints = new ArrayList<>();
            ArrayList<UsbEndpoint> inEndpoints = new ArrayList<>();

            for (int endpointIndex = 0; endpointIndex < hidInterface.getEndpointCount(); endpointIndex++) {
               UsbEndpoint endpoint = hidInterface.getEndpoint(endpointIndex);
               if (endpoint.getType() == 3) {
                  if (endpoint.getDirection() == 128) {
                     inEndpoints.add(endpoint);
                  } else if (endpoint.getDirection() == 0) {
                     outEndpoints.add(endpoint);
                  }
               }
            }

            // An interface lacking either an IN or an OUT interrupt endpoint yields no candidate.
            if (!inEndpoints.isEmpty() && !outEndpoints.isEmpty()) {
               boolean paired = false;

               for (UsbEndpoint outEndpoint : outEndpoints) {
                  for (UsbEndpoint inEndpoint : inEndpoints) {
                     // Every OUT/IN pair with equal endpoint numbers is added, so one interface
                     // can give several candidates.
                     if (outEndpoint.getEndpointNumber() == inEndpoint.getEndpointNumber()) {
                        addHidCandidate(candidates, hidInterface, outEndpoint, inEndpoint);
                        paired = true;
                     }
                  }
               }

               // The fallback pairs the last endpoints found in descriptor order.
               if (!paired) {
                  addHidCandidate(candidates, hidInterface, outEndpoints.get(outEndpoints.size() - 1), inEndpoints.get(inEndpoints.size() - 1));
               }
            }
         }
      }

      return candidates;
   }

   /**
    * Returns false and leaves the current connection fields untouched when the interface cannot be
    * claimed. On success the connection and endpoints are stored before any callback runs.
    */
   public boolean tryConnectCandidate(UsbDeviceConnection connection, UsbDevice device, HidCandidate candidate) {
      UsbInterface hidInterface = candidate.hidInterface;
      UsbEndpoint outEndpoint = candidate.outEndpoint;
      UsbEndpoint inEndpoint = candidate.inEndpoint;
      // With force set to true, a kernel driver bound to the interface is detached so the claim
      // can succeed.
      if (!connection.claimInterface(hidInterface, true)) {
         StringBuilder message = new StringBuilder("claimInterface failed: ");
         message.append(describeInterface(hidInterface));
         Log.w("UsbConnectionManager", message.toString());
         return false;
      } else {
         this.usbDevice = device;
         this.idleItems = connection;
         this.usbInterface = hidInterface;
         this.endpointIn = inEndpoint;
         this.endpointOut = outEndpoint;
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
         // The callback is notified first, then the owner's busy flag is cleared before onUsbReady
         // runs.
         UsbCallback callback = (UsbCallback)this.itemListeners;
         if (callback != null) {
            callback.onSuccess();
         }

         ActivityHolder holder = (ActivityHolder)this.callbackHolder;
         if (holder != null) {
            ((SpvDongleManager)holder.owner).state.busy = false;
            ((SpvDongleManager)holder.owner).onUsbReady();
         }

         return true;
      }
   }

   /**
    * Inserts holders starting at index, in their list order, and replaces the shuffle order. An
    * empty list changes nothing but still recomputes offsets.
    */
   public yk4 insertEntries(int index, ArrayList<Dispatcher> holders, y54 order) {
      ArrayList entries = (ArrayList)this.usbManager;
      if (!holders.isEmpty()) {
         this.endpointOut = order;

         for (int position = index; position < holders.size() + index; position++) {
            Dispatcher holder = holders.get(position - index);
            // A holder's first index is the previous holder's first index plus its item count. For
            // example, a previous holder at 4 with 3 items makes the new holder start at 7.
            if (position > 0) {
               Dispatcher previous = (Dispatcher)entries.get(position - 1);
               holder.firstIndex = previous.source.view.inner.count() + previous.firstIndex;
               holder.removed = false;
               holder.activeIds.clear();
            } else {
               holder.firstIndex = 0;
               holder.removed = false;
               holder.activeIds.clear();
            }

            int count = holder.source.view.inner.count();

            // Holders already at or after the insertion point shift by the new holder's count.
            for (int following = position; following < entries.size(); following++) {
               ((Dispatcher)entries.get(following)).firstIndex += count;
            }

            entries.add(position, holder);
            ((HashMap)this.deviceListener).put(holder.uid, holder);
            // Listeners are attached only while connected. If no period is active the holder is
            // parked as idle; otherwise its source is disabled right away.
            if (this.connected) {
               this.registerListeners(holder);
               if (((IdentityHashMap)this.itemsByKey).isEmpty()) {
                  ((HashSet)this.idleItems).add(holder);
               } else {
                  ListenerRecord record = (ListenerRecord)((HashMap)this.itemListeners).get(holder);
                  if (record != null) {
                     record.source.disable(record.caller);
                  }
               }
            }
         }
      }

      return this.computeOffsets();
   }

   /**
    * The intent is limited to this package, so only this app receives the permission result.
    */
   public PendingIntent createPermissionIntent() {
      Intent intent = new Intent("com.cylevia.communication.USB_PERMISSION");
      Context context = (Context)this.appContext;
      intent.setPackage(context.getPackageName());
      int flags;
      // API 31 requires an explicit mutability flag. There, FLAG_IMMUTABLE is added to
      // FLAG_UPDATE_CURRENT.
      if (Build.VERSION.SDK_INT >= 31) {
         flags = 167772160;
      } else {
         flags = 134217728;
      }

      return PendingIntent.getBroadcast(context, 0, intent, flags);
   }

   /**
    * Rebuilds every first index as a running sum of item counts. For example, counts 2, 0, 5 give
    * 0, 2, 2. An empty list returns the shared empty value.
    */
   public yk4 computeOffsets() {
      ArrayList entries = (ArrayList)this.usbManager;
      if (entries.isEmpty()) {
         return yk4.a;
      } else {
         int offset = 0;

         for (int position = 0; position < entries.size(); position++) {
            Dispatcher holder = (Dispatcher)entries.get(position);
            holder.firstIndex = offset;
            offset += holder.source.view.inner.count();
         }

         return new HolderListView(entries, (y54)this.endpointOut);
      }
   }

   /**
    * Disables the source of each idle holder with no active ids and drops it from the idle set.
    * Holders that still have active ids stay.
    */
   public void cleanupIdleEntries() {
      Iterator iterator = ((HashSet)this.idleItems).iterator();

      while (iterator.hasNext()) {
         Dispatcher holder = (Dispatcher)iterator.next();
         if (holder.activeIds.isEmpty()) {
            ListenerRecord record = (ListenerRecord)((HashMap)this.itemListeners).get(holder);
            if (record != null) {
               record.source.disable(record.caller);
            }

            iterator.remove();
         }
      }
   }

   public boolean isConnected() {
      UsbManager manager = (UsbManager)this.usbManager;
      // All handles must be set, and the device must still be attached and permitted. A detached
      // device drops out of getDeviceList.
      return this.idleItems != null
         && this.usbDevice != null
         && this.usbInterface != null
         && this.endpointIn != null
         && this.endpointOut != null
         && manager.getDeviceList().containsKey(((UsbDevice)this.usbDevice).getDeviceName())
         && manager.hasPermission((UsbDevice)this.usbDevice);
   }

   /**
    * Without permission it only requests permission and returns; the result arrives as the
    * broadcast from createPermissionIntent. Any previous connection is released before opening the
    * new one.
    */
   public void initDevice(UsbDevice device) {
      UsbManager manager = (UsbManager)this.usbManager;
      if (!manager.hasPermission(device)) {
         StringBuilder message = new StringBuilder("initDevice skipped without permission: ");
         message.append(describeDevice(device));
         Log.w("UsbConnectionManager", message.toString());
         manager.requestPermission(device, this.createPermissionIntent());
      } else {
         this.releaseConnection();

         UsbDeviceConnection connection;
         try {
            connection = manager.openDevice(device);
         } catch (SecurityException e) {
            StringBuilder message = new StringBuilder("openDevice denied: ");
            message.append(describeDevice(device));
            Log.e("UsbConnectionManager", message.toString(), e);
            UsbCallback callback = (UsbCallback)this.itemListeners;
            if (callback != null) {
               callback.onFaild("用户未授权USB权限");
            }

            return;
         }

         if (connection != null) {
            ArrayList<HidCandidate> candidates = findHidCandidates(device);

            // The first pass tries only app-command candidates, and the second pass tries the
            // rest. The first successful claim ends the search.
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

            // No interface could be claimed, so the opened connection is closed before failure is
            // reported.
            try {
               connection.close();
            } catch (Exception e) {
            }

            UsbCallback callback = (UsbCallback)this.itemListeners;
            if (callback != null) {
               callback.onFaild("HID接口未找到");
            }

            return;
         }

         StringBuilder message = new StringBuilder("openDevice returned null: ");
         message.append(describeDevice(device));
         Log.w("UsbConnectionManager", message.toString());
         UsbCallback callback = (UsbCallback)this.itemListeners;
         if (callback != null) {
            callback.onFaild("USB通信初始化失败");
         }
      }
   }

   public boolean isTargetProduct() {
      if (this.isConnected()) {
         int productId = ((UsbDevice)this.usbDevice).getProductId();
         // True only when connected and the product id is neither 273 nor 274 nor in 5270 to 5274.
         if (productId != 273 && productId != 274 && (productId <= 5269 || productId >= 5275)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Releases a holder only once it has been removed and has no active ids.
    */
   public void releaseIfUnused(Dispatcher holder) {
      if (holder.removed && holder.activeIds.isEmpty()) {
         ListenerRecord record = (ListenerRecord)((HashMap)this.itemListeners).remove(holder);
         // Throws NullPointerException when the holder has no listener record.
         record.getClass();
         EventForwarder forwarder = record.forwarder;
         Visitor source = record.source;
         source.release(record.caller);
         source.removeEventListener(forwarder);
         source.removeDrmListener(forwarder);
         ((HashSet)this.idleItems).remove(holder);
      }
   }

   /**
    * The record is stored before prepare is called on the source.
    */
   public void registerListeners(Dispatcher holder) {
      Visitor source = holder.source;
      SourceCaller caller = new SourceCaller(this);
      EventForwarder forwarder = new EventForwarder(this, holder);
      ((HashMap)this.itemListeners).put(holder, new ListenerRecord(source, caller, forwarder));
      String label = Numbers.label;
      // Event callbacks are posted on the calling thread's looper, or on the main looper when the
      // thread has none.
      Looper current = Looper.myLooper();
      Looper looper = current;
      if (current == null) {
         looper = Looper.getMainLooper();
      }

      Handler handler = new Handler(looper, null);
      CopyOnWriteArrayList eventListeners = source.eventDispatcher.listeners;
      HandlerListenerEntry eventEntry = new HandlerListenerEntry();
      eventEntry.handler = handler;
      eventEntry.listener = forwarder;
      eventListeners.add(eventEntry);
      current = Looper.myLooper();
      looper = current;
      if (current == null) {
         looper = Looper.getMainLooper();
      }

      new Handler(looper, null);
      CopyOnWriteArrayList drmListeners = source.drmDispatcher.listeners;
      // The DRM entry gets no handler.
      ListenerEntry drmEntry = new ListenerEntry();
      drmEntry.listener = forwarder;
      drmListeners.add(drmEntry);
      source.prepare(caller, (DataListener)this.endpointIn, (OwnerId)this.appContext);
   }

   /**
    * Expects exactly one requested output format. Any Throwable, checked ones included, is
    * rethrown unchanged through sneakyThrow.
    */
   public OutputResult processOnDiskCapture(yq input) {
      try {
         CaptureRequestInfo request = input.a;
         Logger3.debug("ProcessingNode", "processOnDiskCapture: request ID = " + request.requestId);
         ArrayList formats = ((OutputConfig)this.deviceListener).formats;
         Checks.checkState(formats.isEmpty() ^ true);
         int format = (Integer)formats.get(0);
         boolean supported;
         // Accepts only JPEG-family formats or 32 (RAW_SENSOR). Format 32 goes to
         // processDngCapture.
         if (!ImageFormats.isJpegFormat(format) && format != 32) {
            supported = false;
         } else {
            supported = true;
         }

         Checks.checkArgument("On-disk capture only support JPEG and JPEG/R and RAW output formats. Output format: " + format, supported);
         CommandFrame outputOptions = request.outputOptions;
         CaptureListener listener = request.listener;
         int quality = request.quality;
         ImagePacket packet = ((ImageTarget)this.itemListeners).toPacket(input);
         if (formats.size() > 1) {
            Checks.checkArgument("The number of OutputFileOptions for simultaneous capture should be at least two", false);
            if (packet.format == 32) {
               OutputResult result = this.processDngCapture(packet, outputOptions);
               listener.notifyFormat(32);
               return result;
            }

            throw null;
         } else if (format == 32) {
            return this.processDngCapture(packet, outputOptions);
         } else {
            ActivityHolder converter = (ActivityHolder)this.callbackHolder;
            QualityPacket qualityPacket = new QualityPacket(packet, quality);
            converter.getClass();
            ImagePacket sourcePacket = qualityPacket.packet;
            Object sourceImage = sourcePacket.data;
            ImagePacket jpegPacket;

            // The source image is closed whether or not the conversion succeeds.
            try {
               int sourceFormat = sourcePacket.format;
               // 35 is YUV_420_888 and goes through convertYuv. Only 256 (JPEG) and 4101 (JPEG_R)
               // go through convertJpeg.
               if (sourceFormat != 35) {
                  if (sourceFormat != 256 && sourceFormat != 4101) {
                     throw new IllegalArgumentException("Unexpected format: " + sourceFormat);
                  }

                  jpegPacket = converter.convertJpeg(qualityPacket, sourceFormat);
               } else {
                  jpegPacket = ActivityHolder.convertYuv(qualityPacket);
               }
            } catch (Throwable e) {
               ((ImageHandle)sourceImage).close();
               throw e;
            }

            ((ImageHandle)sourceImage).close();

            // Cropping works on the encoded JPEG by decoding only the crop region and re-encoding
            // it at the requested quality.
            if (Transforms.shouldCrop(jpegPacket.cropRect, jpegPacket.size)) {
               Checks.checkCondition(null, ImageFormats.isJpegFormat(jpegPacket.format));
               ((StringDecoder)this.usbInterface).getClass();
               Rect cropRect = jpegPacket.cropRect;
               byte[] jpegBytes = (byte[])jpegPacket.data;

               BitmapRegionDecoder decoder;
               try {
                  decoder = BitmapRegionDecoder.newInstance(jpegBytes, 0, jpegBytes.length, false);
               } catch (IOException e) {
                  throw new CaptureException("Failed to decode JPEG.", 1, e);
               }

               Bitmap bitmap = decoder.decodeRegion(cropRect, new BitmapFactory.Options());
               ExifData exif = jpegPacket.exif;
               Objects.requireNonNull(exif);
               Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
               int rotation = jpegPacket.rotation;
               Matrix transform = jpegPacket.transform;
               RectF unitRect = Transforms.unitRect;
               Matrix matrix = new Matrix(transform);
               // The transform is moved by the crop origin. For example, a crop at (100, 50)
               // shifts it by (-100, -50).
               matrix.postTranslate(-cropRect.left, -cropRect.top);
               CaptureResultHolder captureResult = jpegPacket.captureResult;
               Size size = new Size(bitmap.getWidth(), bitmap.getHeight());
               if (captureResult != null) {
                  ((StringDecoder)this.idleItems).getClass();
                  ByteArrayOutputStream stream = new ByteArrayOutputStream();
                  bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                  byte[] compressed = stream.toByteArray();
                  int outputFormat;
                  // JPEG_R is chosen only on API 34 or higher, and only when the bitmap needs it.
                  if (Build.VERSION.SDK_INT >= 34 && BitmapChecks.needsJpegR(bitmap)) {
                     outputFormat = 4101;
                  } else {
                     outputFormat = 256;
                  }

                  jpegPacket = new ImagePacket(compressed, exif, outputFormat, size, bounds, rotation, matrix, captureResult);
               } else {
                  ErrorLog.report("Null cameraCaptureResult");
                  jpegPacket = null;
               }
            }

            DiskWriter writer = (DiskWriter)this.usbDevice;
            Objects.requireNonNull(outputOptions);
            writer.getClass();
            File file = TempFiles.createTempFile(outputOptions);
            byte[] jpegBytes = (byte[])jpegPacket.data;

            try {
               FileOutputStream stream = new FileOutputStream(file);

               try {
                  // Only the first jpegLength bytes of the buffer are written.
                  stream.write(jpegBytes, 0, new ActivityHolder(6).jpegLength(jpegBytes));
               } catch (Throwable e) {
                  try {
                     stream.close();
                  } catch (Throwable closeError) {
                     e.addSuppressed(closeError);
                  }

                  throw e;
               }

               stream.close();
            } catch (IOException e) {
               throw new CaptureException("Failed to write to temp file", 1, e);
            }

            ExifData exif = jpegPacket.exif;
            Objects.requireNonNull(exif);
            int rotation = jpegPacket.rotation;

            try {
               ExifFactory factory = ExifData.factory;
               ExifAttributes attributes = new ExifAttributes(file.toString());
               ExifData updated = new ExifData(attributes);
               ArrayList tags = new ArrayList(ExifData.allTags);
               tags.removeAll(ExifData.skippedTags);
               int count = tags.size();

               // Copies each tag from the capture's EXIF into the file when its value is non-null
               // and differs. Skipped tags are never copied.
               for (int index = 0; index < count; index++) {
                  String tag = (String)tags.get(index);
                  String value = exif.attributes.get(tag);
                  String current = attributes.get(tag);
                  if (value != null && !value.equals(current)) {
                     attributes.set(tag, value);
                  }
               }

               // The capture rotation is applied only when the written file carries no rotation of
               // its own.
               if (updated.getRotation() == 0 && rotation != 0) {
                  updated.rotate(rotation);
               }

               updated.save();
            } catch (IOException e) {
               throw new CaptureException("Failed to update Exif data", 1, e);
            }

            // The file is written and its EXIF updated in the temp location before it is moved to
            // the destination.
            TempFiles.moveToDestination(file, outputOptions);
            return new OutputResult(18);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Throws NullPointerException if the period is not registered. Idle entries are cleaned only
    * while other periods remain active.
    */
   public void removeItem(ot2 period) {
      IdentityHashMap holdersByPeriod = (IdentityHashMap)this.itemsByKey;
      Dispatcher holder = (Dispatcher)holdersByPeriod.remove(period);
      holder.getClass();
      holder.source.releasePeriod(period);
      holder.activeIds.remove(((IdentifiedItem)period).id);
      if (!holdersByPeriod.isEmpty()) {
         this.cleanupIdleEntries();
      }

      this.releaseIfUnused(holder);
   }

   public void removeRange(int fromIndex, int toIndex) {
      ArrayList entries = (ArrayList)this.usbManager;

      // Removes from toIndex - 1 down to fromIndex, so toIndex is exclusive and lower indices stay
      // valid while removing.
      for (int position = toIndex - 1; position >= fromIndex; position--) {
         Dispatcher holder = (Dispatcher)entries.remove(position);
         ((HashMap)this.deviceListener).remove(holder.uid);
         // Later holders move back by the removed holder's item count.
         int delta = -holder.source.view.inner.count();

         for (int following = position; following < entries.size(); following++) {
            ((Dispatcher)entries.get(following)).firstIndex += delta;
         }

         // Release happens only while connected. Otherwise the holder is just marked removed.
         holder.removed = true;
         if (this.connected) {
            this.releaseIfUnused(holder);
         }
      }
   }

   /**
    * Release and close errors are ignored so teardown always completes. All handles are cleared
    * afterwards, so isConnected turns false.
    */
   public void releaseConnection() {
      if (this.idleItems != null && this.usbInterface != null) {
         try {
            ((UsbDeviceConnection)this.idleItems).releaseInterface((UsbInterface)this.usbInterface);
         } catch (Exception e) {
         }
      }

      if (this.idleItems != null) {
         try {
            ((UsbDeviceConnection)this.idleItems).close();
         } catch (Exception e) {
         }
      }

      this.idleItems = null;
      this.usbDevice = null;
      this.usbInterface = null;
      this.endpointIn = null;
      this.endpointOut = null;
   }

   /**
    * The DngCreator is built once from the first capture's result, cached in itemsByKey, and
    * reused by later captures.
    */
   public OutputResult processDngCapture(ImagePacket packet, CommandFrame outputOptions) throws Exception {
      CameraCharacteristics characteristics = (CameraCharacteristics)this.usbManager;
      CreatorHolder holder = (CreatorHolder)this.itemsByKey;
      int orientation = 0;
      if (holder == null) {
         if (characteristics == null) {
            throw new CaptureException("CameraCharacteristics is null, DngCreator cannot be created", 0, null);
         }

         if (packet.captureResult.getCaptureResult() == null) {
            throw new CaptureException("CameraCaptureResult is null, DngCreator cannot be created", 0, null);
         }

         Object token = CreatorHolder.token;
         CaptureResult result = packet.captureResult.getCaptureResult();
         Objects.requireNonNull(result);
         DngCreator creator = new DngCreator(characteristics, result);
         holder = new CreatorHolder(19, false);
         holder.value = creator;
         this.itemsByKey = holder;
      }

      ImageHandle image = (ImageHandle)packet.data;
      int rotation = packet.rotation;
      // A null image is reported and returns null without creating a temp file.
      if (image != null) {
         File file = TempFiles.createTempFile(outputOptions);
         DngCreator creator = (DngCreator)holder.value;

         try {
            FileOutputStream stream = new FileOutputStream(file);
            // Maps the rotation in degrees to an EXIF orientation value.
            if (rotation != 0) {
               if (rotation != 90) {
                  if (rotation != 180) {
                     // Rotations other than 0, 90, 180 and 270 leave orientation at 0. For
                     // example, 90 degrees becomes 6.
                     if (rotation == 270) {
                        orientation = 8;
                     }
                  } else {
                     orientation = 3;
                  }
               } else {
                  orientation = 6;
               }
            } else {
               orientation = 1;
            }

            try {
               creator.setOrientation(orientation);
               creator.writeImage(stream, image.image());
            } catch (Throwable e) {
               try {
                  stream.close();
               } catch (Throwable closeError) {
                  e.addSuppressed(closeError);
               }

               throw e;
            }

            stream.close();
         } catch (IllegalArgumentException e) {
            throw new CaptureException("Image with an unsupported format was used", 1, e);
         } catch (IllegalStateException e) {
            throw new CaptureException("Not enough metadata information has been set to write a well-formatted DNG file", 1, e);
         } catch (IOException e) {
            throw new CaptureException("Failed to write to temp file", 1, e);
         } finally {
            image.close();
         }

         TempFiles.moveToDestination(file, outputOptions);
         return new OutputResult(18);
      } else {
         ErrorLog.report("Null imageProxy");
         return null;
      }
   }

   /**
    * In this mode, appContext is the executor, usbManager holds the characteristics, endpointIn
    * holds the quirks, and connected records IncorrectJpegMetadataQuirk.
    */
   public UsbConnectionManager(Executor executor, CameraCharacteristics characteristics) {
      QuirkSet quirks = QuirkRegistry.quirks;
      // Under LowMemoryQuirk, the executor is wrapped in OrderedExecutor.
      if (QuirkRegistry.quirks.get(LowMemoryQuirk.class) != null) {
         executor = new OrderedExecutor(executor);
      }

      this.appContext = executor;
      this.usbManager = characteristics;
      this.endpointIn = quirks;
      this.connected = quirks.contains(IncorrectJpegMetadataQuirk.class);
   }

   public UsbConnectionManager(Context context) {
      // The application context is kept so the manager does not hold a shorter-lived context.
      Context applicationContext = context.getApplicationContext();
      this.appContext = applicationContext;
      this.usbManager = (UsbManager)applicationContext.getSystemService("usb");
      ConnectionReceiver receiver = new ConnectionReceiver(this);
      this.deviceListener = receiver;
      if (!this.connected) {
         // Flag 2 is RECEIVER_NOT_EXPORTED. Here connected marks the detach receiver as
         // registered, so it is registered at most once.
         applicationContext.registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"), 2);
         this.connected = true;
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
