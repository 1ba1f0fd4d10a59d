/*
 * Callbacks for sharing to a friend or to moments, with or without a file path.
 */
package cn.norvavio.moffice.main.local.home.share;

public interface ShareCallback {
    void shareFileToWechatFriend(String path);

    void shareFileToWechatMoments(String path);

    void shareToWechatFriend();

    void shareToWechatMoments();
}
