package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that chooses which attributes and operations a class presentation shows: one
 * check box per feature of the class, ticked when the presentation shows the feature now.
 * After the dialog is hidden, isApproved tells whether OK was pressed and the getters give the
 * ticked features, in the order of the class.
 */
public class FeatureVisibilityDialog extends JDialog implements ActionListener {

    private ClassifierPresentation presentation;

    private List structuralFeatures;

    private List behavioralFeatures;

    /** One check box per structural feature, at the same index. */
    private List structuralBoxes = new ArrayList();

    /** One check box per behavioral feature, at the same index. */
    private List behavioralBoxes = new ArrayList();

    private boolean approved = false;

    public FeatureVisibilityDialog(JFrame owner, ClassifierPresentation presentation) {
        super(owner, true);
        this.presentation = presentation;
        UClassifier classifier = (UClassifier) presentation.getModel();
        // Read once here. The boxes are built from these lists and matched to them by index.
        structuralFeatures = classifier.getStructuralFeatures();
        behavioralFeatures = classifier.getBehavioralFeatures();
        initComponents();
    }

    private void initComponents() {
        // Attributes go on the left and operations on the right, in equal halves.
        JPanel featurePanel = new JPanel(new GridLayout(1, 2));
        featurePanel.add(createFeaturePanel("projectview.tab.attribute.label",
                                            structuralFeatures, structuralBoxes));
        featurePanel.add(createFeaturePanel("projectview.tab.operation.label",
                                            behavioralFeatures, behavioralBoxes));

        JButton okButton = new JButton(localize("projectview.button.ok.label"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        JButton cancelButton = new JButton(localize("projectview.button.cancel.label"));
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(featurePanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
    }

    private JScrollPane createFeaturePanel(String titleKey, List features, List boxes) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < features.size(); i++) {
            UFeature feature = (UFeature) features.get(i);
            JCheckBox box = new JCheckBox(feature.getNameString(),
                                          presentation.isFeatureVisible(feature));
            boxes.add(box);
            panel.add(box);
        }
        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(BorderFactory.createTitledBorder(localize(titleKey)));
        return scroll;
    }

    /**
     * OK approves and Cancel does not; either one hides the dialog.
     */
    public void actionPerformed(ActionEvent event) {
        // Any command other than OK, CANCEL included, leaves the dialog unapproved.
        approved = "OK".equals(event.getActionCommand());
        setVisible(false);
    }

    public boolean isApproved() {
        return approved;
    }

    public List getSelectedStructuralFeatures() {
        return collectTicked(structuralFeatures, structuralBoxes);
    }

    public List getSelectedBehavioralFeatures() {
        return collectTicked(behavioralFeatures, behavioralBoxes);
    }

    /**
     * The i-th box belongs to the i-th feature, so the result keeps the class order. A class with
     * no features gives an empty list.
     */
    private List collectTicked(List features, List boxes) {
        List result = new ArrayList();
        for (int i = 0; i < boxes.size(); i++) {
            if (((JCheckBox) boxes.get(i)).isSelected()) {
                result.add(features.get(i));
            }
        }
        return result;
    }

    private static String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            // A missing message shows the key itself as the text.
            return key;
        }
    }
}
