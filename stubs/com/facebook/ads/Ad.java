// Stand-in for the Facebook Audience Network SDK, an outside ad service that is not rebuilt here.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares destroy and getPlacementId.
 */
public interface Ad {
}
