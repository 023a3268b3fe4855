/*
 * Exercises FileManager inside the Robolectric application cache directory, where each
 * FileDescription path is relative to that storage root. Helpers read a file back as UTF-8 and
 * list a zip's entry names in sorted order. The tests cover writing, absolute paths, zipping a
 * directory or single files, unzipping with a per-file callback, deleting, copying onto an
 * existing tree, and how unzip treats directory entries and an entry that would land outside its
 * destination.
 */
package com.zenratec.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.util.file.FileUtils.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final FileManager fileManager = FileManager.INSTANCE;
    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // FileManager is a singleton, so it is initialized again with each test's context.
        fileManager.initialize(context, 32768);
    }

    private static FileDescription cache(String path) {
        return new FileDescription(Storage.APPLICATION_CACHE, path);
    }

    private String read(FileDescription description) throws Exception {
        try (InputStream input = fileManager.openInputStream(description)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = input.read(buffer); n >= 0; n = input.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            // Decoding the whole byte array once keeps a multibyte character that spans two 1 KB
            // reads intact.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private List<String> entryNames(FileDescription zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream input = new ZipInputStream(fileManager.openInputStream(zip))) {
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Sorted so the assertions do not depend on the order in which entries were written.
        Collections.sort(names);
        return names;
    }

    @Test
    public void writesReadsZipsAndUnzipsFiles() throws Exception {
        assertTrue(fileManager.write("first", cache("logs/a.txt")));
        // The sub directory does not exist yet; the later zip entry sub/b.txt shows write created
        // it.
        assertTrue(fileManager.write("second".getBytes(StandardCharsets.UTF_8), cache("logs/sub/b.txt")));
        assertEquals("first", read(cache("logs/a.txt")));
        // APPLICATION_CACHE resolves under context.getCacheDir(), so the relative path is joined
        // onto that directory.
        assertEquals(new File(context.getCacheDir(), "logs/sub/b.txt").getAbsolutePath(),
                fileManager.absolutePath(cache("logs/sub/b.txt")));

        assertTrue(fileManager.zip(cache("logs/"), cache("logs.zip"), null));
        // Entry names are relative to the zipped directory, so "logs/" is not part of them.
        assertEquals(Arrays.asList("a.txt", "sub/b.txt"), entryNames(cache("logs.zip")));

        final List<FileDescription> unzipped = new ArrayList<>();
        assertTrue(fileManager.unzip(cache("logs.zip"), cache("out"), unzipped::add));
        assertEquals("first", read(cache("out/a.txt")));
        assertEquals("second", read(cache("out/sub/b.txt")));
        // The callback ran once per extracted file: two files give 2.
        assertEquals(2, unzipped.size());

        assertTrue(fileManager.delete(cache("out")));
        // Deleting the directory also removed the files under it.
        assertFalse(fileManager.exists(cache("out/a.txt")));
    }

    @Test
    public void copiesATreeOntoOneThatAlreadyHasTheSameSubdirectory() throws Exception {
        fileManager.write("new", cache("tree/sub/a.txt"));
        fileManager.write("old", cache("copy/sub/b.txt"));

        // copy/sub already exists with b.txt; the copy merges into it, adding a.txt and keeping
        // b.txt.
        assertTrue(fileManager.copyFile(cache("tree"), cache("copy")));
        assertEquals("new", read(cache("copy/sub/a.txt")));
        assertEquals("old", read(cache("copy/sub/b.txt")));
    }

    @Test
    public void aLoneFileIsZippedUnderItsOwnName() throws Exception {
        fileManager.write("root", cache("log.txt"));
        fileManager.write("nested", cache("x/y.txt"));

        assertTrue(fileManager.zip(cache("log.txt"), cache("one.zip"), null));
        // The array form names a nested file by its file name alone, y.txt rather than x/y.txt.
        assertTrue(fileManager.zip(new FileDescription[]{cache("x/y.txt")}, cache("two.zip"), null));

        assertEquals(Collections.singletonList("log.txt"), entryNames(cache("one.zip")));
        assertEquals(Collections.singletonList("y.txt"), entryNames(cache("two.zip")));
    }

    @Test
    public void unzipMakesDirectoryEntriesAndRefusesEntriesOutsideTheDestination() throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            // A name ending in "/" marks a directory entry, which unzip has to turn into a
            // directory.
            zip.putNextEntry(new ZipEntry("d/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("d/f.txt"));
            zip.write("inside".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        fileManager.write(archive.toByteArray(), cache("dirs.zip"));

        assertTrue(fileManager.unzip(cache("dirs.zip"), cache("dest"), null));
        assertTrue(fileManager.isDirectory(cache("dest/d")));
        assertEquals("inside", read(cache("dest/d/f.txt")));

        ByteArrayOutputStream evil = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(evil)) {
            // Resolved against dest2, this name points one level up, into the cache root itself.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("outside".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        fileManager.write(evil.toByteArray(), cache("evil.zip"));

        // unzip returns false, and neither the cache root nor dest2 gets a file.
        assertFalse(fileManager.unzip(cache("evil.zip"), cache("dest2"), null));
        assertFalse(fileManager.exists(cache("escaped.txt")));
        // fileList must give an empty array here, not null.
        assertArrayEquals(new FileDescription[0], fileManager.fileList(cache("dest2")));
    }
}
