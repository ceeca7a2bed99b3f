package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * Presentation例外
 */
public class PresentationException extends Exception {
}
