/*
 * Checks that MessageBinaryConverter prints the same line of text that MessageFormatter's cells
 * give for a log file holding one info message. The file is written inside a Logging context
 * configured with a protobuf writer. It is then parsed twice: once through the converter into a
 * byte buffer, and once through a plain formatter whose cells build the expected text.
 */
package com.brinorix.util.logger.parser;

import com.brinorix.junit.TmpFolder;
import com.brinorix.util.StringHelper;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.specialized.ProtobugLogConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import org.junit.Rule;
import org.junit.Test;

/**
 * Test for {@link MessageBinaryConverter}.
 * 
 */
public class MessageBinaryConverterTest {
    @Rule
    public final TmpFolder tmpDir = new TmpFolder();

    @Test
    public void convertBinaryToText() throws IOException, LogException {
        final File logFile = tmpDir.newFile("log.CastLog2");
        Logging.runInNewContext("", new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                Logging.info("cast.test.anyKey");
                return null;
            }
        }, new ILogWriterConfiguration[] { new ProtobugLogConfiguration(logFile) });

        final ByteArrayOutputStream destination = new ByteArrayOutputStream();
        final MessageBinaryConverter formatter = new MessageBinaryConverter(destination);

        final ProtobufLogParser parser = new ProtobufLogParser(logFile);
        parser.parse(formatter);

        final MessageFormatter<Void> reference = new MessageFormatter<>();
        parser.parse(reference);

        final String[] result = reference.getMessage();
        final StringBuilder builder = new StringBuilder();
        // Non-empty cells are joined with tabs here, while the converter puts the exception and
        // stack trace on new lines. So the comparison holds only when those two cells are empty,
        // as for this info message logged without a cause.
        for (final String value : result) {
            if (!StringHelper.isEmpty(value)) {
                builder.append(value);
                builder.append('\t');
            }
        }
        // Drops the trailing tab, then adds the newline the converter ends every message with.
        builder.setLength(builder.length() - 1);
        builder.append('\n');
        Assert.assertEquals(builder.toString(), destination.toString());
    }
}
