/*
 * Label presentation whose note text can be read whole or split into a String array.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface INotePresentation extends ILabelPresentation {
    public String getNoteString();

    public String[] analyzeNoteString();
}
