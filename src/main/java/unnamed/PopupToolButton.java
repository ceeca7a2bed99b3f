/*
 * Provides a toolbar button with a narrow arrow button beside it. Clicking the arrow opens a popup
 * menu, found by group name and the main button's action command, just below the main button.
 * Change listeners copy rollover, armed, pressed and selected state between the two button models
 * so they look like one control, and popupVisible keeps that highlight on while the menu is shown.
 * Picking a menu item whose command starts with "*c" changes the main button's icon or tint color
 * and its command.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.metal.MetalComboBoxIcon;

/**
 * アイコンパレット用のツールボタンです。
 */
public class PopupToolButton extends JButton implements ChangeListener,
        PopupMenuListener, ActionListener, PropertyChangeListener {

    /**
     * Supplies popup menus, keyed by groupName and the main button's action command.
     */
    private ColorMenuFactory popupRegistry = new ColorMenuFactory();
    private JButton mainButton = this;
    /**
     * Its ArrowButtonAction only supplies the arrow icon; clicks are handled by this class's
     * actionPerformed.
     */
    private JButton arrowButton = new JButton(new ArrowButtonAction());
    private boolean popupVisible = false;
    private String groupName;
    private boolean toolTipEnabled = false;
    /**
     * Set by stateChanged: true when the arrow button's model changed most recently.
     * actionPerformed opens the popup only in that case.
     */
    private boolean fromArrow;
    /**
     * The menu most recently opened; it is used again when one of its items reports an action.
     */
    private PopupMenu currentPopup;

    /**
     * タイトルのないボタンを作成します。
     */
    public PopupToolButton() {
        this(null, null);
    }

    /**
     * アイコンを設定してボタンを作成します。
     *
     * @param icon アイコン
     */
    public PopupToolButton(Icon icon) {
        this(null, icon);
    }

    /**
     * タイトルを設定してボタンを作成します。
     *
     * @param text タイトル
     */
    public PopupToolButton(String text) {
        this(text, null);
    }

    /**
     * タイトルおよびアイコンを設定してボタンを作成します。
     *
     * @param text タイトル
     * @param icon アイコン
     */
    public PopupToolButton(String text, Icon icon) {
        mainButton.setText(text);
        mainButton.setIcon(icon);
        // Listens to both button models and to the arrow's clicks, which drives the state copying
        // and popup handling below.
        mainButton.getModel().addChangeListener(this);
        arrowButton.getModel().addChangeListener(this);
        arrowButton.addActionListener(this);

        // The arrow gets a fixed 10 by 23 size, so layouts cannot stretch or shrink it.
        Dimension size = new Dimension(10, 23);
        arrowButton.setPreferredSize(size);
        arrowButton.setMaximumSize(size);
        arrowButton.setMinimumSize(size);
        arrowButton.setMargin(new Insets(3, 0, 3, 0));

        // Keeps the arrow's enabled state in step with the main button.
        mainButton.addPropertyChangeListener("enabled", this);
    }

    public void setToolTipEnabled(boolean isEnabled) {
        toolTipEnabled = isEnabled;
    }

    public Icon getDisabledIcon() {
        // For a TintedIcon, a grayed copy tinted gray is built on every call; other icons use the
        // Swing default.
        if (getIcon() instanceof TintedIcon) {
            ImageIcon icon = (ImageIcon) getIcon();
            Image image = GrayFilter.createDisabledImage(icon.getImage());
            return new IconUIResource(new TintedIcon(image, Color.GRAY));
        } else {
            return super.getDisabledIcon();
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        arrowButton.setEnabled(mainButton.isEnabled());
    }

    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == mainButton.getModel()) {
            fromArrow = false;
            // While the popup is shown, a rollover drop on the main button is reversed at once.
            // Setting it true fires another change, which then reaches the else branch and copies
            // the state to the arrow.
            if (popupVisible && !mainButton.getModel().isRollover()) {
                mainButton.getModel().setRollover(true);
            } else {
                arrowButton.getModel().setRollover(mainButton.getModel().isRollover());
                arrowButton.getModel().setArmed(mainButton.getModel().isArmed());
                arrowButton.getModel().setPressed(mainButton.getModel().isPressed());
            }
        } else {
            fromArrow = true;
            // The arrow likewise stays selected while the popup is open; otherwise its rollover is
            // copied onto the main button.
            if (popupVisible && !arrowButton.getModel().isSelected()) {
                arrowButton.getModel().setSelected(true);
            } else {
                mainButton.getModel().setRollover(arrowButton.getModel().isRollover());
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Two kinds of sources arrive here: the arrow button, and the popup's menu items, because
        // the popup is given this object as its action handler.
        if (e.getSource() == arrowButton) {
            String command = mainButton.getActionCommand();
            if (fromArrow) {
                currentPopup = findPopupMenu(command);
                if (currentPopup != null) {
                    // The menu listener is added on each opening and removed again in
                    // popupMenuWillBecomeInvisible, so it is not added twice.
                    currentPopup.addMenuListener((PopupMenuListener) this);
                    currentPopup.addActionHandler((ActionListener) this);
                    // Anchors the menu at the main button's lower-left corner, right below it.
                    currentPopup.showPopup(mainButton, 0, mainButton.getHeight());
                }
            }
        } else if (e.getSource() instanceof AbstractButton) {
            currentPopup.setEditable(false);
            AbstractButton button = (AbstractButton) e.getSource();
            onMenuItemSelected(button);
        }
    }

    private void onMenuItemSelected(AbstractButton button) {
        String actionCommand = button.getActionCommand();
        // Commands without the "*c" prefix are ignored. With a "%", the text after the first "%"
        // goes to applyColor, and the command without its prefix becomes the main command: for
        // example "*cA%B|C" sends "B|C" to applyColor and sets the command to "A%B|C".
        if (actionCommand.startsWith("*c")) { //色設定の場合
            if (actionCommand.indexOf("%") != -1) {//色を取得
                applyColor(actionCommand.substring(actionCommand.indexOf("%") + 1), button);
                setCommand(actionCommand.substring("*c".length()));
            } else {
                // Without a "%", the main button takes over the item's icon and its ActionCommand.
                copyIconFrom(button);
                ActionCommand primaryCommand = findActionListener(button);
                replaceActionListener(primaryCommand);
            }

            updateToolTip(button);
        }
    }

    private void updateToolTip(AbstractButton button) {
        String text = button.getToolTipText();
        // The item's tooltip is copied only after setToolTipEnabled(true); the default is false.
        if (toolTipEnabled) {
            setToolTipText(text);
        }
    }

    /** 色を適用 */
    public void applyColor(String actionCommand, AbstractButton button) {
        // Only the text after the first "|" is parsed as a color, if there is one; for example
        // "B|C" parses "C", and "C" alone parses "C".
        int pos = actionCommand.indexOf("|");
        Color color = null;
        if (pos != -1) {
            color = ColorParser.parseColor(actionCommand.substring(pos + "|".length()));
        } else {
            color = ColorParser.parseColor(actionCommand);
        }

        // The color is applied only to a TintedIcon, whose shadow color is changed in place. An
        // unparsable color or any other icon type falls back to copying the item's icon.
        if (color != null && mainButton.getIcon() instanceof TintedIcon) {
            TintedIcon icon = (TintedIcon) mainButton.getIcon();
            icon.setShadowColor(color);
            mainButton.updateUI();
        } else {
            copyIconFrom(button);
        }

    }

    private void copyIconFrom(AbstractButton button) {
        mainButton.setIcon(button.getIcon());
        // Clearing the stored disabled icon makes getDisabledIcon build a new one from the new
        // icon, rather than reusing a gray image of the old one.
        mainButton.setDisabledIcon(null);
        mainButton.updateUI();
    }

    /** ボタンのコマンドを変更 */
    public void setCommand(String name) {
        // Only the first ActionCommand among the main button's listeners is renamed; if there is
        // none, nothing changes.
        for (int i = 0; i < mainButton.getActionListeners().length; i++) {
            if (mainButton.getActionListeners()[i] instanceof ActionCommand) {
                ActionCommand command = (ActionCommand) mainButton.getActionListeners()[i];
                command.setCommandName(name);
                break;
            }
        }
    }

    /**
     * 前回選択されたメニューアイテムのコマンドをボタンに設定します。
     */
    public void replaceActionListener(ActionCommand newActionCommand) {
        // Swaps the first ActionCommand listener for the new one. If the main button has no
        // ActionCommand, the new one is not added.
        for (int i = 0; i < mainButton.getActionListeners().length; i++) {
            if (mainButton.getActionListeners()[i] instanceof ActionCommand) {
                ActionCommand oldActionCommand = (ActionCommand) mainButton.getActionListeners()[i];
                mainButton.removeActionListener(oldActionCommand);
                mainButton.addActionListener(newActionCommand);
                break;
            }
        }
    }

    /**
     * Returns the item's first ActionCommand listener, or null if it has none.
     */
    private ActionCommand findActionListener(AbstractButton button) {
        for (int i = 0; i < button.getActionListeners().length; i++) {
            if (button.getActionListeners()[i] instanceof ActionCommand) {
                return (ActionCommand) button.getActionListeners()[i];
            }
        }
        return null;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        popupVisible = true;
        mainButton.getModel().setRollover(true);
        arrowButton.getModel().setSelected(true);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        popupVisible = false;
        mainButton.getModel().setRollover(false);
        arrowButton.getModel().setSelected(false);
        ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        // Only clears the flag; the rollover and selected state are reset in
        // popupMenuWillBecomeInvisible.
        popupVisible = false;
    }

    public PopupMenu findPopupMenu(String command) {
        // Until setGroupName is called, groupName is null in this lookup.
        return popupRegistry.getPopupMenu(groupName, command);
    }

    /**
     * ツールバーに追加します。
     */
    public JButton addToToolBar(JToolBar toolbar) {
        // Both buttons are placed in a non-floatable, borderless inner toolbar so they stay next
        // to each other inside the given toolbar; the main button is returned.
        JToolBar parent = new JToolBar();
        parent.setAlignmentX(0f);
        parent.add(mainButton);
        parent.add(arrowButton);
        parent.setFloatable(false);
        parent.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        toolbar.add(parent);
        return mainButton;
    }

    /**
     * ポップアップメニューの登録先グループ名を指定します。
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setToolTipText(String text) {
        // The arrow shows the same tooltip as the main button.
        super.setToolTipText(text);
        arrowButton.setToolTipText(text);
    }

    /**
     * 矢印ボタンのアクションです。下向き矢印のアイコンを与えます。
     * The popup itself is opened by actionPerformed of the button, which listens to the arrow
     * button.
     */
    private class ArrowButtonAction extends AbstractAction {

        public ArrowButtonAction() {
            putValue(SMALL_ICON, new MetalComboBoxIcon());
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

}
