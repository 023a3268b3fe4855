package com.zenratec.herow.url;

import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlOption;

/**
 * Url of a media file. It is a plain Url on the multimedia root of the current url type, which
 * carries no TokenLogin, so it must not be a UrlAdtag.
 */
public class UrlMultimedia extends Url {

    public UrlMultimedia() {
        super(UrlOption.getInstance().getDefaultMultimediaUrl());
    }

    /**
     * An absolute url ("http://..." or "https://...") is used as given. Any other value is a file
     * name under images/ of the multimedia root.
     */
    public UrlMultimedia download(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            setSimpleUrl(url);
        } else {
            addPath(UrlAdtag.Path.IMAGES);
            addPath(url.startsWith("/") ? url.substring(1) : url);
        }
        return this;
    }
}
