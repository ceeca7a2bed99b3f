package unnamed;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A text figure edited through a text field.
 */

public class AlignedTextField extends TextFigureBaseImpl
{
    /** Creates an empty instance. */
    public AlignedTextField()
    {
    }

    public AlignedTextField( PresentationRef ref )
    {
        super( ref );
    }

    /** Sets up the layout. */
    public void setupEditor()
    {
        // The editor and the layout are each created only once, so setupEditor can be called again
        // without replacing them.
        if (editor == null)
        {
            editor = new ItemModel(new EditableTextField());
        }

        if (layout == null)
        {
            layout = new InPlaceEditorLayout();
            layout.setContent(editor);
            // The last column stretches, which needs getColumnCount() to be at least 1.
            layout.setStretchColumn(getColumnCount() - 1);
        }

        // 更新OFFはsetupEditor内で設定する。The editor stays hidden until setEditable(true) shows it.
        editor.setVisible( false );
    }

    public void setColumns(int newValue)
    {
        super.setColumns( newValue );

        // 1文字幅ならセンタリング
        if( newValue == 1 )
        {
            // Other widths do not reset the alignment, so a centred field stays centred after its
            // column count changes.
            setTextAlignment( SwingConstants.CENTER );
        }
    }

    private void setTextAlignment( int alignment )
    {
        // Before setupEditor has created the editor, this call does nothing.
        if( editor != null )
        {
            ((JTextField)((TextComponentAdapter)editor).getComponent()).setHorizontalAlignment( alignment );
        }
    }

}
