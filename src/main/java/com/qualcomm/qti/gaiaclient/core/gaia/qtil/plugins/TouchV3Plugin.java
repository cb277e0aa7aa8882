package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.TouchV3Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewV3Info;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV3Publisher;

/**
 * Interface to define a Plugin for the Touch V3 SDK feature.
 */
public interface TouchV3Plugin {
    /**
     * Fetches the Touch V3 Information. The Touch V3 Publisher should be notified of the
     * full information through the {@link TouchV3Publisher#onTouchV3InfoResult(TouchV3Info)}
     * method after the confirmation is received.
     * @param touchV3Info The <code>TouchV3Info</code> to contain the Touch V3 Information.
     * @return True if the Touch V3 Information has been successfully fetched, False otherwise.
     */
    boolean fetch(TouchV3Info touchV3Info);

    /**
     * Sets the button action with the specified {@link TouchNewV3Info} wrapped with the new action.
     * The Touch V3 Publisher should be notified of the confirmation of the action update.
     * @param touchNewV3Info The information to set onto.
     * @see TouchFeature#setButtonAction(TouchFeatureInfo)
     */
    void setButtonAction(TouchNewV3Info touchNewV3Info);

    /**
     * Gets the Touch V3 publication manager.
     * @return The Touch V3 Publisher.
     */
    TouchV3Publisher getTouchV3Publisher();
}
