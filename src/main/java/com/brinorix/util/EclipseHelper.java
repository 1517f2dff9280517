package com.brinorix.util;

import com.brinorix.util.logger.Logging;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The methods of this class allow to :
 * <ul>
 * <li>obtain the path of the workspace that launched an eclipse application.</li>
 * <li>obtain the list of projects in this eclipse workspace.</li>
 * <li>obtain the references between projects (They can be also be obtained at
 * runtime by the JDT.)</li>
 * <li>obtain the folder that contains the meta-data of the selected eclipse
 * projects.</li>
 * </ul>
 *
 */
public class EclipseHelper {

   /**
    * <b>Do not use directly.</b><br/>
    * This system property allows to deactivate the possibility of using the
    * features of this class. If this property is true,
    * {@link #getEclipseWorkspacePath()} will always return <code>null</code>.
    */
   private static final String SYSTEM_PROPERTY_TO_DEACTIVATE_ECLIPSE_WORKSPACE = "cast.utilities.eclipsemode";

   /**
    * <b>Do not use directly.</b><br/>
    * Cast-Utilities offer convenient methods to obtain the classpath of each
    * eclipse project in a workspace.
    *
    */
   public static class EclipseProject implements Comparable<EclipseProject> {
      /**
       * The name of the project.
       */
      private final String name;

      /**
       * The path of the directory containing the sources (as opposed to the
       * output directories of the project.)
       */
      private final File rootDirectory;

      /**
       * The output path of the project classes.
       */
      private File mainOutputDirectory;

      /**
       * The maintained names of the classpath projects. Maintained while
       * initializing only...
       */
      private String[] usedProjectNames;

      /**
       * The names of the projects that are used by this project but not
       * described inside the workspace.
       */
      private Iterable<String> missingUsedProjectNames;

      /**
       * The projects described in the workspace and used by this one.
       */
      private Iterable<EclipseProject> usedProjects;

      /**
       * Over the initialization process, maintain the projects that use this
       * project. Else set to null.
       */
      private ArrayList<EclipseProject> modifiableUsedProjects;

      /**
       * The projects that use this project.
       */
      private Iterable<EclipseProject> usedByProjects;

      /**
       * Create a new instance of {@link EclipseProject}. This constructor have
       * package visibility. It should be called by the enclosing class.
       * 
       * @param name
       *           the project name.
       * @param rootDirectory
       *           the {@link #rootDirectory}.
       */
      EclipseProject(final String name, final File rootDirectory) {
         this.name = name;
         this.rootDirectory = rootDirectory;
      }

      /**
       * First step of initialization. Computes {@link #mainOutputDirectory}
       * and {@link #usedProjectNames}.
       * 
       * @param mainOutputDirectoryRelativePath
       *           the path relative to this project root directory of the
       *           classpath output directory.
       * @param classpathUsedProjectNames
       *           the names of the projects used according to the classpath.
       */
      private void init1_classpathInfo(final String mainOutputDirectoryRelativePath, final Collection<String> classpathUsedProjectNames) {
         assert mainOutputDirectory == null;
         mainOutputDirectory = new File(rootDirectory, mainOutputDirectoryRelativePath);
         try {
            final String canonicalPath = mainOutputDirectory.getCanonicalPath();
            if (canonicalPath != null) {
               usedProjectNames = classpathUsedProjectNames.toArray(new String[classpathUsedProjectNames.size()]);

               // It is only for comparison purpose.
               Arrays.sort(usedProjectNames);
            }
         } catch (final IOException e) {
            Logging.detail(e, "cast.utilities.ioException");
            usedProjectNames = classpathUsedProjectNames.toArray(new String[classpathUsedProjectNames.size()]);
            Arrays.sort(usedProjectNames);
         }
      }

