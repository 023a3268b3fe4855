package com.zenratec.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Pair;

import com.zenratec.util.IOUtilities;
import com.zenratec.util.Log;
import com.zenratec.util.cipher.EncryptionMode;
import com.zenratec.util.cipher.ManageCipher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Use this manager to allow user to access files in any place with one handler.
 * In addition to files manager, it allow to decrypt/encrypt files stream using cipher manager.
 * <p>
 * It also has some helpers to do some classical manipulations on files.
 */
public class FileManager {

    /**
     * Single shared instance. initialize must run before any other method, because the context and
     * every root directory stay null until then.
     */
    public static final FileManager INSTANCE = new FileManager();

    private final ManageCipher managerCipher = ManageCipher.getInstance();
    private File cacheDirectory;
    private File internalDirectory;
    private File externalDirectory;
    private File sdcardDirectory;
    private Context context;
    private int bufferSize;

    private FileManager() {

    }

    /**
     * Initialize the manager.
     *
     * @param context    : the context.
     * @param bufferSize : the size of the buffer for algorithm.
     */
    public void initialize(Context context, int bufferSize) {
        // The application context is kept rather than the one passed in, so the long-lived
        // singleton does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        // bufferSize is used only by the decrypting openInputStream. Every copy loop here uses its
        // own fixed 16384-byte buffer.
        this.bufferSize = bufferSize;
        this.cacheDirectory = context.getCacheDir();
        this.internalDirectory = context.getDir("herow", Context.MODE_PRIVATE);
        // getExternalCacheDir returns null when external storage is unavailable. File(null, child)
        // then uses the child path alone.
        this.externalDirectory = context.getExternalCacheDir();
        this.sdcardDirectory = Environment.getExternalStorageDirectory();
    }

    /**
     * Open a input stream give file description.
     *
     * @param description : the file description.
     * @return an instance of InputStream.
     * @throws IOException
     */
    public InputStream openInputStream(FileDescription description) throws IOException {
        switch (description.storage) {
            case APPLICATION_ASSETS:
                return context.getAssets().open(description.path);
            case RAW:
                // For RAW, the path must hold the decimal resource id. Anything else makes
                // parseInt throw NumberFormatException.
                return context.getResources().openRawResource(Integer.parseInt(description.path));
            default:
                File file = obtainFile(description);
                if (file != null) {
                    return new FileInputStream(file);
                } else {
                    // obtainFile returns null only for storages it does not map. Reading one then
                    // yields an empty stream instead of an exception.
                    return EmptyInputStream.INSTANCE;
                }
        }
    }

    /**
     * Open an input stream given file description and encryption mode.
     *
     * @param description : file description.
     * @param encryptMode : the encryption mode {@link EncryptionMode}.
     * @return an instance of InputStream.
     * @throws Exception
     */
    public InputStream openInputStream(FileDescription description, EncryptionMode encryptMode) throws Exception {
        BufferedInputStream inputStream = new BufferedInputStream(openInputStream(description), bufferSize);
        // The same two fixed extra arguments are passed on the write side in openOutputStream.
        return managerCipher.getInputStream(encryptMode, inputStream, 0, "nomEnDur");
    }

    /**
     * Open an output stream by overwritting eventual previous file.
     *
     * @param description : the file description.
     * @return an instance of OutputStream.
     * @throws IOException
     */
    public OutputStream openOutputStream(FileDescription description) throws IOException {
        return openOutputStream(description, false);
    }

    /**
     * Open an output stream.
     *
     * @param description : the file description.
     * @param append      : true to keep previous content add data otherwise overwrite.
     * @return an instance of OutputStream.
     * @throws IOException
     */
    public OutputStream openOutputStream(FileDescription description, boolean append) throws IOException {
        switch (description.storage) {
            case APPLICATION_ASSETS:
                // Read-only storages fail with an unchecked IllegalArgumentException, not an
                // IOException.
                throw new IllegalArgumentException("Can't write inside an assets : " + description);
            case RAW:
                throw new IllegalArgumentException("Can't write inside a raw resources : " + description);
            default:
                File file = obtainFile(description);
                if (file != null) {
                    // Parent directories are made first because createNewFile fails when the
                    // parent is missing. A failed mkdirs shows up as an IOException from the next
                    // call.
                    if (!file.exists()) {
                        File directory = file.getParentFile();
                        if (directory != null && !directory.exists()) {
                            directory.mkdirs();
                        }
                        file.createNewFile();
                    }
                    // With append false, an existing file is truncated.
                    return new FileOutputStream(file, append);
                } else {
                    // Writes for unmapped storages are silently discarded.
                    return EmptyOutputStream.INSTANCE;
                }
        }
    }

    /**
     * Open an output stream given file description and encrypt mode
     *
     * @param description : the file description.
     * @param encryptMode : encrypt mode.
     * @return an instance of OutputStream.
     * @throws Exception
     */
    public OutputStream openOutputStream(FileDescription description, EncryptionMode encryptMode) throws Exception {
        return openOutputStream(description, encryptMode, false);
    }

