/*
 * Tests that a new workspace folder is set up, that workspace listeners hear adds and changes, and
 * that dummy mode works with no folder or database. The first two tests use the shared manager on
 * the folder PluginRunner set up; the last builds its own manager.
 */
package epos.qnode;

import static org.junit.Assert.*;

import epos.Epos;
import epos.PluginRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PluginRunner.class)
public class WorkspaceManagerTest {

    @Test
    public void newFolderGetsDatabaseDdlAndVersion() throws Exception {
        WorkspaceManager manager = WorkspaceManager.getInstance(WorkspaceManager.class);
        // Getting the workspace is what creates the folder contents checked below.
        manager.getWorkspace();
        File dir = new File(System.getProperty(WorkspaceManager.WORKSPACE_DIR));
        assertEquals(dir, manager.getWorkspaceDir());
        // Trimmed because the file may end with a line break.
        assertEquals(Epos.getVersion(), new String(Files.readAllBytes(new File(dir, "epos.version").toPath())).trim());
        assertTrue(new File(dir, "db.mv.db").isFile());
        // The ddl folder must hold at least one file.
        assertTrue(new File(dir, "db/ddl").list().length > 0);
    }

    @Test
    public void listenersHearOfAddedAndChangedNodes() throws Exception {
        Workspace workspace = WorkspaceManager.getInstance(WorkspaceManager.class).getWorkspace();
        final List<String> heard = new ArrayList<String>();
        workspace.addQNodeChangeListener(new QNodeChangeListener() {
            public void nodeAdded(QNodeChangeEvent evt) {
                heard.add("added " + evt.getNode().getName());
            }

            public void nodeChanged(QNodeChangeEvent evt) {
                heard.add("changed " + evt.getNode().getName());
            }

            public void nodeRemoved(QNodeChangeEvent evt) {
                heard.add("removed " + evt.getNode().getName());
            }
        });
        SProjectQNode project = new SProjectQNode("listened");
        workspace.beginTransaction();
        workspace.persist(project);
        workspace.addProject(project);
        workspace.endTransaction();
        // Flushing after each commit fixes the order: first the add, then the rename under its new
        // name.
        flushEvents();
        workspace.beginTransaction();
        project.setName("renamed");
        workspace.endTransaction();
        flushEvents();
        assertEquals("[added listened, changed renamed]", heard.toString());
        assertTrue(workspace.getProjects().contains(project));
    }

    /**
     * Listeners are called on the event thread; an empty task queued after their events returns
     * only once they have run.
     */
    private static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void dummyModeWorksWithoutDatabase() throws Exception {
        // clearProperty returns the old value, which the finally block puts back.
        String dir = System.clearProperty(WorkspaceManager.WORKSPACE_DIR);
        System.setProperty("workspace.dummy", "true");
        try {
            // A new manager rather than getInstance, so the shared one stays untouched.
            WorkspaceManager dummy = new WorkspaceManager();
            Workspace workspace = dummy.getWorkspace();
            assertTrue(workspace.getProjects().isEmpty());
            // In dummy mode beginTransaction returns false, and the calls below must still
            // complete without a database.
            assertFalse(workspace.beginTransaction());
            workspace.persist(new SProjectQNode("kept in memory"));
            dummy.saveWorkspace();
            assertNull(dummy.getWorkspaceDir());
        } finally {
            System.clearProperty("workspace.dummy");
            System.setProperty(WorkspaceManager.WORKSPACE_DIR, dir);
        }
    }
}
