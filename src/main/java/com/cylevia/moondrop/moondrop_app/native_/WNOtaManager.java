/*
 * Runs a firmware update on a Bluetooth SPP device. startOta checks the address and the file,
 * registers BluetoothSPP listeners, loads the whole file into memory while filling the static
 * WnFirmware section fields, and then connects. BluetoothSPP connection events fan out to
 * mConnectListenerList, and device OTA events fan out to mOtaDataReceivedListenerList;
 * setProgressCallback adds the listeners that turn both into WnOtaProgressCallback.onProgress
 * calls. On the first matching connect, frame 0 of WnFirmware.frames() is sent as a handshake; a
 * later disconnect is then awaited and followed by a reconnect and a resend. A 15 s connect
 * timeout and up to 3 retries of a failed first connect run on main-looper Handlers, all gated by
 * the shared fields isOtaInProgress, hasSentHandshake and currentAddress, so setProgressCallback
 * has to come before startOta because the handshake is sent from its listener.
 */
package com.cylevia.moondrop.moondrop_app.native_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.WnFirmware;
import unnamed.WnOtaProgressCallback;
import unnamed.WnFileBytes;

/**
 * OTA管理器类，用于处理SPP设备的固件升级功能
 * 负责管理蓝牙连接、OTA升级流程以及回调管理
 */
public final class WNOtaManager {
    /**
     * 伴生对象
     */
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * OTA升级成功状态常量
     */
    public static final int OTA_SUCCESS = 3;
    /**
     * OTA升级开始状态常量
     */
    public static final int OTA_START = 2;
    /**
     * OTA升级进度更新常量
     */
    public static final int OTA_PROGRESS = 0;
    /**
     * OTA等待状态常量
     */
    public static final int OTA_WAIT = 1;
    /**
     * 连接成功常量
     */
    public static final int CONNECT_OK = 1;
    /**
     * 连接失败常量
     */
    public static final int CONNECT_FAIL = 2;
    /**
     * 连接断开常量
     */
    public static final int CONNECT_CUT = 3;
    /**
     * OTA升级错误状态常量
     */
    public static final int OTA_ERROR = 4;
    /**
     * OTA升级连接中状态常量
     */
    public static final int OTA_CONNECTING = 5;
    /**
     * OTA升级断开连接状态常量
     */
    public static final int OTA_DISCONNECT = 6;
    /**
     * OTA升级读取文件错误常量
     */
    public static final int OTA_READ_FILE_ERROR = 7;
    /**
     * OTA升级文件未找到常量
     */
    public static final int OTA_FILE_NOT_FOUND = 8;
    /**
     * OTA连接超时时间（毫秒）
     */
    private final long CONNECT_TIMEOUT_MS = 15000L;
    /**
     * 当前蓝牙设备地址
     */
    @Nullable
    String currentAddress;
    /**
     * 当前OTA文件路径
     */
    @Nullable
    private String currentFilePath;
    /**
     * 当前OTA升级进度
     */
    private int currentProgress;
    /**
     * 是否正在进行OTA升级
     */
    boolean isOtaInProgress;
    /**
     * OTA文件总大小
     */
    private long otaFileSize;
    /**
     * 蓝牙SPP连接监听器列表
     */
    @NotNull
    private final List<SppConnectListener> mConnectListenerList = new ArrayList<>();
    /**
     * 蓝牙SPP数据接收监听器列表
     */
    @NotNull
    private final List<SppDataReceiveListener> mDataReceivedListenerList = new ArrayList<>();
    /**
     * OTA数据接收监听器列表
     */
    @NotNull
    private final List<SppOtaDataReceiveListener> mOtaDataReceivedListenerList = new ArrayList<>();
    /**
     * 蓝牙SPP连接对象
     */
    @Nullable
    BluetoothSPP mBtSpp;
    /**
     * OTA固件文件数据
     */
    @Nullable
    private byte[] otaFileData;
    /**
     * 进度回调接口
     */
    @Nullable
    WnOtaProgressCallback progressCallback;
    /**
     * OTA管理器回调接口
     */
    @Nullable
    private OtaManagerCallback otaManagerCallback;
    /**
     * 连接重试次数
     */
    int connectRetryCount;
    /**
     * 重连处理器
     */
    @Nullable
    Handler reconnectHandler;
    /**
     * 重连任务
     */
    @Nullable
    Runnable reconnectRunnable;
    /**
     * 连接超时处理器
     */
    @Nullable
    private Handler connectTimeoutHandler;
    /**
     * 连接超时任务
     */
    @Nullable
    private Runnable connectTimeoutRunnable;
    /**
     * 是否已发送过握手请求（用于判断连接类型）
     */
    boolean hasSentHandshake;
    /**
     * OTA状态
     */
    private boolean otaStatus;

    /**
     * 蓝牙连接状态监听接口
     * 用于监听蓝牙连接的状态变化（连接、断开等）
     */
    public interface SppConnectListener {
        /**
         * 连接状态回调方法
         * @param type 连接类型
         * @param name 设备名称
         * @param address 设备地址
         */
        void onConnect(int type, @Nullable String name, @Nullable String address);
    }

    /**
     * 蓝牙数据接收监听接口
     * 用于监听通过蓝牙接收到的数据
     */
    public interface SppDataReceiveListener {
        /**
         * 数据接收回调方法
         * @param data 接收到的数据
         * @param address 设备地址
         */
        void onDateReceive(@NotNull byte[] data, @NotNull String address);
    }

