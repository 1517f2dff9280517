/*
 * Runs a folder-tree processor against an EasyMock mock of the interpreter and checks it against
 * the calls a subclass records in expected. If any step throws and an Eclipse workspace path is
 * found, the processor runs a second time against a reflective proxy that prints each call it
 * makes as an EasyMock expectation line, and then the original failure is rethrown.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.EclipseHelper;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.easymock.EasyMock;

@SuppressWarnings("all")
public abstract class FolderTreeTester {

	private final IFolderTreeProcessor processor;
	private final boolean buildRelativePath;

	protected FolderTreeTester(boolean buildRelativePath, IFolderTreeProcessor processor) {
		this.processor = processor;
		this.buildRelativePath = buildRelativePath;

	}

	// Writes each received call as an EasyMock expectation line
	private static IFolderTreeInterpreter generateTestCode(final Appendable app) {
		return (IFolderTreeInterpreter) Proxy.newProxyInstance(FolderTreeTester.class.getClassLoader(),
				new Class<?>[] { IFolderTreeInterpreter.class }, new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						app.append("interpreter.").append(method.getName()).append("(");
						String sep = "";
						if (args != null) {
							for (int i = 0; i < args.length; i++) {
								Class<?> argCla = method.getParameterTypes()[i];
								// A null argument has no runtime class, so the declared parameter
								// type is used for isNull.
								if (args[i] == null) {
									app.append(sep).append("EasyMock.isNull(").append(argCla.getName()).append(".class)");
								} else if (argCla.equals(String.class)) {
									// Backslashes and double quotes are escaped so the printed
									// text is a valid Java string literal.
									app.append(sep).append("EasyMock.eq(\"")
											.append(args[i].toString().replace("\\", "\\\\").replace("\"", "\\\""))
											.append("\")");
								} else if (argCla.equals(Integer.class) || argCla.equals(int.class)) {
									app.append(sep).append("EasyMock.eq(").append(args[i].toString()).append(")");
								} else if (argCla.equals(Long.class) || argCla.equals(long.class)) {
									// The L suffix keeps large values compilable, e.g. 5000000000
									// prints as EasyMock.eq(5000000000L).
									app.append(sep).append("EasyMock.eq(").append(args[i].toString()).append("L)");
								} else {
									// Other types are matched loosely with anyObject, so their
									// values are not checked.
									app.append(sep).append("EasyMock.anyObject(").append(argCla.getName())
											.append(".class)");
								}
								sep = ", ";
							}
						}
						app.append(");\n");
						return null;
					}
				});
	}

	/**
	 * Subclasses call the interpreter methods they expect the processor to make; these calls are
	 * recorded before replay.
	 */
	protected abstract void expected(IFolderTreeInterpreter interpreter);

	public void go() throws Throwable {

		try {

			IFolderTreeInterpreter interpreter = EasyMock.createMock(IFolderTreeInterpreter.class);
			expected(interpreter);
			EasyMock.replay(interpreter);
			this.processor.process(this.buildRelativePath, interpreter);
			// verify fails if any recorded call was not made during processing.
			EasyMock.verify(interpreter);

		} catch (Throwable t) {

			if (EclipseHelper.getEclipseWorkspacePath() != null) {
				// Writes to the process's standard output descriptor with autoflush on, without
				// going through System.out.
				FileOutputStream output = new FileOutputStream(FileDescriptor.out);
				PrintStream out = new PrintStream(output, true);

				this.processor.process(this.buildRelativePath, generateTestCode(out));
			}

			// Rethrown so the test still fails after the calls have been printed.
			throw t;
		}
	}

}
