package cn.norvavio.work.yunsdk.model.disk.comment;

import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.bean.Comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 获取评论列表接口结果
 *
 */
public final class GetCommentsResult extends YunBaseResult {

    /**
     * Gson fills this from the JSON key "comments". It stays null when the response has no such
     * key.
     */
    @SerializedName("comments")
    @Expose
    private ArrayList<Comment> comments;

    /**
     * The reply as the server sent it, for the callers that read it as JSON.
     */
    public String getData() {
        return getMessage();
    }

    @Override
    public String toString() {
        return "GetCommentsResult{" +
                "mComments=" + comments +
                '}';
    }
}
