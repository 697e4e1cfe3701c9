/*
 * Drives the file and drawing fields as the form screen would. openFileField registers attachment,
 * audio and drawing controllers on a fresh host before Fields.open builds the page. The tests then
 * walk the add sheet, the permission grant and the capture result, with grantAndCapture and
 * captured splitting a capture into its request and its returned file, both delivered through
 * FieldResultTest.deliver. Background copies are awaited by polling saves through attachments and
 * Fields.waitFor. savedAndUploaded turns a saved page into submission JSON once the files are
 * encrypted and their plain copies removed, so a page reopened in PROGRESS mode must restore them
 * from the encrypted store.
 */
package com.bradarex.customworkflow.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.VideoView;

import com.bradarex.customworkflow.AppSingletons;
import com.bradarex.customworkflow.activity.DrawingActivity;
import com.bradarex.customworkflow.activity.FormsPageActivity;
import com.bradarex.customworkflow.activity.ImageSlideShowActivity;
import com.bradarex.customworkflow.activity.VideoPlayerActivity;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.controller.AttachmentController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.controller.AudioController;
import com.bradarex.customworkflow.controller.DrawingFileController;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.ControllerType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.database.provider.MediaStoreProvider;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.encryption.DeviceKeyStore;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.fragments.ImageSlideshowFragment;
import com.bradarex.customworkflow.helpers.CustomFormHelper;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.FileUtils;
import com.pelvaro.media.audio.AudioRecorderService;
import com.pelvaro.workflows.R;

