package unnamed;

import android.os.Bundle;

/**
 * Text input method calls.
 */
public interface TextInputApi {

   /**
    * Shows the software keyboard.
    */
   void show();

   /**
    * Hides the software keyboard.
    */
   void hide();

   /**
    * Finishes the current autofill context.
    *
    * @param save whether the autofill context is saved.
    */
   void finishAutofillContext(boolean save);

   /**
    * Sets the text input client.
    *
    * @param id the text input client identifier.
    * @param client the client configuration.
    */
   void setClient(int id, TextInputClient client);

   /**
    * Sets the size and transform of the editable.
    *
    * @param width width of the text input field
    * @param height height of the text input field
    * @param transform transform matrix of the text input field
    */
   void setEditableSizeAndTransform(double width, double height, double[] transform);

   /**
    * Sets a platform view as the text input client.
    */
   void setPlatformViewClient(int id, boolean usesVirtualDisplay);

   /**
    * Sets the current text editing state.
    */
   void setEditingState(EditingState editingState);

   /**
    * Clears the text input client.
    */
   void clearClient();

   /**
    * Requests autofill.
    */
   void requestAutofill();

   /**
    * Sends an app private command.
    *
    * @param action the command.
    * @param data the optional data that go with the action.
    */
   void sendAppPrivateCommand(String action, Bundle data);

}
