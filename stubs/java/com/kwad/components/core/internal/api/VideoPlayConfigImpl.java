/* Stand-in for the Kuaishou ad SDK (not served here): every load answers "no ad". */
package com.kwad.components.core.internal.api;

import com.kwad.sdk.api.KsVideoPlayConfig;

public class VideoPlayConfigImpl implements KsVideoPlayConfig {
    @Override
    public void setVideoSoundEnable(boolean videoSoundEnable) {
    }
}
