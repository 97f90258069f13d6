package ixsavio;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's zoom buttons have no controls, and osmdroid's MapView enables them on every zoom
 * change: here that is a no-op.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
    /**
     * Left empty, like setZoomOutEnabled below, so the calls change nothing and the shadow keeps
     * no enabled state.
     */
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }
}
