package com.obdelix.libcnxtservice.media;

/**
 * Types an audio mixer as a media effect without adding methods.
 */
public interface IAudioMixer extends IMediaEffect {

}
