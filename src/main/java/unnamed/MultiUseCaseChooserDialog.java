package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chooser of the use cases whose descriptions are printed: every use case of the project that
 * the current filter accepts, in document order, any number of them selectable.
 */
public class MultiUseCaseChooserDialog extends BaseDialog {

    private JList useCaseList;

    public MultiUseCaseChooserDialog(JFrame owner) {
        super(owner);
    }

    /**
     * The use case list above, the shared button row below, in a fixed 700 by 500 window.
     */
    public void buildContent() {
        // The list is filled once, when the content is built; use cases added or filtered later do
        // not appear until it is rebuilt.
        useCaseList = new JList(collectUseCases().toArray());
        useCaseList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Only the label is given to the default renderer, so the list keeps the use case
                // objects themselves and the selection returns model elements.
                return super.getListCellRendererComponent(list,
                        ModelLabels.getObjectLabel(value, false), index, isSelected, cellHasFocus);
            }
        });
        JPanel descPanel = new JPanel(new BorderLayout());
        descPanel.add("Center", new JScrollPane(useCaseList));
        descPanel.add("South", this.createButtonPanel());
        this.getContentPane().add(descPanel);
        this.setSize(700, 500);
    }

    /**
     * The use cases selected in the list, in list order.
     */
    public List getSelectedElements() {
        // buildContent must have run first. The copy lets callers change the list without touching
        // the selection array.
        return new ArrayList(Arrays.asList(useCaseList.getSelectedValues()));
    }

    private List collectUseCases() {
        List result = new ArrayList();
        for (Iterator it = AppContext.recentHistory.getCurrentProject().doc.entityIterator(); it.hasNext();) {
            Object next = it.next();
            if (next instanceof UUseCase
                    && FilterManagerProvider.getFilterManager().accept(next)) {
                result.add(next);
            }
        }
        return result;
    }
}
