package cn.norvavio.moffice.shareplay.exception;

/**
 * Thrown when a share-play start or connect cannot reach the office app.
 */
public class ShareplayException extends Exception {

	public ShareplayException(String message) {
		super(message);
	}
}
