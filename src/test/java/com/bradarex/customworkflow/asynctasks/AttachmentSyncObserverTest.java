/*
 * Checks the download of a template image that the device does not hold yet. The test stores a
 * file in the local file store, points the embedded image fields on the first page of the
 * "wt-field-types" template at it, then syncs workflows and templates so the local rows carry the
 * new link. TemplateFileSync then downloads the file while the callback records each state it
 * reports. A second step gives AttachmentSyncObserver a row copy with a stale state and checks
 * which state it reports.
 */
package com.bradarex.customworkflow.asynctasks;

import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.SyncTestSupport;
import com.bradarex.customworkflow.backend.TemplateFileSync;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.pelvaro.sharefile.api.LocalStore;

import io.swagger.client.model.EmbeddedImageField;
import io.swagger.client.model.Field;
import io.swagger.client.model.FormSubmissionTrigger;
import io.swagger.client.model.SFItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bradarex.customworkflow.backend.SyncTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A template's image that is not on the device yet is downloaded when the form needs it, and each
 * state it passes through is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentSyncObserverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SyncTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Each test starts the sync support in its own fresh temporary folder and stops it in
        // tearDown.
        support = SyncTestSupport.start(tmp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    @Test
    public void aTemplateImageIsDownloadedWhenNeededAndItsStatesReported() throws Exception {
        // The file goes into a new "Images" folder, and the id that putFile returns becomes both
        // the image's id and part of its URL.
        String fileId = LocalStore.putFile(LocalStore.createFolder(null, "Images"), "plan.png",
                new ByteArrayInputStream("png bytes".getBytes("UTF-8")));
        // Only the fields of the template's first page are scanned, and each EmbeddedImageField
        // among them is given the new file.
        for (Field field : ((FormSubmissionTrigger) support.server.getTemplate("wt-field-types").getTrigger())
                .getForm().getPages().get(0).getFields()) {
            if (field instanceof EmbeddedImageField) {
                SFItem image = ((EmbeddedImageField) field).getConfig().getImage();
                image.setId(fileId);
                image.setUrl("https://acme.sf-api.example/sf/v3/Items(" + fileId + ")");
            }
        }
        // The sync runs after the template is edited, so the local template rows pick up the
        // changed image link.
        SyncEngine.getInstance().pullOnlyWorkflows();
        SyncEngine.getInstance().syncTemplateEntities();
        final List<BaseEntity.SyncState> states = new ArrayList<>();
        // A one-element array lets the anonymous callback keep the last entity it was given, since
        // it can only capture final locals.
        final BaseEntity[] reported = new BaseEntity[1];

        TemplateFileSync.getInstance().download("plan.png", "form-field-types", new TemplateFileSync.TemplateFileCallback() {
            @Override
            public void onResult(BaseEntity entity) {
                states.add(entity.getSyncState());
                reported[0] = entity;
            }
        });

        await("the image download", () -> states.contains(BaseEntity.SyncState.DONE));
        // The callback fires exactly twice and in this order; an extra state, or DONE without the
        // in-progress state before it, fails the check.
        assertEquals(Arrays.asList(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS, BaseEntity.SyncState.DONE), states);
        assertTrue(EncryptionPaths.hasLocalCopy(reported[0].getFullPath()));

        // A copy read while the download ran still says so: the state the row has now is reported.
        reported[0].setSyncState(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS);
        states.clear();
        new AttachmentSyncObserver((state, path) -> states.add(state)).observeSync(RuntimeEnvironment.getApplication(), reported[0]);
        // The observer's report is delivered on the main looper, so it is idled before the
        // recorded states are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(BaseEntity.SyncState.DONE), states);
    }
}
