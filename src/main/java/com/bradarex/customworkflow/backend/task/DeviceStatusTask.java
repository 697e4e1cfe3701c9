/*
 * Fetches the status of one device, by id, from the backend on a background thread and hands it to
 * an optional listener when the task completes.
 */
package com.bradarex.customworkflow.backend.task;

import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.bradarex.customworkflow.backend.SharefileApi;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;

public class DeviceStatusTask extends PriorityTask<Void, Void, SFDeviceStatus> {

    private final SharefileApi backend;
    private final String deviceId;
    private final DeviceStatusListener listener;

    public interface DeviceStatusListener {
        void onDeviceStatus(SFDeviceStatus status);
    }

    public DeviceStatusTask(SharefileApi backend, DeviceStatusListener listener, String deviceId) {
        this.backend = backend;
        this.listener = listener;
        this.deviceId = deviceId;
    }

    @Override
    protected SFDeviceStatus doInBackground(Void... params) {
        return fetchDeviceStatus();
    }

    private SFDeviceStatus fetchDeviceStatus() {
        return backend.getDeviceStatus(deviceId);
    }

    @Override
    protected void onPostExecute(SFDeviceStatus status) {
        super.onPostExecute(status);
        // The listener is skipped when it is absent or the task was cancelled. Otherwise it gets
        // the backend's result without any check.
        if (listener != null && !isCancelled()) {
            listener.onDeviceStatus(status);
        }
    }
}
