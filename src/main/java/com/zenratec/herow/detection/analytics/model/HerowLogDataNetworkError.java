/*
 * Records a failed network call under subtype NETWORK_ERROR with its source, HTTP code,
 * description and related places.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.herow.analytics.model.HerowLogData;

import java.util.List;

public class HerowLogDataNetworkError extends HerowLogData {

  private static final String SOURCE = "source";
  private static final String ERROR_HTTP_CODE = "errorHttpCode";
  private static final String ERROR_DESC = "errorDesc";
  private static final String PLACES = "places";

  /**
   * Every value is put without a null check, so a null description or place list is passed through
   * as is.
   */
  public HerowLogDataNetworkError(String source, int httpCode, String errorDesc, List<Place> listPlace) {
    put("subtype", SUB_TYPE.NETWORK_ERROR);
    put(SOURCE, source);
    put(ERROR_HTTP_CODE, httpCode);
    put(ERROR_DESC, errorDesc);
    put(PLACES, listPlace);
  }

}
