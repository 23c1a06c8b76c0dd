/*
 * Manages a plugin-hosted workspace whose data lives in an embedded H2 database reached through
 * JPA. startManager may take the workspace path from a system property. The first getWorkspace
 * call runs initWorkspace, which prepares the directories and registers entity classes from QNode
 * extensions. It then activates persistence-unit plugins and builds the entity manager factory. If
 * the stored version stamp does not match, it exports every project to XML, recreates the tables
 * and imports the projects again. The directory fields must be set before loadConfiguration runs,
 * and stopManager commits and closes what initWorkspace opened.
 */
package epos.qnode;

import de.unijena.bioinf.commons.plugin.ManagerPlugin;

import epos.Epos;
import epos.io.FileUtils;
import epos.qnode.dummy.DummyEntityManager;
import epos.qnode.io.EposQNodeExporter;
import epos.qnode.io.PostImportHandler;
import epos.qnode.io.ProjectImporter;
import epos.qnode.jpa.EMFactory;
import epos.qnode.jpa.WrapperArchive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.registry.Extension;

/**
 * Class WorkspaceManager
 * manages the Toplink Essential DB Backend
 *
 */
public class WorkspaceManager extends ManagerPlugin {

    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    protected Logger log = Logger.getLogger(getClass());

    /**
     * Read in startManager and written by setWorkspaceDir, so the property and the field agree.
     */
    public final static String WORKSPACE_DIR = "epos.workspace.dir";
    /**
     * File inside the workspace whose first line holds the program version that built the
     * database.
     */
    private final static String VERSION_FILE_NAME = "epos.version";

    /**
     * Relative names used only when the matching File field is still null; the DDL dir resolves
     * under the DB dir, the others under the workspace dir.
     */
    protected String defaultDBDir = "db";
    protected String defaultConfigDir = "config";
    protected String defaultDDLDir = "ddl";
    protected EntityManager entityManager;
    /**
     * Stays null until collectEntities runs.
     */
    private List<QInfo> qinfos;

    protected File workspaceDir;
    protected File dbDir;
    protected File db_ddl_Dir;
    protected File configDir;
    protected Workspace workspace;
    protected EntityManagerFactory emf;

    /**
     * When true, entity classes come from QNode extensions via WrapperArchive; when false,
     * loadConfiguration points the provider at META-INF/persistence.xml instead.
     */
    protected boolean collectEntities = true;

    protected String persistenceUnitName = "workspace";

    /**
     * Set only when no workspace dir is known and the workspace.dummy property exists.
     */
    private boolean dummyMode = false;

    protected void startManager() throws Exception {
        log.info("Starting Database manager");
        // JVM-wide setting, so it affects all later SAX parser lookups, not just this manager's.
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        if (System.getProperty(WORKSPACE_DIR) != null) {
            workspaceDir = new File(System.getProperty(WORKSPACE_DIR));
        }
    }

    /**
     * Returns true when the database can be used as is, and false when initWorkspace must dump and
     * rebuild it. A new temporary or newly created directory counts as up to date because there is
     * nothing to migrate. An existing one counts only if the trimmed first line of the version
     * file equals Epos.getVersion(). Example: an existing directory without a version file keeps
     * false and triggers export and reimport.
     */
    protected boolean prepareDirectoryStructure() throws IOException {
        boolean upToDate = false;

        if (workspaceDir == null) {
            // Returns before any directory field is set, so dbDir and configDir stay null in dummy
            // mode.
            if (System.getProperty("workspace.dummy") != null) {
                log.warn("No Workspace set. Using Dummy mode.");
                dummyMode = true;
                return true;
            }
            File tmpDir = FileUtils.createTempDir(System.getProperty("user.name") + "-eposWS");
            log.warn("No Workspace set. Switching to temorary workspace in " + tmpDir.getAbsolutePath());
            workspaceDir = tmpDir;
            upToDate = true;
        }

        if (!workspaceDir.exists()) {
            // If the parent is missing or not writable, nothing is created here and upToDate stays
            // false.
            if (workspaceDir.getParent() != null && workspaceDir.getParentFile().canWrite()) {
                log.info("Creating workspace directory in " + workspaceDir.getAbsolutePath());
                //noinspection ResultOfMethodCallIgnored
                workspaceDir.mkdirs();
                upToDate = true;
            }
        }
        // Reached only for a directory that existed already.
        if (!upToDate) {
            try {
                File vf = new File(workspaceDir, VERSION_FILE_NAME);
                if (vf.canRead()) {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(vf));
                    String line = bufferedReader.readLine();
                    bufferedReader.close();
                    String version = line.trim();
                    if (version == null || !version.equals(Epos.getVersion())) {
                        upToDate = false;
                    } else {
                        upToDate = true;
                    }
                }
            } catch (Exception e) {
                //ignore
            }

        }
        // Values preset through the setters win over the defaults, but only if set before the
        // first initialization.
        if (dbDir == null) {
            dbDir = new File(workspaceDir, getDefaultDBDir());
        }
        if (db_ddl_Dir == null) {
            db_ddl_Dir = new File(dbDir, getDefaultDDLDir());
        }
        if (configDir == null) {
            configDir = new File(workspaceDir, getDefaultConfigDir());
        }