    /**
     * OTA数据接收监听接口
     * 用于监听OTA过程中的数据交互
     */
    public interface SppOtaDataReceiveListener {
        /**
         * OTA数据接收回调方法
         * @param data OTA进度
         * @param status OTA状态
         */
        void onOtaDateReceive(double data, int status);
    }

    /**
     * Creates the BluetoothSPP instance from the given context and disconnects it at once, so the
     * manager starts with no link. Setting up and starting the service is left to startServer,
     * which startOta calls.
     */
    public WNOtaManager(@NotNull Context context) {
        // 若蓝牙SPP对象不存在，则初始化蓝牙SPP连接
        if (mBtSpp == null) {
            mBtSpp = new BluetoothSPP(context);
            // 断开现有连接
            mBtSpp.disconnect();
        }
    }

    /**
     * 开始连接蓝牙设备
     * 启动OTA升级时调用，会尝试连接指定的蓝牙设备
     * @param address 蓝牙设备地址（MAC地址）
     */
    private void connectBluetoothDevice(String address) {
        // 4 matches OTA_ERROR. Every failure path here reports progress 0 with this status and
        // clears isOtaInProgress, so the connection listeners stop acting on this session.
        Integer ERROR_STATUS = 4;
        try {
            Log.d("WNOtaManager", "开始连接蓝牙设备: " + address);
            
            // 通知连接开始
            if (progressCallback != null) {
                // OTA_CONNECTING (5) is reported before any check, so the caller sees it even when
                // the attempt fails right after.
                progressCallback.onProgress(0, OTA_CONNECTING, "");
            }
            
            // 检查蓝牙SPP对象是否有效
            if (mBtSpp.isServiceAvailable() != true) {
                Log.e("WNOtaManager", "连接蓝牙设备失败: 服务不可用");
                if (progressCallback != null) {
                    progressCallback.onProgress(0, ERROR_STATUS, "蓝牙服务不可用");
                }
                isOtaInProgress = false;
                return;
            }
            
            // 开始连接设备
            connect(address);
            
        } catch (Exception e) {
            Log.e("WNOtaManager", "连接蓝牙设备失败", e);
            if (progressCallback != null) {
                progressCallback.onProgress(0, ERROR_STATUS, "连接失败: " + e.getMessage());
            }
            isOtaInProgress = false;
        }
    }

