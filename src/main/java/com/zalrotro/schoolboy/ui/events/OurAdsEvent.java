/*
 * Event holding one SBOurAds object, which the constructor sets even though the field is declared
 * below it.
 */
package com.zalrotro.schoolboy.ui.events;

import com.zalrotro.schoolboy.model.SBOurAds;

public class OurAdsEvent {

    public OurAdsEvent(SBOurAds ourAds) {
        mSbOurAds = ourAds;
    }

    private SBOurAds mSbOurAds;

    public SBOurAds getSbOurAds() {
        return mSbOurAds;
    }
}
