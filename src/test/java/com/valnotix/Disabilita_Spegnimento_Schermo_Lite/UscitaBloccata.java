/*
 * A test SecurityManager that turns System.exit into an Uscita exception and records the call,
 * while allowing every other permission check.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import java.security.Permission;

/** Blocca System.exit durante un test, che altrimenti chiuderebbe la JVM dei test. */
class UscitaBloccata extends SecurityManager {
    static class Uscita extends SecurityException {
    }

    /**
     * Volatile because exit may be called on a different thread from the one that polls this flag.
     */
    volatile boolean chiamata;

    static UscitaBloccata installa() {
        UscitaBloccata gestore = new UscitaBloccata();
        System.setSecurityManager(gestore);
        return gestore;
    }

    static void rimuovi() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        chiamata = true;
        throw new Uscita();
    }

    /**
     * Allowing every permission also lets rimuovi replace this manager with null.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
