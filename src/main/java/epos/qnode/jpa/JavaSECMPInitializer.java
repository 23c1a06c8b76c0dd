/*
 * Extends TopLink's Java SE bootstrap initializer to find every META-INF/persistence.xml on the
 * context class loader. It rewrites jar:file: URLs that lack a leading slash and builds one
 * Archive per persistence-unit root. It then initializes each archive's units through a
 * WrapperArchive. EMFactory calls initialize when a unit is missing, and uses getMainLoader when
 * it redeploys.
 */
package epos.qnode.jpa;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.toplink.essentials.ejb.cmp3.persistence.Archive;
import oracle.toplink.essentials.ejb.cmp3.persistence.ArchiveFactoryImpl;
import oracle.toplink.essentials.ejb.cmp3.persistence.PersistenceUnitProcessor;
import oracle.toplink.essentials.exceptions.PersistenceUnitLoadingException;
import oracle.toplink.essentials.internal.ejb.cmp3.PersistenceInitializationActivator;
import oracle.toplink.essentials.logging.AbstractSessionLog;
import oracle.toplink.essentials.logging.SessionLog;

import org.apache.log4j.Logger;

/**
 * <p>
 * This is the entry class for Java SE bootstrapping environments
 * </p>
 */
public class JavaSECMPInitializer extends oracle.toplink.essentials.internal.ejb.cmp3.JavaSECMPInitializer {
	/**
	 * Initializes the persistence units of all persistence archives, each wrapped in a WrapperArchive.
	 */
	public void initialize(Map properties, PersistenceInitializationActivator persistenceInitializationActivator) {
		// Assigned before the loop, so the inherited field holds the main loader while
		// initPersistenceUnits runs for each archive.
		sessionClassLoader = getMainLoader();
		// Archives are found through the context class loader, which need not be the main loader
		// set just above.
		Set<Archive> archives = findPersistenceArchives();
		for (Archive archive : archives) {
            AbstractSessionLog.getLog().log(SessionLog.FINER, "cmp_init_initialize", archive);
            Archive wrapperArchive = WrapperArchive.createWrapperArchive(archive);
			initPersistenceUnits(wrapperArchive, properties, persistenceInitializationActivator);
        }
	}
	
	/**
	 * Find persistence units defined in classpath: resources, using the context class loader.
	 */
	 static public Set<Archive> findPersistenceArchives() {
	    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
	        return findPersistenceArchives(loader);
	    }
	 
	 static public Set<Archive> findPersistenceArchives(ClassLoader loader) {
	    	// Being a HashSet, the set gives initialize no ordering guarantee, so archives need
	    	// not be processed in classpath order.
	    	Set<Archive> archives = new HashSet<Archive>();
	    	try {
	    		Enumeration<URL> resources = loader.getResources("META-INF/persistence.xml");
			    while (resources.hasMoreElements()) {
			    	URL url = resources.nextElement();
			    	
		        	String urlString = url.toExternalForm();
					/**
		        	 * Manually add the "/" to the beginning of the path of "jar:file:" URLs that lack it.
		        	 */
		        	if (urlString.startsWith("jar:file:") && !urlString.startsWith("jar:file:/")) {
		        		// For example, "jar:file:lib/a.jar!/META-INF/persistence.xml" becomes
		        		// "jar:file:/lib/a.jar!/META-INF/persistence.xml". URLs that already start
		        		// with "jar:file:/" pass through unchanged.
		        		String fixedUrlString = "jar:file:/" + urlString.substring("jar:file:".length());
		        		url = new URL(fixedUrlString);
		        		Logger.getLogger(JavaSECMPInitializer.class).error("OLD URL " + urlString + "\n\t new URL  " + fixedUrlString);
		        	}

		        
					System.out.println("URL : " + url);
		        	Logger.getLogger(JavaSECMPInitializer.class).error("URL " + url);
			        // The root is computed from the possibly rewritten URL, so the fixed form is
			        // what the archive is built from.
			        URL puRootUrl = PersistenceUnitProcessor.computePURootURL(url);
			        Logger.getLogger(JavaSECMPInitializer.class).error("PU URL " + puRootUrl);
			        Archive archive = new ArchiveFactoryImpl().createArchive(puRootUrl);
			        archives.add(archive);
			    }
	    	} catch (IOException ioException) {
	    		// A read or URI failure ends the scan with a PersistenceUnitLoadingException that
	    		// names the loader; no partial set is returned.
	    		throw PersistenceUnitLoadingException.exceptionSearchingForPersistenceResources(loader, ioException);
	        } catch (URISyntaxException uriSyntaxException) {
	        	throw PersistenceUnitLoadingException.exceptionSearchingForPersistenceResources(loader, uriSyntaxException);
	        }
	        
	        // An empty set, when no persistence.xml is found, makes initialize process nothing.
	        return archives;
	    }
	}
