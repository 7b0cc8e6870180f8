package com.pribevio.isz.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

/**
 * The Eclipse Log listener sends all messages at or above a certain severity, from plug-ins not matching a prefix,
 * to a {@link Logger}.
 *
 */
public class EclipseLogListener implements ILogListener
{
    private final int severity;
    private final String prefix;
    /**
     * One logger per class, named after the package, so handlers attached to the package logger
     * see these records.
     */
    private static Logger logger = Logger.getLogger(EclipseLogListener.class.getPackage().getName());

    /**
     * Constructor.
     * 
     * @param severity The level to filter to.
     * @param prefix The prefix for Plugin filtering.
     */
    public EclipseLogListener(int severity, String prefix)
    {
        this.severity = severity;
        this.prefix = prefix;
    }

    /**
     * @see org.eclipse.core.runtime.ILogListener#logging(org.eclipse.core.runtime.IStatus, java.lang.String)
     */
    public void logging(IStatus status, String plugin)
    {
        // Records from plug-ins whose id starts with the prefix are dropped, which keeps this
        // listener from echoing back entries the ISZ handler itself wrote to the Eclipse log.
        if (status.getSeverity() >= severity && !status.getPlugin().startsWith(prefix))
        {
            // The Eclipse severity is mapped to a java.util.logging level, so ERROR becomes SEVERE
            // and the exception travels with the record.
            logger.log(sevToLev(status.getSeverity()), status.getMessage(), status.getException());
        }
    }

    /**
     * Utility to turn {@link IStatus} severity level into {@link Logger} level
     * 
     * @param severity {@link IStatus} severity level
     * @return the equivilent {@link Logger} level
     */
    public static Level sevToLev(int severity)
    {
        // IStatus severities are compared one by one and not as a range; OK, CANCEL or any
        // combined value falls through to FINE.
        if (severity == IStatus.ERROR)
        {
            return Level.SEVERE;
        }
        else if (severity == IStatus.WARNING)
        {
            return Level.WARNING;
        }
        else if (severity == IStatus.INFO)
        {
            return Level.INFO;
        }
        return Level.FINE;
    }

    /**
     * Get a logger.
     * 
     * @return the logger to use.
     */
    public static Logger getLogger()
    {
        return logger;
    }

}
