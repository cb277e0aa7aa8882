/*
 * Holds the objects a Flutter plugin binding needs: a messenger, an API registry and a context,
 * plus a codec that is created on first use. One constructor stores caller-supplied source,
 * format, output and config entries with an enabled flag. The other wraps a BinaryMessenger into a
 * ProxyApiRegistry and keeps the application context. getCodec creates a GeocoderProxyApiCodec
 * bound to this holder the first time it is called and then keeps returning it.
 */
package unnamed;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class FlutterPluginHolder {
   public final Object messenger;
   public final Object api;
   public final Object context;
   public Object codec;
   public boolean enabled;
   public static final StaticEntry DEFAULT = new StaticEntry(0);

   /**
    * This form reuses the generic fields: the output entry goes straight into codec, so getCodec
    * casts whatever was passed there.
    */
   public FlutterPluginHolder(SourceEntry source, MediaFormatInfo format, OutputEntry output, ConfigEntry config, boolean enabled) {
      this.messenger = source;
      this.api = format;
      this.codec = output;
      this.context = config;
      this.enabled = enabled;
   }

   public FlutterPluginHolder(BinaryMessenger binaryMessenger, Context appContext) {
      this.messenger = binaryMessenger;
      MessengerWrapper wrapper = new MessengerWrapper(binaryMessenger);
      // The registrar reaches the messenger only through the wrapper, and the registry is built
      // from that registrar.
      ProxyRegistrar registrar = new ProxyRegistrar(wrapper, 3);
      this.api = new ProxyApiRegistry(registrar);
      this.context = appContext;
   }

   public MessageCodec getCodec() {
      // Creates the codec lazily and caches it, with no locking around the check-then-set.
      GeocoderProxyApiCodec geocoder_proxy_api_codec = (GeocoderProxyApiCodec)this.codec;
      if (geocoder_proxy_api_codec == null) {
         geocoder_proxy_api_codec = new GeocoderProxyApiCodec(this);
         this.codec = geocoder_proxy_api_codec;
      }

      return geocoder_proxy_api_codec;
   }

}
