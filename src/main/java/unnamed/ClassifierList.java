/*
 * Contract for a collection of classifiers that can be added and iterated.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.Iterator;

public interface ClassifierList
{
    Iterator elementIterator();

    void addClassifier(UClassifier classifier);
}
