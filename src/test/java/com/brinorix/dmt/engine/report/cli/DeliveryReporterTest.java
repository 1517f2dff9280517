/*
 * Lays out a delivery on disk and runs DeliveryReporter on it, both in-process and in a child JVM.
 * Each level has an index.xml in java.util.Properties XML form naming its entries by identifier,
 * versions.entity.xml marks V1 as the previous version of V2, and each version's package folder
 * gets a tree dump written by FolderTreeFileSystemReader through FolderTreeFileWriter. The tests
 * then check the PMX report, the detailed CSV and the exit codes.
 */
package com.brinorix.dmt.engine.report.cli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

import com.brinorix.dmt.engine.foldertree.FolderTreeFileSystemReader;
import com.brinorix.dmt.engine.foldertree.FolderTreeFileWriter;
import com.brinorix.junit.TmpFolder;

/**
 * Runs the Delivery Reporter on a delivery of two versions of one package, built with the
 * project's own scan and tree dump writer.
 */
public class DeliveryReporterTest {
	/**
	 * Fixed identifiers used as index keys, as folder names wrapped in braces and in the "uuid:"
	 * entry references.
	 */
	private static final String APP = "11111111-1111-1111-1111-111111111111";
	private static final String V1 = "22222222-2222-2222-2222-222222222222";
	private static final String V2 = "33333333-3333-3333-3333-333333333333";
	private static final String PKG = "44444444-4444-4444-4444-444444444444";

	@Rule
	public final TmpFolder tmpRoot = new TmpFolder();

