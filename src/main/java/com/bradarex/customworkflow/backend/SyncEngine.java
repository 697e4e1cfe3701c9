package com.bradarex.customworkflow.backend;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.asynctasks.UpsyncScheduler;
import com.bradarex.customworkflow.backend.task.FileDownloadTask;
import com.bradarex.customworkflow.controller.AccountController;
import com.bradarex.customworkflow.controller.WorkflowModeHolder;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.FormsBaseEntityDao;
import com.bradarex.customworkflow.database.dao.FormsDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.dao.WorkflowsDao;
import com.bradarex.customworkflow.database.model.Account;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.BaseEntity.SyncState;
import com.bradarex.customworkflow.database.model.FileBaseEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.exception.AuthenticationException;
import com.bradarex.customworkflow.exception.DBException;
import com.bradarex.customworkflow.exception.InvalidConfigException;
import com.bradarex.customworkflow.exception.ServerException;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.FormHelper;
import com.bradarex.customworkflow.helpers.FormSyncHelper;
import com.bradarex.customworkflow.model.EntityType;
import com.bradarex.customworkflow.notifications.push.ExpiringPayload;
import com.bradarex.customworkflow.notifications.push.PushPayload;
import com.bradarex.customworkflow.notifications.push.ScheduledPayload;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.NetworkUtils;

import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowInstance;
import io.swagger.client.model.WorkflowTemplate;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Keeps the local tables in step with the workflow server: pulls workflows and submissions page by
 * page, downloads template and form bodies and files, saves drafts and uploads attachments, deletes
 * and favourites on the server, and stores what a push notification names. Runs on background
 * threads unless a method says otherwise.
 */
public class SyncEngine {

    private static final Logger logger = Logger.forClass(SyncEngine.class);

    /**
     * Retries of a download or a draft save stop at this count, as in FormSubmitTask.
     */
    private static final int MAX_RETRIES = 3;

    private final Object saveLock = new Object();

    private static class InstanceHolder {
        private static final SyncEngine INSTANCE = new SyncEngine();
    }

    public static SyncEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharefileWorkflowBackend backend() {
        return SharefileWorkflowBackend.create();
    }

    /**
     * Pulls every page of published workflows, stores them by server id, creates the template row
     * each one needs, and removes workflows the server no longer lists.
     */
    public void pullOnlyWorkflows() throws AuthenticationException, ServerException, DBException {
        checkAuthorized();
        SharefileWorkflowBackend backend = backend();
        Set<String> serverIds = new HashSet<>();
        EntityBatch batch = new EntityBatch();
        do {
            backend.addListener(batch);
            if (batch.getEntities() == null) {
                // A failed page stops the pull before anything is removed locally.
                throw new ServerException(new IllegalStateException("Workflow page could not be fetched"));
            }
            for (BaseEntity entity : batch.getEntities()) {
                WorkflowEntity workflow = (WorkflowEntity) entity;
                serverIds.add(workflow.getServerId());
                storeWorkflow(workflow);
                createTemplateRow(workflow);
            }
        } while (!TextUtils.isEmpty(batch.getLabel()));
        removeWorkflowsNotIn(serverIds);
    }

    /**
     * The workflow list carries each workflow's favourite flag, so favourites come with the same
     * pull.
     */
    public void pullFavouriteWorkflows() throws AuthenticationException, ServerException, DBException {
        pullOnlyWorkflows();
    }

    /**
     * Inserts a new workflow or overwrites the stored one; a favourite change not yet sent to the
     * server is kept. Returns the local row id.
     */
    private long storeWorkflow(WorkflowEntity workflow) throws DBException {
        WorkflowsDao dao = WorkflowsDao.getInstance();
        BaseEntity local = dao.findByServerId(workflow.getServerId());
        if (local == null) {
            workflow.setSyncState(SyncState.DONE);
            long id = dao.insert(workflow);
            if (id < 0) {
                throw new DBException("Error inserting workflow " + workflow.getServerId());
            }
            workflow.setId(id);
        } else {
            workflow.setId(local.getId());
            if (local.getSyncState() == SyncState.UPSYNC_FAVORITE) {
                workflow.setIsFavorite(((WorkflowEntity) local).getIsFavourite());
                workflow.setSyncState(SyncState.UPSYNC_FAVORITE);
            } else {
                workflow.setSyncState(SyncState.DONE);
            }
            dao.update(workflow);
        }
        return workflow.getId();
    }