    /**
     * Open an output stream given file description, encrypt mode and append content.
     *
     * @param description : the file description.
     * @param encryptMode : encrypt mode.
     * @param append      : true to keep previous content add data otherwise overwrite.
     * @return an instance of OutputStream.
     * @throws Exception
     */
    public OutputStream openOutputStream(FileDescription description, EncryptionMode encryptMode, boolean append) throws Exception {
        OutputStream outputStream = openOutputStream(description, append);
        return managerCipher.getOutputStream(encryptMode, outputStream, 0, "nomEnDur");
    }

    /**
     * Obtain the file given the description.
     *
     * @param description : file description.
     * @return a {@link File} instance.
     */
    public File obtainFile(FileDescription description) {
        // Assets and raw resources have no File and fall through to null.
        switch (description.storage) {
            case APPLICATION_CACHE:
                return new File(cacheDirectory, description.path);
            case APPLICATION_EXTERNAL:
                return new File(externalDirectory, description.path);
            case APPLICATION_INTERNAL:
                return new File(internalDirectory, description.path);
            // Storage availability is checked on every call, so the same description can resolve
            // to different roots over time.
            case APPLICATION_INTERNAL_IF_EXTERNAL_NOT_AVAILABLE:
                if (FileUtils.isExternalStorageAvailable() == FileUtils.ExternalStorage.read_write) {
                    return new File(externalDirectory, description.path);
                } else {
                    return new File(internalDirectory, description.path);
                }
            case SD_CARD:
                return new File(sdcardDirectory, description.path);
            default:
                break;
        }
        return null;
    }