      /**
       * Second step of initialization. Compute all the difference project
       * references. {@link #init1_classpathInfo(String, Collection)} should
       * have been called on all the workspace projects. Compute
       * {@link #missingUsedProjectNames}, {@link #usedProjects} and, including
       * the subsequent call to
       * {@link #init2_addUsedByReference(EclipseProject)},
       * {@link #modifiableUsedProjects}.
       */
      private void init2_computeReferences() {
         assert mainOutputDirectory != null;
         assert missingUsedProjectNames == null;

         // Compute the two fields from the list of project names.

         final ArrayList<String> tmpMissingNames = new ArrayList<String>(usedProjectNames.length);
         final ArrayList<EclipseProject> tmpUsedProjects = new ArrayList<EclipseProject>(usedProjectNames.length);

         for (final String projectName : usedProjectNames) {
            final EclipseProject usedProject = EclipseHelper.projectsByName.get(projectName);
            if (usedProject == null) {
               tmpMissingNames.add(projectName);
            } else {
               tmpUsedProjects.add(usedProject);

               usedProject.init2_addUsedByReference(this);
            }
         }

         if (tmpMissingNames.isEmpty()) {
            // Optimization
            missingUsedProjectNames = Collections.emptyList();
         } else {
            // Set the final size of the array.
            tmpMissingNames.trimToSize();
            missingUsedProjectNames = Collections.unmodifiableList(tmpMissingNames);
         }

         if (tmpUsedProjects.isEmpty()) {
            // Optimization
            usedProjects = Collections.emptyList();
         } else {
            // Set the final size of the array.
            tmpUsedProjects.trimToSize();
            usedProjects = Collections.unmodifiableList(tmpUsedProjects);
         }
      }

      /**
       * Add a reference to the project using this one.
       * <b>Only called by</b>
       * {@link #init2_computeReferences()}.
       * 
       * @param usedByProject
       *           the project using this one. Must be added to the fully
       *           computed {@link #usedByProjects}.
       */
      private void init2_addUsedByReference(final EclipseProject usedByProject) {
         if (modifiableUsedProjects == null) {
            modifiableUsedProjects = new ArrayList<EclipseProject>();
         }
         modifiableUsedProjects.add(usedByProject);
      }

      /**
       * Last initialization step. Computes {@link #usedByProjects}.
       */
      private void init3_complete() {
         assert usedByProjects == null;
         if (modifiableUsedProjects == null) {
            usedByProjects = Collections.emptyList();
         } else {
            Collections.sort(modifiableUsedProjects);

            // Set the final size of the array.
            modifiableUsedProjects.trimToSize();
            usedByProjects = Collections.unmodifiableList(modifiableUsedProjects);
         }
      }

      /**
       * Get the name of the project.
       * 
       * @return the name of this eclipse project.
       */
      public String getName() {
         return name;
      }

      @Override
      public int compareTo(final EclipseProject otherProject) {
         return getName().compareTo(otherProject.getName());
      }

      /**
       * @return the directory containing the project sources.
       */
      public File getRootDirectory() {
         return rootDirectory;
      }

      /**
       * @return the path of the directory containing the classes.
       */
      public File getMainOutputDirectory() {
         return mainOutputDirectory;
      }

      /**
       * @return the projects names used but not described inside the
       *         workspace.
       */
      public Iterable<String> getMissingUsedProjects() {
         return missingUsedProjectNames;
      }

      /**
       * @return the projects used by this one.
       */
      public Iterable<? extends EclipseProject> getUsedProjects() {
         return usedProjects;
      }

      /**
       * Get the projects that are directly or indirectly used by this
       * project.<br/>
       * The transition relation is calculated on-the-fly at each call.
       * 
       * @return the projects that are directly or indirectly used by this
       *         project.
       */
      public Iterable<? extends EclipseProject> getAllUsedProjects() {
         final Set<EclipseProject> allUsedProjects = new LinkedHashSet<EclipseProject>();
         collectAllUsedProjects(allUsedProjects);
         return allUsedProjects;
      }

      /**
       * Recursive auxiliary method of {@link #getAllUsedProjects()}.
       * 
       * @param allUsedProjects
       *           the projects that are directly or indirectly used by this
       *           one. <i>Modified by the method.</i>
       */
      private void collectAllUsedProjects(final Set<EclipseProject> allUsedProjects) {
         for (final EclipseProject usedProject : usedProjects) {
            if (!allUsedProjects.contains(usedProject)) {
               allUsedProjects.add(usedProject);
               usedProject.collectAllUsedProjects(allUsedProjects);
            }
         }
      }

      /**
       * @return the projects described in the workspace and using this one.
       */
      public Iterable<? extends EclipseProject> getUsedByProjects() {
         return usedByProjects;
      }
   }

