/*
 * Turns each log record into one line. The line holds a timestamp, the thread id in brackets and
 * the message with its parameters filled in. If a throwable is attached, its summary and stack
 * traces follow. The date format and line separator are shared by every call, and the private
 * helper builds the throwable part.
 */
package com.pribevio.isz.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Simple logging formatter.
 *
 */
public class LogFormatter extends Formatter
{

    /**
     * Shared by every record; the pattern gives milliseconds and the time zone name.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS z");

    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record)
    {
        StringBuilder out = new StringBuilder();
        out.append(DATEFORMAT.format(new Date(record.getMillis())));
        out.append(" [").append(record.getThreadID());
        // The message is written with its "{0}" style parameters substituted.
        out.append(" ] ").append(formatMessage(record));
        if (null != record.getThrown())
        {
            out.append(formatThrown(record.getThrown()));
        }
        return out.append(NEWLINE).toString();
    }

    private static String formatThrown(Throwable throwable)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Walks the cause chain, printing a stack trace for each throwable in it, starting with
        // the one logged.
        Throwable c = throwable;
        while (null != c)
        {
            c.printStackTrace(printWriter);
            c = c.getCause();
        }
        printWriter.close();
        // The throwable's summary goes in brackets on the message line, and the traces start on
        // the next line.
        return new StringBuilder(" [").append(throwable).append("]").append(NEWLINE).append(stringWriter).toString();
    }

}
