package com.dorvavia.service.cm.api.file;

/**
 * Bean to hold information about the status of active derived files. This includes
 * information on how many generations that has taken place and when the last
 * generation took place and so on.
 *
 */
public class DerivedFileStatisticsBean {
    /**
     * Last generated file.
     */
    private String _latestGenerated = null;
    /**
     * Number of millis for last generation attempt.
     */
    private int _latestGenerationTime = 0;

    /**
     * The slowest reference that was generated.
     */
    private String _slowestGenerated = null;
    /**
     * Number of millis for slowest generation attempt.
     */
    private int _slowestGenerationTime = 0;

    /**
     * Last reference that timed out.
     */
    private String _latestTimedOut = null;
    /**
     * Number of timeouts.
     */
    private int _numberOfTimeOuts = 0;

    /**
     * Number of generated references.
     */
    private int _numberOfGenerated = 0;

    /**
     * Lock handler tracking generations in progress.
     */
    private DerivedFileLockHandler _lockHandler = null;

    /**
     * Injects a lock handler for numbers of generations.
     *
     * @param lockHandler set the lock handler responsible for generating lock objects.
     */
    public synchronized void setLockHandler(DerivedFileLockHandler lockHandler) {
        // Until a handler is injected, the in-progress count reads as zero.
        _lockHandler = lockHandler;
    }

    /**
     * Returns the last generated reference file.
     *
     * @return the last generated reference file.
     */
    public synchronized String getLatestGeneratedFile()
    {
        return _latestGenerated;
    }

    /**
     * Returns the slowest generated reference file.
     *
     * @return the slowest generated reference file.
     */
    public synchronized String getSlowestGeneratedFile()
    {
        return _slowestGenerated;
    }

    /**
     * Returns the time for the latest generation.
     *
     * @return the time for the latest generation.
     */
    public synchronized int getLatestGenerationTimeMillis()
    {
        return _latestGenerationTime;
    }

    /**
     * Returns the time for the slowest generation.
     *
     * @return the time for slowest generation.
     */
    public synchronized int getSlowestGenerationTimeMillis()
    {
        return _slowestGenerationTime;
    }

    /**
     * Returns the last reference file to time out.
     *
     * @return the last reference file to time out.
     */
    public synchronized String getLatestTimedOut()
    {
        return _latestTimedOut;
    }

    /**
     * Get the number of timeout occurrences.
     *
     * @return the number of timeout occurrence.
     */
    public synchronized int getNumberOfTimeOuts()
    {
        return _numberOfTimeOuts;
    }

    /**
     * Get the number of file references that has been generated.
     *
     * @return the number of file references that has been generated.
     */
    public synchronized int getNumberOfGeneratedFiles()
    {
        return _numberOfGenerated;
    }

    /**
     * Returns the number of generations that is currently in progress.
     *
     * @return the number of generations that is currently in progress.
     */
    public synchronized int getNumberOfGenerationsInProgress()
    {
        // This takes this bean's monitor and then the handler's set monitor. Code that holds the
        // set's monitor must not call back into this bean.
        return (_lockHandler != null) ? _lockHandler.getNumberOfGenerationsInProgress() : 0;
    }

    /**
     * Reports that the generation of a file has been completed.
     *
     * @param uri the uri of the generated file
     * @param generationTimeMillis the time in milliseconds that it took to generate the resource
     */
    public synchronized void logGeneration(String uri, int generationTimeMillis)
    {
        // All counters are plain ints updated under this object's monitor. They wrap negative
        // after Integer.MAX_VALUE events.
        _numberOfGenerated++;

        _latestGenerated = uri;
        _latestGenerationTime = generationTimeMillis;

        // Strictly greater means ties keep the earlier URI. A first generation taking 0 ms never
        // records a slowest file.
        if (generationTimeMillis > _slowestGenerationTime)
        {
            _slowestGenerated = uri;
            _slowestGenerationTime = generationTimeMillis;
        }
    }

    /**
     * Logs a timeout for a generation operation.
     *
     * @param uri the uri of the file whose generation timed out
     */
    public synchronized void logTimeout(String uri)
    {
        // Only the latest timed-out URI is kept; earlier ones are overwritten.
        _numberOfTimeOuts++;
        _latestTimedOut = uri;
    }

}
