/*
 * Reads a comma-separated list of kinds and, for each kind, a list of names, then builds one image
 * button per name, in random order within each kind, laid out left-aligned below a title button.
 * Image, button size and link come from per-name and per-kind resource keys. Each button and the
 * title carry an "OpenURL" command whose URL starts with the shared resource prefix. setDesktop
 * must come before addSupporterPanel, which places the result on layer 0 of that desktop and
 * resizes it with the desktop.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.AssertionFailError;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Builds a panel of supporter buttons from the resources (ResourceManager) and places it on a desktop pane.
 */
public class SupporterPanelBuilder {
    /**
     * Must be set through setDesktop before addSupporterPanel, which adds to it and listens on it.
     */
    public JDesktopPane desktop;

    public void addSupporterPanel() {
        JButton titleButton = createTitleButton();
        JPanel supporterPanel = createSupporterContainer();
        addToDesktop(titleButton, supporterPanel);
    }

    private void addToDesktop(JButton titleButton, JPanel supporterPanel) {
        final JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(BorderLayout.NORTH, titleButton);
        wrapper.add(BorderLayout.CENTER, supporterPanel);
        supporterPanel.setOpaque(false);
        wrapper.setOpaque(false);
        JDesktopPane desktopPane = desktop;
        Integer layer = new Integer(0);
        desktopPane.add(wrapper, layer);
        wrapper.setVisible(true);
        // The wrapper takes the desktop's size only in this handler, so it follows every later
        // resize; each call to addSupporterPanel adds another wrapper and another listener.
        ComponentListener componentListener = new ComponentAdapter() {
            private final SupporterPanelBuilder builder;
            private final JPanel panelHolder;

            {
                builder = SupporterPanelBuilder.this;
                panelHolder = wrapper;
            }

            public void componentResized(ComponentEvent e) {
                panelHolder.setSize(builder.desktop.getSize());
                builder.desktop.validate();
            }
        };
        desktop.addComponentListener(componentListener);
    }

    private JPanel createSupporterContainer() throws AssertionFailError {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ConfigProperties bundle = ResourceManager.getInstance();
        String propertyKey = "supporters.kind.list";
        String kinds = bundle.getString(propertyKey);
        String delimiter = ",";
        // Kinds are used in list order and are not trimmed, so a space after a comma becomes part
        // of the resource key.
        String[] kindArray = kinds.split(delimiter);
        for (int i = 0; i < kindArray.length; i++) {
            String kind = kindArray[i];
            addSupporterKind(panel, kind);
        }
        return panel;
    }

    private void addSupporterKind(JPanel panel, String kind) {
        String[] names;
        String[] shuffledNames;
        ConfigProperties bundle = ResourceManager.getInstance();
        String keyPart = "supporters.kind.";
        keyPart += kind;
        keyPart += ".list";
        String propertyKey = keyPart;
        String nameString = bundle.getString(propertyKey);
        String delimiter = ",";
        names = nameString.split(delimiter);
        // An empty value splits into a single empty string, which means this kind has no names and
        // gets no buttons.
        boolean isEmptyName = names.length == 1 && names[0].length() == 0;
        if (isEmptyName) {
            return;
        }
        shuffledNames = shuffleNames(names);
        for (int i = 0; i < shuffledNames.length; i++) {
            String name = shuffledNames[i];
            addSupporterButton(panel, name, kind);
        }
    }

