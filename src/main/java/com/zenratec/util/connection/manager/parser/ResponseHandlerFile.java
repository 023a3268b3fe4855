/*
 * Streams a response body into the file named by the FileDescription given at construction,
 * obtaining the output stream from FileManager. Each call writes the whole stream, then returns
 * that same description. On an IOException the partial file is deleted and the exception is
 * rethrown. In every outcome the output is flushed and closed, and the input stream passed in is
 * closed too.
 */
package com.zenratec.util.connection.manager.parser;

import com.zenratec.util.IOUtilities;
import com.zenratec.util.connection.manager.ResponseParser;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copy the server response into a file
 */
public class ResponseHandlerFile implements ResponseParser<FileDescription> {

    private final FileDescription fileDescription;

    public ResponseHandlerFile(FileDescription fileDescription) {
        this.fileDescription = fileDescription;
    }


    @Override
    public FileDescription parse(InputStream content) throws Exception {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(FileManager.INSTANCE.openOutputStream(fileDescription));
            // Copies in 32 KB chunks until read reports end of stream with -1; an empty body
            // yields an empty file.
            byte buffer[] = new byte[32768];
            int length;
            while ((length = content.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            return fileDescription;
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException removes the file; any other exception propagates and leaves what
            // was written.
            FileManager.INSTANCE.delete(fileDescription);
            throw e;
        } finally {
            // Flushing before closing pushes out whatever the buffered stream still holds, both on
            // success and after a failure.
            IOUtilities.flushStream(bufferedOutputStream);
            IOUtilities.closeStream(bufferedOutputStream);
            IOUtilities.closeStream(content);
        }
    }
}
