/*
 * A single Parcelable creator class serves ten saved-state types, with the kind passed at
 * construction choosing which one. Both createFromParcel overloads and newArray switch on the same
 * kind: 0 through 8 map to fixed types, and any other value maps to ToolbarViewState. The overload
 * without a ClassLoader passes null as the loader to the same constructors.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStateCreator implements Parcelable.ClassLoaderCreator {
   /**
    * The kind must match the type whose CREATOR this instance is, or the wrong state class gets
    * built from the parcel.
    */
   public final int kind;

   public ParcelableStateCreator(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
      switch (this.kind) {
         case 0:
            SavedStateBase state;
            // Kind 0 expects the parcel to hold a null super state. If one is present it logs an
            // error and returns null. Otherwise it returns the shared EMPTY instance instead of
            // allocating.
            if (parcel.readParcelable(loader) != null) {
               Logger2.error("superState must be null");
               state = null;
            } else {
               state = EmptySavedState.EMPTY;
            }

            return state;
         case 1:
            return new CompoundViewState(parcel, loader);
         case 2:
            return new ContainerViewState(parcel, loader);
         case 3:
            return new LayoutViewState(parcel, loader);
         case 4:
            return new ListViewState(parcel, loader);
         case 5:
            return new MenuViewState(parcel, loader);
         case 6:
            return new PagerViewState(parcel, loader);
         case 7:
            return new ScrollViewState(parcel, loader);
         case 8:
            return new TabViewState(parcel, loader);
         // The default branch catches 9 and every other out-of-range kind, so a bad kind quietly
         // yields ToolbarViewState.
         default:
            return new ToolbarViewState(parcel, loader);
      }
   }

   @Override
   public final Object[] newArray(int size) {
      switch (this.kind) {
         case 0:
            return new EmptySavedState[size];
         case 1:
            return new CompoundViewState[size];
         case 2:
            return new ContainerViewState[size];
         case 3:
            return new LayoutViewState[size];
         case 4:
            return new ListViewState[size];
         case 5:
            return new MenuViewState[size];
         case 6:
            return new PagerViewState[size];
         case 7:
            return new ScrollViewState[size];
         case 8:
            return new TabViewState[size];
         default:
            return new ToolbarViewState[size];
      }
   }

   @Override
   public final Object createFromParcel(Parcel parcel) {
      SavedStateBase state = null;
      switch (this.kind) {
         case 0:
            // Same check as the loader overload, but the super state is read with a null loader.
            if (parcel.readParcelable(null) != null) {
               Logger2.error("superState must be null");
            } else {
               state = EmptySavedState.EMPTY;
            }

            return state;
         case 1:
            return new CompoundViewState(parcel, null);
         case 2:
            return new ContainerViewState(parcel, null);
         case 3:
            return new LayoutViewState(parcel, null);
         case 4:
            return new ListViewState(parcel, null);
         case 5:
            return new MenuViewState(parcel, null);
         case 6:
            return new PagerViewState(parcel, null);
         case 7:
            return new ScrollViewState(parcel, null);
         case 8:
            return new TabViewState(parcel, null);
         default:
            return new ToolbarViewState(parcel, null);
      }
   }
}
