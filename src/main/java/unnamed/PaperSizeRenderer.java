/*
 * Renders paper sizes in a combo box as localized labels instead of the raw print attribute text.
 * The constructor builds one map from javax.print MediaSizeName constants to label strings,
 * reading each label once through AppContext.viewPreferences. getListCellRendererComponent then
 * looks up the cell value in that map. If the lookup finds nothing, it falls back to the value's
 * own toString, or to an empty string for null. The same renderer instance is returned for every
 * cell, so each call resets its colors, font and text.
 */
package unnamed;

import java.awt.Component;
import java.util.HashMap;

import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class PaperSizeRenderer extends BasicComboBoxRenderer {

    /**
     * 用紙サイズとラベルの対応付けマップです。<br>
     */
    public HashMap sizeLabels;

    /**
     * コンストラクタです。<br>
     */
    public PaperSizeRenderer() {
        // The map has to exist before initLabels runs, because initLabels writes straight into it.
        sizeLabels = new HashMap();
        initLabels();
    }

    /**
     * ラベルを初期化します。<br>
     */
    private void initLabels() {

        // Labels are resolved once, here at construction, so a later change to the preference
        // strings does not reach an existing renderer. Each key is a MediaSizeName constant, and
        // each value is the string returned for a resource key of the form
        // print.paper.size.<name>.label. For example, ISO_A4 is stored under the text read for
        // print.paper.size.iso_a4.label.
        sizeLabels.put(MediaSizeName.A, getLabel("print.paper.size.a.label"));
        sizeLabels.put(MediaSizeName.B, getLabel("print.paper.size.b.label"));
        sizeLabels.put(MediaSizeName.C, getLabel("print.paper.size.c.label"));
        sizeLabels.put(MediaSizeName.D, getLabel("print.paper.size.d.label"));
        sizeLabels.put(MediaSizeName.E, getLabel("print.paper.size.e.label"));
        sizeLabels.put(MediaSizeName.EXECUTIVE, getLabel("print.paper.size.executive.label"));
        sizeLabels.put(MediaSizeName.FOLIO, getLabel("print.paper.size.folio.label"));
        sizeLabels.put(MediaSizeName.INVOICE, getLabel("print.paper.size.invoice.label"));
        sizeLabels.put(MediaSizeName.ISO_A0, getLabel("print.paper.size.iso_a0.label"));
        sizeLabels.put(MediaSizeName.ISO_A1, getLabel("print.paper.size.iso_a1.label"));
        sizeLabels.put(MediaSizeName.ISO_A2, getLabel("print.paper.size.iso_a2.label"));
        sizeLabels.put(MediaSizeName.ISO_A3, getLabel("print.paper.size.iso_a3.label"));
        sizeLabels.put(MediaSizeName.ISO_A4, getLabel("print.paper.size.iso_a4.label"));
        sizeLabels.put(MediaSizeName.ISO_A5, getLabel("print.paper.size.iso_a5.label"));
        sizeLabels.put(MediaSizeName.ISO_A6, getLabel("print.paper.size.iso_a6.label"));
        sizeLabels.put(MediaSizeName.ISO_A7, getLabel("print.paper.size.iso_a7.label"));
        sizeLabels.put(MediaSizeName.ISO_A8, getLabel("print.paper.size.iso_a8.label"));
        sizeLabels.put(MediaSizeName.ISO_A9, getLabel("print.paper.size.iso_a9.label"));
        sizeLabels.put(MediaSizeName.ISO_B0, getLabel("print.paper.size.iso_b0.label"));
        sizeLabels.put(MediaSizeName.ISO_B1, getLabel("print.paper.size.iso_b1.label"));
        // Entry order has no effect on lookups because the map is a HashMap; this is why B10 can
        // sit between B1 and B2 here.
        sizeLabels.put(MediaSizeName.ISO_B10, getLabel("print.paper.size.iso_b10.label"));
        sizeLabels.put(MediaSizeName.ISO_B2, getLabel("print.paper.size.iso_b2.label"));
        sizeLabels.put(MediaSizeName.ISO_B3, getLabel("print.paper.size.iso_b3.label"));
        sizeLabels.put(MediaSizeName.ISO_B4, getLabel("print.paper.size.iso_b4.label"));
        sizeLabels.put(MediaSizeName.ISO_B5, getLabel("print.paper.size.iso_b5.label"));
        sizeLabels.put(MediaSizeName.ISO_B6, getLabel("print.paper.size.iso_b6.label"));
        sizeLabels.put(MediaSizeName.ISO_B7, getLabel("print.paper.size.iso_b7.label"));
        sizeLabels.put(MediaSizeName.ISO_B8, getLabel("print.paper.size.iso_b8.label"));
        sizeLabels.put(MediaSizeName.ISO_B9, getLabel("print.paper.size.iso_b9.label"));
        sizeLabels.put(MediaSizeName.ISO_C0, getLabel("print.paper.size.iso_c0.label"));
        sizeLabels.put(MediaSizeName.ISO_C1, getLabel("print.paper.size.iso_c1.label"));
        sizeLabels.put(MediaSizeName.ISO_C2, getLabel("print.paper.size.iso_c2.label"));
        sizeLabels.put(MediaSizeName.ISO_C3, getLabel("print.paper.size.iso_c3.label"));
        sizeLabels.put(MediaSizeName.ISO_C4, getLabel("print.paper.size.iso_c4.label"));
        sizeLabels.put(MediaSizeName.ISO_C5, getLabel("print.paper.size.iso_c5.label"));
        sizeLabels.put(MediaSizeName.ISO_C6, getLabel("print.paper.size.iso_c6.label"));
        // Besides the ISO, JIS and North American sizes, the map also covers envelopes, postcards
        // and the lettered sizes A to E. Any MediaSizeName left out of this list still renders,
        // through the toString fallback below.
        sizeLabels.put(MediaSizeName.ISO_DESIGNATED_LONG, getLabel("print.paper.size.iso_designated_long.label"));
        sizeLabels.put(MediaSizeName.ITALY_ENVELOPE, getLabel("print.paper.size.italy_envelope.label"));
        sizeLabels.put(MediaSizeName.JAPANESE_DOUBLE_POSTCARD, getLabel("print.paper.size.japanese_double_postcard.label"));
        sizeLabels.put(MediaSizeName.JAPANESE_POSTCARD, getLabel("print.paper.size.japanese_postcard.label"));
        sizeLabels.put(MediaSizeName.JIS_B0, getLabel("print.paper.size.jis_b0.label"));
        sizeLabels.put(MediaSizeName.JIS_B1, getLabel("print.paper.size.jis_b1.label"));
        sizeLabels.put(MediaSizeName.JIS_B10, getLabel("print.paper.size.jis_b10.label"));
        sizeLabels.put(MediaSizeName.JIS_B2, getLabel("print.paper.size.jis_b2.label"));
        sizeLabels.put(MediaSizeName.JIS_B3, getLabel("print.paper.size.jis_b3.label"));
        sizeLabels.put(MediaSizeName.JIS_B4, getLabel("print.paper.size.jis_b4.label"));
        sizeLabels.put(MediaSizeName.JIS_B5, getLabel("print.paper.size.jis_b5.label"));
        sizeLabels.put(MediaSizeName.JIS_B6, getLabel("print.paper.size.jis_b6.label"));
        sizeLabels.put(MediaSizeName.JIS_B7, getLabel("print.paper.size.jis_b7.label"));
        sizeLabels.put(MediaSizeName.JIS_B8, getLabel("print.paper.size.jis_b8.label"));
        sizeLabels.put(MediaSizeName.JIS_B9, getLabel("print.paper.size.jis_b9.label"));
        sizeLabels.put(MediaSizeName.LEDGER, getLabel("print.paper.size.ledger.label"));
        sizeLabels.put(MediaSizeName.MONARCH_ENVELOPE, getLabel("print.paper.size.monarch_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_10X13_ENVELOPE, getLabel("print.paper.size.na_10x13_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_10X14_ENVELOPE, getLabel("print.paper.size.na_10x14_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_10X15_ENVELOPE, getLabel("print.paper.size.na_10x15_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_5X7, getLabel("print.paper.size.na_5x7.label"));
        sizeLabels.put(MediaSizeName.NA_6X9_ENVELOPE, getLabel("print.paper.size.na_6x9_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_7X9_ENVELOPE, getLabel("print.paper.size.na_7x9_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_8X10, getLabel("print.paper.size.na_8x10.label"));
        sizeLabels.put(MediaSizeName.NA_9X11_ENVELOPE, getLabel("print.paper.size.na_9x11_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_9X12_ENVELOPE, getLabel("print.paper.size.na_9x12_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_LEGAL, getLabel("print.paper.size.na_legal.label"));
        sizeLabels.put(MediaSizeName.NA_LETTER, getLabel("print.paper.size.na_letter.label"));
        sizeLabels.put(MediaSizeName.NA_NUMBER_10_ENVELOPE, getLabel("print.paper.size.na_number_10_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_NUMBER_11_ENVELOPE, getLabel("print.paper.size.na_number_11_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_NUMBER_12_ENVELOPE, getLabel("print.paper.size.na_number_12_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_NUMBER_14_ENVELOPE, getLabel("print.paper.size.na_number_14_envelope.label"));
        sizeLabels.put(MediaSizeName.NA_NUMBER_9_ENVELOPE, getLabel("print.paper.size.na_number_9_envelope.label"));
        sizeLabels.put(MediaSizeName.PERSONAL_ENVELOPE, getLabel("print.paper.size.personal_envelope.label"));
        sizeLabels.put(MediaSizeName.QUARTO, getLabel("print.paper.size.quarto.label"));
        sizeLabels.put(MediaSizeName.TABLOID, getLabel("print.paper.size.tabloid.label"));
    }

    /**
     * ラベルを取得します。<br>
     * @param label リソースキー
     * @return 国際化された名称
     */
    private String getLabel(String label) {
        
        // Every label lookup goes through the shared AppContext.viewPreferences object and its
        // getStringWithDefault method, so the displayed text is whatever that call returns for the
        // key.
        return AppContext.viewPreferences.getStringWithDefault(label);
    }
    
    /* (非 Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Swing reuses this one renderer for every cell. Both branches therefore have to set the
        // background and foreground; otherwise the colors of a previously selected cell would
        // carry over to the next cell.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // The font is copied from the list on every call so that the cells match the list's own
        // font.
        setFont(list.getFont());

        // Set the text.
        Object label = sizeLabels.get(value);
        // A value found in the map shows its label's toString. For example,
        // MediaSizeName.NA_LETTER shows the text loaded for print.paper.size.na_letter.label.
        if (label != null) {
            setText(label.toString());
        } else {
            // A null value, such as an empty combo box selection, reaches this branch and shows an
            // empty text.
            setText(value == null ? "" : value.toString());
        }
        // The renderer returns itself, already configured for this one cell, as the component to
        // paint.
        return this;
    }
}
