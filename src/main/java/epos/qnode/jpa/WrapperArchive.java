/*
 * Delegates every Archive call to the wrapped archive, except that reading
 * META-INF/persistence.xml returns a rewritten copy. The static class list is inserted as class
 * entries right before each exclude-unlisted-classes tag, so setEntityClasses must run before the
 * persistence unit reads that file.
 */
package epos.qnode.jpa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.toplink.essentials.ejb.cmp3.persistence.Archive;

/**
 * Wraps a persistence archive and lists the entity classes collected from the plug-ins as
 * &lt;class&gt; entries of its persistence.xml, so the persistence unit manages them.
 */
public class WrapperArchive implements Archive {

    private static final String PERSISTENCE_XML = "META-INF/persistence.xml";
    private static final String EXCLUDE_UNLISTED = "<exclude-unlisted-classes>";

    /**
     * Shared by all wrappers; setEntityClasses replaces it with a copy of the given list.
     */
    private static List<String> entityClasses = new ArrayList<String>();

    private final Archive archive;

    protected WrapperArchive(Archive archive) {
        this.archive = archive;
    }

    public static void setEntityClasses(List<String> classes) {
        entityClasses = new ArrayList<String>(classes);
    }

    public static Archive createWrapperArchive(Archive archive) {
        return new WrapperArchive(archive);
    }

    public Iterator<String> getEntries() {
        return archive.getEntries();
    }

    public InputStream getEntry(String name) throws IOException {
        InputStream in = archive.getEntry(name);
        // A missing entry and every other entry pass through unchanged.
        if (in == null || !PERSISTENCE_XML.equals(name)) {
            return in;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads the whole entry into memory before rewriting it.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        StringBuilder classes = new StringBuilder();
        for (String entityClass : entityClasses) {
            classes.append("<class>").append(entityClass).append("</class>\n");
        }
        // With the list [a.B], the tag becomes "<class>a.B</class>\n<exclude-unlisted-classes>";
        // without the tag the text is returned unchanged.
        String xml = out.toString("UTF-8").replace(EXCLUDE_UNLISTED, classes + EXCLUDE_UNLISTED);
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    public URL getEntryAsURL(String name) throws IOException {
        return archive.getEntryAsURL(name);
    }

    public URL getRootURL() {
        return archive.getRootURL();
    }
}
