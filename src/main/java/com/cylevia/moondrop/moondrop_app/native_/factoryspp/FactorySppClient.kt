/*
 * Runs Bluetooth RFCOMM work for a bonded device on one background thread: listing bonded devices,
 * connecting by address, and write-then-poll request/response exchanges. Each operation reports a
 * Result through a callback that runs on that worker thread. Because the executor is
 * single-threaded, a transact queued after connect runs only once the connect attempt has
 * finished. The current socket is state shared under lock. The generation counter lets disconnect
 * or release, called from any thread, cancel a connect that is still queued or in progress.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

internal class FactorySppClient(
    private val context: Context,
) {
    /**
     * One worker thread runs connects and transactions in order, so they never overlap each other
     * on the socket.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Guards swaps of socket so that closeSocket's compare-and-clear and connect's assignment
     * cannot interleave.
     */
    private val lock = Any()

    /**
     * Volatile so that isConnected and transact, which read it without the lock, see the latest
     * assignment.
     */
    @Volatile
    private var socket: BluetoothSocket? = null

    // Bumped on every connect/disconnect so stale connection attempts can detect cancellation.
    private val connectionGeneration = AtomicLong(0)

    fun isConnected(): Boolean = socket?.isConnected == true

    /**
     * Sorts by name, treating a missing name as empty, then by address, so devices that share a
     * name keep a stable order.
     */
    fun getBondedDevices(callback: (Result<List<Map<String, String>>>) -> Unit) {
        executor.execute {
            val result = runCatching {
                requireBluetoothPermission()
                val adapter = (context.getSystemService(BluetoothManager::class.java))?.adapter
                    ?: error("Bluetooth is not supported")
                adapter.bondedDevices
                    .sortedWith(compareBy({ it.name ?: "" }, { it.address }))
                    .map { device ->
                        mapOf(
                            "name" to (device.name ?: ""),
                            "address" to device.address,
                        )
                    }
            }
            callback(result)
        }
    }

    fun connect(
        address: String,
        callback: (Result<Unit>) -> Unit,
    ) {
        // The generation is taken before queuing, so a disconnect issued while this attempt waits
        // in the queue or blocks in connect changes the counter and cancels it.
        val attemptGeneration = connectionGeneration.incrementAndGet()
        // The previous socket is closed on the caller's thread before the new attempt is queued.
        closeSocket()
        executor.execute {
            val result = runCatching {
                requireBluetoothPermission()
                val bluetoothManager = context.getSystemService(BluetoothManager::class.java)
                val adapter = bluetoothManager?.adapter
                    ?: error("Bluetooth is not supported")
                require(adapter.isEnabled) { "Bluetooth is disabled" }
                // Discovery is cancelled first because an ongoing discovery slows RFCOMM
                // connection setup.
                adapter.cancelDiscovery()
                val device = adapter.getRemoteDevice(address)
                val connectedSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                // This check comes before publishing, so an attempt that is already cancelled
                // never becomes the current socket.
                if (attemptGeneration != connectionGeneration.get()) {
                    error("Factory SPP connection cancelled")
                }
                // The socket is published before the blocking connect so that a concurrent
                // disconnect can close it and end the call.
                synchronized(lock) {
                    socket = connectedSocket
                }
                try {
                    connectedSocket.connect()
                    // If a cancel arrived during connect, the socket is closed only if it is still
                    // current, because a newer attempt may have replaced it.
                    if (attemptGeneration != connectionGeneration.get()) {
                        closeSocket(connectedSocket)
                        error("Factory SPP connection cancelled")
                    }
                } catch (throwable: Throwable) {
                    // On any failure the socket is closed if it is still current, and the error
                    // reaches the callback through runCatching.
                    closeSocket(connectedSocket)
                    throw throwable
                }
            }
            callback(result)
        }
    }

    /**
     * Runs on the caller's thread rather than the executor, so it takes effect even while a
     * connect blocks the worker; the callback fires after the socket is closed.
     */
    fun disconnect(callback: (() -> Unit)? = null) {
        connectionGeneration.incrementAndGet()
        closeSocket()
        callback?.invoke()
    }

    /**
     * Writes payload, then collects incoming bytes until isComplete accepts the whole buffer so
     * far. It fails with an IOException on end of stream or once timeoutMs has elapsed.
     */
    fun transact(
        payload: ByteArray,
        timeoutMs: Long,
        isComplete: (ByteArray) -> Boolean,
        callback: (Result<ByteArray>) -> Unit,
    ) {
        executor.execute {
            val result = runCatching {
                requireBluetoothPermission()
                val connectedSocket = socket
                    ?.takeIf { it.isConnected }
                    ?: error("Factory SPP is not connected")
                val output = connectedSocket.outputStream
                val input = connectedSocket.inputStream
                output.write(payload)
                output.flush()

                // Poll the input until the accumulated response is complete or the deadline passes.
                val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
                val response = ByteArrayOutputStream()
                while (System.nanoTime() < deadline) {
                    if (input.available() > 0) {
                        // Each pass reads at most 512 bytes, sized to what is already available.
                        val buffer = ByteArray(minOf(input.available(), 512))
                        val read = input.read(buffer)
                        if (read < 0) throw IOException("Factory SPP disconnected")
                        response.write(buffer, 0, read)
                        val value = response.toByteArray()
                        // Bytes still in the stream after isComplete accepts are not drained, so
                        // the next transaction sees them.
                        if (isComplete(value)) return@runCatching value
                    } else {
                        // The 10 ms sleep between empty polls limits busy-waiting, and the
                        // deadline is checked only at the top of the loop.
                        Thread.sleep(10)
                    }
                }
                throw IOException("Factory SPP response timed out")
            }
            callback(result)
        }
    }

    /**
     * shutdownNow also interrupts a running task, such as a transact sleeping in its poll loop;
     * that task then reports the interruption as a failure through its callback.
     */
    fun release() {
        connectionGeneration.incrementAndGet()
        closeSocket()
        executor.shutdownNow()
    }

    // Closes the current socket; when [expected] is given, only if it is still the current one.
    private fun closeSocket(expected: BluetoothSocket? = null) {
        // The lock covers only the read-and-clear, so it is not held while close runs.
        val current = synchronized(lock) {
            // This return exits closeSocket from inside the inline synchronized block.
            if (expected != null && socket !== expected) return
            socket.also { socket = null }
        }
        try {
            // Close errors are ignored because the socket is discarded either way.
            current?.close()
        } catch (_: IOException) {
        }
    }

    /**
     * Only Android 12 (API S) and newer need the runtime BLUETOOTH_CONNECT permission; on older
     * versions the check is skipped.
     */
    private fun requireBluetoothPermission() {
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            throw SecurityException("Bluetooth connect permission is required")
        }
    }

    companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
