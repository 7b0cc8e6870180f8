package com.pribevio.isz.log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Records messages belonging to the ISZ plug-in into the Eclipse log.
 *
 */
public class ToEclipseLogHandler extends Handler
{

    private final Plugin plugin;
    private final int level;
    private final String loggerToFilter;

    /**
     * Constructor.
     * 
     * @param plugin The plug-in we're dealing with.
     * @param level The logging level.
     * @param loggerToFilter The {@link Logger} we've forwarding all records to.
     */
    public ToEclipseLogHandler(Plugin plugin, Level level, Logger loggerToFilter)
    {
        this.plugin = plugin;
        this.level = level.intValue();
        this.loggerToFilter = loggerToFilter.getName();
    }

    /**
     * @see java.util.logging.Handler#close()
     */
    public void close() throws SecurityException
    {
        // nothing to do
    }

    /**
     * @see java.util.logging.Handler#flush()
     */
    public void flush()
    {
        // nothing to do
    }

    /**
     * @see java.util.logging.Handler#isLoggable(java.util.logging.LogRecord)
     */
    public boolean isLoggable(LogRecord record)
    {
        // Records from the forwarded logger are refused, which keeps the Eclipse listener and this
        // handler from sending the same message back and forth forever.
        if (record.getLevel().intValue() >= level && (!loggerToFilter.equals(record.getLoggerName())))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    public void publish(LogRecord record)
    {
        if (isLoggable(record))
        {
            String message = record.getMessage();

            Object[] parms = record.getParameters();
            // Parameters are applied with MessageFormat only when both the message and the
            // parameters exist; a null message is passed on as it stands.
            if (message != null && parms != null)
            {
                message = MessageFormat.format(message, parms);
            }

            int severity = levToSev(record.getLevel());
            // The severity is reused as the status code.
            Status s = new Status(severity, plugin.getBundle().getSymbolicName(), severity, message,
                    record.getThrown());
            plugin.getLog().log(s);
        }
    }

    /**
     * Utility to turn {@link Logger} level into IStatus severity level.
     * 
     * @param level {@link Logger} level
     * @return the equivilent {@link IStatus} severity level
     */
    public static int levToSev(Level level)
    {
        // Levels are compared by identity, so custom Level instances and FINE and below map to OK.
        if (level == Level.SEVERE)
        {
            return IStatus.ERROR;
        }
        else if (level == Level.WARNING)
        {
            return IStatus.WARNING;
        }
        else if (level == Level.INFO)
        {
            return IStatus.INFO;
        }
        else if (level == Level.CONFIG)
        {
            // CONFIG has no Eclipse equivalent and is reported as INFO.
            return IStatus.INFO;
        }
        return IStatus.OK;
    }

}
