/*
 * Supplies a lazily created, shared config flag whose feature and experiment names are the two
 * fixed strings returned below.
 */
package unnamed;

public final class AppStartTtidExperiment extends ConfigFlag {
   public static AppStartTtidExperiment instance;

   /**
    * Synchronized so that two threads that both find instance null do not each create and store
    * their own copy.
    */
   public static synchronized AppStartTtidExperiment getInstance() {
      AppStartTtidExperiment current = instance;
      AppStartTtidExperiment result;
      if (current == null) {
         result = new AppStartTtidExperiment();
         instance = result;
      } else {
         result = current;
      }

      return result;
   }

   @Override
   public final String getFeatureName() {
      return "com.google.firebase.perf.ExperimentTTID";
   }

   @Override
   public final String getExperimentName() {
      return "experiment_app_start_ttid";
   }
}
