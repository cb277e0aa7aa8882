package unnamed;

import android.view.View;

import com.google.android.material.timepicker.TimePickerView;

/**
 * A click changes no state and touches no view.
 */
public final class TimePickerClickListener implements View.OnClickListener {

   @Override
   public void onClick(View v) {
      // Only reads the field; the value is not used.
      int ignored = TimePickerView.F;
   }
}
