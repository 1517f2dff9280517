/*
 * Checks that Logging contexts drive their writers correctly. Most tests record the exact calls a
 * context must make on strict EasyMock writers: taking references, opening, logging messages,
 * closing and releasing. They then replay the mocks, run code through runInNewContext or
 * runInNewThreadContext, and verify. Logging keeps static context state, so it is reset before the
 * class and after each test. Later tests use real print-stream, protobuf-file, remote and memory
 * writers to check raw timestamps, an odd parameter count, a parent writer that has been released,
 * and null parameters in LogRecorder.
 */
package com.brinorix.util.logger;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.createNiceControl;
import static org.easymock.EasyMock.createStrictControl;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.isNull;
import static org.easymock.EasyMock.same;
import static org.junit.Assert.fail;

import com.brinorix.junit.CaptureAndCheck;
import com.brinorix.junit.TmpFolder;
import com.brinorix.util.logger.exceptions.LogException;
import com.brinorix.util.logger.parser.ProtobufLogParser;
import com.brinorix.util.logger.specialized.LogWriterMockConfiguration;
import com.brinorix.util.logger.specialized.MemoryLogConfiguration;
import com.brinorix.util.logger.specialized.MemoryLogWriter;
import com.brinorix.util.logger.specialized.ProtobugLogConfiguration;
import com.brinorix.util.logger.specialized.RemoteLogConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.easymock.IMocksControl;
import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class LoggingTest
{
    /**
     * Gives each test its own temporary folder. Only the protobuf part of
     * oddParameterCountKeepsTheRecord writes a file into it.
     */
    @Rule
    public final TmpFolder tmpRoot = new TmpFolder();

    /**
     * JUnit 4 runs this once, before any test of the class, and requires the method to be static.
     */
    @BeforeClass
    public static void beforeClass()
    {
        // Tests of other classes run before in the same JVM may have left a context.
        Logging.reset();
    }
    
    @After
    public void after()
    {
        // Clears whatever context a test leaves behind, so the next test starts with no context
        // and no parent writers.
        Logging.reset();
    }
    
    @Test
    public void singleLoggerWithoutParentInSameThread() throws LogException
    {
        // A strict control checks the order of calls across every mock it creates. The
        // expectations recorded below are therefore also the required call sequence.
        IMocksControl mockCtrl = createStrictControl();
        
        ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
        
        // Given to every capture(...) matcher of this context, so it collects the IContextInfo
        // passed on each writer call.
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        final Throwable expectedCause = new Throwable();
        
        // The context first asks its configuration for a writer. expectLastCall().andReturn
        // attaches the return value to the call just recorded.
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);

        // In the recorded order, the writer gets one increase and decrease pair before
        // logOpenContext and one more decrease after logCloseContext. Changing how Logging counts
        // references changes these lines.
        logWriter.increaseReferences();
        logWriter.decreaseReferences();
        logWriter.logOpenContext(capture(contextCapture));
        // managedError logs at ERROR with no cause, so isNull requires a null Throwable argument.
        logWriter.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.ERROR), eq("id 1"));
        // Parameters after the message id are matched one by one, as name then value. same()
        // requires the very Throwable instance passed to warn.
        logWriter.logMessage(capture(contextCapture), same(expectedCause), eq(Level.WARNING), eq("id 2"), eq("NAME"), eq("Value"));
        logWriter.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
        
        mockCtrl.replay();
        
        final Object expectedValue = new Object();
        // runInNewContext returns the Callable's result unchanged, which assertSame checks below.
        Object result = Logging.runInNewContext("myPath", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                Logging.managedError("id 1");
                Logging.warn(expectedCause, "id 2", "NAME", "Value");
                return expectedValue;
            }
        }, logConfig);
        
        // Fails if any recorded call was not made, for example if the close or the final decrease
        // is skipped.
        mockCtrl.verify();
        Assert.assertSame(expectedValue, result);
    }
    
    @Test
    public void singleLoggerWithoutParentInDifferentThread() throws LogException, InterruptedException
    {
        IMocksControl mockCtrl = createStrictControl();
        
        ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
        
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        final Throwable expectedCause = new Throwable();
        
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);

        logWriter.increaseReferences();
        logWriter.decreaseReferences();
        logWriter.logOpenContext(capture(contextCapture));
        logWriter.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.ERROR), eq("id 1"));
        logWriter.logMessage(capture(contextCapture), same(expectedCause), eq(Level.WARNING), eq("id 2"), eq("NAME"), eq("Value"));
        logWriter.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
        
        mockCtrl.replay();
        
        // The same expectations as the same-thread test apply, but the body runs in the Thread
        // returned here. That thread is not started until thread.start() below. The false argument
        // is the flag that the next tests show as USE_PARENT_WRITERS, and there is no parent
        // context here anyway.
        Thread thread = Logging.runInNewThreadContext("myPath", new Runnable() {
            @Override
            public void run()
            {
                Logging.managedError("id 1");
                Logging.warn(expectedCause, "id 2", "NAME", "Value");
            }
        }, false, logConfig);
        thread.start();
        // The test waits for the thread to finish before verify, so every writer call has been
        // made by then.
        thread.join();
        
        mockCtrl.verify();
    }
    
    @Test
    public void singleLoggerWithParentInSameThread() throws LogException
    {
        IMocksControl mockCtrl = createStrictControl();
        
        ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        ILogWriterConfiguration logConfig2 = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter2 = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture2 = new CaptureAndCheck<IContextInfo>();
        
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);
        
        logWriter.increaseReferences();
        logWriter.decreaseReferences();
        logWriter.logOpenContext(capture(contextCapture));
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 1"));
        
        // Opening a nested context first reads the child configuration's string. The parent's
        // writer then logs a DETAIL record describing the child: any UUID and label,
        // USE_PARENT_WRITERS false, the configuration class name and its configuration string. All
        // of this happens before the child's writer is requested.
        logConfig2.getConfiguration(); expectLastCall().andReturn("configString");
        logWriter
            .logMessage(capture(contextCapture),
                        isNull(Throwable.class),
                        eq(Level.DETAIL),
                        eq("cast.utilities.logger.newContextWithOneWriter"),
                        eq("CONTEXT_UUID"),
                        anyObject(String.class),
                        eq("CONTEXT_LABEL"),
                        anyObject(String.class),
                        eq("USE_PARENT_WRITERS"),
                        eq(false),
                        eq("WRITER_CLASS"),
                        eq(logConfig2.getClass().getName()),
                        eq("WRITER_CONFIGURATION"),
                        eq("configString"));
        
        // The child writer's whole lifecycle fits between the parent's "id 1" and "id 3". The
        // parent's writer never sees "id 2", because this child does not use parent writers.
        logConfig2.getWriter(); expectLastCall().andReturn(logWriter2);
        
        logWriter2.increaseReferences();
        logWriter2.decreaseReferences();
        logWriter2.logOpenContext(capture(contextCapture2));
        logWriter2.logMessage(capture(contextCapture2), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
        logWriter2.logCloseContext(capture(contextCapture2));
        logWriter2.decreaseReferences();
            
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 3"));
        logWriter.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
        
        mockCtrl.replay();
        
        /* Real test */
        
        final Object expectedValue = new Object();
        final Object expectedValue2 = new Object();
        
        // The inner runInNewContext runs while the outer Callable is still inside its context,
        // which makes the outer context the parent.
        Object result = Logging.runInNewContext("myPath", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                /* New stuff in parent */
                Logging.detail("id 1");
                /* New stuff in child*/
                Object result = Logging.runInNewContext("myPath", new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        Logging.info("id 2");
                        return expectedValue2;
                    }
                }, logConfig2);
                Assert.assertSame(expectedValue2, result);
                /* Continuing parent stuff */
                Logging.detail("id 3");
                return expectedValue;
            }
        }, logConfig);
        
        mockCtrl.verify();
        Assert.assertSame(expectedValue, result);
    }
    
    @Test
    public void singleLoggerWithParentDelegateInSameThread() throws LogException
    {
        IMocksControl mockCtrl = createStrictControl();
        
        ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        ILogWriterConfiguration logConfig2 = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter2 = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture2 = new CaptureAndCheck<IContextInfo>();
        
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);
        
        logWriter.increaseReferences();
        logWriter.decreaseReferences();
        logWriter.logOpenContext(capture(contextCapture));
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 1"));
        
        logConfig2.getConfiguration(); expectLastCall().andReturn("configString");
        // The same child-context notice as before, now with USE_PARENT_WRITERS true, since the
        // inner call passes true.
        logWriter
            .logMessage(capture(contextCapture),
                        isNull(Throwable.class),
                        eq(Level.DETAIL),
                        eq("cast.utilities.logger.newContextWithOneWriter"),
                        eq("CONTEXT_UUID"),
                        anyObject(String.class),
                        eq("CONTEXT_LABEL"),
                        anyObject(String.class),
                        eq("USE_PARENT_WRITERS"),
                        eq(true),
                        eq("WRITER_CLASS"),
                        eq(logConfig2.getClass().getName()),
                        eq("WRITER_CONFIGURATION"),
                        eq("configString"));
        
        logConfig2.getWriter(); expectLastCall().andReturn(logWriter2);
        
        logWriter2.increaseReferences();
        logWriter2.decreaseReferences();
        logWriter2.logOpenContext(capture(contextCapture2));
        // With parent writers in use, each child event goes first to the child's writer and then
        // to the parent's. Both calls carry the child's context info, which is why both use
        // contextCapture2.
        logWriter.logOpenContext(capture(contextCapture2));
        logWriter2.logMessage(capture(contextCapture2), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
        logWriter.logMessage(capture(contextCapture2), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
        logWriter2.logCloseContext(capture(contextCapture2));
        logWriter.logCloseContext(capture(contextCapture2));
        logWriter2.decreaseReferences();
            
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 3"));
        logWriter.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
        
        mockCtrl.replay();
        
        /* Real test */
        
        final Object expectedValue = new Object();
        final Object expectedValue2 = new Object();
        
        Object result = Logging.runInNewContext("myPath", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                /* New stuff in parent */
                Logging.detail("id 1");
                /* New stuff in child*/
                Object result = Logging.runInNewContext("myPath", new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        Logging.info("id 2");
                        return expectedValue2;
                    }
                }, true, logConfig2);
                Assert.assertSame(expectedValue2, result);
                /* Continuing parent stuff */
                Logging.detail("id 3");
                return expectedValue;
            }
        }, logConfig);
        
        mockCtrl.verify();
        Assert.assertSame(expectedValue, result);
    }
    
    @Test
    public void singleLoggerWithParentDelegateInDifferentThread() throws LogException
    {
        IMocksControl mockCtrl = createStrictControl();
        
        final ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        ILogWriterConfiguration logConfig2 = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter2 = mockCtrl.createMock(ILogWriter.class);
        CaptureAndCheck<IContextInfo> contextCapture2 = new CaptureAndCheck<IContextInfo>();
        
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);
        
        logWriter.increaseReferences();
        logWriter.decreaseReferences();
        logWriter.logOpenContext(capture(contextCapture));
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 1"));
        
        logConfig2.getConfiguration(); expectLastCall().andReturn("configString");
        logWriter
            .logMessage(capture(contextCapture),
                        isNull(Throwable.class),
                        eq(Level.DETAIL),
                        eq("cast.utilities.logger.newContextWithOneWriter"),
                        eq("CONTEXT_UUID"),
                        anyObject(String.class),
                        eq("CONTEXT_LABEL"),
                        anyObject(String.class),
                        eq("USE_PARENT_WRITERS"),
                        eq(true),
                        eq("WRITER_CLASS"),
                        eq(logConfig2.getClass().getName()),
                        eq("WRITER_CONFIGURATION"),
                        eq("configString"));
        
        logConfig2.getWriter(); expectLastCall().andReturn(logWriter2);

        // Before another thread may use the parent's writer, the context takes the writer's
        // reference lock, calls isReferenced (true here) and adds a reference. The indented calls
        // below are the child thread's. The decrease just before "id 3" balances the reference
        // added here.
        logWriter.getReferenceLock(); expectLastCall().andReturn(new Object());
        logWriter.isReferenced(); expectLastCall().andReturn(true);
        logWriter.increaseReferences();
            
            logWriter2.increaseReferences();
            // Unlike the same-thread case, the parent's writer also gets its own increase and
            // decrease pair inside the child's setup.
            logWriter.increaseReferences();
            
            logWriter2.decreaseReferences();
            logWriter.decreaseReferences();
            
            logWriter2.logOpenContext(capture(contextCapture2));
            logWriter.logOpenContext(capture(contextCapture2));
            logWriter2.logMessage(capture(contextCapture2), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
            logWriter.logMessage(capture(contextCapture2), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
            logWriter2.logCloseContext(capture(contextCapture2));
            logWriter.logCloseContext(capture(contextCapture2));
            logWriter2.decreaseReferences();
        logWriter.decreaseReferences();
            
        logWriter.logMessage(
                capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL),
                eq("id 3"));
        logWriter.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
        
        mockCtrl.replay();
        
        /* Real test */
        
        final Object expectedValue = new Object();
        
        // The thread is created, started and joined inside the parent's Callable. The parent
        // context is therefore still open for the whole life of the child.
        Object result = Logging.runInNewContext("myPath", new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                /* New stuff in parent */
                Logging.detail("id 1");
                /* New stuff in child*/
                Thread thread =
                    Logging.runInNewThreadContext("myThread", new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Logging.info("id 2");
                        }
                    }, true, logConfig2);
                thread.start();
                thread.join();
                /* Continuing parent stuff */
                Logging.detail("id 3");
                return expectedValue;
            }
        }, logConfig);
        
        mockCtrl.verify();
        Assert.assertSame(expectedValue, result);
    }
    
    @Test
    public void twoLoggers() throws LogException
    {
        IMocksControl mockCtrl = createStrictControl();
        
        ILogWriterConfiguration logConfig = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter = mockCtrl.createMock(ILogWriter.class);
            
        ILogWriterConfiguration logConfig2 = mockCtrl.createMock(ILogWriterConfiguration.class);
        ILogWriter logWriter2 = mockCtrl.createMock(ILogWriter.class);
        
        CaptureAndCheck<IContextInfo> contextCapture = new CaptureAndCheck<IContextInfo>();
        
        // With two configurations for one context, writers are fetched in argument order. Every
        // later call then goes to the first writer and then to the second, with the same context
        // info.
        logConfig.getWriter(); expectLastCall().andReturn(logWriter);
        logConfig2.getWriter(); expectLastCall().andReturn(logWriter2);
        
        logWriter.increaseReferences();
            logWriter2.increaseReferences();
        logWriter.decreaseReferences();
            logWriter2.decreaseReferences();
        
        logWriter.logOpenContext(capture(contextCapture));
            logWriter2.logOpenContext(capture(contextCapture));
        logWriter.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL), eq("id 1"));
            logWriter2.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.DETAIL), eq("id 1"));
        logWriter.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
            logWriter2.logMessage(capture(contextCapture), isNull(Throwable.class), eq(Level.INFO), eq("id 2"));
        logWriter.logCloseContext(capture(contextCapture));
            logWriter2.logCloseContext(capture(contextCapture));
        logWriter.decreaseReferences();
            logWriter2.decreaseReferences();
        
        mockCtrl.replay();
        
        Logging.runInNewContext("myPath", new Callable<Void>()
                {
                    @Override
                    public Void call()
                    {
                        Logging.detail("id 1");
                        Logging.info("id 2");
                        return null;
                    }
                }, logConfig, logConfig2);
        
        mockCtrl.verify();
    }

    @Test
    public void assertThreadLocalFunctionality() throws LogException, InterruptedException
    {
        // A nice control accepts calls that were not recorded and does not check order. verify
        // here only proves that each expected logMessage call happened.
        IMocksControl mockCtrl = createNiceControl();

        ILogWriter logWriterA = mockCtrl.createMock(ILogWriter.class);
        ILogWriter logWriterB = mockCtrl.createMock(ILogWriter.class);

        // Each writer expects only the message logged in its own thread's context. "logA" comes
        // from the test thread and "logB" from thread t.
        logWriterA.logMessage(anyObject(IContextInfo.class), eq((Throwable) null), eq(Level.INFO), eq("logA"));
        logWriterB.logMessage(anyObject(IContextInfo.class), eq((Throwable)null), eq(Level.INFO), eq("logB"));

        mockCtrl.replay();

        // Thread t opens context B while the test thread opens context A, so both contexts can be
        // open at the same time in different threads.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Logging.runInNewContext("B",
                                            new Callable<Void>()
                                            {
                                                @Override
                                                public Void call() throws Exception
                                                {
                                                    Logging.info("logB");
                                                    return null;
                                                }

                                            }, new LogWriterMockConfiguration(logWriterB));
                } catch (Exception e)
                {
                    // fail throws in thread t, not in the test thread. The outcome reaches JUnit
                    // through join and verify.
                    fail(e.toString());
                }
            }
        };
        t.start();
        Logging.runInNewContext("A",
                                new Callable<Void>()
                                {
                                    @Override
                                    public Void call() throws Exception
                                    {
                                        Logging.info("logA");
                                        return null;
                                    }

                                }, new LogWriterMockConfiguration(logWriterA));

        // The test waits for thread t before verify, so "logB" has been logged by then.
        t.join();

        mockCtrl.verify();
    }
    
    @Test
    public void unlocalizedLineKeepsItsTimestamp() throws Exception
    {
        // The PrintStream below is created with autoflush, so each line is in this buffer when
        // logging returns.
        final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        final TimeZone zone = TimeZone.getDefault();
        // A raw line is marked " UTC", whatever the zone of the machine
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try
        {
            Logging.runInNewContext("test", new Callable<Void>()
            {
                @Override
                public Void call()
                {
                    Logging.info("cast.test.withoutTranslation", "NAME", "value");
                    return null;
                }
            }, new com.brinorix.util.logger.specialized.PrintStreamLogConfiguration(new java.io.PrintStream(output, true), Level.INFO, false, false, true, false));
        }
        finally
        {
            // The finally block restores the machine's time zone even if logging throws, so later
            // tests do not run under the Tokyo zone.
            TimeZone.setDefault(zone);
        }
        // The pattern prints 27 characters: a 10-character date, a space, 12 characters for the
        // time with milliseconds, and 4 for " UTC". That is why substring(0, 27) is parsed below.
        final SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'UTC'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (final String line : output.toString().split("\n"))
            if (line.endsWith("cast.test.withoutTranslation\tNAME\tvalue"))
            {
                Assert.assertTrue(line, line.matches("\\d{4}-\\d{2}-\\d{2} .*"));
                // The stamp is parsed as UTC and must lie within one minute (60000 ms) of now. A
                // Tokyo local time labelled UTC would be 9 × 3600000 = 32400000 ms off and fail.
                Assert.assertTrue(line, Math.abs(utc.parse(line.substring(0, 27)).getTime() - System.currentTimeMillis()) < 60000);
            }
        // The loop above checks nothing if no line matches, so this assertion makes sure the
        // record was written at all.
        Assert.assertTrue(output.toString(), output.toString().contains("cast.test.withoutTranslation\tNAME\tvalue"));
    }

    @Test
    public void threadContextLeavesOutAReleasedParentWriter() throws Exception
    {
        // The memory writer appends every record here, so the test can inspect afterwards what
        // reached it.
        final java.util.List<com.brinorix.util.logger.specialized.MemoryLogWriter.LoggedMessage> records = new java.util.ArrayList<>();
        // The writer is created directly, so the test holds the same instance that
        // LogWriterMockConfiguration hands to the parent context.
        final ILogWriter writer = new com.brinorix.util.logger.specialized.MemoryLogConfiguration(records, new java.util.concurrent.atomic.AtomicReference<ILogWriter>()).getWriter();
        Logging.runInNewContext("parent", new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // The parent's writer is released, as by its owner, while the context still lists it
                int references = 0;
                // Drops every reference and counts how many there were, so isReferenced is false
                // while the thread context is built. For example, with 2 references the loop runs
                // twice and leaves references at 2.
                for (; writer.isReferenced(); references++)
                    writer.decreaseReferences();
                // Passes true with no configurations, so the child would rely only on parent
                // writers. It is created while the parent's writer is unreferenced.
                final Thread thread = Logging.runInNewThreadContext("child", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logging.info("id in child");
                    }
                }, true);
                // Puts back the counted references before the thread runs, so the parent context
                // can still use and later release its writer.
                while (references-- > 0)
                    writer.increaseReferences();
                thread.start();
                thread.join();
                return null;
            }
        }, new LogWriterMockConfiguration(writer));
        // The child's message must not have reached the writer that was unreferenced when the
        // thread context was created.
        for (final com.brinorix.util.logger.specialized.MemoryLogWriter.LoggedMessage record : records)
            Assert.assertNotEquals("id in child", record.getMessageId());
    }

    @Test
    public void oddParameterCountKeepsTheRecord() throws Exception
    {
        final String id = "cast.dmt.report.missingTreeDumpFile";
        final Callable<Void> log = () -> {
            // After the message id come nine parameters, so the last name, K5, has no value. The
            // same Callable runs against three writer types below.
            Logging.warn(id, "FILE", "a", "K2", "b", "K3", "c", "K4", "d", "K5");
            Logging.info("after");
            return null;
        };
        // Each writer must keep, in this order, a bad-parameter warning, the original record
        // despite its missing value, and the following "after" record.
        final List<String> expected = Arrays.asList("cast.utilities.logger.badParameter", id, "after");

        // Print stream, raw lines: the warning, then the whole record
        final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        Logging.runInNewContext("test", log, new com.brinorix.util.logger.specialized.PrintStreamLogConfiguration(new java.io.PrintStream(output, true), Level.INFO, false, false, false, false));
        // Raw lines are tab-separated: a 36-character id, the level, the message id and the
        // name/value pairs. The missing value is printed as null. (?s) lets .* match across lines,
        // and the warning names the offending id under messageId.
        Assert.assertTrue(output.toString(), output.toString().matches("(?s).*\tWARNING\tcast.utilities.logger.badParameter\tmessageId\t" + id
                + "\n[-0-9a-f]{36}\tWARNING\t" + id + "\tFILE\ta\tK2\tb\tK3\tc\tK4\td\tK5\tnull\n.*"));

        // Protobuf file
        final File file = new File(tmpRoot.getRoot(), "odd.CastLog2");
        Logging.runInNewContext("test", log, new ProtobugLogConfiguration(file));
        final List<String> ids = new ArrayList<>();
        final ProtobufLogParser parser = new ProtobufLogParser(file);
        // The parser reports events in file order, and only each event's message id is collected
        // for comparison.
        parser.parse((unused, event) -> ids.add(event.getMessageId()));
        parser.close();
        Assert.assertEquals(expected, ids);

        // Remote, to the writers of the server's context
        final List<MemoryLogWriter.LoggedMessage> records = Collections.synchronizedList(new ArrayList<>());
        // The server runs in its own thread inside a parent context backed by the memory writer.
        // The child context sends its records over the server's port using its authentication
        // token. False keeps the child off the parent's writers, so records reach the memory list
        // only through the server.
        Logging.runInNewContext("parent", () -> {
            final RemoteLogServer server = new RemoteLogServer();
            new Thread(server).start();
            server.waitUntilReady();
            Logging.runInNewContext("child", log, false, new RemoteLogConfiguration(server.getPort(), server.getAuthencationToken()));
            // Waiting for the server to finish before returning means every remote record is
            // stored before the parent context closes.
            server.waitUntilFinished();
            return null;
        }, new MemoryLogConfiguration(records, new AtomicReference<>()));
        ids.clear();
        // Keeps only Message records at INFO or above. Context open and close entries and
        // lower-level records are left out, so the list compares directly with expected.
        for (final MemoryLogWriter.LoggedMessage record : records)
            if (record.getType() == MemoryLogWriter.LoggedMessage.LoggedMessageType.Message && record.getLevel().compareTo(Level.INFO) >= 0)
                ids.add(record.getMessageId());
        Assert.assertEquals(expected, ids);
    }

    @Test
    public void recorderMatchesANullParameter() throws Throwable
    {
        // The recorder is used as a JUnit rule invoked by hand: apply wraps the Statement and
        // evaluate() runs it inside the recorder.
        final LogRecorder recorder = new LogRecorder();
        recorder.apply(new Statement()
        {
            @Override
            public void evaluate()
            {
                // Passes null as the value of FILE. assertInfo must then accept null as the
                // expected value of that parameter.
                Logging.info("id", "FILE", null);
                recorder.assertInfo("id", "FILE", null);
            }
        }, Description.EMPTY).evaluate();
    }
}
