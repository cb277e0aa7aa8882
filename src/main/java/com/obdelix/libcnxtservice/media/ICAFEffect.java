/*
 * Marker type for an effect; it adds nothing to IMediaEffect.
 */
package com.obdelix.libcnxtservice.media;

public interface ICAFEffect extends IMediaEffect {
}