    /**
     * Returns a new array with the names in random order; each call uses a fresh Random, so the
     * order differs between calls.
     */
    private String[] shuffleNames(String[] names) {
        Integer index;
        Random random;
        List picked;
        int randomInt1;
        int arrayLength;
        int randInt2;
        boolean contains;
        String[] shuffledNames;
        String pickedName;
        index = new Integer(0);
        random = new Random();
        picked = new ArrayList();
        // Draws random indices until every index has been picked once
        for (;;) {
            // With a single name no index is drawn: index stays 0, is picked at once and ends the
            // loop.
            boolean isEmptyName = names.length <= 1;
            if (!isEmptyName) {
                arrayLength = names.length;
                randomInt1 = random.nextInt(arrayLength);
                index = new Integer(randomInt1);
            }
            contains = picked.contains(index);
            if (contains == false) {
                picked.add(index);
            }
            arrayLength = names.length;
            randomInt1 = picked.size();
            boolean isComplete = randomInt1 == arrayLength;
            if (isComplete) {
                break;
            }
        }
        // Names are placed in the order their indices were first drawn: for three names and draws
        // 2, 2, 0, 1, picked is [2, 0, 1] and the result is names[2], names[0], names[1].
        shuffledNames = new String[names.length];
        for (int i = 0; i < picked.size(); i++) {
            randomInt1 = i;
            index = (Integer) picked.get(randomInt1);
            randInt2 = index.intValue();
            pickedName = names[randInt2];
            shuffledNames[i] = pickedName;
        }
        return shuffledNames;
    }

    private void addSupporterButton(JPanel panel, String name, String kind) {
        ConfigProperties bundle = ResourceManager.getInstance();
        String propertyKey = "supporter.";
        propertyKey += name;
        propertyKey += ".image";
        String imageName = bundle.getString(propertyKey);
        ImageIcon icon = IconLoader.loadImageIcon(imageName);
        // Reports the missing image but still goes on to build the button, then with a null icon.
        if (icon == null) {
            ErrorReporter.reportImpossibleAction();
        }
        propertyKey = "supporter.kind.";
        propertyKey += kind;
        propertyKey += ".hight";
        String heightProp = propertyKey;
        propertyKey = "supporter.kind.";
        propertyKey += kind;
        propertyKey += ".width";
        String widthProp = propertyKey;
        // Height and width come from the per-kind ".hight" and ".width" keys, so every button of
        // one kind gets the same minimum and maximum size.
        String height = bundle.getString(heightProp);
        String width = bundle.getString(widthProp);
        // A value that is not a decimal integer throws NumberFormatException here.
        int heightInt = Integer.parseInt(height);
        int widthInt = Integer.parseInt(width);
        JButton button = new JButton(icon);
        button.setMinimumSize(new Dimension(widthInt, heightInt));
        button.setMaximumSize(new Dimension(widthInt, heightInt));
        propertyKey = "supporter.url.prefix";
        String urlPrefix = bundle.getString(propertyKey);
        propertyKey = "supporter.";
        propertyKey += name;
        propertyKey += ".url";
        String detailUrl = bundle.getString(propertyKey);
        // The per-name URL is appended to the shared prefix, the same prefix the title button
        // uses.
        String url = urlPrefix + detailUrl;
        if (url != null) {
            bindUrl(button, url);
        }
        panel.add(button);
    }

    private JButton createTitleButton() {
        ConfigProperties bundle = ResourceManager.getInstance();
        String key = "supporter.panel.title";
        String title = bundle.getString(key);
        JButton button = new JButton(title);
        key = "supporter.panel.title.tooltip";
        String private_base_name = bundle.getString(key);
        button.setToolTipText(private_base_name);
        String urlSuffix = "supporter.url.prefix";
        String urlBase = bundle.getString(urlSuffix);
        urlSuffix = "supporter.panel.title.url";
        urlSuffix = bundle.getString(urlSuffix);
        String title_url = urlBase + urlSuffix;
        bindUrl(button, title_url);
        int leftAlign = SwingConstants.LEFT;
        button.setHorizontalAlignment(leftAlign);
        return button;
    }

    private void bindUrl(JButton button, String url) {
        // The command string is "OpenURL", a percent sign, then the URL; it is registered as the
        // button's action listener, so a click passes it to ActionCommand.
        String command = "OpenURL";
        command += "%";
        command += url;
        ActionCommand actionCommand = new ActionCommand(command);
        button.addActionListener(actionCommand);
    }

    public void setDesktop(JDesktopPane dialogSettings) {
        desktop = dialogSettings;
    }
}