    /**
     * Gives the workflow's form a template row (title and field types, body still to download), or
     * marks an existing one for its current field types. Templates with field types the app does
     * not support are stored as UNSUPPORTED_FIELDS and never downloaded.
     */
    private void createTemplateRow(WorkflowEntity workflow) throws DBException {
        String fields = workflow.getTemplateFields();
        boolean unsupported = !TextUtils.isEmpty(fields) && FormHelper.hasUnsupportedFields(fields);
        TemplatesDao dao = TemplatesDao.getInstance();
        List<BaseEntity> templates = dao.query("serverId = ?", new String[]{workflow.getServerTemplateId()}, null);
        if (templates.isEmpty()) {
            TemplateEntity template = new TemplateEntity();
            template.setServerId(workflow.getServerTemplateId());
            template.setTitle(workflow.getTemplateName());
            template.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
            template.setTemplateFields(fields);
            template.setSyncState(unsupported ? SyncState.UNSUPPORTED_FIELDS : SyncState.DOWNSYNC);
            template.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
            if (!FormSyncHelper.insertFormEntity(EntityType.TEMPLATE_ENTITY, dao, template)) {
                throw new DBException("Error inserting template " + workflow.getServerTemplateId());
            }
        } else {
            for (BaseEntity entity : templates) {
                TemplateEntity template = (TemplateEntity) entity;
                boolean wasUnsupported = template.getSyncState() == SyncState.UNSUPPORTED_FIELDS;
                if (wasUnsupported == unsupported && !template.getDeletedOnServer()) {
                    continue;
                }
                if (wasUnsupported != unsupported) {
                    template.setSyncState(unsupported ? SyncState.UNSUPPORTED_FIELDS : SyncState.DOWNSYNC);
                    template.setRetryCount(0);
                    template.setTemplateFields(fields);
                }
                template.setDeletedOnServer(false);
                dao.updatePartial(template, Arrays.asList("syncState", "retryCount", "templateFields", "deletedOnServer"));
            }
        }
    }

    /**
     * Deletes workflows the server no longer lists and flags templates no workflow uses any more
     * as deleted on the server (forms made from them keep their template).
     */
    private void removeWorkflowsNotIn(Set<String> serverIds) {
        WorkflowsDao workflowsDao = WorkflowsDao.getInstance();
        for (BaseEntity entity : workflowsDao.getAll()) {
            if (!serverIds.contains(((WorkflowEntity) entity).getServerId())) {
                logger.detail("SyncEngine", "Workflow removed on server: " + ((WorkflowEntity) entity).getTitle());
                workflowsDao.delete(entity);
            }
        }
        List<String> usedTemplateIds = workflowsDao.getServerTemplateIds();
        TemplatesDao templatesDao = TemplatesDao.getInstance();
        for (BaseEntity entity : templatesDao.getAll()) {
            TemplateEntity template = (TemplateEntity) entity;
            if (!usedTemplateIds.contains(template.getServerId()) && !template.getDeletedOnServer()) {
                template.setDeletedOnServer(true);
                templatesDao.updatePartial(template, Arrays.asList("deletedOnServer"));
            }
        }
    }