   /**
    * Private constructor. This class can not be instantiated.
    */
   private EclipseHelper() {
      // Private constructor.
   }

   /**
    * This file is contained in the cast.utilities project.
    */
   private static final String REFERENCE_CLASS_FULL_PATH = EclipseHelper.class.getName()
         .replace('.', '/') + ".class";

   /**
    * <code>true</code> if initialization required have already been
    * performed, else, <code>false</code>.
    * 
    * @see #init()
    */
   private static final AtomicBoolean IS_LOADED = new AtomicBoolean(false);

   /**
    * <b>Do not use directly.</b><br/>
    * The path of the workspace. Initialized in the lock of
    * {@link #IS_LOADED} in the {@link #init()} method.
    */
   private static File workspaceRoot;

   /**
    * <b>Do not use directly.</b><br/>
    * The {@link EclipseProject}s contained in the workspace. Initialized in
    * the lock of {@link #IS_LOADED} in the {@link #init()} method.
    */
   private static List<EclipseProject> projects;

   /**
    * <b>Do not use directly.</b><br/>
    * The {@link EclipseProject}s accessible by their names. Initialized in
    * the lock of {@link #IS_LOADED} in the {@link #init()} method.
    */
   private static Map<String, EclipseProject> projectsByName;

   /**
    * <p>
    * Try to return the full path to the workspace that started an eclipse
    * build.
    * </p>
    * <p>
    * <b>This workspace root have to remain read only! </b>
    * </p>
    * <p>
    * The path is deduced from the location of the compiled class of this
    * helper, which must be inside the <code>CAST-Utilities/classes</code>
    * directory of a project at the root of the workspace.
    * </p>
    * 
    * @return the path of the workspace used to build the deployment, or,
    *         <code>null</code>, if it can not be found, or if
    *         {@link #SYSTEM_PROPERTY_TO_DEACTIVATE_ECLIPSE_WORKSPACE} is
    *         <code>true</code>.
    * 
    * @see #SYSTEM_PROPERTY_TO_DEACTIVATE_ECLIPSE_WORKSPACE
    */
   public static File getEclipseWorkspacePath() {
      init();
      return workspaceRoot;
   }

   /**
    * <p>
    * Read the content of the workspace and return the list of projects
    * described in this one.
    * </p>
    * <p>
    * To obtain the likely references from the class path of each project,
    * there is no other way than parsing the data of each project.
    * </p>
    * 
    * @return the readonly list of project inside the workspace, empty if the
    *         workspace can not be found.
    */
   public static Iterable<EclipseProject> getEclipseWorkspaceProjects() {
      init();
      return projects;
   }

   /**
    * <p>
    * Get the {@link EclipseProject} having the name <code>name</code> inside
    * the workspace.
    *
    * @param name
    *           the full name of a project, not <code>null</code>.
    * @return the generated {@link EclipseProject} proxyfying this project, or,
    *         <code>null</code> if the project does not exist.
    */
   public static EclipseProject getEclipseWorkspaceProject(final String name) {
      init();
      return projectsByName.get(name);
   }

   /**
    * To call in order to init the desired values.
    */
   private static void init() {
      if (IS_LOADED.get()) {
         return;
      }
      synchronized (IS_LOADED) {
         if (IS_LOADED.get()) {
            return;
         }

         // The work eclipse workspace.
         workspaceRoot = computeWorkspaceRoot();
         if (workspaceRoot == null) {
            projects = Collections.emptyList();
            projectsByName = Collections.emptyMap();
         } else {
            // Read the workspace's meta-directory
            readProjects();
         }

         IS_LOADED.set(true);
      }
   }

