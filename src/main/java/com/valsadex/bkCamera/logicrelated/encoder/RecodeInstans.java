/*
 * Encodes a series of Bitmaps into a video-only H.264 MP4 with MediaCodec and MediaMuxer.
 * startRecording configures a new encoder and opens the muxer at the path plus ".mp4". setFram
 * converts each frame of the right size to NV12 and feeds it in. stopRecording sends end of
 * stream, stops the muxer, releases both objects and reports the path. The muxer track is added
 * only when the encoder announces its output format, so isMuxerStarted gates every sample write
 * and the stop. The public instance methods are synchronized, so a frame and a stop never
 * interleave.
 */
package com.valsadex.bkCamera.logicrelated.encoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * 把送入的画面用MediaCodec编码成H.264，由MediaMuxer写成MP4（只有视频）
 */
public class RecodeInstans {
    private static final String MIME_TYPE = "video/avc";
    /**
     * Wait for each input or output buffer dequeue, in microseconds, which is 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    private static RecodeInstans mInstance;
    private MediaCodec mMediaCodec;
    private MediaMuxer mMediaMuxer;
    private RecodeEndInterface mRecodeEndInterface;
    private String mVideoPath;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    /**
     * Number of frames queued so far; it also sets each frame's presentation time.
     */
    private int mFrameCount;
    private int mTrackIndex;
    /**
     * Becomes true once the track is added and the muxer started. Sample writes and stop() depend
     * on it.
     */
    private boolean isMuxerStarted;

    public static synchronized RecodeInstans getInstance() {
        if (mInstance == null) {
            mInstance = new RecodeInstans();
        }
        return mInstance;
    }

    /**
     * Resets the per-recording state and builds a fresh encoder. On any failure both objects are
     * released and initMediaCodecFaild gets the settings. Because mMediaCodec is then null, later
     * setFram and stopRecording calls return at once and recoderEnd is not called.
     */
    public synchronized void startRecording(RecordParams params, int width, int height, int frameRate, RecodeEndInterface recodeEndInterface) {
        // For example, 640x480 gives 1,228,800.
        int bitRate = width * height * 4;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mFrameCount = 0;
        isMuxerStarted = false;
        mRecodeEndInterface = recodeEndInterface;
        mVideoPath = params.getRecordPath() + ".mp4";
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Input must be YUV420 semi-planar, which toYuv420SemiPlanar produces.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The muxer is created here but is started only in encode, once the output format is
            // known.
            mMediaMuxer = new MediaMuxer(mVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            recodeEndInterface.initMediaCodecFaild(width, height, frameRate, bitRate);
        }
    }

    /**
     * 录制中送入一帧，尺寸与录制尺寸不同的帧不录
     */
    public synchronized void setFram(Bitmap bitmap) {
        // With no encoder running, or with a frame of another size, the call returns. This keeps
        // each YUV buffer exactly width*height*3/2 bytes, matching the configured format.
        if (mMediaCodec == null || bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            return;
        }
        encode(toYuv420SemiPlanar(bitmap), false);
        // The count is incremented after encoding, so frame n is stamped n/frameRate seconds.
        mFrameCount++;
    }

    /**
     * 结束录制，没写入帧时文件留空
     */
    public synchronized void stopRecording() {
        if (mMediaCodec == null) {
            return;
        }
        try {
            // With zero frames the encoder never produced a format, so the muxer never started and
            // there is nothing to flush.
            if (mFrameCount > 0) {
                encode(new byte[0], true);
            }
            // MediaMuxer.stop throws if start was never called.
            if (isMuxerStarted) {
                mMediaMuxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not stopping worked, so the next startRecording starts from new
            // objects.
            release();
        }
        // The path is reported even when no sample was written; callers such as
        // FileUtil.checkVideoFile can tell an empty file apart.
        mRecodeEndInterface.recoderEnd(mVideoPath);
    }

    /**
     * Queues one input buffer, then drains the output. For a normal frame it returns at the first
     * empty poll. At end of stream it keeps polling until a buffer carries END_OF_STREAM. If no
     * input buffer frees up within the timeout, the data is not queued, but output is still
     * drained.
     */
    private void encode(byte[] yuv, boolean isEnd) {
        int inputIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
            inputBuffer.clear();
            inputBuffer.put(yuv);
            // For example, frame 30 at 15 fps gives 30 * 1,000,000 / 15 = 2,000,000 µs. The
            // multiplication is done in long.
            long presentationTimeUs = mFrameCount * 1000000L / mFrameRate;
            mMediaCodec.queueInputBuffer(inputIndex, 0, yuv.length, presentationTimeUs,
                    isEnd ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream an empty poll loops again instead of returning.
                if (!isEnd) {
                    return;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format comes once, before the first encoded frame; the track and muxer start
                // here.
                mTrackIndex = mMediaMuxer.addTrack(mMediaCodec.getOutputFormat());
                mMediaMuxer.start();
                isMuxerStarted = true;
            } else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputIndex);
                // Codec config data is already part of the format given to addTrack, so it is not
                // written as a sample. Nothing is written before the muxer has started.
                if (isMuxerStarted && bufferInfo.size > 0
                        && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    mMediaMuxer.writeSampleData(mTrackIndex, outputBuffer, bufferInfo);
                }
                // Every output buffer is handed back to the codec, whether or not it was written.
                mMediaCodec.releaseOutputBuffer(outputIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * ARGB转YUV420SP（NV12：Y平面后U、V交错）
     */
    private byte[] toYuv420SemiPlanar(Bitmap bitmap) {
        int[] argb = new int[mWidth * mHeight];
        bitmap.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        // NV12 takes 1.5 bytes per pixel: a full Y plane plus quarter-size interleaved U and V.
        // For example, 640x480 gives 460,800 bytes.
        byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
        int uvIndex = mWidth * mHeight;
        for (int p = 0; p < argb.length; p++) {
            int r = (argb[p] >> 16) & 0xff;
            int g = (argb[p] >> 8) & 0xff;
            int b = argb[p] & 0xff;
            // BT.601 limited-range luma in fixed point scaled by 256. For example, white
            // (255,255,255) gives (56,100+128)>>8 = 219, plus 16 = 235.
            yuv[p] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            // Chroma comes from the top-left pixel of each 2x2 block (even row and even column),
            // so there is one U,V pair per four pixels.
            if (p / mWidth % 2 == 0 && p % mWidth % 2 == 0) {
                yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return yuv;
    }

    /**
     * Setting the fields to null is what turns setFram and stopRecording into no-ops afterwards.
     */
    private void release() {
        if (mMediaCodec != null) {
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mMediaMuxer != null) {
            mMediaMuxer.release();
            mMediaMuxer = null;
        }
    }

    public interface RecodeEndInterface {
        void recoderEnd(String videoPath);

        void initMediaCodecFaild(int width, int height, int frameRate, int bitRate);
    }
}
