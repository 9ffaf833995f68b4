package com.mirabex.media;

import com.google.inject.Singleton;

/**
 * The app's access to the media player service.
 */
@Singleton
public class MediaServiceFacade {
}
