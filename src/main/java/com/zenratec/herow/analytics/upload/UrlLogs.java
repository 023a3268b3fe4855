package com.zenratec.herow.analytics.upload;

import com.zenratec.herow.url.UrlAdtag;

/**
 * Endpoint receiving the analytics logs: stat/queue, sent with POST and a JSON body.
 */
public class UrlLogs extends UrlAdtag {

    public UrlLogs() {
    }

    /**
     * Adds the segments to this instance and returns it, so call it once per instance.
     */
    public UrlAdtag getSaveActionLogs() {
        addPath(Path.STAT);
        addPath(Path.QUEUE);
        addHeader(Header.CONTENT_TYPE, Header.Value.JSON);
        activateQuotasHeader();
        return this;
    }
}