    /**
     * Obtain the absolute path of a file.
     *
     * @param description : the file description.
     * @return the absolute path.
     */
    public String absolutePath(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
                // These prefixes are labels for logs only. They are not usable paths.
                return "Assets://" + description.path;
            case RAW:
                return "R.raw://" + description.path;
            default:
                // Precondition: the storage is one that obtainFile maps to a File.
                return obtainFile(description).getAbsolutePath();
        }
    }

    /**
     * Check if a file or directory exists.
     *
     * @param description : the description to be checked.
     * @return true if it exists otherwise false.
     */
    public boolean exists(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
                try {
                    if (isDirectory(description)) {
                        String[] list = context.getAssets().list(description.path);
                        return list != null && list.length > 0;
                    }
                    // AssetManager has no existence check, so the asset is opened and one byte is
                    // read. A zero-length asset reports false, just like one that cannot be
                    // opened.
                    InputStream inputStream = context.getAssets().open(description.path);
                    int c1 = inputStream.read();
                    if (c1 < 0) {
                        inputStream.close();
                        return false;
                    } else {
                        inputStream.close();
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            case RAW:
                try {
                    // The same one-byte probe is used for raw resources, and the path must be a
                    // numeric id.
                    InputStream inputStream = context.getResources().openRawResource(Integer.parseInt(description.path));
                    int c1 = inputStream.read();
                    if (c1 < 0) {
                        inputStream.close();
                        return false;
                    } else {
                        inputStream.close();
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
            default:
                return obtainFile(description).exists();
        }
    }

    /**
     * Check if a file is a directory.
     *
     * @param description : the description to check.
     * @return true if it's a directory.
     */
    public boolean isDirectory(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
                // Asset directories are recognised only by a trailing '/', without any lookup.
                return description.path.endsWith("/");
            case RAW:
                return false;
            default:
                return obtainFile(description).isDirectory();
        }
    }

    /**
     * Check if a file is empty.
     * Assets and raw files are considered as empty.
     *
     * @param description : the description to check.
     * @return true if empty.
     */
    public boolean isEmpty(FileDescription description) {
        // A missing file counts as empty.
        if (!exists(description)) {
            return true;
        }

        File file = obtainFile(description);
        // Assets and raw resources have no File, so any that exist also report empty. A 10-byte
        // asset gives true.
        return file == null || file.length() == 0;
    }

    /**
     * Returns the parent directory of a then given directory.
     * If the given description represents a directory, the parent directory will be the parent node of this one.
     * Otherwise this is the parent directory that contains it.
     *
     * @param description the description of a directory.
     * @return the parent {@link FileDescription}
     */
    private FileDescription parentDirectory(FileDescription description) {
        FileDescription parent = null;
        File root = null;
        switch (description.storage) {
            case APPLICATION_ASSETS:
                String path = description.path;
                // A trailing slash is left out of the search range. For "a/b.txt", end is 7 and
                // the last '/' is at 1, so the parent is "a/". A path with no '/' has no asset
                // parent, and null is returned.
                int end = path.length() - (path.endsWith("/") ? 1 : 0);
                int idx = path.lastIndexOf('/', end);
                if (idx >= 0) {
                    parent = new FileDescription(FileUtils.Storage.APPLICATION_ASSETS, path.substring(0, idx + 1));
                }
                return parent;

            case RAW:
                return null;

            case APPLICATION_CACHE:
                root = cacheDirectory;
                break;

            case APPLICATION_EXTERNAL:
                root = externalDirectory;
                break;

            case APPLICATION_INTERNAL:
                root = internalDirectory;
                break;

            case APPLICATION_INTERNAL_IF_EXTERNAL_NOT_AVAILABLE:
                root = FileUtils.isExternalStorageAvailable() == FileUtils.ExternalStorage.read_write ? externalDirectory
                        : internalDirectory;
                break;

            case SD_CARD:
                root = sdcardDirectory;
                break;

            default:
                break;
        }

        if (root != null) {

            File node = new File(root, description.path);
            File parentNode = node.getParentFile();

            // A parent that does not exist on disk gives null, so callers treat it the same as
            // having no parent.
            if (!parentNode.exists()) {
                return null;
            }

            String rootPath = root.getAbsolutePath();
            String nodePath = parentNode.getAbsolutePath();

            // The parent is expressed relative to the storage root by cutting off the root's
            // absolute path. For root "/data/cache" and path "x/y.txt", the parent node is
            // "/data/cache/x" and the result is "/x". A file directly under the root gives "".
            if (nodePath.startsWith(rootPath)) {
                parent = new FileDescription(description.storage, nodePath.substring(rootPath.length()));
            }
        }

        return parent;
    }

    /**
     * Returns the parent path of the given directory.
     * If the given description represents a directory, the parent directory will be the parent node of this one.
     * Otherwise this is the parent directory that contains it.
     *
     * @param description the directory description.
     * @return the parent path ending with "/", or an empty string if there is none.
     */
    public String parentDirectoryPath(FileDescription description) {

        FileDescription parent = parentDirectory(description);
        // An empty string means no parent. zip() relies on this to use the whole path as the entry
        // name.
        if (parent == null) {
            return "";
        }

        // parentDirectory gives "/x" for a sub directory and "" for the storage root: the leading
        // separator is dropped, and the root keeps the empty string.
        String path = parent.path.startsWith("/") ? parent.path.substring(1) : parent.path;
        if (path.isEmpty() || path.endsWith("/")) {
            return path;
        }

        return path + "/";
    }

    /**
     * Get only the file name of the description.
     *
     * @param description the node description.
     * @return the simple name.
     */
    public String simpleName(FileDescription description) {
        String path = description.path;
        // For example, "a/b.txt" gives end 7 and idx 1, so the name is "b.txt". "c.txt" has no
        // '/', so the whole path is returned.
        int end = path.length() - (path.endsWith("/") ? 1 : 0);
        int idx = path.lastIndexOf('/', end);

        if (idx >= 0) {
            return path.substring(idx + 1, end);
        } else {
            return path.substring(0, end);
        }
    }

    /**
     * Check if a file or directory can be overwritten.
     *
     * @param description : the description to be checked.
     * @return true if it can be overwritten.
     */
    public boolean canWrite(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
            case RAW:
                return false;
            default:
                return obtainFile(description).canWrite();
        }
    }

    /**
     * Create a file description for a directory children.
     *
     * @param directory : the directory hosting the child.
     * @param name      : the name of the child.
     * @return the child description in {@link FileDescription} object.
     */
    public FileDescription createChild(FileDescription directory, String name) {
        // Returns null when the parent is not a directory, which includes a path that does not
        // exist.
        if (!isDirectory(directory)) {
            return null;
        }

        String path = directory.path;
        if (!path.endsWith("/")) {
            path += "/";
        }

        return new FileDescription(directory.storage, path + name);
    }

    /**
     * Create a directory in the given directory.
     *
     * @param directory : the directory hosting the child.
     * @param name      : the name of the child.
     * @return the description of the directory.
     */
    public FileDescription createChildDirectory(FileDescription directory, String name) {

        if (!isDirectory(directory)) {
            return null;
        }

        String path = directory.path;

        if (!path.endsWith("/")) {
            path += "/";
        }

        // The trailing '/' marks the new description as a directory for the asset-style check.
        if (!name.endsWith("/")) {
            name += "/";
        }

        FileDescription newDirectory = new FileDescription(directory.storage, path + name);
        // File.mkdirs returns false when the directory already exists, so an existing directory
        // is accepted as it is.
        if (!mkdirs(newDirectory) && !isDirectory(newDirectory)) {
            return null;
        }

        return newDirectory;
    }

    /**
     * Create the described directory with its parent directories.
     *
     * @param description : the directory description.
     * @return true if the directory was created.
     */
    public boolean mkdirs(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
            case RAW:
                return false;
            default:
                File file = obtainFile(description);
                return file != null && file.mkdirs();
        }
    }

    /**
     * Create a file recursively.
     * It will create the parent directories of this file.
     *
     * @param description : the description of the file to create.
     * @return true if already exists or created correctly.
     */
    public boolean createFileIfNeed(FileDescription description) {
        switch (description.storage) {
            case APPLICATION_ASSETS:
            case RAW:
                return false;
            default:
                File file = obtainFile(description);
                if (file != null) {
                    // An existing file returns true untouched, and only its parent directories are
                    // created when missing.
                    if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                        if (file.exists()) {
                            return true;
                        }
                        try {
                            return file.createNewFile();
                        } catch (Exception e) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
        }
    }

    /**
     * Delete a file or directory.
     *
     * @param description : the file or directory description.
     * @return true if deleted or not existing, otherwise false.
     */
    public boolean delete(FileDescription description) {
        switch (description.storage) {
            case RAW:
            case APPLICATION_ASSETS:
                return false;
            default:
                File file = obtainFile(description);
                // A path that does not exist counts as deleted.
                if (!file.exists()) {
                    return true;
                }

                Stack<File> stack = new Stack<>();
                stack.push(file);

                while (!stack.empty()) {
                    file = stack.pop();
                    if (file.isDirectory()) {
                        File array[] = file.listFiles();
                        if (array.length > 0) {
                            // A non-empty directory is pushed back beneath its children, so it is
                            // popped again only after they are processed. By then it is empty and
                            // its delete can succeed.
                            stack.push(file);
                            for (File child : array) {
                                stack.push(child);
                            }
                        } else if (!file.delete()) {
                            // The first failed delete stops the walk and returns false. Entries
                            // already deleted stay deleted.
                            return false;
                        }
                    } else if (!file.delete()) {
                        return false;
                    }
                }

                return true;
        }
    }

    /**
     * Obtain the list of descriptions of files inside a directory.
     *
     * @param description : the directory to list.
     * @return an array of {@link FileDescription}, never null.
     */
    public FileDescription[] fileList(FileDescription description) {
        // Missing paths and non-directories give an empty array, never null.
        if (!exists(description) || !isDirectory(description)) {
            return new FileDescription[0];
        }

        switch (description.storage) {
            case APPLICATION_ASSETS:
                try {
                    String list[] = context.getAssets().list(description.path);
                    FileDescription descriptionList[] = new FileDescription[list.length];
                    String path = description.path;
                    for (int i = 0; i < descriptionList.length; ++i) {
                        // No separator is inserted, so the asset directory path must already end
                        // with '/', as isDirectory requires.
                        descriptionList[i] = new FileDescription(FileUtils.Storage.APPLICATION_ASSETS, path + list[i]);
                    }
                    return descriptionList;
                } catch (Exception e) {
                    return new FileDescription[0];
                }
            case RAW:
                return new FileDescription[0];
            default:
                File file = obtainFile(description);
                if (file == null) {
                    return new FileDescription[0];
                }
                String[] list = file.list();
                FileDescription descriptionList[] = new FileDescription[list.length];
                String path = description.path;
                // A separator is added only if missing, so "dir" and "dir/" list the same child
                // paths.
                if (!path.endsWith("/")) {
                    path += "/";
                }
                for (int i = 0; i < descriptionList.length; ++i) {
                    descriptionList[i] = new FileDescription(description.storage, path + list[i]);
                }
                return descriptionList;
        }
    }

    /**
     * Copy a file from a place to another.
     *
     * @param from : the source description.
     * @param to   : the destination description.
     * @return true if success otherwise false.
     */
    public boolean copyFile(FileDescription from, FileDescription to) {
        String logHeader = new StringBuilder()
                .append("Copy ")
                .append(absolutePath(from))
                .append(" to ")
                .append(absolutePath(to))
                .append(" failed because ")
                .toString();

        if (!exists(from)) {
            Log.d("COPY_FILE", logHeader + "source doesn't exists");
            return false;
        }

        // Destination rules: a source directory with an existing destination file copies into that
        // file's parent. A source file with an existing destination directory copies to a child
        // with the source's simple name. A missing destination is created as a directory or a
        // file, matching the source.
        if (exists(to)) {
            if (isDirectory(from)) {
                if (!isDirectory(to)) {
                    to = parentDirectory(to);
                }
            } else {
                if (isDirectory(to)) {
                    to = createChild(to, simpleName(from));
                }
            }
        } else {
            if (isDirectory(from)) {
                if (!mkdirs(to)) {
                    Log.d("COPY_FILE", logHeader + "can't create destination directory");
                    return false;
                }
            } else if (!createFileIfNeed(to)) {
                Log.d("COPY_FILE", logHeader + "can't create destination file");
                return false;
            }
        }

        Stack<Pair<FileDescription, FileDescription>> stack = new Stack<>();
        stack.push(new Pair<>(from, to));
        // One buffer is reused for every file in the tree.
        byte[] buffer = new byte[16384];
        // The stack gives a depth-first walk. Children are visited in the reverse of the order
        // fileList returns them.
        while (!stack.empty()) {
            Pair<FileDescription, FileDescription> element = stack.pop();
            try {

                if (isDirectory(element.first)) {
                    for (FileDescription child : fileList(element.first)) {
                        if (isDirectory(child)) {
                            // Child directories are created when they are pushed, before their
                            // contents are visited. createChildDirectory returns null if the
                            // directory could not be made.
                            stack.push(new Pair<>(child, createChildDirectory(element.second, simpleName(child))));
                        } else {
                            stack.push(new Pair<>(child, createChild(element.second, simpleName(child))));
                        }
                    }
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = openInputStream(element.first);
                        out = openOutputStream(element.second);
                        int nread = in.read(buffer);
                        while (nread >= 0) {
                            out.write(buffer, 0, nread);
                            nread = in.read(buffer);
                        }
                        out.flush();
                    } catch (Exception e) {
                        // The rethrow lets finally close both streams before the outer catch logs.
                        // The first failing file aborts the whole operation, and files copied
                        // before it remain.
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("COPY_FILE", logHeader + " : copy " + element.first + " to " + element.second, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Encrypt a real file to a target one.
     *
     * @param from : the adescription of the real file.
     * @param to   : the description of the target file.
     * @return true if success otherwise false.
     */
    public boolean encrypt(FileDescription from, FileDescription to) {
        String logHeader = new StringBuilder()
                .append("Encrypt ")
                .append(absolutePath(from))
                .append(" to ")
                .append(absolutePath(to))
                .append(" failed because ")
                .toString();

        if (!exists(from)) {
            Log.d("ENCRYPT", logHeader + "source doesn't exists");
            return false;
        }

        if (exists(to)) {
            if (isDirectory(from)) {
                if (!isDirectory(to)) {
                    to = parentDirectory(to);
                }
            } else {
                if (isDirectory(to)) {
                    to = createChild(to, simpleName(from));
                }
            }
        } else {
            if (isDirectory(from)) {
                if (!mkdirs(to)) {
                    Log.d("ENCRYPT", logHeader + "can't create destination directory");
                    return false;
                }
            } else if (!createFileIfNeed(to)) {
                Log.d("ENCRYPT", logHeader + "can't create destination file");
                return false;
            }
        }

        Stack<Pair<FileDescription, FileDescription>> stack = new Stack<>();
        stack.push(new Pair<>(from, to));
        byte[] buffer = new byte[16384];
        while (!stack.empty()) {
            Pair<FileDescription, FileDescription> pair = stack.pop();
            try {

                if (isDirectory(pair.first)) {
                    for (FileDescription child : fileList(pair.first)) {
                        if (isDirectory(child)) {
                            stack.push(new Pair<>(child, createChildDirectory(pair.second, simpleName(child))));
                        } else {
                            stack.push(new Pair<>(child, createChild(pair.second, simpleName(child))));
                        }
                    }
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = openInputStream(pair.first);
                        // Same walk as copyFile. Only the destination side passes through the
                        // cipher, so each file is encrypted on its own.
                        out = openOutputStream(pair.second, EncryptionMode.ENCRYPT_MODE);
                        int nread = in.read(buffer);
                        while (nread >= 0) {
                            out.write(buffer, 0, nread);
                            nread = in.read(buffer);
                        }

                        out.flush();

                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ENCRYPT", logHeader + " : encrypt " + pair.first + " to " + pair.second, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Decrypt a target file to a real one.
     *
     * @param from : the description of the target file.
     * @param to   : the description of the real file.
     * @return true if success otherwise false.
     */
    public boolean decrypt(FileDescription from, FileDescription to) {

        String logHeader = new StringBuilder()
                .append("Decrypt ")
                .append(absolutePath(from))
                .append(" to ")
                .append(absolutePath(to))
                .append(" failed because ")
                .toString();

        if (!exists(from)) {
            Log.d("DECRYPT", logHeader + "source doesn't exists");
            return false;
        }

        if (exists(to)) {
            if (isDirectory(from)) {
                if (!isDirectory(to)) {
                    to = parentDirectory(to);
                }
            } else {
                if (isDirectory(to)) {
                    to = createChild(to, simpleName(from));
                }
            }
        } else {
            if (isDirectory(from)) {
                if (!mkdirs(to)) {
                    Log.d("DECRYPT", logHeader + "can't create destination directory");
                    return false;
                }
            } else if (!createFileIfNeed(to)) {
                Log.d("DECRYPT", logHeader + "can't create destination file");
                return false;
            }
        }

        Stack<Pair<FileDescription, FileDescription>> stack = new Stack<>();
        stack.push(new Pair<>(from, to));
        byte[] buffer = new byte[16384];
        while (!stack.empty()) {
            Pair<FileDescription, FileDescription> pair = stack.pop();
            try {

                if (isDirectory(pair.first)) {
                    for (FileDescription child : fileList(pair.first)) {
                        if (isDirectory(child)) {
                            stack.push(new Pair<>(child, createChildDirectory(pair.second, simpleName(child))));
                        } else {
                            stack.push(new Pair<>(child, createChild(pair.second, simpleName(child))));
                        }
                    }
                } else {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = openInputStream(pair.first, EncryptionMode.DECRYPT_MODE);
                        out = openOutputStream(pair.second);
                        int nread = in.read(buffer);
                        while (nread >= 0) {
                            out.write(buffer, 0, nread);
                            nread = in.read(buffer);
                        }

                        out.flush();

                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("DECRYPT", logHeader + " : decrypt " + pair.first + " to " + pair.second, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The prefix ends
     * with a separator so that a sibling such as "/data/out2" is not taken to be inside
     * "/data/out", while the directory itself still matches through the equality test.
     */
    private boolean isInsideDirectory(FileDescription directory, FileDescription child) throws IOException {
        File base = obtainFile(directory);
        File file = child != null ? obtainFile(child) : null;
        if (base == null || file == null) {
            return true;
        }
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    private void unzip(InputStream input, FileDescription output, ZipFileTracking tracker, EncryptionMode mode) throws Exception {
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry = zip.getNextEntry();
        byte[] buffer = new byte[16384];
        while (entry != null) {
            OutputStream fileOutput = null;
            try {
                // Entry names come from the archive and may contain subdirectories. They are
                // checked against the destination before any output is opened, and
                // openOutputStream creates any missing parent directories.
                FileDescription description = createChild(output, entry.getName());
                if (!isInsideDirectory(output, description)) {
                    throw new IOException("Zip entry outside of destination directory : " + entry.getName());
                }
                // A null mode writes entries plain. Otherwise each entry's file goes through the
                // cipher with the given mode. A directory entry only creates the directory.
                if (entry.isDirectory()) {
                    mkdirs(description);
                    fileOutput = EmptyOutputStream.INSTANCE;
                } else if (mode != null) {
                    fileOutput = openOutputStream(description, mode);
                } else {
                    fileOutput = openOutputStream(description);
                }
                // ZipInputStream.read returns -1 at the end of the current entry, not the end of
                // the archive.
                int nb_read = zip.read(buffer);
                while (nb_read >= 0) {
                    fileOutput.write(buffer, 0, nb_read);
                    nb_read = zip.read(buffer);
                }

                fileOutput.flush();
                if (tracker != null) {
                    // The tracker is called once per entry, after that entry's output is flushed.
                    tracker.onUnzipFile(description);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (fileOutput != null) {
                    fileOutput.close();
                }
            }
            zip.closeEntry();
            entry = zip.getNextEntry();
        }
        // Closing the ZipInputStream also closes the input passed in, so callers need not close it
        // after success.
        zip.close();
    }

    /**
     * Unzip the given zip file.
     *
     * @param zip     : the description of the zip file to unzip.
     * @param output  : destination where to unzip.
     * @param tracker : trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzip(FileDescription zip, FileDescription output, ZipFileTracking tracker) {

        // The destination must be an existing directory or one that can be created. An existing
        // plain file is rejected before anything is read.
        if (!exists(output)) {
            if (!mkdirs(output)) {
                Log.e("UNZIP", "Can't create directory : " + output);
                return false;
            }
        } else if (!isDirectory(output)) {
            Log.e("UNZIP", output + " is not a directory");
            return false;
        }

        InputStream input = null;
        try {
            input = openInputStream(zip);
            unzip(input, output, tracker, null);
            return true;
        } catch (Exception e) {
            Log.e("UNZIP", "Failed to unzip " + zip + " to " + output, e);
            return false;
        } finally {
            IOUtilities.closeStream(input);
        }
    }

    /**
     * Decrypt and unzip an encrypted zip file.
     *
     * @param zipEncrypted : the description of the encrypted zip.
     * @param output       : destination where to unzip.
     * @param tracker      : trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzipAndDecrypt(FileDescription zipEncrypted, FileDescription output, ZipFileTracking tracker) {
        if (!exists(output)) {
            if (!mkdirs(output)) {
                Log.e("UNZIP", "Can't create directory : " + output);
                return false;
            }
        } else if (!isDirectory(output)) {
            Log.e("UNZIP", output + " is not a directory");
            return false;
        }

        InputStream input = null;
        try {
            input = openInputStream(zipEncrypted, EncryptionMode.DECRYPT_MODE);
            // The whole archive is decrypted as a single stream. Extracted entries are written
            // without encryption because the mode is null.
            unzip(input, output, tracker, null);
            return true;
        } catch (Exception e) {
            Log.e("UNZIP", "Failed to unzip " + zipEncrypted + " to " + output, e);
            return false;
        } finally {
            IOUtilities.closeStream(input);
        }
    }

    /**
     * Unzip a zip file and encrypt the extracted files.
     *
     * @param zip      : the description of the zip file to unzip.
     * @param zipToDir : destination where to unzip.
     * @param tracker  : trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzipAndEncrypt(FileDescription zip, FileDescription zipToDir, ZipFileTracking tracker) {
        if (!exists(zipToDir)) {
            if (!mkdirs(zipToDir)) {
                Log.e("UNZIP", "Can't create directory : " + zipToDir);
                return false;
            }
        } else if (!isDirectory(zipToDir)) {
            Log.e("UNZIP", zipToDir + " is not a directory");
            return false;
        }

        InputStream input = null;
        try {
            input = openInputStream(zip);
            // The archive is read plain, and each extracted entry gets its own encrypting output
            // stream.
            unzip(input, zipToDir, tracker, EncryptionMode.ENCRYPT_MODE);
            return true;
        } catch (Exception e) {
            Log.e("UNZIP", "Failed to unzip " + zip + " to " + zipToDir, e);
            return false;
        } finally {
            IOUtilities.closeStream(input);
        }
    }

    private void unzipOneFile(InputStream input, OutputStream output) throws Exception {
        // This reads a single GZIP stream, not a zip archive with entries.
        GZIPInputStream in = new GZIPInputStream(input);
        byte[] buffer = new byte[16384];

        int nb_read = in.read(buffer);
        while (nb_read >= 0) {
            output.write(buffer, 0, nb_read);
            nb_read = in.read(buffer);
        }

        in.close();
        output.flush();
        // Both streams are closed here on success, so the public unzipOneFile variants need not
        // close them then.
        output.close();
    }

    /**
     * Unzip a GZIP file to its unzip version.
     *
     * @param zipped  : the description of the GZIP file.
     * @param unziped : the description of the unzipped file.
     * @param tracker : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzipOneFile(FileDescription zipped, FileDescription unziped, ZipFileTracking tracker) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = openInputStream(zipped);
            output = openOutputStream(unziped);
            unzipOneFile(input, output);
            if (tracker != null) {
                tracker.onUnzipFile(unziped);
            }
            return true;
        } catch (Exception e) {
            // The exception is not passed to the log, so only the two descriptions are recorded.
            Log.e("UNZIP_ONE", "Unzip one file failed " + zipped + " to " + unziped);
            return false;
        } finally {
            IOUtilities.closeStream(input);
            IOUtilities.closeStream(output);
        }
    }

    /**
     * Decrypte then unzip of a encrypted GZIP file.
     *
     * @param zippedEncr : the description of the encrypted GZIP file.
     * @param unzipped   : the description of the unzipped one.
     * @param tracker    : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzipOneFileAndDecrypt(FileDescription zippedEncr, FileDescription unzipped, ZipFileTracking tracker) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = openInputStream(zippedEncr, EncryptionMode.DECRYPT_MODE);
            output = openOutputStream(unzipped);
            unzipOneFile(input, output);
            if (tracker != null) {
                tracker.onUnzipFile(unzipped);
            }
            return true;
        } catch (Exception e) {
            Log.e("UNZIP_ONE", "Unzip one file failed " + zippedEncr + " to " + unzipped);
            return false;
        } finally {
            IOUtilities.closeStream(input);
            IOUtilities.closeStream(output);
        }
    }

    /**
     * Unzip and encrypt GZIP file.
     *
     * @param zipped   : the description of the GZIP file to unzip.
     * @param unziEncr : the description of the unzipped encrypted file.
     * @param tracker  : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean unzipOneFileAndEncrypt(FileDescription zipped, FileDescription unziEncr, ZipFileTracking tracker) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = openInputStream(zipped);
            output = openOutputStream(unziEncr, EncryptionMode.ENCRYPT_MODE);
            unzipOneFile(input, output);
            if (tracker != null) {
                tracker.onUnzipFile(unziEncr);
            }
            return true;
        } catch (Exception e) {
            Log.e("UNZIP_ONE", "Unzip one file failed " + zipped + " to " + unziEncr);
            return false;
        } finally {
            IOUtilities.closeStream(input);
            IOUtilities.closeStream(output);
        }
    }

    private void zip(FileDescription[] filesAndDirectories, FileDescription zipEncrypted, boolean encrypted, ZipFileTracking tracker) throws Exception {
        ZipOutputStream output;

        if (encrypted) {
            // In encrypted mode the cipher wraps the whole archive stream, so the zip structure
            // itself is encrypted, not each entry.
            output = new ZipOutputStream(openOutputStream(zipEncrypted, EncryptionMode.ENCRYPT_MODE));
        } else {
            output = new ZipOutputStream(openOutputStream(zipEncrypted));
        }

        Stack<Pair<String, FileDescription>> stack = new Stack<>();
        for (FileDescription file : filesAndDirectories) {
            if (isDirectory(file)) {
                // The directory's own path becomes the prefix that is stripped from every
                // descendant's entry name. The pair is carried down unchanged as the tree is
                // walked.
                stack.push(new Pair<>(file.path, file));
            } else {
                // A lone file uses its parent directory path as the prefix. For a file with no
                // parent, the prefix is "", so the entry name is the whole path.
                stack.push(new Pair<>(parentDirectoryPath(file), file));
            }
        }

        byte[] buffer = new byte[16384];
        while (!stack.empty()) {
            Pair<String, FileDescription> element = stack.pop();
            if (isDirectory(element.second)) {
                for (FileDescription child : fileList(element.second)) {
                    stack.push(new Pair<>(element.first, child));
                }
            } else {
                // The entry name is the file path with the root prefix removed. For a root
                // directory "logs/" holding "logs/a.txt" and "logs/sub/b.txt", the entries are
                // "a.txt" and "sub/b.txt". Descendants keep the prefix of the top directory, so
                // nested paths are preserved.
                ZipEntry entry = new ZipEntry(element.second.path.substring(element.first.length()));
                output.putNextEntry(entry);
                InputStream fileInput = openInputStream(element.second);
                try {
                    int nb_read = fileInput.read(buffer);
                    while (nb_read >= 0) {
                        output.write(buffer, 0, nb_read);
                        nb_read = fileInput.read(buffer);
                    }
                    output.flush();
                    output.closeEntry();
                } catch (Exception e) {
                    IOUtilities.closeStream(output);
                    throw e;
                } finally {
                    fileInput.close();
                }

                if (tracker != null) {
                    // Called once for each file entry after its bytes are written, with the source
                    // description.
                    tracker.onUnzipFile(element.second);
                }
            }
        }

        // finish writes the archive's central directory after the last entry. close then closes
        // the destination stream and any cipher stream under it.
        output.finish();
        output.close();
    }

    /**
     * Zip an array of file description.
     *
     * @param filesAndDirectories : descriptions of files to zip.
     * @param zipEncrypted        : description of the destination zip.
     * @param tracker             : the trackers to track the unzip progression
     * @return true if success otherwise false.
     */
    public boolean zip(FileDescription[] filesAndDirectories, FileDescription zipEncrypted, ZipFileTracking tracker) {
        try {
            zip(filesAndDirectories, zipEncrypted, false, tracker);
            return true;
        } catch (Exception e) {
            Log.e("ZIP", "Zip failed", e);
            return false;
        }
    }

    /**
     * Zip and encrypt an array of file description.
     *
     * @param filesAndDirectories : the descriptions of files to zip.
     * @param zipToEncrypted      : description of the enrypted file to be created.
     * @param tracker             : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean zipAndEncrypt(FileDescription[] filesAndDirectories, FileDescription zipToEncrypted, ZipFileTracking tracker) {
        try {
            zip(filesAndDirectories, zipToEncrypted, true, tracker);
            return true;
        } catch (Exception e) {
            Log.e("ZIP", "Zip failed", e);
            return false;
        }
    }

    /**
     * Zip a file description to another one.
     *
     * @param fileToBeZipped : description of the file to be zipped.
     * @param zipToBeCreated : description of the zip file to be created.
     * @param tracker        : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean zip(FileDescription fileToBeZipped, FileDescription zipToBeCreated, ZipFileTracking tracker) {
        try {
            FileDescription[] array = new FileDescription[1];
            array[0] = fileToBeZipped;
            zip(array, zipToBeCreated, false, tracker);
            return true;
        } catch (Exception e) {
            Log.e("ZIP", "Zip failed", e);
            return false;
        }
    }

    /**
     * Zip and encrypt a file description to another one.
     *
     * @param fileToBeZipped : description of the file to be zipped.
     * @param zipToBeCreated : description of the zip file to be created.
     * @param tracker        : the trackers to track the unzip progression.
     * @return true if success otherwise false.
     */
    public boolean zipAndEncrypt(FileDescription fileToBeZipped, FileDescription zipToBeCreated, ZipFileTracking tracker) {
        try {
            FileDescription[] array = new FileDescription[1];
            array[0] = fileToBeZipped;
            zip(array, zipToBeCreated, true, tracker);
            return true;
        } catch (Exception e) {
            Log.e("ZIP", "Zip failed", e);
            return false;
        }
    }

    /**
     * Write all content of the input stream to the file.
     *
     * @param input   : the input stream.
     * @param descr   : the description of the file to created.
     * @return the size of the data in bytes.
     */
    public long write(InputStream input, FileDescription descr) {
        // Returns the number of bytes copied, or -1 on failure.
        long size = 0;
        byte[] buffer = new byte[16384];
        OutputStream output = null;
        try {
            output = openOutputStream(descr);
            int nb_read = input.read(buffer);
            while (nb_read >= 0) {
                size += nb_read;
                output.write(buffer, 0, nb_read);
                nb_read = input.read(buffer);
            }

            output.flush();
            // The caller's input stream is closed only on success. On failure it is left open.
            input.close();
            return size;

        } catch (Exception e) {
            Log.e("WRITE", "Failed to write data in " + descr);
            return -1;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean write(byte[] data, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description);
            // A false result from FileUtils.write returns false without logging, and finally still
            // closes the output.
            if (!FileUtils.write(data, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write data in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    public boolean write(String text, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description);
            if (!FileUtils.write(text, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write text in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    public boolean write(Bitmap bitmap, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description);
            if (!FileUtils.write(bitmap, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write bitmap in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    /**
     * The caller's output stream is not closed here. Only the source input is closed.
     */
    public boolean encrypt(FileDescription description, OutputStream output) {
        InputStream input = null;
        try {
            input = openInputStream(description);
            // The cipher stream writes over a wrapper whose close only flushes, so closing the
            // cipher stream writes its last block and leaves the caller's stream open.
            OutputStream outputStream = managerCipher.getOutputStream(EncryptionMode.ENCRYPT_MODE, new FilterOutputStream(output) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                }
            }, 0, "nomEnDur");
            byte[] buffer = new byte[16384];
            int nb_read = input.read(buffer);
            while (nb_read >= 0) {
                outputStream.write(buffer, 0, nb_read);
                nb_read = input.read(buffer);
            }
            outputStream.close();
        } catch (Exception e) {
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    public boolean encrypt(FileDescription description, File output) {
        OutputStream fileOutput = null;
        // result is set only when the try block completes, and the catch returns before it is
        // read.
        boolean result;
        try {
            fileOutput = new FileOutputStream(output);
            result = encrypt(description, fileOutput);
            fileOutput.flush();
        } catch (Exception e) {
            return false;
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public boolean encrypt(InputStream input, FileDescription description) {
        byte[] buffer = new byte[16384];
        OutputStream output = null;
        try {
            output = openOutputStream(description, EncryptionMode.ENCRYPT_MODE);
            int nb_read = input.read(buffer);
            while (nb_read >= 0) {
                output.write(buffer, 0, nb_read);
                nb_read = input.read(buffer);
            }

            output.flush();
            // As in write(InputStream, ...), the input is closed only on success.
            input.close();

        } catch (Exception e) {
            Log.e("WRITE", "Failed to write data in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    public boolean encrypt(byte[] data, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description, EncryptionMode.ENCRYPT_MODE);
            if (!FileUtils.write(data, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write data in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    public boolean encrypt(String text, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description, EncryptionMode.ENCRYPT_MODE);
            if (!FileUtils.write(text, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write text in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    public boolean encrypt(Bitmap bitmap, FileDescription description) {
        OutputStream output = null;
        try {
            output = openOutputStream(description, EncryptionMode.ENCRYPT_MODE);
            if (!FileUtils.write(bitmap, output)) {
                return false;
            }

            output.flush();
        } catch (Exception e) {
            Log.e("WRITE", "Failed to write bitmap in " + description);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }
}
