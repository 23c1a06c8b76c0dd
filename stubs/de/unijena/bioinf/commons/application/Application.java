/*
 * Stand-in for de.unijena.bioinf.commons.application.Application, outside code that no registry
 * serves. Hands on to the running Swing Application Framework application.
 */
package de.unijena.bioinf.commons.application;

public class Application {

    public static org.jdesktop.application.Application getInstance() {
        return org.jdesktop.application.Application.getInstance();
    }
}
