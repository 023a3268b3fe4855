/*
 * Callback interface that receives a list of place contents typed to one PlaceContent subtype.
 */
package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.content.PlaceContent;

import java.util.List;

/**
 * {@hide}
 **/
public interface InProximityInForeground<PlaceContentFg extends PlaceContent> {

    void proximityContentsInForeground(List<PlaceContentFg> placeContents);

}
