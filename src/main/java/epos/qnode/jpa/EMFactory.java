/*
 * Builds a JPA EntityManagerFactory for a named persistence unit on top of TopLink Essentials. It
 * scans every META-INF/persistence.xml on the context class loader and looks up a setup for each
 * root and unit name in the provider's shared emSetupImpls registry. If none is found, it deploys
 * through this package's JavaSECMPInitializer. It then predeploys the setup and wraps it in an
 * EntityManagerFactoryImpl. It returns null when no unit matches or when the unit names another
 * provider class.
 */
package epos.qnode.jpa;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import oracle.toplink.essentials.ejb.cmp3.EntityManagerFactoryProvider;
import oracle.toplink.essentials.ejb.cmp3.persistence.PersistenceUnitProcessor;
import oracle.toplink.essentials.ejb.cmp3.persistence.SEPersistenceUnitInfo;
import oracle.toplink.essentials.exceptions.PersistenceUnitLoadingException;
import oracle.toplink.essentials.internal.ejb.cmp3.EntityManagerFactoryImpl;
import oracle.toplink.essentials.internal.ejb.cmp3.EntityManagerSetupImpl;

public class EMFactory extends EntityManagerFactoryProvider  {
   
    public EMFactory() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public EntityManagerFactory createEntityManagerFactory(String unitName, Map properties) {
		// Null arguments are normalized here so that later calls get a real map and string; a null
		// unit name is passed on as an empty name.
		if (properties == null) {
		properties = new HashMap<Object, Object>();
		}
		if (unitName == null) {
		unitName = "";
		}
		JavaSECMPInitializer initializer = new JavaSECMPInitializer();
		EntityManagerSetupImpl emSetupImpl = null;	
		EntityManagerFactoryImpl factory = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		try {
			Enumeration<URL> resources  = loader.getResources("META-INF/persistence.xml");
			boolean hasLoadedContainer = false;
			// Process each persistence.xml separately to support multiple persistence archives
			while(resources.hasMoreElements()){
			    // Build the pu name
			    URL url = resources.nextElement();
			    // The key joins the archive root URL with the unit name, so the same unit name in
			    // two archives gives two separate setups.
			    String puRootURL = PersistenceUnitProcessor.buildPersistenceUnitName(
				    PersistenceUnitProcessor.computePURootURL(url), unitName);

			    // Each run of whitespace becomes one escape, e.g. "my  dir" (two spaces) becomes
			    // "my%20dir".
			    String emName = puRootURL.replaceAll("\\s+", "%20");  // Replace spaces

			    // See if we have already deployed this
			    synchronized(emSetupImpls){
				emSetupImpl = EntityManagerFactoryProvider.getEntityManagerSetupImpl(emName);
				if (emSetupImpl == null || emSetupImpl.isUndeployed()) {
					    // Build the container and all PU's on the first call to create an EMF
					    if (!hasLoadedContainer) {
						    // initialize deploys all archives at once, so it runs at most once per
						    // call; the second lookup below then finds any setup it registered.
						    initializer.initialize(properties, this);
						    hasLoadedContainer = true;
					    }
					emSetupImpl = EntityManagerFactoryProvider.getEntityManagerSetupImpl(emName);
				}
			    }


			    if (emSetupImpl != null) {
				    // Stops at the first archive that holds the unit; later archives are not
				    // searched.
				    break;
			    }			
			}
		} catch (Exception exception) {
		    throw PersistenceUnitLoadingException.exceptionSearchingForPersistenceResources(loader, exception);
		}
		if (emSetupImpl == null) {
		    // No setup means no such unit anywhere, so null is returned instead of an exception.
		    return null;
		} else if (!isPersistenceProviderSupported(emSetupImpl.getPersistenceUnitInfo().getPersistenceProviderClassName())) {
		    return null;
		}	

		// Redeploy if needed, using the main class loader
		synchronized (emSetupImpl) {
		    // A redeploy points the unit's class loader, and after an undeploy also its temporary
		    // loader, at the main loader before predeploy runs again.
		    if (emSetupImpl.shouldRedeploy()) {
		        SEPersistenceUnitInfo puInfo = (SEPersistenceUnitInfo) emSetupImpl.getPersistenceUnitInfo();
		        puInfo.setClassLoader(JavaSECMPInitializer.getMainLoader());
		        if (emSetupImpl.isUndeployed()) {
                            puInfo.setNewTempClassLoader(JavaSECMPInitializer.getMainLoader());
	                    }
			}
			// Runs while holding the setup's lock, so two threads creating a factory for the same
			// unit do not predeploy it at the same time.
			emSetupImpl.predeploy(emSetupImpl.getPersistenceUnitInfo(), properties);
		}

		// Lastly create the emf with the properties
		try {
			factory = new EntityManagerFactoryImpl(emSetupImpl, properties);
			if (emSetupImpl.shouldGetSessionOnCreateFactory(properties)) {
			factory.getServerSession();
			}
		} catch (RuntimeException ex) {
		    // Close the orphaned factory, or undeploy if none was created
                    if (factory != null){
                        // A constructed factory owns the setup and closing it releases it. If
                        // construction itself failed, the setup is undeployed directly instead.
                        factory.close();
                    }else{
                        emSetupImpl.undeploy();
                    }
		    throw ex;
		}
		return factory;
    }
}
