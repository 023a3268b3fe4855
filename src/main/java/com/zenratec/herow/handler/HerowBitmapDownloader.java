/*
 * Starts GET requests for images through the ConnectionManager singleton, with a BitmapParser that
 * decides the size of the returned bitmap. The static overloads all end in the form taking a
 * BitmapParser, which routes the URL through UrlMultimedia before building the request parameters.
 * The instance method implements BitmapDownloader by wrapping the caller's listener together with
 * its download ID.
 */
package com.zenratec.herow.handler;

import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloadListener;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloader;
import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.url.UrlMultimedia;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.util.connection.manager.ConnectionManager;
import com.zenratec.util.connection.manager.parser.BitmapParser;

public class HerowBitmapDownloader implements BitmapDownloader {

    public static void download(String url, HerowBitmapDownloadListener herowBitmapDownloadListener) {
        // Keeps the bitmap at the size the server sends.
        download(url, BitmapParser.SAME_SIZE_AS_SERVER, herowBitmapDownloadListener);
    }

    public static void download(String url, int maxWidth, int maxHeight, HerowBitmapDownloadListener herowBitmapDownloadListener) {
        // Bounds the parsed bitmap by the given maximum width and height through the BitmapParser
        // constructor.
        download(url, new BitmapParser(maxWidth, maxHeight), herowBitmapDownloadListener);
    }

    public static void download(String url, BitmapParser bitmapParser, HerowBitmapDownloadListener herowBitmapDownloadListener) {
        UrlMultimedia urlMultimedia = new UrlMultimedia();
        // The request uses the UrlMultimedia returned by download(url), not the instance created
        // just above.
        UrlMultimedia urlTemp = urlMultimedia.download(url);

        HerowConnectorParameter herowConnectorParameter =
                HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.GET, urlTemp);

        // Nothing is returned here; the bitmap or the failure reaches the caller only through the
        // listener.
        ConnectionManager.INSTANCE.request(herowConnectorParameter, bitmapParser, herowBitmapDownloadListener);
    }

    @Override
    public void download(String url, int maxWidth, int maxHeight, int downloadID, BitmapDownloadListener bitmapDownloadListener) {
        HerowBitmapDownloadListener herowBitmapDownloadListener = new DefaultHerowBitmapDownloadListener(downloadID, bitmapDownloadListener);
        download(url, BitmapParser.createWithMaximums(maxWidth, maxHeight), herowBitmapDownloadListener);
    }

}
