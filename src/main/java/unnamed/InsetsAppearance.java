package unnamed;

import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/** Light or dark system bar icons, through androidx's WindowInsetsControllerCompat. */
public abstract class InsetsAppearance {
    private final WindowInsetsControllerCompat controller;

    protected InsetsAppearance(Window window, DecorViewController decorViewController) {
        this.controller = new WindowInsetsControllerCompat(window, decorViewController.decorView);
    }

    public void setLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    public void setLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
