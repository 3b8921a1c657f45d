package com.dorvavia.service.cm.api.file;

/**
 * A service used to keep track of files stored in the CMS that have been
 * generated automatically from already existing content. Examples might be a
 * thumbnail.
 */
public interface DerivedFileCache {

    /**
     * The name of mbean group that hosts the information on the JMX data bus.
     */
    public final static String DERIVED_FILES_MBEAN_GROUP = "DerivedFiles";
    /**
     *  The name of the derived file cache MBean.
     */
    public final static String DERIVED_FILES_MBEAN_FILECACHE_NAME = "FileCache";
    /**
     * The name of the image generation MBean.
     */
    public final static String DERIVED_FILES_MBEAN_IMAGE_GENERATION_NAME = "ImageGeneration";

    /**
     * Get the internal FileService in use. The is the same FileService
     * as returned by ContentRepository.getFileService().
     * @see com.dorvavia.service.cm.api.server.ContentRepository#getFileService()
     */
    public FileService getFileService();

    /**
     * Get a MBean bean with statistics on the file service, i.e. uploads,
     * removals and cache hits/misses.
     */
    public FileServiceStatistics getFileServiceStatisticsBean();

    /**
     * Get a MBean bean with information on the derived file generation,
     * i.e. number of generation/timeout/generating operations.
     */
    public DerivedFileStatisticsBean getDerivedFileStatisticsBean();

    /**
     *  Get a bean that is responsible for generating lock objects per URI in order to
     *  aid the generation of derived files.
     *
     *  @return an instance of the DerivedFileLockHandler bean in use.
     */
    public DerivedFileLockHandler getDerivedFileLockHandler();

}
