package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.TouchV4Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV4Publisher;

/**
 * Interface to define a Plugin for the Touch V4 SDK feature.
 */
public interface TouchV4Plugin {
    /**
     * Sets the specified knock state onto the device.
     * The Touch V4 Publisher should be notified of the confirmation of the update.
     * @param state The knock state to set.
     */
    void setKnockState(int state);
    /**
     * Fetches the Touch V4 Information. The Touch V4 Publisher should be notified of the
     * full information through the {@link TouchV4Publisher#onTouchV4InfoResult(TouchV4Info)}
     * method after the confirmation is received.
     * @param touchV4Info The <code>TouchV4Info</code> to contain the Touch V4 Information.
     * @return True if the Touch V4 Information has been successfully fetched, False otherwise.
     */
    boolean fetch(TouchV4Info touchV4Info);

    /**
     * Sets the button action with the specified {@link TouchNewInfo} wrapped with the new action.
     * The Touch V4 Publisher should be notified of the confirmation of the action update.
     * @param touchNewV4Info The information to set onto.
     * @see TouchFeature#setButtonAction(TouchFeatureInfo)
     */
    void setButtonAction(TouchNewInfo touchNewV4Info);

    /**
     * Gets the Touch V4 publication manager.
     * @return The Touch V4 Publisher.
     */
    TouchV4Publisher getTouchV4Publisher();
}
