package unnamed;

import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;

/**
 * A view of packages whose selection can be read and set one package at a time.
 */
public interface PackageView
{
    /**
     * A raw iterator; callers cast each element themselves.
     */
    Iterator getSelectedElements();

    /**
     * Adds one package to the view.
     */
    void addPackage(UPackage pkg);
}
