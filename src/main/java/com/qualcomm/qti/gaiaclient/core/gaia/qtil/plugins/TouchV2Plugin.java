package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins;

import com.qualcomm.qti.gaiaclient.core.data.TouchV2Info;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TouchNewInfo;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.TouchV2Publisher;

/**
 * Interface to define a Plugin for the Touch V2 SDK feature.
 */

public interface TouchV2Plugin
{
    /**
     * Fetches the Touch V2 Information. The Touch V2 Publisher should be notified of the
     * full information through the {@link TouchV2Publisher#onTouchV2InfoResult(TouchV2Info)}
     * method after the confirmation is received.
     * @param touchV2Info The <code>TouchV2Info</code> to contain the Touch V2 Information.
     * @return True if the Touch V2 Information has been successfully fetched, False otherwise.
     */
    boolean fetch(TouchV2Info touchV2Info);

    /**
     * Sets the button action with the specified {@link TouchNewInfo} wrapped with the new action.
     * The Touch V2 Publisher should be notified of the confirmation of the action update.
     * @param touchNewInfo The information to set onto.
     * @see TouchFeature#setButtonAction(TouchFeatureInfo)
     */
    void setButtonAction(TouchNewInfo touchNewInfo);

    /**
     * Gets the Touch V2 publication manager.
     * @return The Touch V2 Publisher.
     */
    TouchV2Publisher getTouchV2Publisher();
}
