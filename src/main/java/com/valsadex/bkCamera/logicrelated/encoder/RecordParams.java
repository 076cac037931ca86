/*
 * Recording settings passed to RecodeInstans.startRecording, which reads the path and appends
 * ".mp4" to it.
 */
package com.valsadex.bkCamera.logicrelated.encoder;

/**
 * 录像参数
 */
public class RecordParams {
    private String mRecordPath;
    private int mRecordDuration;
    private boolean isVoiceClose;

    public String getRecordPath() {
        return mRecordPath;
    }

    /**
     * Path of the output file, without the ".mp4" suffix.
     */
    public void setRecordPath(String recordPath) {
        mRecordPath = recordPath;
    }

    public void setRecordDuration(int recordDuration) {
        mRecordDuration = recordDuration;
    }

    public void setVoiceClose(boolean voiceClose) {
        isVoiceClose = voiceClose;
    }
}