   /**
    * Compute the path of the workspace where this class have been compiled.
    * 
    * @return the path of the workspace where this class have been compiled or
    *         <code>null</code>, if it cannot be computed.
    */
   private static File computeWorkspaceRoot() {
      /*
       * It works only if the cast.utilities project is in the root of the
       * workspace and cast.utilities is used as is.
       */
      if (Boolean.getBoolean(SYSTEM_PROPERTY_TO_DEACTIVATE_ECLIPSE_WORKSPACE)) {
         return null;
      }

      // The class used is the cast.utilities class of this project
      final ClassLoader loader = EclipseHelper.class.getClassLoader();
      final URL classURL = loader.getResource(REFERENCE_CLASS_FULL_PATH);

      if (classURL == null) {
         // The class does not exist.
         return null;
      }

      if (!"file".equals(classURL.getProtocol())) {
         // The cast.utilities project is not in the workspace
         return null;
      }

      String classPath = FileHelper.getURLFilePath(classURL);

      String s = "/CAST-Utilities/classes/" + REFERENCE_CLASS_FULL_PATH;
      final char file_sep = File.separatorChar; // To match the platform
                                                // separators of the path

      s = s.replace('/', file_sep);

      int position = classPath.indexOf(s);
      if (position < 0) {
         return null;
      }

      classPath = classPath.substring(0, position);

      return new File(classPath);
   }

   /**
    * <p>
    * Read the workspace folder to build the list of eclipse projects.
    * </p>
    * 
    * <p>
    * The project's location is first retrieved from a dedicated meta-data
    * file. If not found, the meta-data folder is checked for any content and
    * the project is supposed to be <code>workspaceRoot/{project name}</code>.
    * </p>
    */
   private static void readProjects() {
      projectsByName = new HashMap<String, EclipseProject>();

      final List<EclipseProject> tmpProjects = new ArrayList<EclipseProject>();
      projects = Collections.unmodifiableList(tmpProjects);

      final File projetMetaTopDir = new File(workspaceRoot,
            ".metadata" + File.separator + ".plugins" + File.separator + "org.eclipse.core.resources" + File.separator
                  + ".projects");

      final File[] projectMetaDirectories = projetMetaTopDir.listFiles(new FileFilter() {
         @Override
         public boolean accept(final File pathname) {
            return pathname.isDirectory();
         }
      });

      if (projectMetaDirectories == null) {
         return;
      }

      for (final File projectMetaDirectory : projectMetaDirectories) {
         final String projectName = projectMetaDirectory.getName();

         final File locationFile = new File(projectMetaDirectory, ".location");

         File projectRootDir = null;

         if (!locationFile.isFile()) {
            // If locationFile can not be found but projectMetaDirectory has
            // content, then the project is in the workspace root directory.
            if (projectMetaDirectory.list().length != 0) {
               projectRootDir = new File(workspaceRoot, projectName);
            }
         } else {
            try {
               final SafeChunkyInputStream input = new SafeChunkyInputStream(locationFile);
               final DataInputStream dataIn = new DataInputStream(input);
               try {
                  String location = dataIn.readUTF();
                  if (StringHelper.isEmpty(location)) {
                     projectRootDir = new File(workspaceRoot, projectName);
                  } else {
                     if (location.startsWith("URI//file:")) {
                        location = FileHelper.getURLFilePath(new URL(location.substring("URI//".length())));
                     }
                     projectRootDir = new File(location);
                  }
               } catch (final Exception e) {
                  throw new RuntimeException(e);
               } finally {
                  dataIn.close();
               }
            } catch (final IOException ioException) {
               throw new RuntimeException(ioException);
            }
         }

         if (projectRootDir == null) {
            // Project without source.
            continue;
         }

         final EclipseProject project = new EclipseProject(projectName, projectRootDir);

         if (readProjectClasspathInfo(project)) {
            // The project is not empty
            tmpProjects.add(project);
            projectsByName.put(project.getName(), project);
         }
      }

      for (final EclipseProject project : tmpProjects) {
         project.init2_computeReferences();
      }

      for (final EclipseProject project : tmpProjects) {
         project.init3_complete();
      }
   }

