/*
 * Turns OkHttp responses into typed YunBaseResult subclasses, using one nested parser per result
 * type, and builds the exception object returned for unsupported calls. Each parser's parse method
 * satisfies YunResponseParser by delegating to its own parseResult. parseResult reads the body
 * once as text and deserializes it with JsonUtils. The JSON goes either straight into the result
 * class through parseResponse, or into a bean that is then wrapped in the result. It then fills in
 * the status code, the headers from extractHeaders and the raw body text. Every path closes the
 * response in a finally block through closeResponse, so the parsers keep no state and a response
 * cannot be read again after being handed to one.
 */
package cn.norvavio.work.yunsdk.internal;

import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.common.util.IoUtils;
import cn.norvavio.work.yunsdk.common.util.JsonUtils;
import cn.norvavio.work.yunsdk.model.YunBaseResult;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityResult;
import cn.norvavio.work.yunsdk.model.auth.GetSessionResult;
import cn.norvavio.work.yunsdk.model.bean.Comment;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.FileMetadata;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;
import cn.norvavio.work.yunsdk.model.label.LabelFilesResult;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentResult;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsResult;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventResult;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileResult;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.DeleteFileBatchResult;
import cn.norvavio.work.yunsdk.model.file.DeleteGroupFileResult;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewResult;
import cn.norvavio.work.yunsdk.model.rootpermission.GetRootPermissionResult;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileResult;
import cn.norvavio.work.yunsdk.model.file.RenameFileResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2KPResult;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Result;
import cn.norvavio.work.yunsdk.model.file.UploadUrlKpResult;
import cn.norvavio.work.yunsdk.model.file.UploadUrlKs3Result;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupByGroupResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupPushResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupTempResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupsResult;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupResult;
import cn.norvavio.work.yunsdk.model.group.ModifyGroupPushResult;
import cn.norvavio.work.yunsdk.model.uploadimage.GetUploadImageUrlResult;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Result;
import cn.norvavio.work.yunsdk.model.link.DeleteLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkResult;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;
import cn.norvavio.work.yunsdk.model.link.GetShareLinkResult;
import cn.norvavio.work.yunsdk.model.file.SendFileLogResult;
import cn.norvavio.work.yunsdk.model.recycle.ClearRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.DeleteRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.GetRecyclesResult;
import cn.norvavio.work.yunsdk.model.recycle.RecoverRecyclesResult;
import cn.norvavio.work.yunsdk.model.space.GroupSpaceResult;
import cn.norvavio.work.yunsdk.model.space.MySpaceResult;
import cn.norvavio.work.yunsdk.model.file.TaskResult;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 负责返回结果解析的类
 */
public final class ResponseParsers {

    /**
     * Builds the ServiceException and returns it without throwing, so the caller decides whether
     * to throw it. The constructor receives, in order, the status code, the full body text, null,
     * the fixed text "not support" and the request URL as a string.
     */
    public static ServiceException buildNotSupportedException(Response response, boolean isOss)
            throws IOException {
        // The finally block hands the response to closeResponse even when reading the body throws,
        // so this path also releases the response before returning or propagating the IOException.
        try {
            return new ServiceException(response.code(),
                    response.body().string(), null, "not support",
                    response.request().url().toString());
        } finally {
            closeResponse(response);
        }
    }

    /**
     * Shared path for results whose JSON maps directly onto the result class. It does not close
     * the response itself; every caller wraps it in try/finally with closeResponse, so it must not
     * be called outside that pattern.
     */
    private static <T extends YunBaseResult> T parseResponse(Response response, Class<T> clazz)
            throws IOException {
        // An OkHttp ResponseBody can be consumed only once, so the text is held in a local and
        // reused for both deserialization and setMessage instead of reading the body twice.
        String message = response.body().string();
        T result = JsonUtils.fromJson(message, clazz);
        // No status check happens here; the code is copied as received, so a non-2xx response
        // still produces a result object and telling success from failure is left to the caller
        // through the status code.
        result.setStatusCode(response.code());
        result.setResponseHeaders(extractHeaders(response));
        // Stores the unparsed JSON text on the result next to the deserialized fields, so the
        // exact body stays available after parsing.
        result.setMessage(message);
        return result;
    }

