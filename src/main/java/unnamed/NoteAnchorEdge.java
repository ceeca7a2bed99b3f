package unnamed;

/**
 * The line from a note to the element it annotates in the text rendering; all behaviour comes
 * from LineIteratorBase.
 */
public class NoteAnchorEdge extends LineIteratorBase {
}
