package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.DngCreator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
 * The two roles that UsbConnectionManager.java also held, moved here unchanged apart from the
 * class name: a media-source playlist (holders, offsets, listeners) and a camera on-disk capture
 * node (JPEG, DNG). They are library code, not the app's: nothing in the app reaches them, and
 * they need some forty classes of those libraries, so this file stays out of the build.
 *
 * Fields are typed Object because each constructor stores a different kind of object in them. Each
 * method casts them to the types set up by the constructor it belongs with, and a wrong pairing
 * fails with ClassCastException.
 */
public final class UsbConnectionManagerOtherRoles {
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
   public UsbConnectionManagerOtherRoles(SourceListListener callbackHolder, qy0 first, CallbackHandler last, OwnerId middle) {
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
   public void removeItem(MediaPeriod period) {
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
   public UsbConnectionManagerOtherRoles(Executor executor, CameraCharacteristics characteristics) {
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

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
