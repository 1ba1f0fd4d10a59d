package cn.norvavio.work.yunsdk.model.disk.comment;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.Comment;

/**
 * 创建评论结果
 *
 *
 */
public final class CreateCommentResult extends YunBaseResult {

    private Comment comment;

    /**
     * This value is set only here and read only by toString.
     */
    public CreateCommentResult(Comment comment) {
        this.comment = comment;
    }

    /**
     * The reply as the server sent it, for the callers that read it as JSON.
     */
    public String getData() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "CreateCommentResult{" +
                "mComment=" + comment +
                '}';
    }
}
