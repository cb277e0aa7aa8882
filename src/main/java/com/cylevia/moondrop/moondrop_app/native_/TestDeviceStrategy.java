/*
 * Configures an ApiStrategy at construction: scan window, scan interval, retry count and offline
 * timeout are set to zero, and the connect timeout is set to 1000. Java serialization is refused
 * in both directions.
 */
package com.cylevia.moondrop.moondrop_app.native_;

import com.airoha.sdk.api.device.ApiStrategy;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class TestDeviceStrategy extends ApiStrategy {

    // 实例初始化块：构造时配置扫描、连接超时与重试参数
    {
        setNextScanWindow(0);
        setNextScanInterval(0);
        setConnectTimeout(1000);
        setMaxRetryOnFail(0);
        setOfflineTimeout(0);
    }


    // 不支持序列化：直接抛出 NotSerializableException
    private void writeObject(ObjectOutputStream out) throws NotSerializableException {
        // Throwing here makes any attempt to serialize an instance fail, and readObject below does
        // the same on deserialization.
        throw new NotSerializableException("com.airoha.earbuds.hearbetter.presenter.TestDeviceStrategy");
    }

    // 不支持反序列化：直接抛出 NotSerializableException
    private void readObject(ObjectInputStream in) throws NotSerializableException  {
        throw new NotSerializableException("com.airoha.earbuds.hearbetter.presenter.TestDeviceStrategy");
    }
}
