package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.controller.AudioController;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.database.provider.MediaStoreProvider;
import com.pelvaro.media.audio.AudioRecorderService;
import com.pelvaro.workflows.R;

import io.swagger.client.model.FileListData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The file field attaches photos, videos and audio recordings through the add menu, keeps them as
 * the form's attachments, and removes them again.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFieldTest {

    static Fields openFileField() {
        FieldHostActivity host = Fields.host();
        StoragePaths.getBaseDir();
        FormsEntity form = new FormsEntity();
        form.setLocalFolderName("file-form");
        AttachmentController attachments = new AttachmentController(form, null, "session");
        host.controllers.put(ControllerType.ATTACHMENT_CONTROLLER, attachments);
        host.controllers.put(ControllerType.AUDIO_CONTROLLER, new AudioController(host, attachments));
        return Fields.open(host, "{\"odata.type\":\"FileField\",\"Id\":\"f\",\"Name\":\"Files\",\"Order\":1,\"IsRequired\":true,"
                + "\"Config\":{\"odata.type\":\"FileFieldConfig\",\"Extensions\":[]}}", null, FormMode.NEW);
    }

    /** Picks the item with this title from the bottom sheet that is showing. */
    static void pickFromSheet(String title) {
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = sheet.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                sheet.getListView().performItemClick(items.getView(i, null, sheet.getListView()), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void grantAndCapture(Fields files, String menuItem, ActivityType capture) {
        files.host.openedType = null;
        files.find(R.id.empty_parent_layout).performClick();
        pickFromSheet(menuItem);
        assertEquals(PermissionType.CAMERA, files.host.permission);
        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        FieldResultTest.deliver(files, "f", granted);
        Fields.waitFor(() -> files.host.openedType == capture);
    }

    static void captured(Fields files, Uri target, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.resolveFile(files.host, target))) {
            out.write(content);
        }
        Bundle result = new Bundle();
        result.putBoolean("isResultCancelled", false);
        FieldResultTest.deliver(files, "f", result);
    }

    static int attachments(Fields files) {
        FileListData data = (FileListData) files.save();
        return data == null ? 0 : data.getValue().size();
    }

    @Test
    public void photoIsTakenWithTheCameraAndRemovedAgain() throws Exception {
        Fields files = openFileField();
        assertNull(files.save());
        assertTrue(files.error(0));

        grantAndCapture(files, "Take a photo", ActivityType.IMAGE_CAPTURE_ACTIVITY);
        captured(files, files.host.openedParams.getParcelable("imageFieldNewFileName"), Fields.png());
        Fields.waitFor(() -> attachments(files) == 1);
        GridView grid = files.find(R.id.attachment_list_view);
        // The copy into the form ends in the background; the next capture comes after it.
        Fields.waitFor(() -> ((SyncItem) grid.getAdapter().getItem(0)).getSyncState() == BaseEntity.SyncState.UPSYNC);
        FileListData data = (FileListData) files.save();
        assertTrue(data.getValue().get(0).getFileName().endsWith(".png"));
        assertEquals(Boolean.FALSE, files.page.geterrorFieldList().get(0));

        // A capture that never returns is dropped on closing the form; the photo stays.
        grantAndCapture(files, "Take a photo", ActivityType.IMAGE_CAPTURE_ACTIVITY);
        assertEquals(1, attachments(files));
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.file_field_item_close).performClick();
        pickFromSheet("Delete");
        Fields.waitFor(() -> attachments(files) == 0);
        assertNull(files.page.getcltFieldList().get(0).getDataBase().getData());
        assertTrue(files.error(0));
    }

    @Test
    public void audioIsRecordedAndPlayedBack() throws Exception {
        Fields files = openFileField();
        files.find(R.id.empty_parent_layout).performClick();
        pickFromSheet("Record audio");
        assertEquals(PermissionType.AUDIO, files.host.permission);
        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        FieldResultTest.deliver(files, "f", granted);
        Fields.waitFor(() -> Shadows.shadowOf(files.host).peekNextStartedService() != null);
        Robolectric.buildService(AudioRecorderService.class, Shadows.shadowOf(files.host).getNextStartedService())
                .create().startCommand(0, 1);
        assertEquals(View.VISIBLE, files.find(R.id.audio_recorder_view).getVisibility());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AudioController audio = (AudioController) files.host.controllers.get(ControllerType.AUDIO_CONTROLLER);
        String recording = audio.getRecorder("f").getFilePath();
        try (FileOutputStream microphone = new FileOutputStream(recording)) {
            microphone.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        }

        files.find(R.id.audio_recorder_stop_view).performClick();
        Fields.waitFor(() -> attachments(files) == 1);
        assertTrue(((FileListData) files.save()).getValue().get(0).getFileName().endsWith(".m4a"));
        assertEquals(View.GONE, files.find(R.id.audio_recorder_view).getVisibility());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.host, Uri.fromFile(new File(recording))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        GridView grid = files.find(R.id.attachment_list_view);
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.audio_player_resume_icon).performClick();
        Fields.waitFor(() -> audio.isPlaying() && audio.getPlayer(audio.getPlayingId()).getPlayer() != null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(audio.getPlayer(audio.getPlayingId()).getPlayer().getPosition() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_player_pause_icon).getVisibility());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_player_resume_icon).getVisibility());
    }

    @Test
    public void videoIsRecordedForAtMostTenMinutes() throws Exception {
        Fields files = openFileField();
        grantAndCapture(files, "Record a video", ActivityType.VIDEO_CAPTURE_ACTIVITY);
        assertEquals(10, files.host.openedParams.getInt("videoFieldMaxDurationLimit"));

        captured(files, files.host.openedParams.getParcelable("videoFieldNewFileName"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Fields.waitFor(() -> attachments(files) == 1);
        assertTrue(((FileListData) files.save()).getValue().get(0).getFileName().endsWith(".mp4"));
    }
}