   /**
    * <p>
    * Read the <code>.classpath</code> file of the project to determine the
    * main output path and the used projects.
    * </p>
    * 
    * @param project
    *           the project to initialize.
    * 
    * @return <code>true</code> if the information have been found,
    *         <code>false</code> else.
    */
   private static boolean readProjectClasspathInfo(final EclipseProject project) {
      final File classpathFile = new File(project.getRootDirectory(), ".classpath");

      if (!classpathFile.isFile()) {
         return false;
      }

      // Open a new stream
      final XMLReader saxReader;

      try {
         saxReader = XMLReaderFactory.createXMLReader();
      } catch (final SAXException e) {
         // The parser is not valid!
         Logging.debug(e, "cast.utilities.eclipseHelper.createXMLReaderFailure");
         return false;
      }

      // Do not resolve external entities.
      try {
         saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (final SAXException e) {
         // The parser does not support these features.
      }

      final EclipseClassPathHandler handler = new EclipseClassPathHandler();

      saxReader.setContentHandler(handler);

      InputStream input = null;

      try {
         input = new BufferedInputStream(new FileInputStream(classpathFile));

         saxReader.parse(new InputSource(input));

         input.close();

         // Ensure that the condition is respected in the closing clause.
         input = null;
      } catch (final java.io.IOException e) {
         Logging.debug(e, "cast.utilities.eclipseHelper.ioExceptionInClasspathParsing", "CLASSPATH_PATH",
               classpathFile);
         return false;
      } catch (final SAXException e) {
         Logging.debug(e, "cast.utilities.eclipseHelper.saxExceptionInClasspath", "CLASSPATH_PATH", classpathFile);
         return false;
      } finally {
         try {
            if (input != null) {
               input.close();
            }
         } catch (final java.io.IOException e) {
            // Second attempt do not ensure to close a connection.
            Logging.debug(e, "cast.utilities.eclipseHelper.fallbackCloseExceptionInClasspath", "CLASSPATH_PATH",
                  classpathFile);
         }
      }

      final String relativePath = handler.getMainOutputPath();

      if (relativePath == null) {
         return false;
      }

      project.init1_classpathInfo(relativePath, handler.getUsedProjects());

      return true;
   }

   /**
    * The specific handler that works on the <code>.classpath</code> file.
    */
   private static class EclipseClassPathHandler extends DefaultHandler {
      /**
       * {@link EclipseHelper#readProjectClasspathInfo(EclipseProject)} need
       * this parsed information.
       */
      private String mainOutputPath = null;

      /**
       * {@link EclipseHelper#readProjectClasspathInfo(EclipseProject)} need
       * this parsed information.
       */
      private final Set<String> referencedProjects = new HashSet<String>();

      @Override
      public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {

         if (!"classpathentry".equals(qName)) {
            return;
         }

         String kind = "";
         String path = "";

         for (int i = 0; i < attributes.getLength(); i++) {
            final String name = attributes.getQName(i);
            if ("kind".equals(name)) {
               kind = attributes.getValue(i);
            } else if ("path".equals(name)) {
               path = attributes.getValue(i);
            }
         }

         // If a project reference is found, it is stored
         if ("output".equals(kind)) {
            mainOutputPath = path;
         } else if ("src".equals(kind) || "prj".equals(kind) || "lib".equals(kind)) {
            // A project reference is potentially found
            if (path.startsWith("/")) {
               // Relative path to the root
               final int slashPos = path.indexOf('/', 1);

               final String projectName = (slashPos == -1) ? path.substring(1) : path.substring(1, slashPos);

               referencedProjects.add(projectName);
            }
         }
      }

      /**
       * After the parsing is finished, this method return the main output
       * path.
       * 
       * @return the relative path of the main output directory of the
       *         project, or, <code>null</code>, if it is not existing.
       */
      private String getMainOutputPath() {
         return mainOutputPath;
      }

      /**
       * After the parsing is finished, this method return the project names
       * used according to the classpath.
       * 
       * @return the names of the projects discover in the class path.
       */
      private Set<String> getUsedProjects() {
         return referencedProjects;
      }
   }

   /**
    * Reads a file written as chunks delimited by {@link #BEGIN_CHUNK} and
    * {@link #END_CHUNK} markers, and yields the content of the chunks.
    */
   private static class SafeChunkyInputStream extends InputStream {

      /**
       * The markers delimiting a chunk in the file.
       */
      private static final byte[] BEGIN_CHUNK;
      private static final byte[] END_CHUNK;
      private static final int CHUNK_DELIMITER_SIZE;

      static {
         BEGIN_CHUNK = new byte[] {64, -79, -117, -127, 35, -68, '\u0000', 20, 26, 37, -106, -25, -93, -109, -66, 30};
         END_CHUNK = new byte[] {-64, 88, -5, -13, 35, -68, '\u0000', 20, 26, 81, -13, -116, 123, -69, 119, -58};
         CHUNK_DELIMITER_SIZE = BEGIN_CHUNK.length;
      }

      /**
       * The default size for the input buffer of the stream.
       */
      protected static final int BUFFER_SIZE = 8192;

      /**
       * The buffer for the file's contents.
       */
      protected byte[] buffer;
      protected int bufferLength = 0;

      /**
       * The current chunk.
       */
      protected byte[] chunk;
      protected int chunkLength = 0;
      protected boolean endOfFile = false;

      protected InputStream input;
      protected int nextByteInBuffer = 0;

      /**
       * The next byte to read in the chunk.
       */
      protected int nextByteInChunk = 0;

      private SafeChunkyInputStream(final File target) throws IOException {
         this(target, BUFFER_SIZE);
      }

      /**
       * Builds the stream to read the target.
       *
       * @param target
       *           the file to read.
       * @param bufferSize
       *           the size of the stream buffer.
       */
      private SafeChunkyInputStream(final File target, final int bufferSize) throws IOException {
         this.input = new FileInputStream(target);
         this.buffer = new byte[bufferSize];
      }

      /**
       * Accumulates a given portion of data into the chunk.
       *
       * @param data
       *           the array containing the data to accumulate.
       * @param start
       *           the index of the first byte of data to accumulate.
       * @param end
       *           the index of the first byte of data not to accumulate.
       */
      protected void accumulate(final byte[] data, final int start, final int end) {
         final byte[] result = new byte[chunk.length + end - start];
         System.arraycopy(chunk, 0, result, 0, chunk.length);
         System.arraycopy(data, start, result, chunk.length, end - start);
         chunk = result;
         chunkLength = chunkLength + end - start;
      }

      @Override
      public int available() throws IOException {
         return chunkLength - nextByteInChunk;
      }

      /**
       * Builds the current chunk from the stream.
       *
       * @throws IOException
       */
      protected void buildChunk() throws IOException {
         do {
            // Keep enough data in the buffer to hold a full delimiter.
            if (nextByteInBuffer + CHUNK_DELIMITER_SIZE > bufferLength) {
               shiftAndFillBuffer();
            }
            // If the end has been found in the buffer.
            final int end = find(END_CHUNK, nextByteInBuffer, bufferLength, true);
            if (end != -1) {
               // Accumulate the chunk until the found byte is (excluded).
               accumulate(buffer, nextByteInBuffer, end);
               nextByteInBuffer = end + CHUNK_DELIMITER_SIZE;
               return; // We stop here
            }
            // Else continue the search after fully accumulating
            accumulate(buffer, nextByteInBuffer, bufferLength);
            bufferLength = input.read(buffer);
            nextByteInBuffer = 0;
         } while (bufferLength != -1);

         // No more data.
         endOfFile = true;
      }

      @Override
      public void close() throws IOException {
         input.close();
      }

      /**
       * Assert if the byte buffer array <code>source</code> starts with the pattern
       * <code>target</code> after the <code>startIndex</code>.
       *
       * @param source
       *           the array that possibly starts with the target.
       * @param target
       *           the pattern that possibly is mentioned inside <code>source</code>.
       * @param startIndex
       *           the index in the first parameter of the first element of the pattern.
       * @return <code>true</code> if <code>source</code> starts
       *               with <code>target</code> after <code>startIndex</code>,
       *           <code>false</code> else.
       */
      protected boolean compare(final byte[] source, final byte[] target, int startIndex) {
         for (final byte element : target) {
            if (source[startIndex++] != element) {
               return false;
            }
         }
         return true;
      }

      /**
       * Search the pattern <code>pattern</code> in the buffer, starting in the
       * interval of indices <code>[startIndex; endIndex[</code>
       *
       * @param pattern
       *           the array to search. Must not be <code>null</code>.
       * @param startIndex
       *           the index of the first buffer position to search.
       * @param endIndex
       *           the index of the first buffer position not to search.
       * @param accumulate
       *           if <code>true</code>, the buffer content between
       *               <code>nextByteInBuffer</code> (inclusive) and the
       *               found index (exclusive) will be accumulated into the
       *               chunk when the buffer has to be shifted.
       * @return the first index where the array has been found in the
       *              interval, else <code>-1</code>.
       */
      protected int find(final byte[] pattern, final int startIndex, final int endIndex, final boolean accumulate) throws IOException {
         int pos = findByte(pattern[0], startIndex, endIndex);

         if (pos == -1) {
            return -1;
         }

         if (pos + CHUNK_DELIMITER_SIZE > bufferLength) {
            // The pattern goes too far in the buffer.
            if (accumulate) {
               accumulate(buffer, nextByteInBuffer, pos);
            }
            nextByteInBuffer = pos;
            // The candidate is moved to the start of the buffer.
            pos = 0;
            shiftAndFillBuffer();
         }

         if (compare(buffer, pattern, pos)) {
            return pos;
         }

         return find(pattern, pos + 1, endIndex, accumulate);
      }

      /**
       * Search the first index in the interval <code>[startIndex; endIndex[</code>
       * such that <code>buffer[index] == target</code>.
       *
       * @param target
       *           the searches byte.
       * @param startIndex
       *           the index of the first possible solution.
       * @param endIndex
       *           the index of the first not possible solution.
       * @return the first index of the buffer that satisfy the predicate,
       *               otherwise, <code>-1</code>
       */
      protected int findByte(final byte target, int startIndex, final int endIndex) {
         while (startIndex < endIndex) {
            if (buffer[startIndex] == target) {
               return startIndex;
            }
            ++startIndex;
         }

         return -1;
      }

      /**
       * Find the index where the current chunk starts.
       *
       * @throws IOException
       */
      protected void findChunkStart() throws IOException {
         // Keep enough data in the buffer to hold a full delimiter.
         if (nextByteInBuffer + CHUNK_DELIMITER_SIZE > bufferLength) {
            shiftAndFillBuffer();
         }
         // If the beginning has been found in the buffer.
         final int begin = find(BEGIN_CHUNK, nextByteInBuffer, bufferLength, false);
         if (begin != -1) {
            // Put the next byte to read at the right place, then return.
            nextByteInBuffer = begin + CHUNK_DELIMITER_SIZE;
            return; // We stop here
         }
         // No next chunk have been found, so continue to read
         bufferLength = input.read(buffer);
         nextByteInBuffer = 0;
         if (bufferLength == -1) {
            // No more data
            resetChunk();
            endOfFile = true;
            return; // We stop here...
         }
         findChunkStart();
      }

      @Override
      public int read() throws IOException {
         if (endOfFile) {
            return -1;
         }

         if (nextByteInChunk < chunkLength) {
            // Yield a byte in the chunk
            return chunk[nextByteInChunk++] & 0xFF;
         }

         resetChunk();
         findChunkStart();
         if (endOfFile) {
            return -1;
         }
         buildChunk();
         refineChunk();
         return read();
      }

      /**
       * Look for the latest repetition of the BEGIN CHUNK field in the
       * chunk and skip everything up to the end of it.
       */
      protected void refineChunk() {
         final int start = chunkLength - CHUNK_DELIMITER_SIZE;

         // start will be negative if there is
         // not enough data for a complete
         // field in the chunk.
         if (start < 0) {
            return;
         }

         // Look for the lastest repetion.
         for (int i = start; i >= 0; --i) {
            if (compare(chunk, BEGIN_CHUNK, i)) {
               nextByteInChunk = i + CHUNK_DELIMITER_SIZE;
               return;
            }
         }
      }

      protected void resetChunk() {
         chunk = new byte[] {};
         chunkLength = 0;
         nextByteInChunk = 0;
      }

      /**
       * Discard the beginning of the buffer
       * (btw <code>nextByteInBuffer</code> and <code>bufferLength</code> are shifted to
       * <code>0</code>) and fill the buffer with the following data of the stream.
       *
       * @throws IOException
       */
      protected void shiftAndFillBuffer() throws IOException {
         // Moves the data left.
         final int length = bufferLength - nextByteInBuffer;
         System.arraycopy(buffer, nextByteInBuffer, buffer, 0, length);
         nextByteInBuffer = 0;
         bufferLength = length;

         // Fill the rest of the buffer.
         final int read = input.read(buffer, bufferLength, buffer.length - bufferLength);
         if (read != -1) {
            bufferLength += read;
         } else {
            // The stream has reached its end.
            resetChunk();
            endOfFile = true;
         }
      }
   }
}
