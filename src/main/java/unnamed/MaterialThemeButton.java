/*
 * Compound button that reads a tint, a ripple color and a theme-colors flag from styled attributes
 * at construction, and can swap its button tint for a list built from three theme colors. That
 * list is built once and cached in materialTintList, and onAttachedToWindow applies it only when
 * the flag is set and no tint exists yet, so an explicit tint wins.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

public final class MaterialThemeButton extends CompatButtonBase {
   /**
    * Four state rows that ColorStateList matches in order, each pairing two state attributes as
    * present or negated; the colors built in getMaterialThemeColorsTintList line up with these
    * rows by index.
    */
   public static final int[][] ENABLED_CHECKED_STATES = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
   public ColorStateList materialTintList;
   public boolean useMaterialThemeColors;

   public MaterialThemeButton(Context context, AttributeSet attrs) {
      super(ThemeOverlays.wrap(context, attrs, 2130904163, 2131887554), attrs);
      Context themedContext = this.getContext();
      // Attributes are read through getContext, so the overlay from the super call applies; the
      // array is recycled once all three values are read.
      TypedArray array = ThemedAttributes.obtain(themedContext, attrs, Styleables.compoundButton, 2130904163, 2131887554, new int[0]);
      if (array.hasValue(0)) {
         this.setButtonTintList(ResourceColors.getColorList(themedContext, array, 0));
      }

      if (array.hasValue(1)) {
         this.setRippleColor(ResourceColors.getColorList(themedContext, array, 1));
      }

      // The flag is only stored here; onAttachedToWindow applies it.
      this.useMaterialThemeColors = array.getBoolean(2, false);
      array.recycle();
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // Built on first use only, so theme colors that change later are not picked up.
      if (this.materialTintList == null) {
         int[] colors = new int[4];
         int checkedColor = ColorMixer.forContext(this.getContext(), ViewColors.resolveAttr(this, 2130903314));
         int uncheckedColor = ColorMixer.forContext(this.getContext(), ViewColors.resolveAttr(this, 2130903334));
         int baseColor = ColorMixer.forContext(this.getContext(), ViewColors.resolveAttr(this, 2130903357));
         // Row 0 combines checkedColor with baseColor at factor 1.0, row 1 uses uncheckedColor at
         // 0.54, and rows 2 and 3 use uncheckedColor at 0.38, each through ColorMixer.layer.
         colors[0] = ColorMixer.layer(1.0F, baseColor, checkedColor);
         colors[1] = ColorMixer.layer(0.54F, baseColor, uncheckedColor);
         colors[2] = ColorMixer.layer(0.38F, baseColor, uncheckedColor);
         colors[3] = ColorMixer.layer(0.38F, baseColor, uncheckedColor);
         this.materialTintList = new ColorStateList(ENABLED_CHECKED_STATES, colors);
      }

      return this.materialTintList;
   }

   private void setRippleColor(ColorStateList color) {
      // A null color leaves the background ripple unchanged.
      if (color != null) {
         Drawable background = this.getBackground();
         Drawable drawable = background;

         // A DrawableWrapper background is unwrapped one level so a ripple inside it still gets
         // the color; any other background is left as it is.
         if (background instanceof DrawableWrapper) {
            drawable = ((DrawableWrapper) background).getDrawable();
         }

         if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(color);
         }

      }
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The null check keeps a tint set by attribute or by code from being replaced.
      if (this.useMaterialThemeColors && this.getButtonTintList() == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
      ColorStateList tint;
      this.useMaterialThemeColors = useMaterialThemeColors;
      if (useMaterialThemeColors) {
         tint = this.getMaterialThemeColorsTintList();
      } else {
         // Turning the flag off clears the tint entirely instead of restoring an earlier one.
         tint = null;
      }

      this.setButtonTintList(tint);
   }
}
