/*
 * Builds a documentation index limited to the diagrams that a DiagramFilter root reports.
 * buildIndexMap casts the RootDoc to DiagramFilter, passes its specifiedDiagrams to
 * adjustIndexMap, then sorts the adjusted map. The two-argument constructor never splits the index
 * by letter.
 */
package unnamed;

import com.sun.javadoc.RootDoc;
import com.sun.tools.doclets.Configuration;
import com.sun.tools.doclets.IndexBuilder;
import com.sun.tools.doclets.standard.ConfigurationStandard;

public class DiagramIndexBuilder extends IndexBuilder {

    public DiagramIndexBuilder(ConfigurationStandard configuration,
                               boolean noScope) {
        super(configuration, noScope, false);
    }
    public DiagramIndexBuilder(Configuration configuration,
                               boolean noScope,
                               boolean splitByLetter) {
        super(configuration, noScope, splitByLetter);
    }



    public void buildIndexMap(RootDoc rootDoc) {
         adjustIndexMap(((DiagramFilter)rootDoc).specifiedDiagrams());
         sortIndexMap();
    }
}
