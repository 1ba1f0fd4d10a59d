/*
 * Uploads a stream in 4 MiB blocks, each sent as RC4-encrypted 64 KiB chunks to the first node URL
 * of the block info, and records every finished block's commit_meta in a KPUploadState. upload
 * walks the blocks in order, skipping stream bytes for blocks already in the state or already
 * stored on the server. For the rest it calls uploadBlock, which loops over chunks through
 * uploadChunk, and uploadChunk builds the request and posts a transfer event. The state's offset
 * and upload id change after every accepted chunk, so a caller can keep getUploadState and later
 * hand it to setContinue on a new uploader, before upload, to resume. The stream is only read
 * forward and is expected to start at byte 0 of the data.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.data.KPUploadBlockInfo;
import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.event.EventBus;
import cn.norvavio.qing.sdk.event.events.KPTransferEvent;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.exception.QingStorageException;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.util.RC4;
import cn.norvavio.qing.sdk.util.UrlHelper;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class KPUploader {

	/**
	 * BLOCK_SIZE is exactly 64 times CHUNK_SIZE, so a full block's chunks end right on the block
	 * boundary.
	 */
	private static final int BLOCK_SIZE = 4 * 1024 * 1024;
	private static final int CHUNK_SIZE = 64 * 1024;
	
	/**
	 * Extra attempts after the first for a retriable status: tryCount goes 0, 1, 2, 3, so a chunk
	 * is sent at most four times and the fourth failure throws.
	 */
	private static final int CHUNK_RETRY_COUNT = 3;
	
	/**
	 * Parsed reply of one chunk upload; fields the stat does not require keep their defaults (0 or
	 * null), and a missing required key makes the constructor throw JSONException.
	 */
	private static class ChunkUploadResult {
		
		/*
		 * 上传成功或失败，状态码如下：
		 * 
		 * 		BLOCK_COMPLETED: 该块上传完成
		 * 		CONTINUE_UPLOAD: 还未上传完
		 * 		ERR_CHUNK_CORRUPTED: 数据块出错
		 * 		ERR_STORAGE_REQUEST_ERROR: 存储失败（服务器状态原因）
		 * 		ERR_STORAGE_REQUEST_FAILED: 存储失败（网络原因）
		 * 		
		 */
		public String stat;
		
		public long next_pos;
		public long left_bytes;
		
		public String upload_id;
		
		public String commit_meta;
		
		public ChunkUploadResult(JSONObject res) throws JSONException {
			this.stat = res.getString("stat");
			
			if (isComplete()) {
				this.commit_meta = res.getString("commit_meta");
			} else if (needContinue()) {
				this.next_pos = res.getLong("next_pos");
				this.left_bytes = res.getLong("left_bytes");
				this.upload_id = res.getString("upload_id");
			}
		}
		
		public boolean isComplete() {
			return "BLOCK_COMPLETED".equalsIgnoreCase(stat);
		}
		
		public boolean isSuccess() {
			return isComplete() || needContinue();
		}
		
		public boolean needContinue() {
			return "CONTINUE_UPLOAD".equalsIgnoreCase(stat);
		}
		
		/**
		 * Any status that is neither complete, continue nor one of these three is a final failure
		 * for uploadBlock.
		 */
		public boolean shouldRetry() {
			return "ERR_CHUNK_CORRUPTED".equalsIgnoreCase(stat) 
					|| "ERR_STORAGE_REQUEST_ERROR".equalsIgnoreCase(stat)
					|| "ERR_STORAGE_REQUEST_FAILED".equalsIgnoreCase(stat);
		}
		
	}

	private NetworkClient mClient;
	private KPUploadBlocksInfo mBlockUploadInfo;
	private InputStream mIn;
	private long mTargetLength;
	
	/**
	 * Holds what a resume needs: the absolute offset the server has accepted, the current chunk
	 * upload id and the commit metas in block order.
	 */
	private KPUploadState mState;
	
	/**
	 * One buffer reused for every chunk and encrypted in place, so one uploader must not run two
	 * uploads at once.
	 */
	private byte[] mBuffer = new byte[CHUNK_SIZE];
	
	/**
	 * Cleared only on a non-retriable status or when retries run out; IO, parse and cancel
	 * failures leave it true.
	 */
	private boolean mCanResume = true;
	
	public KPUploader(NetworkClient client, InputStream in, long length, 
			KPUploadBlocksInfo info) {
		mClient = client;
		mIn = in;
		mTargetLength = length;
		mBlockUploadInfo = info;
		mState = new KPUploadState();
	}
	
	private ChunkUploadResult _uploadChunk(JsonUploadRequest req)
			throws QingException {
		JSONObject res = mClient.performRequest(req);
		try {
			return new ChunkUploadResult(res);
		} catch (JSONException e) {
			throw new QingParseException(e);
		}
	}
	
	private void addCommitMeta(String commitMeta) {
		mState.addCommitMeta(commitMeta);
	}
	
	/**
	 * The unsigned CRC is cast to int before formatting, so values of 2^31 and above are sent
	 * negative; 0xFFFFFFFF becomes "-1".
	 */
	private String computeCRC32(byte[] buffer, int offset, int length) {
		CRC32 crc32 = new CRC32();
		crc32.update(buffer, offset, length);
		return Integer.toString((int) crc32.getValue());
	}
	

	/**
	 * A fresh RC4 instance is keyed on every call, so each chunk is encrypted from the start of
	 * the keystream.
	 */
	private void encryptByRC4(byte[] key, byte[] buffer, int offset, int length) throws QingException {
		RC4 rc4 = new RC4();
		try {
			rc4.makeKey(key);
			rc4.genRC4(buffer, offset, length, buffer, offset);
		} catch (InvalidKeyException e) {
			throw new QingException(e);
		}
		
	}
	
	private long getOffset() {
		return mState.getOffset();
	}
	
	private String getUploadId() {
		return mState.getUploadId();
	}
	
	/**
	 * A listener returning false cancels the whole upload with QingCancelException; a null
	 * listener reports nothing.
	 */
	private void progress(ProgressListener listener, long progress, long total) throws QingCancelException {
		if (null != listener) {
			if (!listener.onProgress(progress, total)) {
				throw new QingCancelException("upload request is cancelled.");
			}
		}
	}
	
	
	private void setOffset(long offset) {
		mState.setOffset(offset);
	}
	
	private void setUploadId(String uploadId) {
		mState.setUploadId(uploadId);
	}
	
	private void skip(long length) throws QingIoException {
		try {
			if (!Util.skipFully(mIn, length)) {
				throw new QingIoException("can not skip");
			}
		} catch (IOException e) {
			throw new QingIoException(e);
		}
	}
	
	/**
	 * 在原来的block中继续上传
	 * 
	 * @param blockNum block序号
	 * @param length block的长度
	 * @param blockOffset 这次在block中的偏移量
	 * @param progress 进度监听
	 * @return block上传完成时的commit_meta，否则为null
	 * @throws QingException
	 */
	private String uploadBlock(int blockNum, int length, int blockOffset, ProgressListener progress) 
			throws QingException {
		//分chunk上传
		String commitMeta = null;
		
		// Re-upload starts at the start of the chunk holding blockOffset: blockOffset 100000 gives
		// alignedBlockOffset 34464 and chunkOffset 65536, so 65536 bytes are skipped and the saved
		// offset moves back by 34464.
		int alignedBlockOffset = blockOffset % CHUNK_SIZE;
		int chunkOffset = blockOffset - alignedBlockOffset;
		
		int lengthNeedReUpload = length - chunkOffset;
		
		// Relies on the stream being at the start of this block, which upload ensures by skipping
		// earlier blocks in full.
		skip(chunkOffset);
		
		long offset = getOffset();
		offset -= alignedBlockOffset;
		
		int left = lengthNeedReUpload;
		
		while (left > 0) {
			int chunkLen = Math.min(CHUNK_SIZE, left);
			
			// Built before chunkOffset advances, so this chunk's progress is placed at its own
			// position inside the block.
			ProgressListener currProgress = null;
			if (null != progress) {
				currProgress = new ProgressListener.Offset(progress, chunkOffset, 
						length);
			}
			
			try {
				if (!Util.readFully(mIn, mBuffer, chunkLen)) {
					throw new QingIoException("can not read a chunk");
				}
			} catch (IOException e) {
				throw new QingIoException("can not read a chunk");
			}
			
			left -= chunkLen;
			
			//加密
			encryptByRC4(Util.hexStringToByteArray(mBlockUploadInfo.secure_key), 
					mBuffer, 0, chunkLen);
			
			//计算CRC32
			String crc32 = computeCRC32(mBuffer, 0, chunkLen);
			
			//upload
			int tryCount = 0;
			ChunkUploadResult res = null;
			// A retry resends the already encrypted buffer with the same CRC and chunk position,
			// so the data is never encrypted twice.
			while (true) {
				res = uploadChunk(blockNum, mBuffer, chunkLen, crc32, chunkOffset, getUploadId(), currProgress);
				// BLOCK_COMPLETED returns the commit_meta at once, even if left is still above
				// zero.
				if (res.isComplete()) {
					commitMeta = res.commit_meta;
					setOffset(offset + chunkLen);
					return commitMeta;
				} else if (res.needContinue()) {
					setUploadId(res.upload_id);
					chunkOffset += chunkLen;
					offset += chunkLen;
					setOffset(offset);
					break;
				} else if (!res.shouldRetry() || tryCount >= CHUNK_RETRY_COUNT) {
					mCanResume = false;
					//fail
					throw new QingStorageException("kss upload chunk fail, stat:" + res.stat);
				} else {
					tryCount++;
				}
			}
			
		}
		// Reached only when no chunk returned BLOCK_COMPLETED, including when nothing was left to
		// send.
		return commitMeta;
	}
	
	private ChunkUploadResult uploadChunk(int blockNum, byte[] buffer, int length, String crc32, 
			int chunkOffset, String uploadId, ProgressListener progress) 
			throws QingException {
		// The first chunk of a block (chunk_pos 0) names the file and block by their metas; later
		// chunks send the upload id from the previous reply instead.
		UrlHelper urlHelper = new UrlHelper(mBlockUploadInfo.node_urls.get(0));
		urlHelper.appendPath("upload_block_chunk");
		urlHelper.addQueryParam("chunk_pos", String.valueOf(chunkOffset));
		urlHelper.addQueryParam("body_sum", crc32);
		
		if (chunkOffset == 0) {
			urlHelper.addQueryParam("file_meta", mBlockUploadInfo.file_meta);
			KPUploadBlockInfo blockInfo = mBlockUploadInfo.getBlock(blockNum);
			urlHelper.addQueryParam("block_meta", blockInfo.block_meta);
		} else {
			urlHelper.addQueryParam("upload_id", uploadId);
		}
		
		JsonUploadRequest req = new JsonUploadRequest(urlHelper.getUrl(), 
				buffer, length, progress);
		ChunkUploadResult res;
		// A failure event is posted when the request or parsing throws, and the same exception is
		// rethrown.
		try {
			res = _uploadChunk(req);
		} catch (Throwable e) {
			EventBus.getInstance().post(new KPTransferEvent(KPTransferEvent.UPLOAD_BLOCK_CHUNK_FAIL));
			throw e;
		}
		
		// Retriable error statuses also post a failure event, one per attempt.
		EventBus.getInstance().post(new KPTransferEvent(res.isSuccess()
				? KPTransferEvent.UPLOAD_BLOCK_CHUNK_SUCCESS : KPTransferEvent.UPLOAD_BLOCK_CHUNK_FAIL));
		
		return res;
	}
	
	public boolean canResume() {
		return mCanResume;
	}

	/**
	 * Expects one commit meta per full block before the offset, plus one for a short last block
	 * when the offset is the end: a 10 MiB total at 10 MiB needs 2 + 1 = 3, at 6 MiB needs 1.
	 */
	public void checkUploadState(KPUploadState state) {
		if (state == null) {
			throw new IllegalArgumentException("state can not be null!");
		}
		
		long offset = state.getOffset();
		if (offset < 0 || offset > mTargetLength) {
			throw new IllegalArgumentException("invalid offset: " + offset);
		}
		
		Integer blockCount = (int) (offset / BLOCK_SIZE);
		if (offset == mTargetLength && offset % BLOCK_SIZE > 0) {
			blockCount++;
		}
		
		if (state.getCommitMetasCount() != blockCount) {
			throw new IllegalArgumentException("not the exact count of metas!");
		}
	}
	
	public String[] getCommitMetas() {
		return mState.getCommitMetas();
	}
	
	/**
	 * Returns the live state, which keeps changing while upload runs.
	 */
	public KPUploadState getUploadState() {
		return mState;
	}
	
	public boolean isComplete() {
		return getOffset() == mTargetLength;
	}
	
	public void setContinue(KPUploadState state) {
		checkUploadState(state);
		mState = state;
	}
	
	public void upload(ProgressListener listener) throws QingException {
		long offset = getOffset();
		// Offset 9 MiB gives blockNum 2 and blockOffset 1 MiB; earlier blocks are only skipped,
		// since their metas are already in the state.
		int blockNum = (int) (offset / BLOCK_SIZE);
		int blockOffset = (int) (offset % BLOCK_SIZE);
		
		long blockOffset0 = 0;
		int blockCount = mBlockUploadInfo.getBlockCount();
		for (int i = 0; i < blockCount; i++) {
			KPUploadBlockInfo blockInfo = mBlockUploadInfo.getBlock(i);
			
			// Every block is BLOCK_SIZE except the last, which holds the rest: a 10 MiB total
			// gives 4, 4 and 2 MiB.
			int realBlockLength = (int) (Math.min(BLOCK_SIZE, mTargetLength - blockOffset0));
			
			ProgressListener progress = null;
			if (null != listener) {
				progress = new ProgressListener.Offset(listener, blockOffset0, 
						mTargetLength);
			}
			
			if (i < blockNum) {
				//这一段已传过，不用再传了
				skip(realBlockLength);
				progress(progress, realBlockLength, realBlockLength);
				blockOffset0 += realBlockLength;
				continue;
			}
			
			if (blockInfo.isExist()) {
				//这一段服务器已保存，不用再传了
				skip(realBlockLength);
				addCommitMeta(blockInfo.commit_meta);
				
				progress(progress, realBlockLength, realBlockLength);
				
			} else {
				// A saved offset at the very end of a short last block gives blockOffset equal to
				// realBlockLength, so nothing is sent; e.g. 10 MiB total at offset 10 MiB gives
				// blockNum 2 and blockOffset 2 MiB.
				if (blockOffset < realBlockLength) {
					//从blockOffset处继续上传
					String commitMeta = uploadBlock(i, realBlockLength, blockOffset, progress);
					addCommitMeta(commitMeta);
				} 
			}
			
			blockOffset0 += realBlockLength;
			// Only the first block handled resumes mid-block; later blocks start at 0.
			blockOffset = 0;
			
			setOffset(blockOffset0);
			
		}
	}
	
}
