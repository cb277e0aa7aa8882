/*
 * Builds a dependency container from an executor and a clock: the constructor fills one provider
 * per field, most through ProviderFactories.cached with this container and a numeric id, while two
 * lazy providers are assembled by hand from a CachingProvider and a CameraClock. mainScope is a
 * bare CameraClock with id 4 and no holder around it. getContext reads the Android Context from
 * the executor's config.
 */
package unnamed;

import android.content.Context;

public final class ServiceContainer {
   /**
    * Set to this container itself, so anything given the root reaches the same provider fields.
    */
   public final ServiceContainer root;
   public final CameraExecutor environment;
   public final CameraClock scope;
   public final ValueProvider prefsProvider;
   public final ValueProvider storageProvider;
   public final ValueProvider cacheProvider;
   public final ValueProvider lazyCollector;
   public final ValueProvider dispatcherProvider;
   public final ValueProvider schedulerProvider;
   public final ValueProvider executorProvider;
   public final ValueProvider repositoryProvider;
   public final ValueProvider clientProvider;
   public final ValueProvider sessionProvider;
   public final ValueProvider authProvider;
   public final ValueProvider timerProvider;
   public final ValueProvider eventProvider;
   public final ValueProvider lazyObserver;
   public final ValueProvider listenerProvider;
   public final ValueProvider configProvider;
   public final ValueProvider loggerProvider;
   public final ValueProvider parserProvider;
   public final CameraClock mainScope;
   public final ValueProvider networkProvider;
   public final ValueProvider stateProvider;
   public final ValueProvider pairingProvider;
   public final ValueProvider sensorProvider;
   public final ValueProvider diagnosticsProvider;

   public ServiceContainer(CameraExecutor env, CameraClock scope) {
      // Both hand-built holders start with their instance set to this shared UNINITIALIZED marker
      // and their delegate set to a CameraClock carrying this container and an id.
      Object uninitialized = CachingProvider.UNINITIALIZED;
      this.root = this;
      this.environment = env;
      this.scope = scope;
      // Each factory receives this while the constructor is still running, so any field assigned
      // further down is still null if a factory reads it at once. Across the cached calls and the
      // three CameraClock constructions, each id from 0 to 23 is used exactly once.
      this.prefsProvider = ProviderFactories.cached(this, 1);
      this.storageProvider = ProviderFactories.cached(this, 0);
      this.cacheProvider = ProviderFactories.cached(this, 5);
      CameraClock collectorSource = new CameraClock(this, 7, 4);
      CachingProvider collectorHolder = new CachingProvider();
      collectorHolder.instance = uninitialized;
      collectorHolder.delegate = collectorSource;
      this.lazyCollector = collectorHolder;
      this.dispatcherProvider = ProviderFactories.cached(this, 8);
      this.schedulerProvider = ProviderFactories.cached(this, 9);
      this.executorProvider = ProviderFactories.cached(this, 10);
      this.repositoryProvider = ProviderFactories.cached(this, 6);
      this.clientProvider = ProviderFactories.cached(this, 12);
      this.sessionProvider = ProviderFactories.cached(this, 13);
      this.authProvider = ProviderFactories.cached(this, 11);
      this.timerProvider = ProviderFactories.cached(this, 17);
      this.eventProvider = ProviderFactories.cached(this, 16);
      CameraClock observerSource = new CameraClock(this, 18, 4);
      CachingProvider observerHolder = new CachingProvider();
      observerHolder.instance = uninitialized;
      observerHolder.delegate = observerSource;
      this.lazyObserver = observerHolder;
      this.listenerProvider = ProviderFactories.cached(this, 19);
      this.configProvider = ProviderFactories.cached(this, 15);
      this.loggerProvider = ProviderFactories.cached(this, 20);
      this.parserProvider = ProviderFactories.cached(this, 14);
      this.mainScope = new CameraClock(this, 4, 4);
      this.networkProvider = ProviderFactories.cached(this, 3);
      this.stateProvider = ProviderFactories.cached(this, 2);
      this.pairingProvider = ProviderFactories.cached(this, 21);
      this.sensorProvider = ProviderFactories.cached(this, 22);
      this.diagnosticsProvider = ProviderFactories.cached(this, 23);
   }

   /**
    * Casts environment.config to CameraPipeConfig, so a config of any other type throws
    * ClassCastException.
    */
   public final Context getContext() {
      return ((CameraPipeConfig) this.environment.config).context;
   }
}