        //noinspection ResultOfMethodCallIgnored
        dbDir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        db_ddl_Dir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        configDir.mkdirs();
        return upToDate;
    }

    /**
     * The order matters: directories come first because loadConfiguration reads dbDir and
     * db_ddl_Dir. Entity classes and provider plugins are registered before the factory is built,
     * and the version file is written last.
     */
    public void initWorkspace() throws Exception {
        log.info("Preparing workspace structure");
        boolean directoryStructureOk = prepareDirectoryStructure();

        if (dummyMode) {
            entityManager = new DummyEntityManager();
            return;
        }

        if (collectEntities) {
            log.info("Collecting Entities for DB Table creation");
            collectEntities();

            // Must happen before createEntityManager so the provider sees these classes.
            WrapperArchive.setEntityClasses(createClassList(qinfos));
        }

        // Activates the plugin named by each PersistenceUnitProvider extension's plugin parameter.
        Collection<Extension> exte = getManager().getRegistry().getExtensionPoint("epos.qnode", "PersistenceUnitProvider").getAvailableExtensions();
        for (Extension extension : exte) {
            getManager().activatePlugin(extension.getParameter("plugin").rawValue());
        }
        log.info("Initialize DB");
        Map<String, String> props = loadConfiguration();
        createEntityManager(props);
        
        // Projects are written to tmpDir as 0-Project.xml, 1-Project.xml and so on, and the
        // factory is closed. It is reopened with drop-and-create-tables, and the files are
        // imported back in the same index order; with 3 projects, files 0 to 2 are written and
        // read.
        if (!directoryStructureOk) {
            // version mismatch: export all projects, recreate the tables and import them again
            log.warn("Version mismatch... dumping database");
            File tmpDir = FileUtils.createTempDir(System.getProperty("user.name") + "-eposDump");
            workspace = new Workspace();
            workspace.setEntityManager(entityManager);
            List<SProjectQNode> projects = workspace.getProjects();
            EposQNodeExporter eqe = new EposQNodeExporter();
            // Counted while the old manager is open; the reimport loop relies on this count after
            // that manager is closed.
            int ct = projects.size();
            for (int i = 0; i < ct; i++) {
                eqe.exportData(projects.get(i), new File(tmpDir, i+"-Project.xml"));
            }
            log.warn("Exported....closing database");
            // Detached first so the old Workspace does not keep a closed manager.
            workspace.setEntityManager(null);
            entityManager.clear(); entityManager.close(); emf.close();
            emf = null; entityManager = null; workspace = null;
            // Reuses the same map, so the second factory keeps the URL and DDL location and only
            // adds the drop setting.
            props.put("toplink.ddl-generation", "drop-and-create-tables");
            log.warn("Restarting database");
            createEntityManager(props);
            log.warn("Reimport data");
            workspace = new Workspace();
            workspace.setEntityManager(entityManager);
            ProjectImporter pi = new ProjectImporter();
            for (int i=0; i < ct; i++) {
                File f = new File(tmpDir, i+"-Project.xml");
                log.warn("Importing "+f);
                pi.importData(f);
                // Delete results are ignored; tmpDir.delete succeeds only once the directory is
                // empty.
                f.delete();
            }
            tmpDir.delete();
        }
        // Written after both paths, so a migrated workspace is treated as current on the next
        // start; dummy mode never gets here.
        writeVersionFile();
    }

    /**
     * Sets this plugin's loader as the context class loader so the JPA provider resolves classes
     * through it; it stays set on the calling thread afterwards. The same props go to both the
     * factory and the manager.
     */
    protected void createEntityManager(Map<String, String> props) {
        //   SET CONTEXT CLASSLOADER
        PluginClassLoader pcl = getManager().getPluginClassLoader(getDescriptor());
        log.info("Workspace Classloader: " + pcl);
        Thread.currentThread().setContextClassLoader(pcl);
        emf = new EMFactory().createEntityManagerFactory(persistenceUnitName, props);

        entityManager = emf.createEntityManager(props);
    }

    /**
     * Needs prepareDirectoryStructure to have set dbDir and db_ddl_Dir. The H2 URL is a file
     * database at dbDir with tracing off and a large cache.
     */
    protected Map<String, String> loadConfiguration() {
        Map<String, String> props = new HashMap<String, String>();

        props.put("toplink.jdbc.url", "jdbc:h2:file:" + dbDir.getAbsolutePath() + ";"+
                "TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;CACHE_SIZE=400000");

        props.put("toplink.logging.level", "off");

        props.put("toplink.application-location", db_ddl_Dir.getAbsolutePath());
        if (!collectEntities) {

            log.info("Loader class " + getClass().getResource("/META-INF/persistence.xml").toExternalForm());

            props.put("loaderclass", getClass().getResource("/META-INF/persistence.xml").toExternalForm());
        }

        return props;
    }

    /**
     * One name per QInfo in list order; duplicates are kept.
     */
    protected List<String> createClassList(List<QInfo> qinfos) {
        ArrayList<String> entities = new ArrayList<String>();
        for (QInfo qInfo : qinfos) {
            entities.add(qInfo.getClassName());
        }
        return entities;
    }

    /**
     * Works in two passes. The first activates each declaring plugin once, deduplicated by plugin
     * id, and ignores activation failures. The second builds one QInfo per extension: nodeName is
     * optional, class is read unconditionally, and icon may repeat.
     */
    protected void collectEntities() {
        qinfos = new ArrayList<QInfo>();
        Collection<Extension> conex = getManager().getRegistry().getExtensionPoint("epos.qnode", "QNode").getConnectedExtensions();
        ArrayList<String> actPlugin = new ArrayList<String>();
        for (Extension extension : conex) {
            String id = extension.getDeclaringPluginDescriptor().getId();
            if (actPlugin.contains(id)) {
                    // A plugin can declare several QNode extensions but is activated only once.
                    continue;
            }
            actPlugin.add(id);
            try {
                getManager().activatePlugin(id);
            } catch (PluginLifecycleException e) {
            }
        }

        for (Extension extension : conex) {
            QInfo qInfo = new QInfo();
            if (extension.getParameter("nodeName")!=null) {
                qInfo.setNodeName(extension.getParameter("nodeName").valueAsString());
            }
            qInfo.setClassName(extension.getParameter("class").valueAsString());
            Collection<Extension.Parameter> iconparams = extension.getParameters("icon");
            for (Extension.Parameter parameter : iconparams) {
                qInfo.getIcons().add(parameter.valueAsString());
            }
            qinfos.add(qInfo);
        }
    }

    /**
     * Commits any active transaction before closing. workspace is cleared even without a manager,
     * so a later getWorkspace runs initWorkspace again.
     */
    protected void stopManager() throws Exception {
        log.info("Stopping WorkspaceManager");
        if (entityManager != null) {
            saveWorkspace();
            if (workspace != null) {
                workspace.setEntityManager(null);
            }
            entityManager.clear();
            entityManager.close();
            if (emf != null) {
                emf.close();
                emf = null;
            }
            entityManager = null;
        }
        workspace = null;
    }

    /**
     * Overwrites the file with the current version; errors are only logged.
     */
    protected void writeVersionFile() {
        File vf = new File(workspaceDir, VERSION_FILE_NAME);
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(vf));
            bufferedWriter.write(Epos.getVersion());
            bufferedWriter.close();
        } catch (IOException e) {
            log.error("Error writing version file !", e);

        }
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public File getWorkspaceDir() {
        return workspaceDir;
    }

    public File getConfigDir() {
        return configDir;
    }

    /**
     * Takes effect only if called before the first initialization, and it also updates the system
     * property.
     */
    public void setWorkspaceDir(File workspaceDir) {
        this.workspaceDir = workspaceDir;
        log.info("Set workspace directory to " + workspaceDir.getAbsolutePath());
        System.setProperty(WORKSPACE_DIR, this.workspaceDir.getAbsolutePath());
    }


    /**
     * Synchronized so concurrent first callers initialize once. On failure workspace stays null,
     * so the next call retries. In dummy mode the returned Workspace wraps a DummyEntityManager.
     */
    public synchronized Workspace getWorkspace() {
        if (workspace == null) {
            try {
                initWorkspace();
                log.info("Creating workspace");
                workspace = new Workspace();
                workspace.setEntityManager(entityManager);

            } catch (Exception e) {
                log.fatal("Unable to initialize the workspace", e);
                throw new RuntimeException("Fata error while initializing workspace. Unable to load/create workspace in " + workspaceDir, e);
            }
        }
        return workspace;
    }

    /**
     * Commits only if a transaction is active. With no active transaction (or none at all, as in
     * dummy mode), nothing is written.
     */
    public void saveWorkspace() {
        if (entityManager != null) {
            log.info("Closing EntityManager");
            if (entityManager.getTransaction() != null && entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().commit();
                entityManager.flush();
            }
        }
    }

    /**
     * Scans PostImportHandler extensions in registry order and returns a handler from the first
     * whose targetClass is aClass or one of its supertypes. Returns null when none match. Target
     * classes that cannot be loaded are logged and skipped. Example: a target of SProjectQNode
     * matches aClass SProjectQNode or any subclass of it.
     */
    public PostImportHandler getPostImportHandler(Class aClass) {
        if (aClass == null) {
            return null;
        }
        Collection<Extension> exte = getManager().getRegistry().getExtensionPoint("epos.qnode", "PostImportHandler").getAvailableExtensions();
        for (Extension extension : exte) {
            Class cl=null;
            try {
                cl = Class.forName(extension.getParameter("targetClass").valueAsString());
                if (cl.isAssignableFrom(aClass)) {
                    return createPostImportHandler(extension);
                }
            } catch (ClassNotFoundException e) {
                log.error("Unable to load target class "+extension.getParameter("targetClass").valueAsString(), e);
            }
        }
        return null;
    }

    /**
     * Creates a new instance on each call through the no-argument constructor; any failure is
     * logged and yields null.
     */
    private PostImportHandler createPostImportHandler(Extension extension) {
        try {
            Class aClass = Class.forName(extension.getParameter("class").valueAsString());
            return (PostImportHandler) aClass.newInstance();
        } catch (Exception e) {
            log.error("Error whiel instanciating PostImportHandler from " + extension, e);
        }
        return null;
    }


    public String getDefaultDBDir() {
        return defaultDBDir;
    }

    /**
     * Read only by prepareDirectoryStructure, and only while dbDir is unset.
     */
    public void setDefaultDBDir(String defaultDBDir) {
        this.defaultDBDir = defaultDBDir;
    }

    public String getDefaultConfigDir() {
        return defaultConfigDir;
    }

    public void setDefaultConfigDir(String defaultConfigDir) {
        this.defaultConfigDir = defaultConfigDir;
    }

    public String getDefaultDDLDir() {
        return defaultDDLDir;
    }

    public void setDefaultDDLDir(String defaultDDLDir) {
        this.defaultDDLDir = defaultDDLDir;
    }

    public boolean isCollectEntities() {
        return collectEntities;
    }

    public void setCollectEntities(boolean collectEntities) {
        this.collectEntities = collectEntities;
    }

    public File getDbDir() {
        return dbDir;
    }

    public void setDbDir(File dbDir) {
        this.dbDir = dbDir;
    }

    public File getDb_ddl_Dir() {
        return db_ddl_Dir;
    }

    public void setDb_ddl_Dir(File db_ddl_Dir) {
        this.db_ddl_Dir = db_ddl_Dir;
    }

    public void setConfigDir(File configDir) {
        this.configDir = configDir;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

    /**
     * Used at the next createEntityManager call, so it must be set before initialization.
     */
    public void setPersistenceUnitName(String persistenceUnitName) {
        this.persistenceUnitName = persistenceUnitName;
    }
}
