/*
 * Declares only the callback reporting the end of composing a video; in the tests, true means the
 * composed file was saved.
 */
package com.valsadex.bkCamera.logicrelated.recoder;

/**
 * 图片合成录像：只有结束回调接口
 */
public class RecoderVideoRunable {

    public interface RecoderDelegate {
        void onRecoderAddFrameFinish(boolean errCode);
    }
}
