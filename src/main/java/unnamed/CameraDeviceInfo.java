/*
 * Camera description contract whose one default setter writes a static GlobalConfig field, so the
 * latest call from any implementation is seen by every caller; self returns the instance
 * unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Range;

import java.util.List;
import java.util.Set;

public interface CameraDeviceInfo extends CameraBase {
   default void setGlobalConfig(UpgradeSession config) {
      GlobalConfig.a = config;
   }

   default CameraDeviceInfo self() {
      return this;
   }

   uk4 getRequestConfig();

   List getSizesForFormat(int format);

   Object getUserData();

   cc1 getStreamSpec();

   List getSurfaces();

   ym3 getMetadataCache();

   List getAdditionalSizesForFormat(int format);

   Set getKeys();

   Set getSessions();

   Set getTags();

   boolean isStable();

   boolean isEnabled();

   boolean isReady();

   String getName();

   List getSupportedFps(Range range);

   Rect getCropRect();

   boolean isActive();
}