    /**
     * 读取OTA文件
     * 读取指定路径的OTA固件文件，并进行解包处理
     * 这个方法会读取整个文件到内存中，然后解析OTA包的各个部分
     * @param filePath OTA文件路径
     */
    private void readOtaFile(String filePath) throws IOException {
        // The whole file always ends up in otaFileData, whatever the header checks find. The
        // checks only decide whether the WnFirmware fields are assigned and what is logged.
        File file = new File(filePath);
        // If the file is gone after startOta's exists/canRead checks, this throws
        // FileNotFoundException, which startOta catches and reports as status 4.
        FileInputStream fileInputStream = new FileInputStream(file);
        // 创建一个字节数组的输出流用于存储读取的数据
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 声明字节数组buffer和定义缓冲区大小
        byte[] buffer;
        // 0x400000 is 4194304 bytes. The slice below uses 0xc and 0x3ffff4, and 0xc + 0x3ffff4 =
        // 0x400000, so the section area reaches exactly to the end of this buffer.
        int bufferSize = 0x400000;
        buffer = new byte[bufferSize];

        // 循环读取文件直到文件末尾
        int read;
        // The finally block closes the input stream even when a read or a slice throws; the
        // exception then propagates to startOta.
        try {
        // Each pass appends the bytes read to the output stream. The header test below then looks
        // at the start of the buffer on every pass, not only the first, so each chunk is tested as
        // if it began the file.
        while ((read = fileInputStream.read(buffer)) != -1) {
            // 将读取到的数据写入输出流
            byteArrayOutputStream.write(buffer, 0, read);

            // 检查是否为OTA包
            if (buffer[0] == 1 && buffer[1] == 0 && buffer[2] == 2 && buffer[3] == 0) {
                // 定义OTA包的边界
                int BOUND_NEG = 0xc;
                // BOUND_NEG (12) is also reused below as the offset of each section's body inside
                // _dataPack. It follows that section's 4 marker bytes and the size field read from
                // offset 8.
                int BOUND_POSITIVE = 0x3ffff4;
                // 提取OTA包的数据部分
                byte[] _dataPack = WnFileBytes.slice(BOUND_NEG, BOUND_POSITIVE, buffer);
                // 检查OTA包的头部信息
                if ((_dataPack[0] & 0xff) == 0x21 && (_dataPack[1] & 0xff) == 0xcc && (_dataPack[2] & 0xff) == 0xbb && (_dataPack[3] & 0xff) == 0xaa) {
                    // 提取OTA固件的固定字节
                    byte[] _tempOtaByte = WnFileBytes.slice(8, 4, _dataPack);
                    // 设置OTA包的字节大小
                    WnFirmware.otaSize = WnFileBytes.littleEndianInt(_tempOtaByte);
                    // This size decides the length of the first section's body slice and also
                    // where the second section starts: at otaSize + 12 inside _dataPack.
                    int _otaByteSize = WnFirmware.otaSize;
                    // 提取OTA固件数据
                    WnFirmware.ota = WnFileBytes.slice(BOUND_NEG, _otaByteSize, _dataPack);

                    // 计算OTA包的帧数
                    int _ota_c = _otaByteSize / 512;
                    // Ceiling division into 512-byte frames. A size of 1300 gives 1300 / 512 = 2
                    // with remainder 276, so 3 frames; a size of 1024 gives exactly 2.
                    if (_otaByteSize % 512 > 0) {
                        _ota_c += 1;
                    }
                    // The WnFirmware fields are static, so they outlive this call and later
                    // startOta calls, and they change only when the headers match.
                    WnFirmware.otaFrames = _ota_c;
                    // 标记OTA包已处理
                    WnFirmware.otaRead = true;

                    // 提取RNE数据包
                    byte[] _dataPack_RNE = WnFileBytes.slice(_otaByteSize + BOUND_NEG, _dataPack.length - BOUND_NEG - _otaByteSize, _dataPack);
                    // 检查RNE数据包的头部信息
                    if ((_dataPack_RNE[0] & 0xff) == 0x22 && (_dataPack_RNE[1] & 0xff) == 0xcc && (_dataPack_RNE[2] & 0xff) == 0xbb && (_dataPack_RNE[3] & 0xff) == 0xaa) {
                        // 提取RNE固件的固定字节
                        byte[] _tempRneByte = WnFileBytes.slice(8, 4, _dataPack_RNE);
                        // 设置RNE包的字节大小
                        WnFirmware.rneSize = WnFileBytes.littleEndianInt(_tempRneByte);
                        // The second section needs marker byte 0x22, not 0x21. When it doesn't
                        // match, WnFirmware.rneSize, rneFrames, rne and rneRead keep their
                        // previous values while the first section's fields are still set.
                        int _rneByteSize = WnFirmware.rneSize;
                        // 提取RNE数据
                        WnFirmware.rne = WnFileBytes.slice(BOUND_NEG, _rneByteSize, _dataPack_RNE);

                        // 计算RNE包的帧数
                        int _rne_d = _rneByteSize / 512;
                        // Same ceiling division as the first section: a size of 512 gives 1 frame
                        // and 513 gives 2.
                        if (_rneByteSize % 512 > 0) {
                            _rne_d += 1;
                        }
                        WnFirmware.rneFrames = _rne_d;
                        // 标记RNE包已处理
                        WnFirmware.rneRead = true;
                    }
                    // 输出调试日志
                    Log.i("--- OTA ---", "set_download_bin: ota_byte_size:" + WnFirmware.otaSize);
                    Log.i("--- OTA ---", "set_download_bin: ota_frames:" + WnFirmware.otaFrames);
                    Log.i("--- OTA ---", "set_download_bin: rne_byte_size:" + WnFirmware.rneSize);
                    Log.i("--- OTA ---", "set_download_bin: rne_frames:" + WnFirmware.rneFrames);
                    Log.i("WNOtaManager", "文件设置成功: " + read + " bytes");

                } else {
                    // The outer four bytes matched, but the 0x21 marker at the start of _dataPack
                    // did not, so no WnFirmware field is updated on this pass.
                    Log.i("WNOtaManager", "文件设置失败: " + read + " bytes");
                }
            } else {
                // The outer four-byte header did not match, so WnFirmware keeps whatever an
                // earlier file set.
                Log.i("WNOtaManager", "文件设置失败: " + read + " bytes");
            }
            Log.i("WNOtaManager", "读取: " + read + " bytes");
        }
        } finally {
        // 关闭文件输入流
        fileInputStream.close();
        }
        // 关闭输出流
        byteArrayOutputStream.close();
        // 将输出流中的数据作为OTA文件数据
        otaFileData = byteArrayOutputStream.toByteArray();
        // An empty file logs 0 bytes: read returns -1 at once, the loop body never runs, and
        // WnFirmware is left untouched.
        Log.d("WNOtaManager", "OTA文件读取成功: " + ((otaFileData != null) ? otaFileData.length : 0) + " bytes");
    }

    /**
     * 启动连接超时计时
     * 如果在指定时间内没有连接成功，则自动触发超时处理
     * @param address 蓝牙设备地址
     */
    private void startConnectTimeout(String address) {
        // 首先取消之前的超时处理
        cancelConnectTimeout();
        // 创建超时处理的Runnable
        connectTimeoutRunnable = () -> {
            // 超时处理
            onConnectTimeout(this, address);
        };
        // A new main-looper Handler is created on each call, so onConnectTimeout always runs on
        // the main thread. cancelConnectTimeout above has already removed the earlier runnable
        // from the earlier handler. The lambda captures address so the timeout can later be
        // matched against currentAddress.
        connectTimeoutHandler = new Handler(Looper.getMainLooper());
        // 主线程延时处理
        connectTimeoutHandler.postDelayed(connectTimeoutRunnable, CONNECT_TIMEOUT_MS);
    }

    /**
     * 启动服务监听器
     * 设置各种监听器，包括数据接收监听器和连接状态监听器
     * 这是OTA升级流程中的重要环节，确保能够接收设备返回的数据和连接状态变化
     */
    private void startServer() {
        // 检查蓝牙SPP对象是否为空
        if (mBtSpp == null) {
            // With no BluetoothSPP nothing is registered, and connection events never reach the
            // listener lists.
            return;
        }

        // 检查蓝牙SPP服务是否可用
        if (mBtSpp.isServiceAvailable() != true) {
            // 启动蓝牙SPP服务
            mBtSpp.setDeviceTarget(true);
            // The service is set up and started only when it is not already available, so repeated
            // startOta calls do not restart it. The three listeners below are set again on every
            // call.
            mBtSpp.setupService();
            mBtSpp.startService(true);
        }

        // 设置数据接收监听器
        mBtSpp.setOnDataReceivedListener((data, address) -> notifyDataReceived(this, data, address));

        // 设置OTA数据接收监听器
        mBtSpp.setOnOtaDataReceivedListener((data, status) -> notifyOtaData(this, data, status));

        // Each callback cancels the connect timeout first, so the timer can fire only while no
        // outcome has come in. It then fans the event out to every connect listener as CONNECT_OK,
        // CONNECT_FAIL or CONNECT_CUT.
        mBtSpp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                Log.d("WNOtaManager", "onDeviceConnected: name=" + name + ", address=" + address);
                // 连接成功，取消超时处理
                cancelConnectTimeout();
                // 通知所有监听器连接成功
                for (SppConnectListener listener : mConnectListenerList) {
                    // The progress listener compares this address with currentAddress before it
                    // sends any handshake.
                    listener.onConnect(CONNECT_OK, name, address);
                }
            }

