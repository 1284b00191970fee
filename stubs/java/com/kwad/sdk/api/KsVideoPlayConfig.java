/* Stand-in for the Kuaishou ad SDK (not served here): every load answers "no ad". */
package com.kwad.sdk.api;

import com.kwad.components.core.internal.api.VideoPlayConfigImpl;

public interface KsVideoPlayConfig {
    void setVideoSoundEnable(boolean videoSoundEnable);

    class Builder {
        public KsVideoPlayConfig build() {
            return new VideoPlayConfigImpl();
        }
    }
}
