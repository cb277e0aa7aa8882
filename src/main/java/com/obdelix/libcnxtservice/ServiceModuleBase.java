/*
 * Abstract base for a service module that routes incoming commands to executors registered by
 * integer id and broadcasts messages to listeners keyed by string id. init stores the id and
 * context, then passes the params to the subclass's doInit and returns its result.
 * handleModuleCommand looks up the executor named in the command, and release tears down executors
 * and listeners. Executors and listeners live in plain maps with no locking, so callers that reach
 * them from several threads must order access themselves.
 */
package com.obdelix.libcnxtservice;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public abstract class ServiceModuleBase implements IServiceModule {

    private static final String TAG = "ServiceModuleArg";

    private String mId = null;
    protected Context mContext = null;

    protected IServiceModuleManager mModuleManager = null;
    protected Map<String, IServiceModuleMsgListener> mListeners = new HashMap<>();
    protected SparseArray<IServiceModuleCmdExecutor> mCmdExecutors = new SparseArray<>();


    /**
     * An executor whose id matches one already stored replaces it in the sparse array.
     */
    public void addCmdExecutor(IServiceModuleCmdExecutor executor) {
        mCmdExecutors.put(executor.getId(), executor);
    }


    @Override
    public String getId() {
        return mId;
    }


    public abstract boolean doInit(Map<String, Object> params);


    @Override
    public boolean handleModuleCommand(ServiceModuleCommand cmd) {

        // A command left at its default executor id of -1 only finds an executor registered under
        // -1.
        IServiceModuleCmdExecutor executor = mCmdExecutors.get(cmd.getCommandExecutorId());

        if (executor != null) {
            return executor.executeCommand(cmd);
        }

        SmartLog.e(TAG, "handleModuleCommand: executor == null");
        return false;
    }


    @Override
    public boolean init(String id, Context ctx, Map<String, Object> params) {
        SmartLog.d(TAG, "init: ");

        mId = id;
        mContext = ctx;

        return doInit(params);
    }


    /**
     * Listeners are visited in HashMap order, which is unspecified, and each one receives the same
     * four values.
     */
    public void notifyMessageListener(int cmd, int param1, int param2, ServiceModuleArg arg1) {
        for (IServiceModuleMsgListener listener : mListeners.values()) {
            listener.onMessage(cmd, param1, param2, arg1);
        }
    }


    @Override
    public boolean registerMessageListener(IServiceModuleMsgListener listener) {
        // Listener ids must be unique: a second listener with a registered id is refused and false
        // is returned, leaving the first in place.
        if (!mListeners.containsKey(listener.getId())) {
            mListeners.put(listener.getId(), listener);
            return true;
        }
        SmartLog.e(TAG, "listener:" + listener.getId() + " has bean registered already");
        return false;
    }


    @Override
    public void release() {
        SmartLog.d(TAG, "release: ");

        // Each executor is released before the array is cleared; the id and module manager fields
        // are not reset here.
        for (int i = 0; i < mCmdExecutors.size(); i++) {
            (mCmdExecutors.get(mCmdExecutors.keyAt(i))).release();
        }
        mCmdExecutors.clear();
        mListeners.clear();

        mContext = null;
    }


    public void removeCmdExecutor(IServiceModuleCmdExecutor executor) {
        mCmdExecutors.remove(executor.getId());
    }

    @Override
    public void unRegisterMessageListener(IServiceModuleMsgListener listener) {
        mListeners.remove(listener.getId());
    }
}
