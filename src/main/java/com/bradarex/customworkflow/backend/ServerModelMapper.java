/*
 * Converts server models from the generated API client (workflow templates, form templates and
 * submissions) into local database entities. It also pulls out the files those models reference as
 * child entities that are waiting to be downloaded. Template and submission extraction parse the
 * entity's stored JSON body with a single shared parser. Each file reference becomes a new record
 * that points back to its parent's id and gets a fresh UUID as its local name. Most mappers log an
 * error and return null when given null input or an unsupported state.
 */
package com.bradarex.customworkflow.backend;

import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.TemplateFilesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.TemplateEntity;
import com.bradarex.customworkflow.database.model.TemplateFileEntity;
import com.bradarex.customworkflow.database.model.WorkflowEntity;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.helpers.FileTypeHelper;
import com.bradarex.customworkflow.helpers.FormSyncHelper;
import com.bradarex.customworkflow.parsing.FormParser;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;
import com.bradarex.customworkflow.utils.FileUtils;

import io.swagger.client.JSON;
import io.swagger.client.model.ApprovalContext;
import io.swagger.client.model.Data;
import io.swagger.client.model.DrawingField;
import io.swagger.client.model.DrawingFieldConfig;
import io.swagger.client.model.EmbeddedImageField;
import io.swagger.client.model.EmbeddedImageFieldConfig;
import io.swagger.client.model.Field;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.Form;
import io.swagger.client.model.FormConfig;
import io.swagger.client.model.FormSubmissionTrigger;
import io.swagger.client.model.Page;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.Submission;
import io.swagger.client.model.WorkflowInstance;
import io.swagger.client.model.WorkflowTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ServerModelMapper {

    private final static Logger logger = Logger.forClass(ServerModelMapper.class);
    private final FormFilesDao templateDao = FormFilesDao.getInstance();
    private final TemplateFilesDao formDao = TemplateFilesDao.getInstance();
    /**
     * The parser is built from the default session's API client, so stored bodies are read into
     * the same model classes the API returns. Both extraction methods use this one instance.
     */
    private JSON jsonParser = new JSON(ApiSession.createDefaultSession().getApiClient());

    //Extracts file objects from the template I.e embedded images
    public List<BaseEntity> extractTemplateFiles(BaseEntity entity) {
        // Null input returns an empty list. Any other entity must be a TemplateEntity, because of
        // the cast below. The result lists the logo first, then drawing backgrounds and embedded
        // images in page and field order.
        List<BaseEntity> templateFilesList = new ArrayList<>();
        if (entity != null) {
            templateFilesList = new ArrayList<>();
            TemplateEntity templateEntity = (TemplateEntity) entity;
            String formBody = templateEntity.getFormBody();
            // If the body is not held on the entity, it is read from the template's file on disk
            // and stored back on the entity, so later callers get it without another read.
            if(TextUtils.isEmpty(formBody)) {
                formBody = FileUtils.readFileContent(templateEntity.getFullPath());
                templateEntity.setFormBody(formBody);
            }
            // The whole form JSON is parsed so that its config and its pages can both be searched
            // for file references.
            Form formModel = jsonParser.deserialize(formBody, Form.class);
            //Add logo image to the list of template files that should be downloaded
            if(formModel.getConfig() != null) {
                // The logo is optional. A form with no config, or a config with no logo, adds
                // nothing at this step.
                SFItem logo = formModel.getConfig().getLogo();
                if(logo != null) {
                    TemplateFileEntity ent = createTemplateFile(templateEntity, logo);
                    if (ent != null) {
                        templateFilesList.add(ent);
                    }
                }
            }
            // Field images are added after the logo.
            List<BaseEntity> list = extractFormImageFiles(formModel, templateEntity);
            if (list != null) {
                templateFilesList.addAll(list);
            }
        }
        return templateFilesList;
    }

    //look through all of the form fields for image files.
    private List<BaseEntity> extractFormImageFiles(Form formModel, TemplateEntity templateEntity) {
        // Only two field kinds carry files: a drawing field gives its background and an
        // embedded-image field gives its image. Every other field type is skipped, and so is a
        // field whose config or item is null. For example, a form with three pages of plain text
        // fields returns an empty list.
        List<BaseEntity> templates = new ArrayList<>();
        List<Page> pages = formModel.getPages();
        if((pages != null) && (pages.size() > 0)){
            for(Page page : AppUtils.orEmptyList(pages)){
                List<Field> fields = page.getFields();
                if((fields != null) && (fields.size() > 0)){
                    for(Field field : AppUtils.orEmptyList(fields)){
                        if((field instanceof DrawingField)){
                            DrawingField drawingField = (DrawingField)field;
                            DrawingFieldConfig config = drawingField.getConfig();
                            if(config != null){
                                SFItem drawingBackground = config.getDrawingBackground();
                                if(drawingBackground != null){
                                    TemplateFileEntity entity = createTemplateFile(templateEntity,drawingBackground);
                                    if(entity != null){
                                        templates.add(entity);
                                    }
                                }
                            }
                        }
                        else if((field instanceof EmbeddedImageField)){
                            EmbeddedImageFieldConfig config = ((EmbeddedImageField)field).getConfig();
                            if(config != null){
                                SFItem image = config.getImage();
                                if(image != null) {
                                    TemplateFileEntity entity = createTemplateFile(templateEntity, image);
                                    if(entity != null){
                                        templates.add(entity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return templates;
    }


    /*
        This method doesn't pull template files body.
    */
    private TemplateFileEntity createTemplateFile(TemplateEntity templateEntity, SFItem item){
        // Only the server item's metadata is recorded: url, id, content hash and server file name.
        // A later download step can use these to fetch the file.
        TemplateFileEntity entity = new TemplateFileEntity();
        entity.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
        entity.setUrl(item.getUrl());
        entity.setItemId(item.getId());
        entity.setHash(item.getContentHash());
        entity.setServerFileName(item.getFileName());
        //download image manually
        entity.setSyncState(BaseEntity.SyncState.DOWNSYNC);
        // The error code and retry count start at the same values this class gives every new
        // entity it builds.
        entity.setErrorCode(-1);
        entity.setRetryCount(0);
        // The parent id links the file record to the row of the template it came from.
        entity.setParentId(templateEntity.getId());
        // The local name is a random UUID rather than the server file name, so two images with the
        // same server name in one template get different local files. The path is the template
        // files folder, then the template's local folder name, then the UUID.
        String uuid = FileNameUtils.generateUuid();
        entity.setLocalFileName(uuid);
        entity.setLocalFilePath(StoragePaths.templateFilesFolder + templateEntity.getLocalFolderName() + File.separator + entity.getLocalFileName());
        return entity;
    }


    //extracts files from the form submission data.
    public List<BaseEntity> extractSubmissionFiles(BaseEntity entity){
        // Returns an empty list, and logs an error, when the entity is null or the parsed
        // submission has no values. Otherwise the entity must be a FormsEntity whose form body
        // holds submission JSON.
        List<BaseEntity> formFilesList = new ArrayList<>();
        if(entity != null ) {
            FormsEntity formsEntity = (FormsEntity) entity;
            Submission parsedData = jsonParser.deserialize(formsEntity.getFormBody(), Submission.class);
            List<Data> fieldList = parsedData.getValues();
            if(fieldList != null) {
                for (Data data : AppUtils.orEmptyList(fieldList)) {
                    // Only file-list values point to files. Each item in such a value becomes one
                    // form file, so two file fields holding 2 and 3 items give 5 entities.
                    if (data instanceof FileListData) {
                        List<SFItem> list = ((FileListData) data).getValue();
                        if(list != null) {
                            List<FormFilesEntity> formFiles = createFormFiles(formsEntity, list);
                            if (formFiles != null) {
                                formFilesList.addAll(formFiles);
                            }
                        }
                    }
                }
            } else {
                logger.error("Server", "Field data is null",new String[]{});
            }

        }else{
            logger.error("Server","FormEntity is null",new String[]{});
        }

        return formFilesList;
    }



    private List<FormFilesEntity> createFormFiles(FormsEntity formsEntity, List<SFItem> list) {
        // Returns null, not an empty list, when the item list is null or empty. The caller checks
        // for null before adding the results.
        List<FormFilesEntity> formFilesEntityList = null;
        if((list != null) && (list.size() > 0)){
            formFilesEntityList = new ArrayList<>();
            for(SFItem item : AppUtils.orEmptyList(list)){
                FormFilesEntity entity = createFormFile(formsEntity, item);
                if(entity != null){
                    formFilesEntityList.add(entity);
                }
            }
        }
        return formFilesEntityList;
    }

    /*
    This method doesn't pull image body.
    */
    private FormFilesEntity createFormFile(FormsEntity formsEntity, SFItem item){
        // This builds the same kind of record as createTemplateFile, but it points to the
        // submission and also sets a delete flag and an attachment type.
        FormFilesEntity filesEntity = new FormFilesEntity();
        filesEntity.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
        filesEntity.setUrl(item.getUrl());
        filesEntity.setItemId(item.getId());
        filesEntity.setHash(item.getContentHash());
        filesEntity.setServerFileName(item.getFileName());
        //download image manually
        filesEntity.setSyncState(BaseEntity.SyncState.DOWNSYNC);
        filesEntity.setErrorCode(-1);
        filesEntity.setRetryCount(0);
        filesEntity.setParentId(formsEntity.getId());
        String uuid = FileNameUtils.generateUuid();
        filesEntity.setLocalFileName(uuid);
        // The path is the form files folder, then the submission's local folder name, then the
        // UUID local name.
        filesEntity.setLocalFilePath(StoragePaths.formFilesFolder + formsEntity.getLocalFolderName()+  File.separator + filesEntity.getLocalFileName());
        // A new attachment always starts with its delete mark cleared.
        filesEntity.setMarkedForDelete(false);
        // The media type is detected from the server file name, not from the UUID local name.
        filesEntity.setAttachmentType(FileTypeHelper.detectMediaType(item.getFileName()));
        return filesEntity;
    }

    public BaseEntity toWorkflowEntity(WorkflowTemplate workflowTemplate) {
        // Returns null for null input, and also when the trigger info check fails. Callers must
        // handle a null result in both cases.
        WorkflowEntity entity = null;
        if(workflowTemplate != null){
            entity = new WorkflowEntity();
            entity.setServerId(workflowTemplate.getId());
            entity.setTitle(workflowTemplate.getName());
            entity.setStreamId(workflowTemplate.getStreamId());
            // A missing stream version is stored as 0.
            entity.setStreamVersion(workflowTemplate.getStreamVersion() != null ? workflowTemplate.getStreamVersion().intValue() : 0L);
            // Trigger info is checked before the remaining fields are filled in. If it fails, the
            // partly built entity is dropped and null is returned.
            boolean success = populateTriggerInfo(workflowTemplate, entity);
            if(!success) {
                logger.error("Server", "Error fetching workflow form trigger info", new String[]{});
                return null;
            }
            // Only the published and draft states map to a type. Any other state, or null, leaves
            // the workflow type unset instead of failing the mapping.
            WorkflowEntity.WorkflowType type = toWorkflowType(workflowTemplate.getState());
            if(type != null) {
                entity.setWorkflowType(type);
            }
            entity.setSyncState(BaseEntity.SyncState.NONE);
            entity.setErrorCode(-1);
            entity.setRetryCount(0);
            entity.setDescription(workflowTemplate.getDescription());
            if(workflowTemplate.getUpdated() != null) {
                // The server's updated time is stored as epoch milliseconds. If it is absent, the
                // edit date stays unset.
                entity.setServerEditDate(workflowTemplate.getUpdated().getMillis());
            }
            entity.setIsFavorite(workflowTemplate.getFavorite());
            entity.setVersion(workflowTemplate.getVersion().intValue());
        }
        return entity;
    }

    //Fetch the form template info for storage in local DB
    private boolean populateTriggerInfo(WorkflowTemplate workflowTemplate, WorkflowEntity entity) {
        // This succeeds only when the trigger has a form with a non-empty id and a non-empty name.
        // The id is written to the entity before the name is checked, so after a failure the
        // entity may already hold it.
        FormSubmissionTrigger trigger = (FormSubmissionTrigger) workflowTemplate.getTrigger();
        if((trigger != null) && (trigger.getForm() != null)) {
            Form form = trigger.getForm();
            String templateId = (form != null) ? form.getId() : "";
            if (TextUtils.isEmpty(templateId)) {
                logger.error("Server", "Empty or null form templateId for workflow: " + workflowTemplate.getName(), new String[]{});
                return false;
            } else {
                entity.setServerTemplateId(templateId);
                String templateName = form.getName();
                if (TextUtils.isEmpty(templateName)) {
                    logger.error("Server", "Empty or null form template name for workflow: " + workflowTemplate.getName(), new String[]{});
                    return false;
                } else {
                    entity.setTemplateName(templateName);
                    // Missing field types are logged but do not fail the mapping. In that case the
                    // template fields stay unset and the method still returns true.
                    List<String> fields = form.getFieldTypes();
                    if ((fields == null) || (fields.size() <= 0)) {
                        logger.error("Server", "Empty or null form template fields for workflow: " + workflowTemplate.getName(), new String[]{});
                    } else {
                        // The server's list of field types is joined into one string so it can be
                        // stored in a single column.
                        String templateFields = FormSyncHelper.joinFieldTypes(fields);
                        entity.setTemplateFields(templateFields);
                    }
                }
            }
        }else{
            logger.error("Server", "WorkFlow template trigger is null",new String[]{});
            return false;
        }
        return true;
    }


    //computed fields , such as localEditDate are not set on creation.
    public BaseEntity toTemplateEntity(Form serverModel, String formBody) {
        // Null input logs an error and returns null. For other input, only the body and the fields
        // set below are filled in.
        TemplateEntity entity = null;
        if(serverModel != null){
            entity = new TemplateEntity();
            FormConfig formConfig = serverModel.getConfig();
            //server doesn't return the creation date, so today's date is used.
            logger.debug("Server","Now server doesn't return date , adding today's date." );
            entity.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
            // The url and item id come from the form's folder, not from the form itself. If there
            // is no folder, they stay unset.
            SFItem folder = serverModel.getFolder();
            if(folder != null) {
                entity.setUrl(folder.getUrl());
                entity.setItemId(folder.getId());
            }
            if(formConfig != null) {
                entity.setDescription(formConfig.getDetail());
            }
            entity.setServerId(serverModel.getId());
            entity.setTitle(serverModel.getName());
            // A newly mapped template starts as not a favorite, not deleted on the server, and at
            // version 0, whatever the server sends.
            entity.setIsFavorite(false);
            entity.setDeletedOnServer(false);
            entity.setVersion(0L);
            DateTime updateDate =  serverModel.getUpdated();
            if(updateDate != null) {
                entity.setServerEditDate(updateDate.getMillis());
            }
            // Field types come from the server's list when it has entries. When that list is null
            // or empty, they are parsed from the raw body instead, so formBody must be the form
            // JSON.
            List<String> list = serverModel.getFieldTypes();
            if((list != null) && (list.size() > 0)){
                String fieldTypes = FormSyncHelper.joinFieldTypes(list);
                entity.setTemplateFields(fieldTypes);
            }else{
                //fall back to parsing the field types from the form body
                logger.error("Server","No field types found in form template",new String[]{});
                String fieldTypes = FormParser.getFieldOdataTypes(formBody);
                entity.setTemplateFields(fieldTypes);
            }
            // The body is kept on the entity, so extractTemplateFiles can use it later without
            // reading from disk.
            entity.setFormBody(formBody);
            entity.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
        }else{
            logger.error("Server","Form object is null.",new String[]{});
        }
        return entity;
    }

/**
 * Converts the submission to a forms entity and sets its form body.
 * @param serverModel
 * @param body
 * @return
 **/

    public BaseEntity toFormsEntityWithBody(Submission serverModel, String body) {
        // All mapping is done by toFormsEntity. The body is added only if an entity came back, so
        // a null submission or one with an unsupported state still returns null.
        BaseEntity baseEntity = toFormsEntity(serverModel);
        if(baseEntity != null){
            ((FormsEntity) baseEntity).setFormBody(body);
        }
        return baseEntity;
    }

/**
 * only form body is not set on creation, other fields are set.
 */

    public BaseEntity toFormsEntity(Submission serverModel) {
        FormsEntity entity = null;
        if(serverModel != null){
            // The state decides whether an entity is created at all. A null or unmapped state logs
            // an error and returns null.
            FormsEntity.FormType formType = toFormType(serverModel.getState());
            if(formType != null) {
                entity = new FormsEntity();
                // The creation date is the server's created time. If that is absent, the time of
                // mapping is used.
                DateTime date = serverModel.getCreated();
                if(date != null) {
                    entity.setCreationDate(DateFormatUtils.formatWithPattern(serverModel.getCreated(), "yyyy-MM-dd HH:mm:ss"));
                }else{
                    logger.error("Server", "create date is null. saving with today's date.", new String[]{});
                    entity.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
                }
                SFItem folder = serverModel.getFolder();
                if(folder != null) {
                    entity.setUrl(folder.getUrl());
                    entity.setItemId(folder.getId());
                }
                entity.setServerTemplateId(serverModel.getFormId());
                entity.setFormType(formType);
                // A null or empty name is replaced with a random UUID, so every entity has a
                // title.
                if(TextUtils.isEmpty(serverModel.getName())){
                    logger.error("Server", "No title received for form, ideally it should not happen. Assigning random title for this form.", new String[]{});
                    entity.setTitle(FileNameUtils.generateUuid());
                }else {
                    entity.setTitle(serverModel.getName());
                }
                entity.setServerId(serverModel.getId());
                // The server and local edit dates both start at the server's updated time, so the
                // form does not count as edited locally. If the updated time is absent, both stay
                // unset.
                if(serverModel.getUpdated() != null) {
                    entity.setServerEditDate(serverModel.getUpdated().getMillis());
                    entity.setLocalEditDate(serverModel.getUpdated().getMillis());
                }
                // Finalized submissions are marked do-not-submit and disabled ones are marked
                // disabled. For drafts and submitted ones, the submit state is not changed here.
                if(serverModel.getState() == Submission.StateEnum.FINALIZED) {
                    entity.setSubmitState(SubmitState.DO_NOT_SUBMIT);
                }else if(serverModel.getState() == Submission.StateEnum.DISABLED){
                    entity.setSubmitState(SubmitState.DISABLED);
                }
                // A missing version is stored as 0.
                if(serverModel.getVersion() != null){
                    entity.setVersion(serverModel.getVersion().intValue());
                }else{
                    entity.setVersion(0L);
                }
                WorkflowInstance workflowInstance = serverModel.getWorkflowInstance();
                if(workflowInstance != null){
                    String id = workflowInstance.getWorkflowTemplateId();
                    // The workflow id is set only when the workflow instance has a non-empty
                    // template id.
                    if(!TextUtils.isEmpty(id)){
                        entity.setWorkflowId(id);
                    }
                }
                ApprovalContext context = serverModel.getApprovalContext();
                // The approval fields are copied as they are. The linked flag is set only when the
                // server sends a value for it.
                if(context != null) {
                    entity.setApprovalId(context.getApprovalId());
                    entity.setApprovalStepId(context.getApprovalStepId());
                    entity.setApprovalStatus(context.getApprovalStepStatus());
                    if(context.getIsLinkedToApprovalStep() !=null) {
                        entity.setLinkedToApproval(context.getIsLinkedToApprovalStep());
                    }
                }
                entity.setEncryptionState(EncryptionState.DECRYPTED_FILE_DELETION_DONE);
            }else{
                logger.error("Server","Invalid formType from server.",new String[]{});
            }
        }else{
            logger.error("Server","submission object is null.",new String[]{});
        }
        return entity;
    }

    private WorkflowEntity.WorkflowType toWorkflowType(WorkflowTemplate.StateEnum state) {
        WorkflowEntity.WorkflowType type = null;
        if(state != null){
            // Published and draft are mapped. Any other state falls through and null is returned,
            // which the caller treats as "leave the type unset".
            switch(state){
                case PUBLISHED : type = WorkflowEntity.WorkflowType.PUBLISHED; break;
                case DRAFT:  type = WorkflowEntity.WorkflowType.DRAFT; break;
            }
        }
        return type;
    }

    private FormsEntity.FormType toFormType(Submission.StateEnum state) {
        FormsEntity.FormType formType = null;
        if(state != null){
            // Four submission states become two local types: draft and disabled become
            // in-progress, and submitted and finalized become submitted. For example, FINALIZED
            // gives SUBMITTED here, and toFormsEntity separately marks it do-not-submit. A null or
            // unlisted state gives null.
            switch(state){
                case DRAFT : formType = FormsEntity.FormType.IN_PROGRESS; break;
                case SUBMITTED:  formType = FormsEntity.FormType.SUBMITTED; break;
                case FINALIZED:  formType = FormsEntity.FormType.SUBMITTED; break;
                case DISABLED:  formType = FormsEntity.FormType.IN_PROGRESS; break;
            }
        }
        return formType;
    }



}