    /**
     * Marks a workflow as (un)favourite and leaves it for the upsync to send. Called on the UI
     * thread; true when the row changed.
     */
    public boolean setFavourite(boolean favourite, long workflowId) {
        WorkflowsDao dao = WorkflowsDao.getInstance();
        WorkflowEntity workflow = (WorkflowEntity) dao.getById(workflowId);
        if (workflow == null) {
            logger.error("SyncEngine", "No workflow to set favourite: " + workflowId);
            return false;
        }
        workflow.setIsFavorite(favourite);
        workflow.setSyncState(SyncState.UPSYNC_FAVORITE);
        boolean changed = dao.update(workflow) > 0;
        if (changed) {
            UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());
        }
        return changed;
    }

    public void pullInProgressForms() throws AuthenticationException, ServerException, DBException {
        pullForms(FormsEntity.FormType.IN_PROGRESS);
    }

    public void pullSubmittedForms() throws AuthenticationException, ServerException, DBException {
        pullForms(FormsEntity.FormType.SUBMITTED);
    }

    /**
     * Pulls every page of the user's submissions of one type. New ones are inserted with their body
     * still to download; changed ones are marked for download unless a local change waits for
     * upload; local forms of that type the server no longer has are removed.
     */
    private void pullForms(FormsEntity.FormType formType) throws AuthenticationException, ServerException, DBException {
        checkAuthorized();
        SharefileWorkflowBackend backend = backend();
        FormsDao dao = FormsDao.getInstance();
        Set<String> serverIds = new HashSet<>();
        EntityBatch batch = new EntityBatch();
        do {
            if (formType == FormsEntity.FormType.IN_PROGRESS) {
                backend.fetchInProgressSubmissions(batch);
            } else {
                backend.fetchSubmittedSubmissions(batch);
            }
            if (batch.getEntities() == null) {
                throw new ServerException(new IllegalStateException("Submission page could not be fetched"));
            }
            for (BaseEntity entity : batch.getEntities()) {
                FormsEntity serverForm = (FormsEntity) entity;
                serverIds.add(serverForm.getServerId());
                storeForm(serverForm, dao);
            }
        } while (!TextUtils.isEmpty(batch.getLabel()));

        List<BaseEntity> localForms = dao.query("formType = ?", new String[]{formType.getValueString()}, null);
        for (BaseEntity entity : localForms) {
            FormsEntity local = (FormsEntity) entity;
            if (!TextUtils.isEmpty(local.getServerId()) && !serverIds.contains(local.getServerId())
                    && !isUpsyncPending(local)) {
                logger.detail("SyncEngine", "Form removed on server: " + local.getTitle());
                deleteLocalForm(local, dao);
            }
        }
    }

    /**
     * Stores one listed submission; returns the local form.
     */
    private FormsEntity storeForm(FormsEntity serverForm, FormsDao dao) throws DBException {
        FormsEntity local = (FormsEntity) dao.findByServerId(serverForm.getServerId());
        if (local == null) {
            serverForm.setSyncState(FormSyncHelper.resolveSyncState(serverForm));
            if (!FormSyncHelper.insertFormEntity(EntityType.FORMS_ENTITY, dao, serverForm)) {
                throw new DBException("Error inserting form " + serverForm.getServerId());
            }
            return serverForm;
        }
        // Only the submit states the server decides (disabled, finalized) count as a change.
        boolean serverStateChanged = isServerSubmitState(serverForm.getSubmitState()) != isServerSubmitState(local.getSubmitState())
                || (isServerSubmitState(local.getSubmitState()) && serverForm.getSubmitState() != local.getSubmitState());
        boolean changed = serverForm.getVersion() > local.getVersion()
                || serverForm.getServerEditDate() > local.getServerEditDate()
                || serverForm.getFormType() != local.getFormType()
                || serverStateChanged;
        if (changed && !isUpsyncPending(local) && local.getSyncState() != SyncState.UNSUPPORTED_FIELDS) {
            local.setFormType(serverForm.getFormType());
            if (serverStateChanged) {
                local.setSubmitState(serverForm.getSubmitState());
            }
            local.setSyncState(SyncState.DOWNSYNC);
            local.setRetryCount(0);
            dao.updatePartial(local, Arrays.asList("formType", "submitState", "syncState", "retryCount"));
        }
        return local;
    }

    private static boolean isServerSubmitState(SubmitState state) {
        return state == SubmitState.DISABLED || state == SubmitState.DO_NOT_SUBMIT;
    }

    private boolean isUpsyncPending(FormsEntity form) {
        SyncState state = form.getSyncState();
        return state == SyncState.UPSYNC || state == SyncState.UPSYNC_IN_PROGRESS
                || state == SyncState.UPSYNC_ERROR || form.isEditing()
                || (form.getSubmitState().getValue() >= SubmitState.ONE.getValue()
                    && form.getSubmitState().getValue() < SubmitState.FOUR.getValue());
    }

    private void deleteLocalForm(FormsEntity form, FormsBaseEntityDao dao) {
        FormSyncHelper.deleteFormFolders(form);
        FormFilesDao.getInstance().deleteWhere("parentId = ?", new String[]{form.getIdString()});
        dao.delete(form);
    }

    /**
     * Downloads the bodies of templates still waiting for them; a body whose field types the app
     * does not support leaves the template UNSUPPORTED_FIELDS.
     */
    public void syncTemplateEntities() {
        SharefileWorkflowBackend backend = backend();
        TemplatesDao dao = TemplatesDao.getInstance();
        for (BaseEntity entity : pendingDownloads(dao, null)) {
            if (FormSyncHelper.downloadFormBody(backend, EntityType.TEMPLATE_ENTITY, dao, entity)) {
                markIfUnsupported(entity);
            }
        }
    }

    /**
     * A stored template whose field types the app does not support is marked UNSUPPORTED_FIELDS.
     */
    private void markIfUnsupported(BaseEntity template) {
        String fields = ((TemplateEntity) template).getTemplateFields();
        if (!TextUtils.isEmpty(fields) && FormHelper.hasUnsupportedFields(fields)) {
            template.setSyncState(SyncState.UNSUPPORTED_FIELDS);
            TemplatesDao.getInstance().updatePartial(template, Arrays.asList("syncState"));
        }
    }

    public void syncInProgressFormEntities() {
        syncFormEntities(FormsEntity.FormType.IN_PROGRESS);
    }

    public void syncSubmittedFormEntities() {
        syncFormEntities(FormsEntity.FormType.SUBMITTED);
    }

    /**
     * Downloads the bodies (and file rows) of forms of one type that wait for them, after making
     * sure their template is stored. Forms of an unsupported template are not downloaded.
     */
    private void syncFormEntities(FormsEntity.FormType formType) {
        SharefileWorkflowBackend backend = backend();
        FormsDao dao = FormsDao.getInstance();
        for (BaseEntity entity : pendingDownloads(dao, formType)) {
            downloadForm(backend, (FormsEntity) entity, dao);
        }
    }

    private boolean downloadForm(SharefileWorkflowBackend backend, FormsEntity form, FormsDao dao) {
        ensureTemplateExists(form.getServerTemplateId());
        if (FormSyncHelper.resolveSyncState(form) == SyncState.UNSUPPORTED_FIELDS) {
            form.setSyncState(SyncState.UNSUPPORTED_FIELDS);
            dao.updatePartial(form, Arrays.asList("syncState"));
            return false;
        }
        return FormSyncHelper.downloadFormBody(backend, EntityType.FORMS_ENTITY, dao, form);
    }

    private List<BaseEntity> pendingDownloads(BaseEntityDao dao, FormsEntity.FormType formType) {
        String where = "(syncState = ? OR syncState = ?) AND retryCount < ?";
        List<String> args = new ArrayList<>(Arrays.asList(SyncState.DOWNSYNC.getSyncStateString(),
                SyncState.DOWNSYNC_ERROR.getSyncStateString(), String.valueOf(MAX_RETRIES)));
        if (formType != null) {
            where += " AND formType = ?";
            args.add(formType.getValueString());
        }
        return dao.query(where, args.toArray(new String[0]), null);
    }

    /**
     * Stores the template with the given server id, with its body, when no row holds it yet.
     * Synchronous, for background threads.
     */
    public void ensureTemplateExists(String serverTemplateId) {
        if (TextUtils.isEmpty(serverTemplateId)) {
            return;
        }
        List<BaseEntity> templates = TemplatesDao.getInstance()
                .query("serverId = ?", new String[]{serverTemplateId}, null);
        if (templates.isEmpty()) {
            BaseEntity template = FormSyncHelper.saveDownloadedTemplate(
                    backend().findEntityByServerFileName(serverTemplateId));
            if (template != null) {
                markIfUnsupported(template);
            }
        }
    }

    /**
     * Retries the downloads of template files that failed.
     */
    public void retryTemplateFileSync() throws InvalidConfigException {
        Account account = requireAccount();
        TemplateFilesDao dao = TemplateFilesDao.getInstance();
        for (BaseEntity file : dao.query("syncState = ? AND retryCount < ?",
                new String[]{SyncState.DOWNSYNC_ERROR.getSyncStateString(), String.valueOf(MAX_RETRIES)}, null)) {
            startDownload(file, dao, account);
        }
    }

    /**
     * Retries the downloads of form files that failed, downloads new ones when the user's
     * auto-download setting allows it on this network, and retries the uploads of those that
     * could not be sent.
     */
    public void retryFormFileSync() throws InvalidConfigException {
        Account account = requireAccount();
        FormFilesDao dao = FormFilesDao.getInstance();
        for (BaseEntity file : dao.query("syncState = ? AND retryCount < ?",
                new String[]{SyncState.DOWNSYNC_ERROR.getSyncStateString(), String.valueOf(MAX_RETRIES)}, null)) {
            startDownload(file, dao, account);
        }
        if (NetworkUtils.isNetworkAllowed(SecureForm.getAppContext())) {
            for (BaseEntity file : dao.query("syncState = ?", new String[]{SyncState.DOWNSYNC.getSyncStateString()}, null)) {
                startDownload(file, dao, account);
            }
        }
        for (BaseEntity file : dao.query("syncState = ? AND retryCount < ?",
                new String[]{SyncState.UPSYNC_ERROR.getSyncStateString(), String.valueOf(MAX_RETRIES)}, null)) {
            syncFileEntity(file, dao);
        }
    }

    private void startDownload(final BaseEntity file, BaseEntityDao dao, Account account) {
        new FileDownloadTask(file, dao, new PriorityTask.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                logger.detail("SyncEngine", "File downloaded: " + file.getServerFileName());
            }

            @Override
            public void onError(Exception exception) {
                logger.error("SyncEngine", "File download failed: " + file.getServerFileName());
            }
        }, account.getApiControlPlane()).executeDefault();
    }

    /**
     * Uploads a form file into its form's server folder. A file whose form has no folder yet stays
     * in UPSYNC until the form is created on the server.
     */
    public void syncFileEntity(BaseEntity file, BaseEntityDao dao) {
        BaseEntity stored = dao.getById(file.getId());
        if (stored == null) {
            logger.error("SyncEngine", "File row not found: " + file.getServerFileName());
            return;
        }
        FormsEntity parent = (FormsEntity) FormsDao.getInstance().getById(((FileBaseEntity) stored).getParentId());
        Account account = AccountController.getInstance().getCurrentAccount();
        if (parent == null || TextUtils.isEmpty(parent.getUrl()) || account == null) {
            logger.detail("SyncEngine", "Upload waits for the form folder: " + stored.getServerFileName());
            return;
        }
        FileUpsyncEngine.getInstance().uploadFile(stored, null, URI.create(parent.getUrl()),
                parent.getItemId(), account.getApiControlPlane());
    }

    /**
     * Sends what a content URI names: a form file is uploaded; a draft form is created on the
     * server if needed, its attachments uploaded, then its content saved as a draft; a form marked
     * for deletion is deleted. The flag is
     * true when an attachment upload of the form has just finished, which continues a save
     * already in progress.
     */
    public void handleContentUri(Uri uri, boolean attachmentFinished) {
        long id = ContentUris.parseId(uri);
        if (uri.getPathSegments().get(0).equals(FormFilesDao.getInstance().getContentUri().getLastPathSegment())) {
            BaseEntity file = FormFilesDao.getInstance().getById(id);
            if (file != null) {
                syncFileEntity(file, FormFilesDao.getInstance());
            }
            return;
        }
        synchronized (saveLock) {
            FormsDao dao = FormsDao.getInstance();
            FormsEntity form = (FormsEntity) dao.getById(id);
            if (form == null) {
                logger.error("SyncEngine", "No form for " + uri);
                return;
            }
            if (form.isMarkedForDelete()) {
                deleteMarkedFormEntity(form, dao);
                return;
            }
            if (form.getFormType() == FormsEntity.FormType.SUBMITTED) {
                // Submitted forms go through FormSubmitTask.
                return;
            }
            saveDraft(form, dao, attachmentFinished);
        }
    }

    private void saveDraft(FormsEntity form, FormsDao dao, boolean attachmentFinished) {
        SyncState state = form.getSyncState();
        boolean resume = attachmentFinished && state == SyncState.UPSYNC_IN_PROGRESS;
        if (form.getSubmitState() == SubmitState.DISABLED
                || !(resume || state == SyncState.UPSYNC || state == SyncState.UPSYNC_ERROR)
                || (!resume && form.getRetryCount() >= MAX_RETRIES)) {
            return;
        }
        if (!resume) {
            form.setRetryCount(form.getRetryCount() + 1);
        }
        form.setSyncState(SyncState.UPSYNC_IN_PROGRESS);
        dao.updatePartial(form, Arrays.asList("syncState", "retryCount"));

        SharefileWorkflowBackend backend = backend();
        if (TextUtils.isEmpty(form.getUrl()) && !createOnServer(form, backend, dao)) {
            return;
        }

        List<BaseEntity> done = new ArrayList<>();
        boolean pending = false;
        FormFilesDao filesDao = FormFilesDao.getInstance();
        for (BaseEntity child : filesDao.query("parentId = ?", new String[]{form.getIdString()}, null)) {
            SyncState childState = child.getSyncState();
            if (childState == SyncState.UPSYNC || childState == SyncState.UPSYNC_ERROR) {
                pending = true;
                syncFileEntity(child, filesDao);
            } else if (childState == SyncState.UPSYNC_IN_PROGRESS) {
                pending = true;
            } else if (childState == SyncState.DONE) {
                done.add(child);
            }
        }
        if (pending) {
            // The last upload to finish calls back here with the flag set.
            return;
        }
        if (!done.isEmpty()) {
            backend.updateEntityWithChildren(form, done);
        }
        if (backend.updateSubmissionState(form, Submission.StateEnum.DRAFT)) {
            form.setAllSuccess();
            dao.updatePartial(form, Arrays.asList("syncState", "errorCode", "retryCount"));
        } else if (form.getSubmitState() != SubmitState.DISABLED) {
            form.setSyncState(SyncState.UPSYNC_ERROR);
            dao.updatePartial(form, Arrays.asList("syncState"));
        }
    }

    /**
     * Creates the submission on the server (as FormSubmitTask's first step) and stores its ids.
     */
    private boolean createOnServer(FormsEntity form, SharefileWorkflowBackend backend, FormsDao dao) {
        String templateIdBefore = form.getServerTemplateId();
        backend.cancelEntity(form);
        if (form.getSubmitState() == SubmitState.DISABLED) {
            form.setSyncState(SyncState.NONE);
            dao.updatePartial(form, Arrays.asList("submitState", "syncState"));
            return false;
        }
        if (TextUtils.isEmpty(form.getUrl())) {
            form.setSyncState(SyncState.UPSYNC_ERROR);
            dao.updatePartial(form, Arrays.asList("syncState"));
            return false;
        }
        List<String> columns = new ArrayList<>(Arrays.asList("serverId", "version", "serverEditDate", "itemId", "url"));
        if (TextUtils.isEmpty(templateIdBefore) || !templateIdBefore.equals(form.getServerTemplateId())) {
            ensureTemplateExists(form.getServerTemplateId());
            columns.add("templateId");
        }
        dao.updatePartial(form, columns);
        return true;
    }

    /**
     * Deletes a form marked for deletion: on the server first when it is there, then its folders,
     * its file rows and its row. A failed server delete keeps the form marked for the next upsync.
     */
    public void deleteMarkedFormEntity(BaseEntity entity, FormsBaseEntityDao dao) {
        FormsEntity form = (FormsEntity) entity;
        if (!TextUtils.isEmpty(form.getServerId()) && !backend().submitEntity(form)) {
            logger.error("SyncEngine", "Server delete failed, kept for retry: " + form.getTitle());
            return;
        }
        deleteLocalForm(form, dao);
    }

    /**
     * Marks the given forms for deletion and starts an upsync that deletes them; true when any row
     * changed.
     */
    public boolean markFormsForDelete(List<Long> ids, FormsDao dao) {
        boolean changed = false;
        for (Long id : ids) {
            FormsEntity form = (FormsEntity) dao.getById(id);
            if (form != null) {
                form.setMarkedForDelete(true);
                form.setSyncState(SyncState.UPSYNC);
                changed |= dao.updatePartial(form, Arrays.asList("markedForDelete", "syncState")) > 0;
            }
        }
        if (changed) {
            UpsyncScheduler.getInstance().startUpsync(SecureForm.getAppContext());
        }
        return changed;
    }

    /**
     * After a restart nothing is uploading or downloading: rows left in the given in-progress
     * state are marked as failed so they are retried.
     */
    public void recoverInconsistentEntities(SyncState state) {
        SyncState failed;
        if (state == SyncState.UPSYNC_IN_PROGRESS) {
            failed = SyncState.UPSYNC_ERROR;
        } else if (state == SyncState.DOWNSYNC_IN_PROGRESS) {
            failed = SyncState.DOWNSYNC_ERROR;
        } else {
            return;
        }
        BaseEntityDao[] daos = {FormsDao.getInstance(), FormFilesDao.getInstance(),
                TemplatesDao.getInstance(), TemplateFilesDao.getInstance()};
        for (BaseEntityDao dao : daos) {
            for (BaseEntity entity : dao.query("syncState = ?", new String[]{state.getSyncStateString()}, null)) {
                entity.setSyncState(failed);
                dao.updatePartial(entity, Arrays.asList("syncState"));
            }
        }
    }

    /**
     * Stores the workflow a "new workflow" push names, with its template. The payload holds the
     * workflow title and, as its scheduled time, the local workflow row id; null when the workflow
     * cannot be fetched (e.g. removed meanwhile).
     */
    public PushPayload handleWorkflowPush(String templateId, String formId) {
        WorkflowTemplate template = backend().createWorkflowTemplate(templateId, false);
        WorkflowEntity workflow = (WorkflowEntity) new ServerModelMapper().toWorkflowEntity(template);
        if (workflow == null) {
            return null;
        }
        try {
            long localId = storeWorkflow(workflow);
            createTemplateRow(workflow);
            ensureTemplateDownloaded(TextUtils.isEmpty(formId) ? workflow.getServerTemplateId() : formId);
            ScheduledPayload payload = new ScheduledPayload();
            payload.setValue(workflow.getTitle());
            payload.setScheduledTime(localId);
            return payload;
        } catch (DBException e) {
            logger.error("SyncEngine", "Error storing pushed workflow " + templateId);
            return null;
        }
    }

    private void ensureTemplateDownloaded(String serverTemplateId) {
        TemplatesDao dao = TemplatesDao.getInstance();
        for (BaseEntity template : dao.query("serverId = ? AND (syncState = ? OR syncState = ?)",
                new String[]{serverTemplateId, SyncState.DOWNSYNC.getSyncStateString(),
                        SyncState.DOWNSYNC_ERROR.getSyncStateString()}, null)) {
            FormSyncHelper.downloadFormBody(backend(), EntityType.TEMPLATE_ENTITY, dao, template);
        }
    }

    /**
     * Stores the submission of the workflow instance an approval push names, with its body. The
     * payload holds the form title and, as its expiry, the local form row id; null when the
     * instance or its submission cannot be fetched.
     */
    public PushPayload handleSubmissionPush(String instanceId) {
        SharefileWorkflowBackend backend = backend();
        WorkflowInstance instance = backend.getWorkflowInstance(instanceId);
        if (instance == null || instance.getTriggerData() == null || instance.getTriggerData().getSubmission() == null) {
            return null;
        }
        FormsEntity serverForm = (FormsEntity) new ServerModelMapper().toFormsEntity(instance.getTriggerData().getSubmission());
        if (serverForm == null) {
            return null;
        }
        try {
            FormsDao dao = FormsDao.getInstance();
            FormsEntity form = storeForm(serverForm, dao);
            if (form.getSyncState() == SyncState.DOWNSYNC || form.getSyncState() == SyncState.DOWNSYNC_ERROR
                    || form.getSyncState() == SyncState.DONE) {
                form.setSyncState(SyncState.DOWNSYNC);
                downloadForm(backend, form, dao);
            }
            ExpiringPayload payload = new ExpiringPayload();
            payload.setValue(form.getTitle());
            payload.setExpiry(form.getId());
            return payload;
        } catch (DBException e) {
            logger.error("SyncEngine", "Error storing pushed submission of instance " + instanceId);
            return null;
        }
    }

    private void checkAuthorized() throws AuthenticationException {
        if (WorkflowModeHolder.getInstance().getMode() == AuthState.UNAUTHORIZED) {
            throw new AuthenticationException(new IllegalStateException("Session is not authorized"));
        }
    }

    private Account requireAccount() throws InvalidConfigException {
        Account account = AccountController.getInstance().getCurrentAccount();
        if (account == null) {
            throw new InvalidConfigException();
        }
        return account;
    }
}