            @Override
            public void onDeviceConnectionFailed() {
                Log.e("WNOtaManager", "onDeviceConnectionFailed");
                // 连接失败，取消超时处理
                cancelConnectTimeout();
                // Failure and disconnect events carry null name and address, so listeners cannot
                // tell which device they came from.
                for (SppConnectListener listener : mConnectListenerList) {
                    // 通知所有监听器连接失败
                    listener.onConnect(CONNECT_FAIL, null, null);
                }
            }

            @Override
            public void onDeviceDisconnected() {
                Log.d("WNOtaManager", "onDeviceDisconnected");
                // 连接断开，取消超时处理
                cancelConnectTimeout();
                for (SppConnectListener listener : mConnectListenerList) {
                    // 通知所有监听器连接断开
                    listener.onConnect(CONNECT_CUT, null, null);
                }
            }
        });
    }

    /**
     * 发送数据
     * @param data 数据
     * @param isText 发送标志，原样传给 BluetoothSPP.send
     */
    public final void sendData(@NotNull byte[] data, boolean isText) {
        // The data is dropped without error when no BluetoothSPP exists. The flag is passed on
        // unchanged; the handshake sends with false.
        BluetoothSPP spp = mBtSpp;
        if (spp != null) {
            spp.send(data, isText);
        }
    }

    /**
     * 检查蓝牙连接状态
     * @return 如果已连接返回true，否则返回false
     */
    public final boolean isConnect() {
        // Returns false instead of throwing when there is no BluetoothSPP.
        BluetoothSPP spp = mBtSpp;
        boolean connected = false;
        if (spp != null) {
            connected = spp.isConnect();
        }
        return connected;
    }

    /**
     * 释放资源
     * 清理所有资源，包括定时器、连接、监听器等
     * 当OTA管理器不再使用时应该调用此方法
     */
    public final void release() {
        // Everything inside the try is best effort: an exception is logged, and the file data,
        // address and path below are still cleared.
        try {
            // 重置状态
            isOtaInProgress = false;
            // With isOtaInProgress false, any timeout or retry runnable that still fires returns
            // early, since each of them checks this flag first.
            hasSentHandshake = false;

            // 清理定时器
            if (reconnectHandler != null) {
                // reconnectRunnable is always assigned before reconnectHandler is created, so it
                // is non-null here. getClass() would otherwise throw, and the catch below would
                // handle it.
                reconnectRunnable.getClass();
                reconnectHandler.removeCallbacks(reconnectRunnable);
            }
            reconnectHandler = null;
            reconnectRunnable = null;

            // 清理超时定时器
            cancelConnectTimeout();
            // cancelConnectTimeout must run before the handler is dropped, because it needs the
            // handler to remove the pending runnable.
            connectTimeoutHandler = null;
            connectTimeoutRunnable = null;

            // 关闭OTA
            setOtaStatus(false);

            // 断开连接
            disconnect();

            // 清空监听器列表
            mConnectListenerList.clear();
            // This also removes the listeners added by setProgressCallback. After release, that
            // method has to be called again before another startOta can report progress or send a
            // handshake.
            mDataReceivedListenerList.clear();
            mOtaDataReceivedListenerList.clear();

        } catch (Exception e) {
            Log.e("WNOtaManager", "释放资源失败", e);
        }

        // 清理其他资源
        otaFileData = null;
        // mBtSpp and progressCallback are not cleared here.
        currentAddress = null;
        currentFilePath = null;
    }

    /**
     * 将接收到的数据分发给所有数据接收监听器
     * @param data 接收到的数据
     * @param address 设备地址
     */
    private static final void notifyDataReceived(WNOtaManager manager, byte[] data, String address) {
        // Iterates the live ArrayList. A listener that adds or removes a data listener inside
        // onDateReceive makes the iterator throw ConcurrentModificationException.
        for (SppDataReceiveListener listener : manager.mDataReceivedListenerList) {
            listener.onDateReceive(data, address);
        }
    }

    /**
     * Ota 数据
     * @param data 数据
     * @param status 状态
     */
    private static final void notifyOtaData(WNOtaManager manager, double data, int status) {
        // The raw double is passed on unchanged; the listener added by setProgressCallback scales
        // it by 100.
        for (SppOtaDataReceiveListener listener : manager.mOtaDataReceivedListenerList) {
            listener.onOtaDateReceive(data, status);
        }
    }

    /**
     * 添加蓝牙SPP连接状态监听器
     * @param listener 连接状态监听器
     */
    public final void addConnectListener(@NotNull SppConnectListener listener) {
        // There is no duplicate check: adding the same listener twice delivers each event to it
        // twice.
        mConnectListenerList.add(listener);
    }

    /**
     * 添加蓝牙SPP数据接收监听器
     * @param listener 数据接收监听器
     */
    public final void addDataReceiveListener(@NotNull SppDataReceiveListener listener) {
        // Same as the connect list: duplicates are kept and each gets every event.
        mDataReceivedListenerList.add(listener);
    }

    /**
     * 添加OTA数据接收监听器
     * @param listener OTA数据接收监听器
     */
    public final void addOtaDataReceiveListener(@NotNull SppOtaDataReceiveListener listener) {
        // Listeners run in the order they were added.
        mOtaDataReceivedListenerList.add(listener);
    }

    /**
     * 开始SPP连接
     * @param address 蓝牙设备地址
     */
    public final void connect(@NotNull String address) {
        // A connection starts only when the service is available and no link exists. Otherwise the
        // call only logs, so an already connected device gets no new CONNECT_OK from this call.
        BluetoothSPP spp = mBtSpp;
        if (spp == null) {
            return;
        } else {
            if (spp.isServiceAvailable() && mBtSpp.isConnect() != true) {
                Log.d("WNOtaManager", "connect: 开始连接 " + address);
                // 开始连接超时计时
                startConnectTimeout(address);
                // The timeout is armed before BluetoothSPP.connect, so a connection callback,
                // which calls cancelConnectTimeout, finds a runnable to remove.
                mBtSpp.connect(address);
                return;
            } else if (mBtSpp.isServiceAvailable() != true) {
                Log.e("WNOtaManager", "connect: 服务不可用");
                return;
            } else {
                Log.d("WNOtaManager", "connect: 已连接，跳过");
                return;
            }
        }
    }

    /**
     * 断开连接
     */
    public final void disconnect() {
        BluetoothSPP spp = mBtSpp;
        if (spp != null) {
            // Disconnect is skipped when the service is not available.
            if (spp.isServiceAvailable() == true) {
                mBtSpp.disconnect();
            }
        }
    }

    /**
     * 设置OTA状态
     * @param status 是否处于OTA状态
     */
    public final void setOtaStatus(boolean status) {
        // otaStatus changes only when a BluetoothSPP exists, keeping getOtaStatus equal to the
        // value last passed to BluetoothSPP.setOtaStatus.
        BluetoothSPP spp = mBtSpp;
        if (spp != null) {
            otaStatus = status;
            spp.setOtaStatus(status);
        }
    }

    /**
     * 获取OTA状态
     */
    public final boolean getOtaStatus() {
        return otaStatus;
    }

    /**
     * 设置OTA管理器回调
     * @param callback OTA管理器回调对象
     */
    public final void setOtaManagerCallback(@Nullable OtaManagerCallback callback) {
        otaManagerCallback = callback;
    }

    /**
     * 移除连接监听器
     * @param listener 要移除的连接状态监听器
     */
    public final void removeConnectListener(@NotNull SppConnectListener listener) {
        // ArrayList.remove drops only the first occurrence, so a listener added twice stays
        // registered once.
        mConnectListenerList.remove(listener);
    }

    /**
     * 移除数据接收监听器
     * @param listener 要移除的数据接收监听器
     */
    public final void removeDataReceiveListener(@NotNull SppDataReceiveListener listener) {
        mDataReceivedListenerList.remove(listener);
    }

    /**
     * 移除OTA数据接收监听器
     * @param listener 要移除的OTA数据接收监听器
     */
    public final void removeOtaDataReceiveListener(@NotNull SppOtaDataReceiveListener listener) {
        mOtaDataReceivedListenerList.remove(listener);
    }

    /**
     * 设置进度回调
     * 同时注册连接和OTA数据接收监听器，用于进度更新和状态通知
     * @param callback 进度回调对象
     */
    public final void setProgressCallback(@NotNull WnOtaProgressCallback callback) {
        // Each call stores the callback and adds a new pair of listeners. Both read
        // progressCallback when an event arrives, so after two calls every event reaches the
        // latest callback twice.
        progressCallback = callback;

        // 添加连接监听器
        addConnectListener(new SppConnectListener() {
            @Override
            public void onConnect(int type, String name, String address) {
                // These local codes are what the caller receives: 1 while waiting for a reconnect,
                // 2 after a handshake was sent, 4 on error.
                Integer RUNNING_STATUS = 1;
                Integer finishReady = 2;
                Integer ERROR_STATUS = 4;
                if (type == CONNECT_OK) {
                    Log.d("WNOtaManager", "SPP连接成功: address=" + address + ", name=" + name);
                    // Acts only while an OTA runs and only for the address given to startOta.
                    // Intrinsics.areEqual compares null-safely, so a connect to any other device
                    // is ignored.
                    if (isOtaInProgress == true && Intrinsics.areEqual(address, currentAddress)) {
                        // 检查是否已经发送过握手
                        if (hasSentHandshake != true) {
                            // BluetoothSPP is put into OTA status before the handshake is written.
                            setOtaStatus(true);
                            try {
                                // 获取握手数据
                                ArrayList<byte[]> data = WnFirmware.frames().list;
                                if (data.isEmpty()) {// 处理空列表的情况
                                    Log.e("WNOtaManager", "握手请求返回数据为空");
                                    if (progressCallback != null) {
                                        progressCallback.onProgress(0, ERROR_STATUS, "握手请求返回数据为空");
                                    }
                                    isOtaInProgress = false;
                                    return;
                                }
                                byte[] handshakeData = data.get(0);
                                // 打印握手数据的十六进制表示
                                Log.i("WNOtaManager", "SPP OTA data: " + bytesToHex(handshakeData, handshakeData.length));
                                sendData(handshakeData, false);
                                // hasSentHandshake becomes true only after the send call returns.
                                // From then on a disconnect is treated as expected, and a failed
                                // connect ends the OTA instead of retrying.
                                hasSentHandshake = true;
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0, finishReady, "");
                                }
                            } catch (Exception e) {
                                Log.e("WNOtaManager", "发送握手请求失败", e);
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0, ERROR_STATUS, "发送握手请求失败: " + e.getMessage());
                                }
                                isOtaInProgress = false;
                            }
                        } else {
                            // Reconnect after the handshake: OTA status and frame 0 are sent
                            // again. hasSentHandshake stays true, so each later disconnect again
                            // schedules a reconnect, with no retry limit on this path.
                            Log.d("WNOtaManager", "SPP重新连接成功，重新设置OTA状态并发送握手");
                            setOtaStatus(true);
                            try {
                                ArrayList<byte[]> data = WnFirmware.frames().list;
                                if (data.isEmpty()) {// 处理空列表的情况
                                    Log.e("WNOtaManager", "重新发送握手请求返回数据为空");
                                    if (progressCallback != null) {
                                        progressCallback.onProgress(0, ERROR_STATUS, "重新发送握手请求返回数据为空");
                                    }
                                    isOtaInProgress = false;
                                    return;
                                }
                                byte[] handshakeData = data.get(0);
                                // 打印握手数据的十六进制表示
                                Log.i("WNOtaManager", "SPP OTA 重新发送握手: " + bytesToHex(handshakeData, handshakeData.length));
                                sendData(handshakeData, false);
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0, finishReady, "");
                                }
                            } catch (Exception e) {
                                Log.e("WNOtaManager", "重新发送握手请求失败", e);
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0, ERROR_STATUS, "重新发送握手请求失败: " + e.getMessage());
                                }
                                isOtaInProgress = false;
                            }
                        }
                    }
                } else if (type == CONNECT_FAIL) {
                    Log.e("WNOtaManager", "SPP连接失败: address=" + address + ", name=" + name);
                    // After the handshake, a connect failure, including a timeout, is final; only
                    // the first connection is retried.
                    if (isOtaInProgress == true) {
                        if (hasSentHandshake == true) {
                            // 已发送过握手，表示重新连接失败，直接终止OTA
                            Log.e("WNOtaManager", "SPP连接失败: 已发送握手，连接失败");
                            if (progressCallback != null) {
                                progressCallback.onProgress(0, ERROR_STATUS, "连接失败");
                            }
                            isOtaInProgress = false;
                        } else {
                            // 首次连接失败，尝试重试连接
                            if (connectRetryCount >= 3) {
                                Log.e("WNOtaManager", "SPP连接失败: 重试次数已达上限");
                                if (progressCallback != null) {
                                    progressCallback.onProgress(0, ERROR_STATUS, "连接失败: 重试次数已达上限");
                                }
                                isOtaInProgress = false;
                                connectRetryCount = 0;
                                return;
                            }
                            connectRetryCount++;
                            Log.d("WNOtaManager", "SPP连接失败: 未发送握手，尝试重试连接 (重试次数: " + connectRetryCount + "/3)");

                            // 清理之前的连接状态，避免连接冲突
                            try {
                                // The failed link is disconnected first, so the retry starts from
                                // a closed state. An exception here is logged and the retry is
                                // still scheduled.
                                if (mBtSpp != null && mBtSpp.isServiceAvailable() == true) {
                                    Log.d("WNOtaManager", "SPP连接失败: 清理连接状态");
                                    mBtSpp.disconnect();
                                }
                            } catch (Exception e) {
                                Log.e("WNOtaManager", "SPP连接失败: 清理连接状态时出错", e);
                            }

                            // 取消之前的重连任务
                            if (reconnectHandler != null) {
                                // Any pending reconnect is removed so that only one retry is
                                // queued at a time.
                                reconnectRunnable.getClass();
                                reconnectHandler.removeCallbacks(reconnectRunnable);
                            }
                            // 延迟重连
                            reconnectRunnable = () -> retryAfterFailure(WNOtaManager.this);
                            if (reconnectHandler == null) {
                                // Once created, this handler is reused here; the disconnect path
                                // below creates a new one each time.
                                reconnectHandler = new Handler(Looper.getMainLooper());
                            }
                            // 延迟4秒后重连
                            reconnectHandler.postDelayed(reconnectRunnable, 4000L);
                        }
                    }
                } else if (type == CONNECT_CUT) {
                    Log.d("WNOtaManager", "SPP断开连接: address=" + address + ", name=" + name);
                    if (isOtaInProgress == true) {
                        // A disconnect before the handshake ends the OTA at once; only
                        // CONNECT_FAIL is retried.
                        if (hasSentHandshake != true) {
                            // 未发送握手就断开，可能是连接失败，直接终止OTA
                            Log.d("WNOtaManager", "SPP断开连接: 未发送握手，可能是连接失败");
                            if (progressCallback != null) {
                                progressCallback.onProgress(0, ERROR_STATUS, "连接断开");
                            }
                            isOtaInProgress = false;
                        } else {
                            // 已发送握手，可能是设备进入OTA模式，等待重新连接
                            Log.d("WNOtaManager", "SPP断开连接: 已发送握手，可能是设备进入OTA模式，等待重新连接");
                            if (progressCallback != null) {
                                // Status 1 tells the caller that the OTA is waiting on a
                                // reconnect, not that it failed.
                                progressCallback.onProgress(0, RUNNING_STATUS, "设备断开连接，等待重新连接...");
                            }
                            if (reconnectHandler != null) {
                                reconnectRunnable.getClass();
                                reconnectHandler.removeCallbacks(reconnectRunnable);
                            }
                            // 延迟2秒后重连
                            reconnectRunnable = () -> retryAfterDisconnect(WNOtaManager.this);
                            // A new main-looper handler replaces the old one after the old one's
                            // pending runnable was removed. retryAfterDisconnect runs 2000 ms
                            // later.
                            reconnectHandler = new Handler(Looper.getMainLooper());
                            reconnectHandler.postDelayed(reconnectRunnable, 2000L);
                        }
                    }
                }
            }
        });
        // 添加OTA数据接收监听器
        addOtaDataReceiveListener(new SppOtaDataReceiveListener() {
            @Override
            public void onOtaDateReceive(double progress, int status) {
                // Local codes sent to the caller: 0 for progress, 1 while the device waits, 3 with
                // progress 100 on success.
                Integer FINISH_STATUS = 0x0000003;
                Integer COMMON_STATUS = 0x00000000;
                Integer SUCCESS_STATUS = 100;
                Integer RUNNING_STATUS = 0x000000001;
                Log.i("WNOtaManager", status + " ====update status, progress=" + progress);

                if (status == OTA_PROGRESS) { // OTA进度回调
                    // The double is scaled by 100 and truncated: 0.457 gives (int) 45.7 = 45.
                    // currentProgress keeps the last such value.
                    int intProgress = (int) (progress * 100);
                    currentProgress = intProgress;
                    if (progressCallback != null) {
                        progressCallback.onProgress(intProgress, COMMON_STATUS, ""); // 更新进度
                    }
                } else if (status == OTA_WAIT) { // OTA等待
                    if (progressCallback != null) {
                        // A wait sends progress 0 with status 1, the same pair as a disconnect
                        // that awaits a reconnect.
                        progressCallback.onProgress(COMMON_STATUS, RUNNING_STATUS, ""); // 更新状态
                    }
                } else if (status == OTA_START) { // OTA开始
                    int intProgress = (int) (progress * 100);
                    currentProgress = intProgress;
                    if (progressCallback != null) {
                        progressCallback.onProgress(intProgress, COMMON_STATUS, ""); // 更新进度
                    }
                } else if (status == OTA_SUCCESS) { // OTA完成
                    if (progressCallback != null) {
                        // Success sends 100 with status 3 and ends the session, so the connection
                        // listener ignores later connect events.
                        progressCallback.onProgress(SUCCESS_STATUS, FINISH_STATUS, ""); // 更新进度
                    }
                    isOtaInProgress = false;
                } else if (status == OTA_ERROR) { // OTA错误
                    if (progressCallback != null) {
                        // The device error is forwarded as status 4 with an empty message and ends
                        // the session.
                        progressCallback.onProgress(0, OTA_ERROR, "");
                    }
                    isOtaInProgress = false;
                } else { // 其他状态按进度处理
                    // Any other status code is handled like a progress update.
                    int intProgress = (int) (progress * 100);
                    currentProgress = intProgress;
                    if (progressCallback != null) {
                        progressCallback.onProgress(intProgress, COMMON_STATUS, "");
                    }
                }
            }
        });
    }

    /**
     * 启动OTA升级
     * @param address OTA地址
     * @param path 文件路径
     */
    public final void startOta(@Nullable String address, @Nullable String path) {
        // Status codes for the caller: 4 for an empty address or a failed start, 7 for an
        // unreadable file, 8 for a missing file or empty path. Progress is 0 in every case.
        Integer ERROR_EMPTY = 4;
        Integer READ_ERROR = 7;
        Integer NOT_FOUND = 8;
        Integer ZERO = 0;
        // A null or empty address is rejected before the path is looked at, and no session field
        // changes.
        if (address != null && address.length() != 0) {
            if (path != null && path.length() != 0) {
                File otaFile = new File(path);
                // exists and canRead are checked before any state changes, so a rejected call
                // leaves a running session's fields as they were.
                if (otaFile.exists() != true) {
                    Log.e("WNOtaManager", "startOta: 文件不存在: " + path);
                    if (progressCallback != null) {
                        progressCallback.onProgress(ZERO, NOT_FOUND, "文件不存在: " + path);
                    }
                    return;
                } else if (otaFile.canRead() != true) {
                    Log.e("WNOtaManager", "startOta: 文件无法读取: " + path);
                    if (progressCallback != null) {
                        progressCallback.onProgress(ZERO, READ_ERROR, "文件无法读取: " + path);
                    }
                    return;
                } else {
                    // Session state is reset before any I/O: the retry count and handshake flag
                    // start fresh, and isOtaInProgress is set so the listeners act on connection
                    // events.
                    currentAddress = address;
                    currentFilePath = path;
                    otaFileSize = otaFile.length();
                    currentProgress = 0;
                    isOtaInProgress = true;
                    hasSentHandshake = false;
                    connectRetryCount = 0;

                    try {
                        // Order matters. Listeners and the service must be in place before
                        // connecting, and the file is read first so WnFirmware holds this file's
                        // sections before CONNECT_OK triggers the handshake.
                        startServer(); // 启动服务监听器
                        readOtaFile(path); // 读取OTA文件
                        connectBluetoothDevice(address); // 连接到OTA设备
                    } catch (Exception e) {
                        // Catches an IOException from readOtaFile and any runtime failure. After a
                        // read error no connect is attempted.
                        Log.e("WNOtaManager", "startOta: 启动OTA失败", e);
                        if (progressCallback != null) {
                            progressCallback.onProgress(ZERO, ERROR_EMPTY, "启动OTA失败: " + e.getMessage());
                        }
                        isOtaInProgress = false;
                    }
                }
            } else {
                Log.e("WNOtaManager", "startOta: 文件路径为空");
                if (progressCallback != null) {
                    progressCallback.onProgress(ZERO, NOT_FOUND, "文件路径为空");
                }
            }
        } else {
            Log.e("WNOtaManager", "startOta: 蓝牙地址为空");
            if (progressCallback != null) {
                progressCallback.onProgress(ZERO, ERROR_EMPTY, "蓝牙地址为空");
            }
        }
    }

    /**
     * 取消连接超时处理
     * 在连接成功、失败或OTA结束时调用，防止超时处理继续执行
     */
    private void cancelConnectTimeout() {
        // Removal needs both the runnable and its handler. Only the runnable reference is cleared
        // here; release drops the handler.
        if (connectTimeoutRunnable != null && connectTimeoutHandler != null) {
            connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        }
        connectTimeoutRunnable = null;
    }

    /**
     * 将字节数组转换为十六进制字符串（用于日志）
     * @param bytes   要转换的字节数组
     * @param length  要转换的字节长度
     * @return 转换后的十六进制字符串
     */
    String bytesToHex(byte[] bytes, int length) {
        String hex = "";
        // Converts at most length bytes, clamped to the array size, each as two lowercase hex
        // digits and a comma: {0x0a, (byte) 0xff} gives 0a,ff, with a trailing comma. A negative
        // Byte prints as its unsigned value under %x.
        int size = length > bytes.length ? bytes.length : length;

        for (int i = 0; i < size; i++) {
            byte b = bytes[i];
            hex = hex + String.format("%02x,", b);
        }
        return hex;
    }

    /**
     * OTA超时处理
     * 当连接超时触发时，通知所有监听器连接失败
     * 这个方法会在指定时间内没有连接成功时被调用
     * @param address 正在连接的设备地址
     */
    private static final void onConnectTimeout(WNOtaManager manager, String address) {
        // 2 equals CONNECT_FAIL, so a timeout takes the same retry or final-failure path as a
        // failure reported by BluetoothSPP, but with the address filled in.
        Integer FAIL_STATUS = 2;
        // 检查是否仍在连接该设备
        if (manager.isOtaInProgress != true || Intrinsics.areEqual(manager.currentAddress, address) != true) {
            return;
        }
        // 如果连接已成功，则不触发超时
        if (manager.mBtSpp == null || manager.mBtSpp.isConnect() == true) {
            return;
        }
        Log.e("WNOtaManager", "connect: 连接超时 " + address);
        for (SppConnectListener listener : manager.mConnectListenerList) {// 通知监听器连接失败（超时）
            listener.onConnect(FAIL_STATUS, null, address);
        }
    }

    /**
     * 断开连接后尝试重新连接
     */
    private static final void retryAfterDisconnect(WNOtaManager manager) {
        // The reconnect is skipped when the OTA ended during the 2000 ms wait, no address is set,
        // or the link is already back.
        if (manager.isOtaInProgress != true) {
            return;
        } else if (manager.currentAddress == null) {
            return;
        } else if (manager.mBtSpp.isConnect() == true) {
            return;
        }

        Log.d("WNOtaManager", "SPP断开连接: 尝试重新连接 " + manager.currentAddress);
        // connect arms a new 15 s timeout. Because hasSentHandshake is true, its expiry leads to
        // the final failure branch.
        String address = manager.currentAddress;
        // 重新尝试连接设备
        manager.connect(address);
    }

    /**
     * 连接失败后的尝试
     */
    private static final void retryAfterFailure(WNOtaManager manager) {
        // Unlike the disconnect path, this also checks that the service is still available and
        // ends the OTA if it is not.
        Integer ERROR_STATUS = 4;
        if (manager.isOtaInProgress != true) {
            return;
        } else if (manager.currentAddress == null) {
            return;
        }

        if (manager.mBtSpp == null || manager.mBtSpp.isServiceAvailable() != true) {
            Log.e("WNOtaManager", "SPP连接失败: 重试时服务不可用，停止重试");
            // 通知进度回调服务不可用
            if (manager.progressCallback != null) {
                manager.progressCallback.onProgress(0, ERROR_STATUS, "蓝牙服务不可用");
            }
            // 重置OTA状态并重置重试计数
            manager.isOtaInProgress = false;
            manager.connectRetryCount = 0;
            return;
        }

        // 再次判断连接状态
        if (manager.mBtSpp.isConnect() == true) {
            // When a link already exists, no connect is made and connectRetryCount is left as it
            // is.
            Log.w("WNOtaManager", "SPP连接失败: 重试时已连接，跳过本次重试");
            return;
        }

        Log.d("WNOtaManager", "SPP连接失败: 重试连接 " + manager.currentAddress);
        String address = manager.currentAddress;
        // connect arms a fresh timeout, so an attempt that gets no answer counts as another
        // failure and uses one more retry.
        manager.connect(address);
    }


    /**
     * OTA管理器回调接口
     * 用于与上层应用进行交互，汇报OTA状态和进度
     */
    public interface OtaManagerCallback {
        /**
         * OTA状态变化回调方法
         * @param state 状态码
         * @param message 状态描述信息
         */
        void onStateChange(int state, @NotNull String message);
        /**
         * OTA进度更新回调方法
         * @param progress 进度百分比（0-100）
         */
        void onProgress(int progress);
        /**
         * OTA错误回调方法
         * @param errorCode  错误代码
         * @param errorMessage 错误描述信息
         */
        void onError(int errorCode, @NotNull String errorMessage);
    }

    /**
     * Holds no members. The marker constructor only forwards to the private one, which is how the
     * static Companion field is built.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

}
