/*
 * Shows a scaled, centred image preview inside a file chooser by listening to the chooser's
 * directory and selected-file changes. Either change drops the cached icon and, when the component
 * is showing, rebuilds and repaints it; paintComponent also rebuilds a missing icon. The picture
 * comes from setImage, and nothing is drawn unless a file is selected and an image has been set.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class FilePreviewComponent extends JComponent implements PropertyChangeListener {
    private File selectedFile = null;
    private ImageIcon scaledIcon = null;
    private Image image;

    public void setImage(Image image) {
        this.image = image;
    }

    public JFileChooser fileChooser;

    public FilePreviewComponent(JFileChooser fc) {
        this.fileChooser = fc;
        fc.addPropertyChangeListener(this);
    }

    @Override
    public void reshape(int x, int y, int w, int h) {
        // updateIcon runs before super.reshape, so getSize inside it still returns the bounds held
        // before this call.
        updateIcon();
        super.reshape(x, y, w, h);
    }

    public void propertyChange(PropertyChangeEvent e) {
        boolean update = false;
        String prop = e.getPropertyName();
        if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            selectedFile = null;
            update = true;
        }else if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            selectedFile = (java.io.File)e.getNewValue();
            update = true;
        }
        if(update) {
            scaledIcon = null;
            if(isShowing()) {
                updateIcon();
                repaint();
            }
        }
    }

    public void updateIcon(){
        if(selectedFile!= null && image != null) {
            ImageIcon icon = new ImageIcon(image, "");

            Dimension size = getSize();
            // For a 300-pixel-wide component an image wider than 280 is scaled to width 280; the
            // -1 height keeps the aspect ratio.
            if (icon.getIconWidth()+20 > size.getWidth()){
                icon.setImage(icon.getImage().getScaledInstance((int) size.getWidth()-20, -1, Image.SCALE_SMOOTH));
            }
            if (icon.getIconHeight()+20 > size.getHeight()){
                icon = new ImageIcon(icon.getImage().getScaledInstance(-1, (int) size.getHeight()-20, Image.SCALE_SMOOTH));
            }
            scaledIcon = icon;
        }else {
            scaledIcon = null;
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        if(scaledIcon == null){
            updateIcon();
        }
        if(scaledIcon != null) {
            int x = getWidth()/2 - scaledIcon.getIconWidth()/2,
                y = getHeight()/2 - scaledIcon.getIconHeight()/2;
            // Clamping to 10 keeps an icon larger than the component at the margin instead of at a
            // negative offset.
            if (y < 10 ) {
                y = 10;
            }
            if (x < 10) {
                x = 10;
            }
            scaledIcon.paintIcon(this, g, x, y);
        }
    }
}
