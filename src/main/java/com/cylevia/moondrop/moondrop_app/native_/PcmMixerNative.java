package com.cylevia.moondrop.moondrop_app.native_;

/**
 * PCM 混音器原生能力封装
 *
 * - 通过 JNI 调用本地 "pcmmixer-lib"
 * - 暴露创建/初始化/处理/销毁及音频参数配置方法
 */
public final class PcmMixerNative {

    // 与 Kotlin 等价：在外层类的静态上下文提供一个 Companion 实例入口
    public static final Companion Companion = new Companion();

    // 类首次被访问时加载本地库
    static {
        // Runs once, on first use of the class. A missing library throws UnsatisfiedLinkError at
        // that point, and every native method below depends on it.
        System.loadLibrary("pcmmixer-lib");
    }

    /**
     * Returns the native mixer handle as a long; every method below except writePcm16 takes this
     * value as ptr.
     */
    public static final native long create();

    public static final native void init(long ptr);

    public static final native void process(long ptr, float[][] input, float[][] output, float[] leftChannel, float[] rightChannel, int numFrames);

    /**
     * Counterpart of create. In Java, ptr stays a plain long after this call, so nothing on this
     * side records that the handle was released.
     */
    public static final native void release(long ptr);

    public static final native void setGlobalGain(long ptr, float gain);

    public static final native void setGlobalRandomGainRange(long ptr, float range);

    public static final native void setGlobalRandomGainSmoothTime(long ptr, float smoothTime);

    public static final native void setNumSources(long ptr, int numSources);

    public static final native void setSourceGain(long ptr, int sourceIndex, float gain);

    /**
     * Takes no handle: converts the two float channels into 16-bit PCM in outBytes, two bytes per
     * sample, and returns what the native side reports.
     */
    public static final native int writePcm16(float[] leftCh, float[] rightCh, byte[] outBytes, int numSamples);

    // 伴生对象：转发到外层类的本地方法
    public static final class Companion {

        /**
         * 创建底层混音器实例
         *
         * @return 混音器句柄（指针）
         */
        public final long create() {
            // Companion methods only forward to the static natives, so calling through Companion
            // also triggers the library load above.
            return PcmMixerNative.create();
        }

        /**
         * 初始化底层混音器
         *
         * @param ptr 混音器句柄
         */
        public final void init(long ptr) {
            PcmMixerNative.init(ptr);
        }

        /**
         * 使用底层混音器处理 PCM 缓冲
         *
         * @param ptr          混音器句柄
         * @param input        输入缓冲
         * @param output       输出缓冲
         * @param leftChannel  左声道缓冲
         * @param rightChannel 右声道缓冲
         * @param numFrames    帧数
         */
        public final void process(long ptr, float[][] input, float[][] output, float[] leftChannel, float[] rightChannel, int numFrames) {
            PcmMixerNative.process(ptr, input, output, leftChannel, rightChannel, numFrames);
        }

        /**
         * 销毁底层混音器并释放资源
         *
         * @param ptr 混音器句柄
         */
        public final void release(long ptr) {
            PcmMixerNative.release(ptr);
        }

        /**
         * 设置全局增益
         *
         * @param ptr  混音器句柄
         * @param gain 全局增益
         */
        public final void setGlobalGain(long ptr, float gain) {
            PcmMixerNative.setGlobalGain(ptr, gain);
        }

        /**
         * 设置全局随机增益范围
         *
         * @param ptr   混音器句柄
         * @param range 随机范围
         */
        public final void setGlobalRandomGainRange(long ptr, float range) {
            PcmMixerNative.setGlobalRandomGainRange(ptr, range);
        }

        /**
         * 设置全局随机增益平滑时间
         *
         * @param ptr        混音器句柄
         * @param smoothTime 平滑时间
         */
        public final void setGlobalRandomGainSmoothTime(long ptr, float smoothTime) {
            PcmMixerNative.setGlobalRandomGainSmoothTime(ptr, smoothTime);
        }

        /**
         * 设置音源数量
         *
         * @param ptr        混音器句柄
         * @param numSources 音源总数
         */
        public final void setNumSources(long ptr, int numSources) {
            PcmMixerNative.setNumSources(ptr, numSources);
        }

        /**
         * 设置单个音源的增益
         *
         * @param ptr         混音器句柄
         * @param sourceIndex 音源索引
         * @param gain        增益
         */
        public final void setSourceGain(long ptr, int sourceIndex, float gain) {
            PcmMixerNative.setSourceGain(ptr, sourceIndex, gain);
        }

        /**
         * 将 float PCM 写为 PCM16 字节格式
         *
         * @param leftCh     左声道数据
         * @param rightCh    右声道数据
         * @param outBytes   输出字节数组（PCM16格式）
         * @param numSamples 样本数
         * @return 本地实现返回的结果值
         */
        public final int writePcm16(float[] leftCh, float[] rightCh, byte[] outBytes, int numSamples) {
            // The native return value is passed back unchanged.
            return PcmMixerNative.writePcm16(leftCh, rightCh, outBytes, numSamples);
        }

        // 外部不可 new Companion()
        private Companion() {
        }
    }
}
