/*
 * Turns asynchronous receive callbacks into a blocking Future. A caller waits in get while
 * onDataAvailable appends each chunk to a RecvData buffer and asks the native analyzer whether the
 * response is complete. A latch with count one marks completion. Full data, bad data, buffer
 * overflow, connection loss or cancel(true) releases it, and whichever comes first fixes the
 * result code. The latch is never reset, so each instance serves a single response.
 */
package com.zenlevex.bluetooth.key;

import com.zenlevex.bluetooth.key.jkey.FTBtJKeyNativeApi;
import com.zenlevex.bluetooth.sdk.device.BaseBluetoothDevice;
import com.zenlevex.bluetooth.sdk.device.IBluetoothRecvCallback;
import com.zenlevex.bluetooth.sdk.utils.BtLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FTBtKeyRecvSyncHelper implements IBluetoothRecvCallback, Future<FTBtKeyRecvSyncHelper.RecvData> {

    /**
     * Set by cancel on one thread and read by get on another, which is why it is volatile.
     */
    private volatile boolean mCancelled = false;
    private volatile RecvData mResult = null;
    /**
     * Once the latch reaches zero the helper counts as done, and get returns immediately from then
     * on.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

    public FTBtKeyRecvSyncHelper() {
        // The result holder exists from the start, so callbacks can fill it before anyone calls
        // get.
        this.mResult = new RecvData();
    }

    private int recvDataAnalyzer(byte[] src, int dataLen) {
        return FTBtJKeyNativeApi.native_dataAnalyzer(src, dataLen);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // cancel(false) never cancels, even when the result is still pending.
        if (!mayInterruptIfRunning) {//不允许中断运行的话直接返回false
            return false;
        }
        if (isDone()){//已经在运行或者已经正常或异常结束的将不再运行
            return false;
        }
        // After cancel, get() throws CancellationException.
        mCancelled = true;
        // The flag is set before the countdown, so a thread woken in get sees it and throws
        // CancellationException instead of returning the partial buffer.
        mCountDownLatch.countDown();
        // After a successful cancel, both isDone and isCancelled report true.
        return true;//都已经取消，返回结果不应该是isDone为true，而是isCancel为true
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mCountDownLatch.getCount() == 0;
    }

    @Override
    public RecvData get() throws InterruptedException, ExecutionException {
        // This waits with no limit until one of the completion paths counts the latch down.
        mCountDownLatch.await();
        if (mCancelled) {
            throw new CancellationException();
        }

        return mResult;
    }

    @Override
    public RecvData get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // On timeout the helper stays pending, so a later get can still return the result if the
        // data arrives.
        if (!mCountDownLatch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        if (mCancelled) {
            throw new CancellationException();
        }

        return mResult;
    }

    @Override
    public synchronized void onConnectionBroken(BaseBluetoothDevice device) {
        BtLog.e("FTBtKeyRecvSyncHelper", "onConnectionBroken enter");

        // A result that is already complete keeps its own result code.
        if (!isDone()) {
            // Connection loss completes the future normally, so get returns the RecvData with this
            // code rather than throwing.
            mResult.mResultCode = FTBtKeyErrCode.FT_BTkey_NOT_CONNECTED;
            mCountDownLatch.countDown();
        }
    }

    /**
     * 这个是新启动的线程回调过来的数据，如果有并发的可能需要设置一个锁，这里暂设置该方法为同步方法
     * */
    @Override
    public synchronized void onDataAvailable(BaseBluetoothDevice device,
                                             byte[] recvBuffer,
                                             int recvLength) {

        // Chunks that arrive after completion or cancel are dropped.
        if (isDone()) {//已经结束了是由底层的收数据回调回来
            return;
        }

        // This is false when the accumulated total would exceed 10240 bytes, and the chunk is then
        // not stored.
        if (!mResult.appendData(recvBuffer, recvLength)) {
            //超出了接收缓冲区的最大长度
            mResult.mResultCode = FTBtKeyErrCode.FT_BTKey_RECV_BUF_SMALL;
            mCountDownLatch.countDown();
        }
        else
        {

            //检查收到的包是否正常，以便确定是否可以退出函数
            switch(recvDataAnalyzer(mResult.mBuffer, mResult.mBufDataLen)) {
                // The analyzer always receives the whole accumulated buffer, not just the new
                // chunk. A return of 0 means complete and 2 means malformed.
                case 0://数据都收完了
                    mResult.mResultCode = FTBtKeyErrCode.FT_BTKey_SUCCESS;
                    mCountDownLatch.countDown();
                    break;
                case 2://数据出错
                    mResult.mResultCode = FTBtKeyErrCode.FT_BTkey_RECV_DATA_ERR;
                    mCountDownLatch.countDown();
                    break;
                // Any other value leaves the latch up, so get keeps waiting for more chunks, a
                // timeout or a disconnect.
                case 1://数据还没收完需要继续收
                default:
                    break;
            }
        }
    }

    //**********************************************************************************************

    public final class RecvData {
        private byte[] mBuffer;
        /**
         * Growth doubles from 256 and is capped at 10240, so any total above 10240 bytes
         * is refused.
         */
        private final int MAX_BUF_SIZE = 10240;
        private int mBufDataLen;//Buffer 中数据的长度
        private FTBtKeyErrCode mResultCode;

        public boolean appendData(byte[] data, int dataLen) {

            // This is the total length needed to hold the existing data plus the new chunk.
            int newBufMaxlen = mBufDataLen + dataLen;
            if (mBuffer.length < newBufMaxlen) {
                //扩容则成倍地扩
                int newMaxLen = mBuffer.length;
                // Example: a length of 8192 with 9000 bytes needed doubles to 16384, and the clamp
                // below then reduces it to 10240.
                do {
                    newMaxLen *= 2;
                } while (newMaxLen < newBufMaxlen);

                //不能无限制地扩
                if (newBufMaxlen > MAX_BUF_SIZE) {//此处非常有可能出现接收故障导致Buffer超大的情况，所以需要限制最大长度
                    return false;
                }
                newMaxLen = Math.min(newMaxLen, MAX_BUF_SIZE);

                byte[] newBuf = new byte[newMaxLen];
                // Only the filled part of the old array is copied.
                System.arraycopy(mBuffer, 0, newBuf, 0, mBufDataLen);
                mBuffer = newBuf;
            }

            // System.arraycopy throws if dataLen exceeds data.length.
            System.arraycopy(data, 0, mBuffer, mBufDataLen, dataLen);
            mBufDataLen += dataLen;

            return true;
        }

        public byte[] getResultData() {
            // This returns the internal array itself, which is usually longer than the data, so
            // read only getResultLength bytes.
            return mBuffer;
        }

        public int getResultLength() {
            return mBufDataLen;
        }

        public FTBtKeyErrCode getResultCode() {
            return mResultCode;
        }

        public RecvData() {
            this.mBuffer = new byte[256];
            this.mBufDataLen = 0;
            // The code starts as success, and each completion path other than normal completion
            // overwrites it.
            this.mResultCode = FTBtKeyErrCode.FT_BTKey_SUCCESS;
        }
    }
}
