/*
 * Registers the roots through HerowUrlBuilder, so they are in UrlManager before
 * UrlOption.initInstance runs.
 */
package com.zenratec.herow.url;

import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlOption;

public class UrlOptionHerow extends UrlOption {
    protected UrlOptionHerow(Url.UrlType urlType, boolean multiUrlType) {
        super(urlType, multiUrlType);
    }

    public static UrlOption initInstance() {
        HerowUrlBuilder.initialize();
        return UrlOption.initInstance();
    }

}
