package com.zenratec.herow.detection.bridge;

import android.util.LruCache;

import com.zenratec.herow.model.HerowCampaign;
import com.zenratec.herow.model.sdk.HerowContent;

/**
 * LRU cache of in-app actions. The default size counts each entry as 1, so maxSize is a number of
 * entries.
 */
public class HerowPlaceInAppActionCache extends LruCache<String, HerowPlaceInAppAction> {
    private static HerowPlaceInAppActionCache INSTANCE;

    private HerowPlaceInAppActionCache(int maxSize) {
        super(maxSize);
    }

    /**
     * maxSize only takes effect on the first call. Later calls return the existing instance
     * unchanged.
     */
    public static HerowPlaceInAppActionCache initInstance(int maxSize) {
        if(INSTANCE == null) {
            INSTANCE = new HerowPlaceInAppActionCache(maxSize);
        }
        return INSTANCE;
    }

    /**
     * Throws until initInstance has run. FromPlaceContentToAction's constructor calls it.
     */
    public static HerowPlaceInAppActionCache getInstance() {
        if(INSTANCE == null) {
            throw new IllegalArgumentException("HerowPlaceInAppActionCache must be initiated before to use it. " +
                    "Normally done by the FromPlaceContentToAction");
        }
        return INSTANCE;
    }


    /**
     * Put an entry into the cache, keyed by its campaign id when there is one,
     * by its place id otherwise.
     *
     * @param inAppAction the action to cache
     * @return the previous entry mapped to the key, or null if there was no previous
     *     entry.
     */
    public HerowPlaceInAppAction put(HerowPlaceInAppAction inAppAction) {
        // The place id is the fallback key. The campaign id replaces it only when content,
        // campaign and id are all present.
        String key = inAppAction.getPlaceId();

        HerowContent herowContent = inAppAction.getHerowContent();
        if(herowContent != null) {
            HerowCampaign campaign = herowContent.getCampaign();
            if(campaign != null) {
                String campaignId = campaign.getId();
                if(campaignId != null) {
                    key = campaignId;
                }
            }
        }
        return super.put(key, inAppAction);
    }


    /**
     * Returns the value cached under the key put uses for the given content (its campaign id when
     * there is one, its place id otherwise), or null if there is none.
     *
     * @param herowContent the content whose key is looked up
     */
    public HerowPlaceInAppAction get(HerowContent herowContent) {
        // herowContent must be non-null.
        HerowCampaign campaign = herowContent.getCampaign();
        return super.get(campaign != null && campaign.getId() != null ? campaign.getId() : herowContent.getPlaceId());
    }
}