    /**
     * Maps the whole body onto GetSessionResult through parseResponse, so every JSON field that
     * matches GetSessionResult is filled in directly.
     */
    public static final class AccountInfoParser implements YunResponseParser {
        /**
         * parse satisfies YunResponseParser with the base return type, while parseResult returns
         * the concrete type, so code that knows which endpoint it called can use the typed result
         * without a cast; each parser below repeats this pair.
         */
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetSessionResult parseResult(Response response) throws IOException {
            // The try/finally closes the response whether deserialization succeeds or throws; the
            // same shape recurs in every parseResult below.
            try {
                return parseResponse(response, GetSessionResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Maps the whole body onto GetIdentityResult; apart from the target class it matches
     * AccountInfoParser step for step.
     */
    public static final class AccountBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetIdentityResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetIdentityResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into LabelFileResult through parseResponse and closes the
     * response afterwards.
     */
    public static final class ActivityBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public LabelFileResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, LabelFileResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into LabelFilesResult through parseResponse; the body is
     * expected to have the result's own shape, not a bare list.
     */
    public static final class ActivityListParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public LabelFilesResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, LabelFilesResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetCommentsResult through parseResponse, then closes the
     * response.
     */
    public static final class CommentBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetCommentsResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetCommentsResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Unlike the parseResponse-based parsers, this one expects the body to be a single bare
     * Comment object and wraps it.
     */
    public static final class CommentResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public CreateCommentResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                // The body is read as a Comment rather than as CreateCommentResult, because the
                // JSON is the comment itself; the CreateCommentResult constructor then carries it,
                // and status, headers and message are set on the wrapper afterwards.
                Comment comment = JsonUtils.fromJson(message, Comment.class);
                CreateCommentResult result = new CreateCommentResult(comment);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into MySpaceResult through parseResponse.
     */
    public static final class CompanyBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public MySpaceResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, MySpaceResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GroupSpaceResult through parseResponse.
     */
    public static final class CompanyParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GroupSpaceResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GroupSpaceResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into TaskResult through parseResponse and closes the response
     * in finally.
     */
    public static final class ContentBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public TaskResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, TaskResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into SendFileLogResult through parseResponse.
     */
    public static final class ContentDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public SendFileLogResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, SendFileLogResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Produces a DeleteFileBatchResult without deserializing anything: the result carries only the
     * status code, the headers and the raw body text.
     */
    public static final class ContentItemParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public DeleteFileBatchResult parseResult(Response response) throws IOException {
            try {
                // The body is still read so that its text reaches setMessage; it is never passed
                // to JsonUtils, so a non-JSON or empty body does not make this parser fail.
                String message = response.body().string();
                DeleteFileBatchResult result = new DeleteFileBatchResult();
                result.setResponseHeaders(extractHeaders(response));
                result.setStatusCode(response.code());
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into CommitFileInfoResult through parseResponse.
     */
    public static final class DocBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public CommitFileInfoResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, CommitFileInfoResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into DeleteGroupFileResult through parseResponse.
     */
    public static final class FileDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public DeleteGroupFileResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, DeleteGroupFileResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetRootPermissionResult through parseResponse.
     */
    public static final class FolderBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetRootPermissionResult parseResult(Response response)
                throws IOException {
            try {
                return parseResponse(response, GetRootPermissionResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetGroupPushResult through parseResponse.
     */
    public static final class GroupBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetGroupPushResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetGroupPushResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Expects the body to be a bare GroupInfo object rather than the result's own shape.
     */
    public static final class GroupDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetGroupByGroupResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                // The GroupInfo bean is deserialized first and handed to the GetGroupByGroupResult
                // constructor; status, headers and raw text are then set on the wrapper.
                GroupInfo parseResult = JsonUtils.fromJson(message, GroupInfo.class);
                GetGroupByGroupResult result = new GetGroupByGroupResult(parseResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Same body shape as GroupDetailParser, a bare GroupInfo, but wrapped in GetGroupTempResult
     * instead.
     */
    public static final class GroupInfoResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetGroupTempResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                GroupInfo groupInfo = JsonUtils.fromJson(message, GroupInfo.class);
                GetGroupTempResult getGroupTempResult = new GetGroupTempResult(groupInfo);
                getGroupTempResult.setStatusCode(response.code());
                getGroupTempResult.setResponseHeaders(extractHeaders(response));
                getGroupTempResult.setMessage(message);
                return getGroupTempResult;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetGroupsResult through parseResponse.
     */
    public static final class GroupListBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetGroupsResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetGroupsResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Reads a bare GroupInfo body into a GetSpecialGroupResult.
     */
    public static final class GroupListParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetSpecialGroupResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                GroupInfo info = JsonUtils.fromJson(message, GroupInfo.class);
                // Unlike the other GroupInfo wrappers, GetSpecialGroupResult is built with its
                // no-argument constructor and receives the bean through setGroupInfo.
                GetSpecialGroupResult result = new GetSpecialGroupResult();
                result.setGroupInfo(info);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into ModifyGroupPushResult through parseResponse.
     */
    public static final class GroupMemberBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public ModifyGroupPushResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, ModifyGroupPushResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Third parser for a bare GroupInfo body; it differs from GroupDetailParser only in wrapping
     * the bean in GetGroupByContactResult.
     */
    public static final class GroupMemberParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetGroupByContactResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                GroupInfo parseResult = JsonUtils.fromJson(message, GroupInfo.class);
                GetGroupByContactResult result = new GetGroupByContactResult(parseResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into DeleteLinkResult through parseResponse.
     */
    public static final class LinkBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public DeleteLinkResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, DeleteLinkResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Expects the body to be a bare LinkInfo object and wraps it in GetLinkInfoResult through its
     * constructor.
     */
    public static final class LinkDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetLinkInfoResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                LinkInfo linkInfo = JsonUtils.fromJson(message, LinkInfo.class);
                GetLinkInfoResult result = new GetLinkInfoResult(linkInfo);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Same LinkInfo body shape as LinkDetailParser, wrapped in GetFileLinkResult instead; the
     * three LinkInfo parsers differ only in their wrapper type.
     */
    public static final class LinkInfoDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFileLinkResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                LinkInfo parseResult = JsonUtils.fromJson(message, LinkInfo.class);
                GetFileLinkResult result = new GetFileLinkResult(parseResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Reads a bare LinkInfo body into GetShareLinkResult. Here the message is set before the
     * status code and headers, while the other wrappers set it last.
     */
    public static final class LinkInfoResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetShareLinkResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                LinkInfo parseResult = JsonUtils.fromJson(message, LinkInfo.class);
                GetShareLinkResult result = new GetShareLinkResult(parseResult);
                result.setMessage(message);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetFileEventResult through parseResponse.
     */
    public static final class MediaBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFileEventResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetFileEventResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetSearchFileResult through parseResponse.
     */
    public static final class MemberBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetSearchFileResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetSearchFileResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into UploadFile2Ks3Result through parseResponse.
     */
    public static final class RecordBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public UploadFile2Ks3Result parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, UploadFile2Ks3Result.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into RecoverRecyclesResult through parseResponse.
     */
    public static final class ReportBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public RecoverRecyclesResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, RecoverRecyclesResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into DeleteRecyclesResult through parseResponse.
     */
    public static final class ReportDetailParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public DeleteRecyclesResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, DeleteRecyclesResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into ClearRecyclesResult through parseResponse.
     */
    public static final class ReportParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public ClearRecyclesResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, ClearRecyclesResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetFileListResult through parseResponse.
     */
    public static final class RevisionBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFileListResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetFileListResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into UploadFile2KPResult through parseResponse.
     */
    public static final class ShareBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public UploadFile2KPResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, UploadFile2KPResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetUploadImageUrlResult through parseResponse.
     */
    public static final class SpaceBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetUploadImageUrlResult parseResult(Response response)
                throws IOException {
            try {
                return parseResponse(response, GetUploadImageUrlResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Like ContentItemParser, this builds its result without any JSON parsing and keeps only the
     * status code, the headers and the body text.
     */
    public static final class SpaceParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public UploadImage2Ks3Result parseResult(Response response) throws IOException {
            try {
                UploadImage2Ks3Result result = new UploadImage2Ks3Result();
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                // The body is read last, inside the setMessage call, after the status and headers
                // are already set; if that read throws, the partly filled result is discarded and
                // the finally block still closes the response.
                result.setMessage(response.body().string());
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into UploadUrlKs3Result through parseResponse.
     */
    public static final class TagBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public UploadUrlKs3Result parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, UploadUrlKs3Result.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into UploadUrlKpResult through parseResponse.
     */
    public static final class TaskBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public UploadUrlKpResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, UploadUrlKpResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Deserializes the body directly into GetFilePreviewResult through parseResponse.
     */
    public static final class VersionBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFilePreviewResult parseResult(Response response) throws IOException {
            try {
                return parseResponse(response, GetFilePreviewResult.class);
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Expects the body to be a bare FileInfo object and wraps it in RenameFileResult.
     */
    public static final class FileDetailResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public RenameFileResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                FileInfo parseResult = JsonUtils.fromJson(message, FileInfo.class);
                RenameFileResult result = new RenameFileResult(parseResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Reads a bare FileInfo body into GetFileInfoResult; FileMetadataResponseParser below yields
     * the same result type from a different body shape.
     */
    public static final class FileInfoBeanParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFileInfoResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                FileInfo parseResult = JsonUtils.fromJson(message, FileInfo.class);
                GetFileInfoResult result = new GetFileInfoResult(parseResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Reads a bare FileInfo body and wraps it in CreateEmptyFileResult through its constructor.
     */
    public static final class FileInfoResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public CreateEmptyFileResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                FileInfo createFileResult = JsonUtils.fromJson(message, FileInfo.class);
                CreateEmptyFileResult result = new CreateEmptyFileResult(createFileResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Handles bodies shaped as FileMetadata, which holds the file information as a nested member
     * instead of at the top level.
     */
    public static final class FileMetadataResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetFileInfoResult parseResult(Response response) throws IOException {

            try {
                String message = response.body().string();
                // The whole body is deserialized as FileMetadata and only getFileInfo is passed
                // on. Callers therefore receive the same GetFileInfoResult type as from
                // FileInfoBeanParser, while setMessage still stores the full metadata JSON, not
                // just the file part.
                FileMetadata metadata = JsonUtils.fromJson(message, FileMetadata.class);
                GetFileInfoResult result = new GetFileInfoResult(metadata.getFileInfo());
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Expects the body to be a top-level JSON array of file entries rather than an object.
     */
    public static final class FileListResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public GetRecyclesResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                // The anonymous TypeToken subclass keeps the generic element type at runtime,
                // which Gson needs to build FileInfo elements; a plain List class would lose it to
                // erasure. Example: a body holding an array of two objects yields a two-element
                // list that GetRecyclesResult receives.
                List<FileInfo> value = JsonUtils.fromJsonList(message,
                        new TypeToken<ArrayList<FileInfo>>() {});
                GetRecyclesResult result = new GetRecyclesResult(value);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Reads a bare FileInfo body and wraps it in CreateFileResult; only the wrapper type differs
     * from FileInfoResponseParser.
     */
    public static final class FileResponseParser implements YunResponseParser {
        @Override
        public YunBaseResult parse(Response response) throws IOException {
            return parseResult(response);
        }

        public CreateFileResult parseResult(Response response) throws IOException {
            try {
                String message = response.body().string();
                FileInfo createFileResult = JsonUtils.fromJson(message, FileInfo.class);
                CreateFileResult result = new CreateFileResult(createFileResult);
                result.setStatusCode(response.code());
                result.setResponseHeaders(extractHeaders(response));
                result.setMessage(message);
                return result;
            } finally {
                closeResponse(response);
            }
        }
    }

    /**
     * Copies OkHttp headers into a new HashMap, one entry per header name, and returns an empty
     * map rather than null when there are no headers. Keys keep the names as OkHttp reports them,
     * so lookups in this map are case-sensitive, unlike Headers.get.
     */
    private static Map<String, String> extractHeaders(Response response) {
        Map<String, String> headers = new HashMap<>();
        Headers responseHeaders = response.headers();
        // Walks the name/value pairs by index, because Headers stores repeated names as separate
        // pairs.
        for (int i = 0; i < responseHeaders.size(); i++) {
            // A repeated header name overwrites the earlier entry, so only its last value
            // survives. Example: the pairs X-A: 1 and X-A: 2 become the single entry X-A=2.
            headers.put(responseHeaders.name(i), responseHeaders.value(i));
        }
        return headers;
    }

    /**
     * Single point through which every parse path releases the response; it delegates to
     * IoUtils.close and is always called from a finally block.
     */
    private static void closeResponse(Response response) {
    	IoUtils.close(response);
    }
}
