/*
 * Holds a private log tag equal to the plugin's literal tag.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

public final class V3AncV2PluginKt
{
    private final static String TAG = "V3AncV2Plugin";
}
