/*
 * Holds log records in memory and writes them out to rotating trace files in the workspace's
 * .metadata folder. Writing happens once a record at or above the constructor's level arrives. The
 * target handler is built before the buffer: a file handler with the shared formatter, or a
 * console handler if the file can't be opened.
 */
package com.pribevio.isz.log;

import java.io.File;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.MemoryHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * File logger with rotation.
 *
 */
public class LogHandler extends MemoryHandler
{

    /**
     * At most this many records are held; the oldest are dropped when the buffer is full.
     */
    private static final int LOGBUFFER_SIZE = 2000;
    private static final int LOGFILE_COUNT = 10;
    private static final int LOGFILE_SIZE = 1024*1024;

    /**
     * Constructor.
     * 
     * @param level The level this handler instance is intereted in.
     */
    public LogHandler(Level level)
    {
        super(getSubHandler(), LOGBUFFER_SIZE, level);
    }

    private static Handler getSubHandler()
    {
        String logFileName = getLogFileName();
        Handler handler;
        try
        {
            // "%g" becomes the generation number, giving up to 10 files of about 1 MB each,
            // appended to rather than overwritten.
            handler = new FileHandler(logFileName, LOGFILE_SIZE, LOGFILE_COUNT, true);
        }
        catch (Exception e)
        {
            handler = new ConsoleHandler();
        }
        handler.setFormatter(new LogFormatter());
        return handler;
    }

    private static String getLogFileName()
    {
        Location instLoc = Platform.getInstanceLocation();
        File instDir = new File(instLoc.getURL().getPath());
        File metadataDir = new File(instDir, ".metadata");
        metadataDir.mkdirs();
        File file = new File(metadataDir, "ISZtrace.%g.log");
        return file.getAbsolutePath();
    }

}
