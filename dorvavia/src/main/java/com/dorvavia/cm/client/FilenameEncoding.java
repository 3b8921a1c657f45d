package com.dorvavia.cm.client;

/**
 * How the caching repositories would name the files of their file cache. It is only passed on,
 * since no file cache is kept.
 */
public class FilenameEncoding {
}
