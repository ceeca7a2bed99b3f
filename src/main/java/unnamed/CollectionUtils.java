/*
 * Computes and assigns stacking depths to diagram presentations and notifies observers after each
 * change. setDepths hands out descending depths just below the diagram's presentation count. The
 * min/max helpers scan a collection and skip anything that is not an IJomtPresentation.
 * assignDepths relies on them to move notes, with their anchors, below every non-note
 * presentation, and then to move text below every non-text presentation.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

    /**
     * Example: with a count of 5 and three presentations, the depths become 4, 3 and 2, so the
     * first element of the array ends up highest.
     */
    public static void setDepths(UDiagram diagram, IUPresentation[] presentations) {
        int i = PresentationUtils.countPresentations(diagram);

        // Sorting happens only when auto depth is off; otherwise the caller's order decides the
        // depths.
        if (!AppContext.modeManager.isAutoDepthEnabled())
            Arrays.sort(presentations);

        for (int j = 0; j < presentations.length; j++) {
            // Every array element must be an IJomtPresentation, or the cast throws
            // ClassCastException.
            IJomtPresentation presentation = (IJomtPresentation) presentations[j];
            presentation.setDepth(i - (j + 1));
            presentation.notifyObservers();
        }
    }


    /**
     * Returns the starting value 2147483637 when the collection is empty or nothing in it
     * qualifies.
     */
    public static int minDepth(Collection presentations) {
        int i = 2147483637;
        Iterator iterator = presentations.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();

            if (!(element instanceof IJomtPresentation))
                continue;
            IJomtPresentation presentation = (IJomtPresentation) element;

            // presentations without an assigned depth are ignored
            if (presentation.getDepth() == -2147483648)
                continue;
            i = Math.min(i, presentation.getDepth());
        }

        return i;
    }

    /**
     * Unlike minDepth, this keeps presentations whose depth is Integer.MIN_VALUE, and it returns
     * Integer.MIN_VALUE for an empty list.
     */
    public static int maxDepth(List list) {
        int i = -2147483648;

        for (int j = 0; j < list.size(); j++) {
            Object element = list.get(j);

            if (!(element instanceof IJomtPresentation))
                continue;
            i = Math.max(i, ((IJomtPresentation) element).getDepth());
        }

        return i;
    }

    /**
     * Notes and anchors are left out so the base depth comes only from ordinary presentations, and
     * Integer.MAX_VALUE is returned if none exist.
     */
    public static int minDepthExcludingNotes(List list) {
        int i = 2147483647;

        for (int j = 0; j < list.size(); j++) {
            Object element = list.get(j);

            if ((!(element instanceof IJomtPresentation)) || ((element instanceof INotePresentation)) || ((element instanceof INoteAnchorPresentation)))
                continue;
            i = Math.min(i, ((IJomtPresentation) element).getDepth());
        }

        return i;
    }

    public static int minDepthExcludingText(List list) {
        int i = 2147483647;

        for (int j = 0; j < list.size(); j++) {
            Object element = list.get(j);

            if ((!(element instanceof IJomtPresentation)) || ((element instanceof ITextPresentation)))
                continue;
            i = Math.min(i, ((IJomtPresentation) element).getDepth());
        }

        return i;
    }



    /**
     * The counter j is shared by all notes, so every note stacks below the previous one. Example:
     * with a base of 10, note A with one anchor and note B without anchors, the anchor gets 9, A
     * gets 8 and B gets 7.
     */
    public static void assignNoteDepths(List list) {
        int i = minDepthExcludingNotes(list);
        int j = 0;

        for (int k = 0; k < list.size(); k++) {
            // Every list element is cast, so a non-IJomtPresentation entry throws
            // ClassCastException.
            IJomtPresentation presentation = (IJomtPresentation) list.get(k);

            if (!(presentation instanceof INotePresentation))
                continue;
            INotePresentation note = (INotePresentation) presentation;

            // anchors of a note are placed directly above it
            if (note.hasClient()) {
                List clients = note.getClients();
                for (int m = 0; m < clients.size(); m++) {
                    IUPresentation client = (IUPresentation) clients.get(m);

                    if (!(client instanceof INoteAnchorPresentation))
                        continue;
                    INoteAnchorPresentation anchor = (INoteAnchorPresentation) client;
                    j++;
                    anchor.setDepth(i - j);
                    anchor.notifyObservers(null);
                }
            }

            j++;
            presentation.setDepth(i - j);
            presentation.notifyObservers(null);
        }
    }

    public static void assignDepths(UDiagram diagram) {
        List<?> presentations = diagram.getPresentations();
        // Notes are placed first on purpose: the text base is measured afterwards and includes the
        // notes' new depths, so text lands below the notes.
        assignNoteDepths(presentations);
        assignTextDepths(presentations);
    }

    /**
     * Each text item uses up two steps and keeps the lower one, and observers are notified at both
     * steps. Example: with a base of 7, the first text passes 6 and ends at 5, and the second ends
     * at 3.
     */
    public static void assignTextDepths(List list) {
        int i = minDepthExcludingText(list);
        int j = 0;

        for (int k = 0; k < list.size(); k++) {
            IJomtPresentation presentation = (IJomtPresentation) list.get(k);

            if (!(presentation instanceof ITextPresentation))
                continue;
            j++;
            presentation.setDepth(i - j);
            presentation.notifyObservers(null);
            j++;
            presentation.setDepth(i - j);
            presentation.notifyObservers(null);
        }
    }

    public static void assignMindMapDepths(UMindMapDiagram diagram) {
        IMMTopicPresentation root = diagram.getRoot();
        Collection topics = PresentationUtils.collectTopicTree(root, new HashSet());
        // The root takes the lowest depth found among the topics collected from its tree.
        int i = minDepth(topics);
        root.setDepth(i);
    }


}
