package com.zenratec.util.file;

/**
 * The FileDescription permits to describe a file, its storage and its path.
 * The FileDescription is an associate to the class {@link FileManager}
 */
public class FileDescription implements Comparable<FileDescription> {

    /**
     * Reads the "STORAGE:path" form produced by serialize(), e.g. "APPLICATION_CACHE:img/a.png".
     * The split is at the first ':', so the path may contain colons. A null argument throws
     * NullPointerException before the try block.
     */
    public static FileDescription parse(final String serializedFormat) {
        final int semicolonIndex = serializedFormat.indexOf(':');
        if (semicolonIndex < 0) {
            throw new IllegalArgumentException("FileDescription parse failed : '" + serializedFormat + "'");
        }
        try {
            FileUtils.Storage storage = FileUtils.Storage.valueOf(serializedFormat.substring(0, semicolonIndex));
            return new FileDescription(storage, serializedFormat.substring(semicolonIndex + 1));
        } catch (Exception e) {
            throw new IllegalArgumentException("FileDescription parse failed : '" + serializedFormat + "'", e);
        }
    }

    /**
     * Raw resources use the id in decimal as their path.
     */
    public FileDescription(final int resId) {
        this(FileUtils.Storage.RAW, String.valueOf(resId));
    }

    /** the storage where the file is located */
    final FileUtils.Storage storage;
    /** the path of the file to describe */
    final String path;

    /**
     * @param storage The storage file's (can be :{@code APPLICATION_INTERNAL}, {@code APPLICATION_CACHE}, {@code APPLICATION_ASSETS}, {@code APPLICATION_EXTERNAL})
     * @param path    path of the file
     */
    public FileDescription(final FileUtils.Storage storage, final String path) {
        if(storage == null){
            throw new NullPointerException("storage mustn't be null");
        }
        if(path == null){
            throw new NullPointerException("path mustn't be null");
        }
        this.storage = storage;
        this.path = path;
    }

    @Override
    public String toString() {
        return "FileDescription{" +
                storage +
                ":" + path +
                "}";
    }

    public String serialize() {
        return storage.name() + ':' + path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        else if(o instanceof FileDescription) {
            FileDescription that = (FileDescription) o;
            // Compares the same fields hashCode uses, so equal descriptions hash alike.
            return  (storage == that.storage) && path.equals(that.path);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = storage.ordinal();
        return result * 31 + path.hashCode();
    }

    @Override
    public int compareTo(FileDescription another) {
        // Sorts by Storage declaration order, then by path. Reordering the enum changes this order
        // and the hash codes.
        final int diff = storage.ordinal() - another.storage.ordinal();
        if (diff != 0) {
            return diff;
        }
        else {
            return path.compareTo(another.path);
        }
    }
}
