package unnamed;

/**
 * プレゼンテーションビジターです。PresentationListener.handlePresentation で通知されます。
 */
public interface Visitor {
}