import io.swagger.client.model.FileListData;
import io.swagger.client.model.SFItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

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
 * the form's attachments, and removes them again; a reopened draft shows them (and a drawing) once
 * they are encrypted at rest.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFieldTest {

    /**
     * A required file field whose config lists no extensions; its id "f" is the id the tests
     * deliver capture and permission results to.
     */
    static final String FILE_FIELD = "{\"odata.type\":\"FileField\",\"Id\":\"f\",\"Name\":\"Files\",\"Order\":1,"
            + "\"IsRequired\":true,\"Config\":{\"odata.type\":\"FileFieldConfig\",\"Extensions\":[]}}";

    /**
     * Shorthand for a new, empty form that holds only FILE_FIELD.
     */
    static Fields openFileField() {
        return openFileField(FILE_FIELD, null, FormMode.NEW);
    }

    /** The field of the form "file-form", with its saved values when values is not null. */
    static Fields openFileField(String field, String values, FormMode mode) {
        // Fields.host resets AppSingletons, so each call starts with fresh singletons and a new
        // host activity, which is what makes a reopened draft independent of the first page.
        FieldHostActivity host = Fields.host();
        // Called before any controller is created; its return value is not used.
        StoragePaths.getBaseDir();
        FormsEntity form = new FormsEntity();
        form.setLocalFolderName("file-form");
        // The same attachment controller instance is handed to the audio controller below, so
        // recordings join the same attachment list as camera captures.
        AttachmentController attachments = new AttachmentController(form, null, "session");
        host.controllers.put(ControllerType.ATTACHMENT_CONTROLLER, attachments);
        host.controllers.put(ControllerType.AUDIO_CONTROLLER, new AudioController(host, attachments));
        // The drawing controller is keyed by "form-1", the form id Fields.open writes into its
        // template JSON.
        host.controllers.put(ControllerType.DRAWING_CONTROLLER, new DrawingFileController("form-1"));
        // All three controllers are in place before Fields.open creates the field views.
        return Fields.open(host, field, values, mode);
    }

    /**
     * Saves the field as a draft and, once its files are encrypted at rest, lets their plain copies
     * go as after their upload (FileUploadTask); returns the draft's value of the field.
     */
    static String savedAndUploaded(Fields fields, String fieldId) throws ReflectiveOperationException {
        // Collects one SFItem JSON object per saved file, comma-separated: two files give
        // "{...first...},{...second...}" with no leading comma.
        StringBuilder items = new StringBuilder();
        // The cast assumes the field has saved files; a page with nothing attached saves null, and
        // getValue would then throw.
        List<SFItem> saved = ((FileListData) fields.save()).getValue();
        for (SFItem item : saved) {
            items.append(items.length() == 0 ? "" : ",").append("{\"odata.type\":\"SFItem\",\"FileName\":\"")
                    .append(item.getFileName()).append("\"}");
            // Each item's plain path is read from its stored row, and the loop waits (at most 1500
            // polls of 10 ms) until EncryptionPaths maps it to an existing encrypted file.
            String path = stored(item).getFullPath();
            Fields.waitFor(() -> new File(EncryptionPaths.getFilePath(path)).exists());
        }
        // The background saves and upload attempts end first.
        AppSingletons.reset();
        for (SFItem item : saved) {
            BaseEntity entity = stored(item);
            // Each row is marked DONE and updated before its decrypted copy is removed, as after
            // an upload; the assertion then proves the plain file is gone, so a reopened draft can
            // only read the encrypted copy.
            entity.setSyncState(BaseEntity.SyncState.DONE);
            FormFilesDao.getInstance().update(entity);
            CryptoHelper.removeDecryptedFile(FormFilesDao.getInstance(), entity);
            assertFalse(new File(entity.getFullPath()).exists());
        }
        // For field "f" holding files a.png and b.mp4 this gives
        // {"odata.type":"FileListData","FieldId":"f","Value":[{"odata.type":"SFItem","FileName":"a.png"},{"odata.type":"SFItem","FileName":"b.mp4"}]}.
        return "{\"odata.type\":\"FileListData\",\"FieldId\":\"" + fieldId + "\",\"Value\":[" + items + "]}";
    }

    static BaseEntity stored(SFItem item) {
        // Takes the first form file row whose serverFileName equals the item's file name; with no
        // match get(0) throws.
        return FormFilesDao.getInstance().query("serverFileName = ?", new String[]{item.getFileName()}, null).get(0);
    }

    /** Picks the item with this title from the bottom sheet that is showing. */
    static void pickFromSheet(String title) {
        // The sheet is taken to be the latest dialog, so this must run right after the click that
        // opened it.
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = sheet.getListView().getAdapter();
        // Every item whose text equals the title is clicked, not only the first; with no match
        // nothing is clicked and no error is raised.
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                sheet.getListView().performItemClick(items.getView(i, null, sheet.getListView()), i, i);
            }
        }
        // Idles the main looper so work posted by the click runs before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    static void grantAndCapture(Fields files, String menuItem, ActivityType capture) {
        // openedType is cleared first so the wait below only sees the capture this call starts,
        // not an earlier one.
        files.host.openedType = null;
        files.find(R.id.empty_parent_layout).performClick();
        pickFromSheet(menuItem);
        // Both capture items ask for camera permission before any capture screen is requested.
        assertEquals(PermissionType.CAMERA, files.host.permission);
        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        // A bundle with isPermissionReturned true, delivered to field "f", stands for the user's
        // grant.
        FieldResultTest.deliver(files, "f", granted);
        // The capture request follows the grant and is polled for rather than expected at once.
        Fields.waitFor(() -> files.host.openedType == capture);
    }

    static void captured(Fields files, Uri target, byte[] content) throws IOException {
        // Writes the content to the file the target Uri resolves to, as the capturing screen
        // would, before the result is reported.
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.resolveFile(files.host, target))) {
            out.write(content);
        }
        Bundle result = new Bundle();
        // isResultCancelled false marks a finished capture, so the field takes the file at the
        // target.
        result.putBoolean("isResultCancelled", false);
        FieldResultTest.deliver(files, "f", result);
    }

    /**
     * Counts attachments by saving the page, with a null save counting as 0; each call is a full
     * save, so it is safe to poll only because saving repeats the same state.
     */
    static int attachments(Fields files) {
        FileListData data = (FileListData) files.save();
        return data == null ? 0 : data.getValue().size();
    }

    @Test
    public void photoIsTakenWithTheCameraAndRemovedAgain() throws Exception {
        Fields files = openFileField();
        // An empty required field saves no data and flags an error at index 0.
        assertNull(files.save());
        assertTrue(files.error(0));

        grantAndCapture(files, "Take a photo", ActivityType.IMAGE_CAPTURE_ACTIVITY);
        // The target Uri is read from the parameters the field passed when it requested the
        // capture, under "imageFieldNewFileName".
        captured(files, files.host.openedParams.getParcelable("imageFieldNewFileName"), Fields.png());
        Fields.waitFor(() -> attachments(files) == 1);
        GridView grid = files.find(R.id.attachment_list_view);
        // The copy into the form ends in the background; the next capture comes after it.
        Fields.waitFor(() -> ((SyncItem) grid.getAdapter().getItem(0)).getSyncState() == BaseEntity.SyncState.UPSYNC);
        FileListData data = (FileListData) files.save();
        assertTrue(data.getValue().get(0).getFileName().endsWith(".png"));
        // Once a photo is attached the required-field error is cleared.
        assertEquals(Boolean.FALSE, files.page.geterrorFieldList().get(0));

        // A capture that never returns is dropped on closing the form; the photo stays.
        grantAndCapture(files, "Take a photo", ActivityType.IMAGE_CAPTURE_ACTIVITY);
        // The unreturned capture adds nothing to the saved data, while the grid already shows two
        // entries.
        assertEquals(1, attachments(files));
        assertEquals(2, grid.getAdapter().getCount());

        // The close icon of the first grid entry opens a sheet; picking "Delete" starts a removal
        // that ends in the background, hence the wait.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.file_field_item_close).performClick();
        pickFromSheet("Delete");
        Fields.waitFor(() -> attachments(files) == 0);
        // With no attachment left the field's data is null again and the required error returns.
        assertNull(files.page.getcltFieldList().get(0).getDataBase().getData());
        assertTrue(files.error(0));
    }

    @Test
    public void audioIsRecordedAndPlayedBack() throws Exception {
        Fields files = openFileField();
        files.find(R.id.empty_parent_layout).performClick();
        pickFromSheet("Record audio");
        // Recording audio asks for AUDIO permission rather than CAMERA.
        assertEquals(PermissionType.AUDIO, files.host.permission);
        Bundle granted = new Bundle();
        granted.putBoolean("isPermissionReturned", true);
        FieldResultTest.deliver(files, "f", granted);
        // The grant only records a service start under Robolectric, so the test polls for it and
        // then builds and starts the service itself from that intent.
        Fields.waitFor(() -> Shadows.shadowOf(files.host).peekNextStartedService() != null);
        Robolectric.buildService(AudioRecorderService.class, Shadows.shadowOf(files.host).getNextStartedService())
                .create().startCommand(0, 1);
        assertEquals(View.VISIBLE, files.find(R.id.audio_recorder_view).getVisibility());
        // Advances the main looper clock by 3 seconds while the recorder view is showing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AudioController audio = (AudioController) files.host.controllers.get(ControllerType.AUDIO_CONTROLLER);
        // The recorder for field "f" gives the path it records to; the test writes the recording's
        // bytes there itself before stopping.
        String recording = audio.getRecorder("f").getFilePath();
        try (FileOutputStream microphone = new FileOutputStream(recording)) {
            microphone.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        }

        // Stopping adds the recording as an attachment with an .m4a name and hides the recorder
        // view.
        files.find(R.id.audio_recorder_stop_view).performClick();
        Fields.waitFor(() -> attachments(files) == 1);
        assertTrue(((FileListData) files.save()).getValue().get(0).getFileName().endsWith(".m4a"));
        assertEquals(View.GONE, files.find(R.id.audio_recorder_view).getVisibility());

        // ShadowMediaPlayer needs media info for the recording's data source before it can play: a
        // 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files.host, Uri.fromFile(new File(recording))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        GridView grid = files.find(R.id.attachment_list_view);
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.audio_player_resume_icon).performClick();
        // Playback starts asynchronously, so the wait covers both the controller's playing flag
        // and a player for the playing id.
        Fields.waitFor(() -> audio.isPlaying() && audio.getPlayer(audio.getPlayingId()).getPlayer() != null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After 1 s of looper time the position has moved past 0 and the row shows its pause icon.
        assertTrue(audio.getPlayer(audio.getPlayingId()).getPlayer().getPosition() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_player_pause_icon).getVisibility());
        // Another 4 s takes the total to 5 s, past the 3000 ms end, so playback has finished and
        // the row shows resume again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_player_resume_icon).getVisibility());
    }

    @Test
    public void reopenedDraftShowsItsPhotoAndPlaysItsVideoOnceTheyAreEncryptedAtRest() throws Exception {
        // The device key store is installed before any file is captured or encrypted.
        DeviceKeyStore.install();
        Fields files = openFileField();
        FileUtils.createRootFolders();
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        grantAndCapture(files, "Take a photo", ActivityType.IMAGE_CAPTURE_ACTIVITY);
        captured(files, files.host.openedParams.getParcelable("imageFieldNewFileName"), Fields.png());
        Fields.waitFor(() -> attachments(files) == 1);
        GridView captures = files.find(R.id.attachment_list_view);
        // The photo's copy must reach UPSYNC before the video capture starts, as in the first
        // test.
        Fields.waitFor(() -> ((SyncItem) captures.getAdapter().getItem(0)).getSyncState() == BaseEntity.SyncState.UPSYNC);
        grantAndCapture(files, "Record a video", ActivityType.VIDEO_CAPTURE_ACTIVITY);
        captured(files, files.host.openedParams.getParcelable("videoFieldNewFileName"), video);
        Fields.waitFor(() -> attachments(files) == 2);
        // values holds the submission JSON for both files, whose plain copies are gone by now.
        String values = savedAndUploaded(files, "f");

        // Reopens the same field in PROGRESS mode on a fresh host, as a saved draft.
        Fields draft = openFileField(FILE_FIELD, values, FormMode.PROGRESS);
        GridView grid = draft.find(R.id.attachment_list_view);
        // The restored entries arrive in the background; the wait ends once the grid has 3
        // entries.
        Fields.waitFor(() -> grid.getAdapter().getCount() == 3);
        // Restored order is not fixed, so the photo's position is read from the first entry's
        // media type: 0 if it is an image, else 1, and 1 - photo is then the video.
        int photo = ((SyncItem) grid.getAdapter().getItem(0)).getAttachment() == MediaType.IMAGE ? 0 : 1;

        grid.getAdapter().getView(photo, null, grid).findViewById(R.id.file_field_preview).performClick();
        // The preview click starts the slideshow; the test builds that activity from the recorded
        // start intent.
        ImageSlideShowActivity slideshow = Robolectric.buildActivity(ImageSlideShowActivity.class,
                Shadows.shadowOf(draft.host).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = slideshow.findViewById(R.id.image_slideshow_pager);
        // instantiateItem creates the fragment for page 0 so its image view can be checked.
        ImageView shown = ((ImageSlideshowFragment) pager.getAdapter().instantiateItem(pager, 0)).getView()
                .findViewById(R.id.image_slideshow_image_view);
        // The photo itself (8 x 8), not a bitmap of a missing file.
        Fields.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 8);

        grid.getAdapter().getView(1 - photo, null, grid).findViewById(R.id.file_field_play_video).performClick();
        // The video click records an activity request on the host; replaying it through
        // launchActivity on a form screen yields the intent that starts the player.
        FormsPageActivity formScreen = Robolectric.buildActivity(FormsPageActivity.class).get();
        CustomFormHelper.launchActivity(formScreen, draft.host.openedType, draft.host.openedParams);
        Intent play = Shadows.shadowOf(formScreen).getNextStartedActivityForResult().intent;
        VideoView player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get()
                .findViewById(R.id.video_view);
        Fields.waitFor(player::isPlaying);
        // The player's Uri must point at a plain file holding exactly the captured bytes, restored
        // from the encrypted store.
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(Shadows.shadowOf(player).getVideoURIString()).getPath()).toPath()));
    }

    @Test
    public void reopenedDraftShowsItsDrawingOnceItIsEncryptedAtRest() throws Exception {
        DeviceKeyStore.install();
        // A required drawing field with id "d", opened through the same controllers as the file
        // field.
        String field = "{\"odata.type\":\"DrawingField\",\"Id\":\"d\",\"Name\":\"Sketch\",\"Order\":1,\"IsRequired\":true}";
        Fields sketch = openFileField(field, null, FormMode.NEW);
        FileUtils.createRootFolders();
        sketch.find(R.id.drawing_field_parent).performClick();
        // The drawing screen is requested asynchronously, so the test polls for DRAWING_ACTIVITY.
        Fields.waitFor(() -> sketch.host.openedType == ActivityType.DRAWING_ACTIVITY);
        DrawingActivity canvas = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(sketch.host, DrawingActivity.class).putExtras(sketch.host.openedParams)).setup().get();
        canvas.findViewById(R.id.drawing_done).performClick();
        FieldResultTest.deliver(sketch, "d", FieldResultTest.result(canvas));
        // drawingFilePath names the drawn file; its bytes are kept to compare after the round
        // trip.
        String drawn = sketch.host.openedParams.getString("drawingFilePath");
        byte[] png = Files.readAllBytes(new File(drawn).toPath());
        String values = savedAndUploaded(sketch, "d");

        Fields draft = openFileField(field, values, FormMode.PROGRESS);
        ImageView preview = draft.find(R.id.drawing_preview);
        // After reopening, the preview must become visible and the plain file must reappear at the
        // same path with the same bytes, restored from its encrypted copy.
        Fields.waitFor(() -> preview.getVisibility() == View.VISIBLE && new File(drawn).exists());
        assertArrayEquals(png, Files.readAllBytes(new File(drawn).toPath()));
    }

    @Test
    public void videoIsRecordedForAtMostTenMinutes() throws Exception {
        Fields files = openFileField();
        grantAndCapture(files, "Record a video", ActivityType.VIDEO_CAPTURE_ACTIVITY);
        // The video capture is requested with a duration limit of 10, the ten minutes named by the
        // test.
        assertEquals(10, files.host.openedParams.getInt("videoFieldMaxDurationLimit"));

        captured(files, files.host.openedParams.getParcelable("videoFieldNewFileName"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Fields.waitFor(() -> attachments(files) == 1);
        // A recorded video is saved under a name ending in .mp4.
        assertTrue(((FileListData) files.save()).getValue().get(0).getFileName().endsWith(".mp4"));
    }
}
