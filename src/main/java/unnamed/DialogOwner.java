package unnamed;

/**
 * ダイアログオーナーです。<br>
 *
 */
public interface DialogOwner extends DiagramEditor {

}