	/**
	 * Creates any missing parent folders, writes the content as UTF-8 and returns the file.
	 */
	private File write(File folder, String path, String content) throws IOException {
		final File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Arguments come in triples (id, name, type); each triple becomes three entries keyed id_uuid,
	 * id_name and id_type, and a length that is not a multiple of three runs past the array's end.
	 */
	private void writeIndex(File folder, String... uuidNameType) throws IOException {
		final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
		for (int i = 0; i < uuidNameType.length; i += 3) {
			xml.append("<entry key=\"").append(uuidNameType[i]).append("_uuid\">").append(uuidNameType[i]).append("</entry>\n");
			xml.append("<entry key=\"").append(uuidNameType[i]).append("_name\">").append(uuidNameType[i + 1]).append("</entry>\n");
			xml.append("<entry key=\"").append(uuidNameType[i]).append("_type\">").append(uuidNameType[i + 2]).append("</entry>\n");
		}
		write(folder, "index.xml", xml.append("</properties>\n").toString());
	}

	/**
	 * V1: A.java 11, B.java 11, C.java 19, x/d.txt 12, x/e.txt 14. V2 keeps A and d, changes B to
	 * 19 bytes, removes C and e, adds D.java 11 and x/f.txt 9.
	 */
	private File buildDelivery() throws Exception {
		// Returns the V2 package folder, where the reports are written and read.
		final File root = tmpRoot.getRoot();
		final File data = new File(root, "data");
		writeIndex(data, APP, "App", "delivery.Application");
		final File app = new File(data, "{" + APP + "}");
		writeIndex(app, V1, "V1", "delivery.Version", V2, "V2", "delivery.Version");
		// previousVersionEntry on V2 points to V1; this chain is what the reporter follows when
		// -previousversion is empty.
		write(app, "versions.entity.xml", "<delivery.Application><versions>"
				+ "<delivery.Version entry=\"uuid:" + V1 + "\" shortName=\"V1\" directoryName=\"" + V1 + "\"/>"
				+ "<delivery.Version entry=\"uuid:" + V2 + "\" shortName=\"V2\" directoryName=\"" + V2
				+ "\" previousVersionEntry=\"uuid:" + V1 + "\"/></versions></delivery.Application>");
		// Each row is a version id followed by path and content pairs; the byte sizes in the
		// buildDelivery comment come from these strings, for example "class A {}\n" is 11.
		final String[][] versions = { { V1, "A.java", "class A {}\n", "B.java", "class B {}\n", "C.java", "class C { int c; }\n",
				"x/d.txt", "hello world\n", "x/e.txt", "to be removed\n" },
				{ V2, "A.java", "class A {}\n", "B.java", "class B { int b; }\n", "D.java", "class D {}\n",
						"x/d.txt", "hello world\n", "x/f.txt", "new file\n" } };
		for (String[] version : versions) {
			final File sources = new File(root, version[0]);
			// Every file goes under "src/", which appears as rootPath in the report.
			for (int i = 1; i < version.length; i += 2)
				write(sources, "src/" + version[i], version[i + 1]);
			final File versionFolder = new File(app, "{" + version[0] + "}");
			writeIndex(versionFolder, PKG, "sources", "delivery.SourceFilesPackage");
			final File packageFolder = new File(versionFolder, "{" + PKG + "}");
			packageFolder.mkdirs();
			// The tree dump for each version is written to TREEDUMP_FILE_PATH inside that
			// version's package folder, from which the reporter reads it.
			new FolderTreeFileSystemReader(PKG, "sources", "delivery.SourceFilesPackage", "1", sources.getPath(), "src")
					.process(true, new FolderTreeFileWriter(new File(packageFolder, DeliveryReporter.TREEDUMP_FILE_PATH).getPath()));
		}
		return new File(app, "{" + V2 + "}/{" + PKG + "}");
	}

	/**
	 * Runs the program as its users do, in a JVM of its own, and reads what it prints.
	 */
	@Test
	public void mainPrintsReadableMessages() throws Exception {
		buildDelivery();
		// The real main runs in a child JVM, so the printed messages must resolve their text;
		// "Missing message" in the output would mean they did not.
		final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), DeliveryReporter.class.getName(), "-delivery", tmpRoot.getRoot().getPath(),
				"-application", "App", "-version", "V2").redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Assert.assertEquals(output, 0, process.waitFor());
		Assert.assertTrue(output, output.contains("Writing the reports") && output.contains("Reports written"));
		Assert.assertFalse(output, output.contains("Missing message"));
	}

	@Test
	public void reportComparedWithPreviousVersion() throws Exception {
		final File packageFolder = buildDelivery();
		final String root = tmpRoot.getRoot().getPath();
		// With the version chain, then with the previous version named
		for (String previousVersion : new String[] { "", "V1" }) {
			Assert.assertEquals(0, new DeliveryReporter().launch(new String[] { "-delivery", root, "-application", "App", "-version", "V2",
					"-previousversion", previousVersion }));

			final String pmx = new String(Files.readAllBytes(new File(packageFolder, DeliveryReporter.RESULT_FILE_PATH).toPath()), StandardCharsets.UTF_8);
			// Java in V2: A 11 unchanged, B 19 changed, D 11 added, total 41; C, 19, removed; V1
			// held 11+11+19 = 41.
			Assert.assertTrue(pmx, pmx.contains("extension=\"*.java\" rootPath=\"src\" added=\"1\" removed=\"1\" changed=\"1\" unchanged=\"1\" total=\"3\" "
					+ "addedSize=\"11\" removedSize=\"19\" changedSize=\"19\" unchangedSize=\"11\" totalSize=\"41\" previousTotalSize=\"41\""));
			// Text in V2: d 12 unchanged plus f 9 added gives 21; e, 14, removed; V1 held 12+14 =
			// 26.
			Assert.assertTrue(pmx, pmx.contains("extension=\"*.txt\" rootPath=\"src\" added=\"1\" removed=\"1\" changed=\"0\" unchanged=\"1\" total=\"2\" "
					+ "addedSize=\"9\" removedSize=\"14\" changedSize=\"0\" unchangedSize=\"12\" totalSize=\"21\" previousTotalSize=\"26\""));
			Assert.assertTrue(pmx, pmx.contains("<Folder identifier=\"src/x\" name=\"x\" path=\"src/x\"/>")
					&& pmx.contains("<File identifier=\"src/x/f.txt\" name=\"f.txt\" path=\"src/x/f.txt\"/>"));
			final File csv = new File(packageFolder, DeliveryReporter.DETAILED_RESULT_FILE_PATH);
			// Lines are compared as a set, so their order in the CSV does not matter; each line
			// holds path, status and extension.
			Assert.assertEquals(new HashSet<>(Arrays.asList("\"src/A.java\",\"Unchanged\",\"java\"", "\"src/B.java\",\"Changed\",\"java\"",
					"\"src/C.java\",\"Removed\",\"java\"", "\"src/D.java\",\"Added\",\"java\"", "\"src/x/d.txt\",\"Unchanged\",\"txt\"",
					"\"src/x/e.txt\",\"Removed\",\"txt\"", "\"src/x/f.txt\",\"Added\",\"txt\"")),
					new HashSet<>(Files.readAllLines(csv.toPath())));
			// Deleting the CSV lets the next pass prove that it is written again.
			Assert.assertTrue(csv.delete());
		}
		// Without the detailed report, no CSV is written
		Assert.assertEquals(0, new DeliveryReporter().launch(new String[] { "-delivery", root, "-application", "App", "-version", "V2", "-detailed-" }));
		Assert.assertFalse(new File(packageFolder, DeliveryReporter.DETAILED_RESULT_FILE_PATH).exists());
		// A CSV that cannot be created is reported, and the scan report is still written
		Assert.assertTrue(new File(packageFolder, DeliveryReporter.DETAILED_RESULT_FILE_PATH).mkdir());
		Assert.assertTrue(new File(packageFolder, DeliveryReporter.RESULT_FILE_PATH).delete());
		Assert.assertEquals(0, new DeliveryReporter().launch(new String[] { "-delivery", root, "-application", "App", "-version", "V2" }));
		Assert.assertTrue(new File(packageFolder, DeliveryReporter.RESULT_FILE_PATH).exists());
	}

	@Test
	public void unknownVersionIsRejected() throws Exception {
		buildDelivery();
		// An unknown version name ends the launch with code 1000.
		Assert.assertEquals(1000, new DeliveryReporter().launch(new String[] { "-delivery", tmpRoot.getRoot().getPath(), "-application", "App", "-version", "V9" }));
	}
}
