/*
 * Returns a dependency from a ComponentGraph chosen by id, calling get on the provider at each
 * invoke: 0 gives the first, 1 the second, and any other id, negatives included, the third.
 */
package unnamed;

public final class SwitchProvider implements Invokable {
   public final int id;
   public final ComponentGraph owner;

   public SwitchProvider(ComponentGraph owner, int id) {
      this.id = id;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      int id = this.id;
      ComponentGraph owner = this.owner;
      switch (id) {
         case 0:
            return (FirstDependency) owner.firstProvider.get();
         case 1:
            return (SecondDependency) owner.secondProvider.get();
         default:
            return (ThirdDependency) owner.thirdProvider.get();
      }
   }
}
