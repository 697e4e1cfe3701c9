package com.bradarex.customworkflow.backend;

import android.content.Context;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.customworkflow.backend.task.DeviceStatusTask;
import com.bradarex.customworkflow.callbacks.AccountCallback;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowPreferences;
import com.bradarex.customworkflow.database.model.Account;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This singleton checks the device status in sharefile.
 */
public class DeviceStatusManager {

    /**
     * Listeners are stored in a CopyOnWriteArrayList, so they can register or unregister while a
     * notification loop is running.
     */
    protected static final Logger logger = Logger.forClass(DeviceStatusManager.class);

    // The current fetching status task
    private DeviceStatusTask statusTask = null;

    // The list of listeners
    private List<AccountCallback> listeners = new CopyOnWriteArrayList<>();

    // Our singleton instance
    private static class InstanceHolder {
        public static DeviceStatusManager INSTANCE = new DeviceStatusManager();
    }

    public static DeviceStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only one status request runs at a time, and calls made during it are dropped. statusTask is
     * read and written without a lock, so two threads calling at once could each start a task.
     */
    public void checkDeviceStatus(SharefileApi sharefileApi, Context context, final Account account) {
        // if task is already running, don't do again
        if (statusTask == null) {
            // No task, so start one
            statusTask = new DeviceStatusTask(sharefileApi, new DeviceStatusTask.DeviceStatusListener() {
                @Override
                public void onDeviceStatus(SFDeviceStatus status) {
                    if (status != null) {
                        String currentUserId;
                        if (AccountController.getInstance().getCurrentAccount() != null) {
                            currentUserId = AccountController.getInstance().getCurrentAccount().getSharefileUserId();
                        } else {
                            currentUserId = "";
                        }
                        // Wipe takes priority over lock: once a wipe matches the current user, the
                        // locked-user list is not checked.
                        Boolean wiped = false;
                        // stays true while neither a wipe nor a lock was notified
                        Boolean unlocked = true;

                        // When no current account or user id is known, no notification is sent at
                        // all, so listeners keep waiting.
                        if (!TextUtils.isEmpty(currentUserId)) {
                            // iterate locked and wiped users list and compare the currentUserId to list of userIds

                            for (SFDeviceUserWipe user : status.getUsersToWipe()) {
                                if (user != null && currentUserId.equals(user.getId())) {
                                    wiped = true;
                                    unlocked = false;
                                    // The isDataLoaded slot of notifyWipeState receives false
                                    // here.
                                    notifyWipeState(false, true, false, user.getWipeToken());
                                    break;
                                }
                            }
                            // wipe is false , check now for locked state
                            if (!wiped) {
                                // There is no break here, so a user id listed more than once
                                // produces one onLock call for each match.
                                for (SFUser user : status.getLockedUsers()) {
                                    if (user != null && currentUserId.equals(user.getId())) {
                                        unlocked = false;
                                        notifyLockState(true, false);
                                    }
                                }
                            }
                            if (unlocked) {
                                notifyLockState(false, false);
                            }

                        } else {
                            logger.detail("Forms", "Account is not configured to get device status");
                        }

                    } else {
                        // status is null due to a failure, so fallback to using lock state from account
                        notifyLockState(account.isAccountLocked(), true);

                    }
                    // The field is cleared on every path so that the next checkDeviceStatus can
                    // start a new request.
                    clearStatusTask();
                }

            }, WorkflowPreferences.getRegisteredDeviceId(context));
            // This runs at priority 10, the same priority FileUpsyncEngine uses for retry submits.
            statusTask.executeWithPriority(Thread.MAX_PRIORITY);
        }
    }

    private void clearStatusTask() {
        statusTask = null;
    }

    public void addListener(AccountCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Notify all listeners about a locked/unlocked status change
     *
     * @param locked true if status is locked or false if not
     * @param isError is true if there was an error fetching the details
     */
    public void notifyLockState(Boolean locked, Boolean isError) {
        notifyWipeState(locked, false, isError, null);
    }

    /**
     * Notify all listeners
     *
     * @param locked       true if status is locked or false if not
     * @param wiped        true if status is to be wiped or false if not.
     * @param isDataLoaded is true if there was an error fetching the details
     * @param wipeToken    the wipe token passed to the wipe listeners
     */
    public void notifyWipeState(Boolean locked, Boolean wiped, Boolean isDataLoaded, String wipeToken) {
        if (wiped) {
            for (AccountCallback listener : listeners) {
                if (listener != null) {
                    listener.onWipe(isDataLoaded, wipeToken);
                }
            }
        } else {
            if (locked) {
                for (AccountCallback listener : listeners) {
                    if (listener != null) {
                        listener.onLock(isDataLoaded);
                    }
                }
            } else {
                // this needs to send unlock state notification
                for (AccountCallback listener : listeners) {
                    if (listener != null) {
                        listener.onUnlock(isDataLoaded);
                    }
                }
            }
        }
    }
}
