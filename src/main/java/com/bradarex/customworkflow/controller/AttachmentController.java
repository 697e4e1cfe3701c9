/*
 * Keeps the attachment state of one form and runs its downloads, uploads and deletes, using the
 * attachment rows stored in the database for that form. Loading reads the rows for the given
 * server file names into fieldKeyToAttachments, a per-field cache of SyncItem keyed by server file
 * name, and records in serverNameToFieldKey the attachments still in a download state. Downloads
 * run through FileDownloadTask. A ChangeObserver per row id copies each row's new sync state into
 * its cached SyncItem, and when a tracked attachment reaches DONE it lowers pendingCount and
 * reports it through ProgressCallback. New attachments are inserted as DEFER_UPSYNC rows, while
 * upsync and delete set the row to UPSYNC and pass its content URI to SyncEngine. Several public
 * methods read a field's cache map without creating it, so a load or add for that field has to run
 * first.
 */
package com.bradarex.customworkflow.controller;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.uicomponents.utility.NetworkUtils;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.bradarex.customworkflow.backend.StoragePaths;
import com.bradarex.customworkflow.backend.SyncEngine;
import com.bradarex.customworkflow.backend.task.FileDownloadTask;
import com.bradarex.customworkflow.database.dao.FormFilesDao;
import com.bradarex.customworkflow.database.dao.TemplatesDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.encryption.CryptoHelper;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.fragments.asynctasks.PriorityTask;
import com.bradarex.customworkflow.helpers.MediaFileHelper;
import com.bradarex.customworkflow.model.EntityType;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.observer.ChangeObserver;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.FileNameUtils;

import io.swagger.client.model.SFItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;

public class AttachmentController extends BaseController {
    private static final Logger logger = Logger.forClass(AttachmentController.class);
    private static final String tag = AttachmentController.class.getName();

    /**
     * Parent form of every attachment: its id string filters each query, and its local folder name
     * builds file paths. It is cast to FormsBaseEntity or FormsEntity in several methods.
     */
    private BaseEntity formEntity;
    /**
     * Set only by loadFormTitle from the form's template. It stays null when there is no template,
     * and is then passed as is when new server file names are generated.
     */
    private String formTitle;
    private ProgressCallback progressCallback;
    /**
     * Handed unchanged to every FileDownloadTask this controller starts.
     */
    private String sessionKey;
    /**
     * Server file name to field key, for attachments still waiting for download. Entries are added
     * after loadAttachments and removed when their row reaches DONE, so its size is the pending
     * download count.
     */
    private Map<String, String> serverNameToFieldKey = new HashMap<>();
    /**
     * Row id to its registered ChangeObserver. A present entry stops startDownloadObserver from
     * registering a second observer for the same row.
     */
    private Map<Long, ChangeObserver> downloadObservers = new HashMap<>();
    /**
     * Value reported through ProgressCallback. It is reset to the size of serverNameToFieldKey
     * after a load, and decremented once each time a tracked attachment completes.
     */
    private AtomicInteger pendingCount = new AtomicInteger();
    private final FormFilesDao attachmentDao = FormFilesDao.getInstance();

    /**
     * Field key to (server file name to SyncItem). The SyncItem position orders items within a
     * field, and the getters that return ordered lists read from this map.
     */
    private Map<String, HashMap<String, SyncItem>> fieldKeyToAttachments = new HashMap<>();

    public AttachmentController(BaseEntity formEntity, ProgressCallback progressCallback, String sessionKey) {
        this.formEntity = formEntity;
        this.progressCallback = progressCallback;
        this.sessionKey = sessionKey;
        // Runs a template lookup on the constructor's calling thread, before any attachment work
        // starts.
        loadFormTitle();
    }

    /** Callback interface which receives the results of asynchronous attachment operations. */
    public interface AttachmentListener {
        /** Updates with the list of loaded attachments.
         * @param items List of {@link SyncItem} objects. */
        void onAttachmentsLoaded(SyncItem[] items);

        /**
         * Updates the SyncItem changes on the UI for a specific attachment.
         * @param item {@link SyncItem} object after change.
         */
        void onAttachmentUpdated(SyncItem item);
    }

    /** Callback interface which is called to show progress for all downloads. */
    public interface ProgressCallback {
        /** Called when progress changes.
         * @param pendingAttachments Number of attachments pending further processing. */
        void onProgressChanged(int pendingAttachments);
    }

    /**
     * Loads all attachments of the given fields from DB and starts observing the ones pending download.
     */
    public void loadAttachments(final Context context, final ImmutableMultimap<String, String> fieldKeyToNames) {
        // The background step only builds a QueryResult and fills the per-field cache; the
        // post-execute step merges pending names and starts the observers.
        new PriorityTask<Void, Void, QueryResult>() {
            @Override
            protected QueryResult doInBackground(Void... voids) {
                // Inverting gives, for each server name, every field key that lists it. A name
                // listed under two fields therefore maps to two keys and is dropped below.
                ImmutableMultimap<String, String> namesToFieldKeys = fieldKeyToNames.inverse();
                Map<String, String> serverNameToFieldKeyMap = new HashMap<>();
                List<SyncItem> items = new ArrayList<>();
                List<String> serverNames = new ArrayList<>();
                QueryResult result = new QueryResult();
                // All names from all fields are flattened into one list, so a single query covers
                // the whole form.
                for (String fieldKey : fieldKeyToNames.keySet()) {
                    serverNames.addAll(fieldKeyToNames.get(fieldKey));
                }

                // query all attachments for this form in question
                List<BaseEntity> entities = queryEntitiesByServerNames(serverNames);
                // A null list only comes back when no names were given, so nothing is cached or
                // queued.
                if (entities != null) {
                    for (final BaseEntity entity : AppUtils.orEmptyList(entities)) {
                        ImmutableCollection<String> fieldKeysForFile = namesToFieldKeys.get(entity.getServerFileName());
                        List<String> fieldKeyList = null;
                        if (fieldKeysForFile != null) {
                            fieldKeyList = new ArrayList<String>(fieldKeysForFile);
                        }
                        // Only names that belong to exactly one field are kept. For example, a
                        // name listed under fields "a" and "b" yields a list of size 2 and its
                        // entity is ignored entirely.
                        if (fieldKeyList != null && fieldKeyList.size() == 1) {
                            HashMap<String, SyncItem> attachments = fieldKeyToAttachments.get(fieldKeyList.get(0));
                            if (attachments == null) {
                                attachments = new HashMap<String, SyncItem>();
                                fieldKeyToAttachments.put(fieldKeyList.get(0), attachments);
                            }
                            SFItem item = buildSFItem(entity);
                            // Position is the field map's size before this put, so entities added
                            // to an empty field get 0, 1, 2 in query order.
                            SyncItem syncItem = new SyncItem(
                                    entity.getId(),
                                    entity.getLocalFileName(),
                                    entity.getServerFileName(),
                                    entity.getSyncState(),
                                    attachments.size(),
                                    item,
                                    ((FormFilesEntity)entity).getAttachmentType(),
                                    ((FormFilesEntity)entity).getMetadata());

                            // Rows in any of the three download states are recorded as pending and
                            // queued for observing. Rows in other states are only cached.
                            if (entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC ||
                                    entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR ||
                                    entity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS) {
                                serverNameToFieldKeyMap.put(entity.getServerFileName(), fieldKeyList.get(0));
                                items.add(syncItem);
                            }
                            // Every single-field entity is cached whatever its state, so sorted
                            // loads and ordered getters later see finished and pending items
                            // alike.
                            attachments.put(entity.getServerFileName(), syncItem);
                        }
                    }
                }
                result.setItems(items);
                result.setMetadata(serverNameToFieldKeyMap);
                return result;
            }

            @Override
            protected void onPostExecute(QueryResult result) {
                super.onPostExecute(result);
                // The results are merged into, not substituted for, the existing map. The count
                // below therefore also includes pending names left from earlier loads.
                if (result.getMetadata() != null) {
                    serverNameToFieldKey.putAll(result.getMetadata());
                }
                pendingCount.set(serverNameToFieldKey.size());
                notifyProgress(pendingCount.get());
                // Only observers are started here. Actual download tasks begin through
                // downloadById or resumeDownloads.
                downloadAllAttachments(context, result.getItems());
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Iterate through list of attachments and start the observer for download status of each attachment.
     * @param context Application Context.
     * @param items SyncItem having all the attachments.
     */
    private void downloadAllAttachments(Context context, List<SyncItem> items) {
        // A null item list starts nothing.
        if (items != null) {
            for (SyncItem item : items) {
                startDownloadObserver(context, item);
            }
        }
    }

    /** Calls the callback to let it know the attachment remaining to be downloaded.
     * @param pending Number of pending downloads.
     */
    private void notifyProgress(int pending) {
        if (progressCallback != null) {
            progressCallback.onProgressChanged(pending);
        }
    }

    /** Iterate over the pending attachments and start their downloads. */
    public void resumeDownloads(Context context) {
        // Each pending entry goes through downloadById, which forces the download. The entry's
        // field map and item were both created by loadAttachments, so they are looked up directly.
        for (Map.Entry<String, String> entry : serverNameToFieldKey.entrySet()) {
            SyncItem item = fieldKeyToAttachments.get(entry.getValue()).get(entry.getKey());
            downloadById(context, entry.getValue(), item.getLocalId());
        }
    }


    /** Loads the {@link SyncItem}s of a field in the order in which they are to be shown on
     * the screen and passes them to the listener.
     *
     * @param fieldKey Field in question.
     * @param serverFileNames Server filenames of the field's attachments.
     * @param listener Receives the sorted {@link SyncItem} array.
     */
    public void loadSortedAttachments(final String fieldKey, final List<String> serverFileNames, final AttachmentListener listener) {
        // An empty or null key returns before any task runs, so the listener is never called.
        if (TextUtils.isEmpty(fieldKey)) {
            logger.error(tag, "Invalid fieldKey.");
            return;
        }

        new PriorityTask<Void, Void, SyncItem[]>() {
            @Override
            protected SyncItem[] doInBackground(Void... params) {
                SyncItem[] attachmentInfos = null;
                // On the first request for a field, items are built from the database in query
                // order and cached. Later requests take the else branch and read the cache.
                if (!fieldKeyToAttachments.containsKey(fieldKey)) {
                    HashMap<String, SyncItem> attachments = new HashMap<>();
                    fieldKeyToAttachments.put(fieldKey, attachments);
                    attachmentInfos = createAttachmentInfos(attachments, serverFileNames);
                } else {
                    HashMap<String, SyncItem> attachments = fieldKeyToAttachments.get(fieldKey);
                    // The array is sized to the requested names. Names missing from the cache
                    // leave null slots after the filled ones.
                    attachmentInfos = new SyncItem[serverFileNames.size()];
                    int i = 0;
                    for (String fileName : serverFileNames) {
                        SyncItem attachment = attachments.get(fileName);
                        //Skip added if null (but shouldn't be)
                        if (attachment != null) {
                            attachmentInfos[i++] = attachment;
                        } else {
                            logger.error("ViewEngine", "Attachment is null");
                        }
                    }
                    // Sorts by ascending position, for example positions 2, 0, 1 become 0, 1, 2.
                    // Any pair with a null compares as equal, so the null slots are left out of
                    // the ordering.
                    Arrays.sort(attachmentInfos, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            return compareItems((SyncItem) obj1, (SyncItem) obj2);
                        }
                        public int compareItems(SyncItem attachment1, SyncItem attachment2) {
                            if (attachment1 != null && attachment2 != null) {
                                // Positions are map sizes taken at insert time, so they are small
                                // non-negative values and the subtraction cannot overflow.
                                return attachment1.getPosition() - attachment2.getPosition();
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                return attachmentInfos;
            }

            @Override
            protected void onPostExecute(SyncItem[] resultInfo) {
                super.onPostExecute(resultInfo);
                // The listener can get null when the cache was empty and no rows matched.
                if (listener != null) {
                    listener.onAttachmentsLoaded(resultInfo);
                }
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    /** Method which should be invoked from background thread as it queries database on server file names.
     *
     * @param attachments Hashmap to be populated.
     * @param serverFileNames List of server filenames for which we need to fetch details from DB.
     * @return Created {@link SyncItem}s, or null if nothing was found.
     */
    private SyncItem[] createAttachmentInfos(HashMap<String, SyncItem> attachments, List<String> serverFileNames) {
        // Returns null only when the name list is empty. Otherwise positions run 0..n-1 in the
        // order the query returns rows, not the order of serverFileNames.
        List<BaseEntity> entities = queryEntitiesByServerNames(serverFileNames);

        SyncItem[] attachmentInfos = null;
        if (entities != null) {
            int i = 0;
            attachmentInfos = new SyncItem[entities.size()];
            for (BaseEntity entity : AppUtils.orEmptyList(entities)) {
                SFItem item = buildSFItem(entity);
                SyncItem attachmentInfo = new SyncItem(
                        entity.getId(),
                        entity.getLocalFileName(),
                        entity.getServerFileName(),
                        entity.getSyncState(),
                        i,
                        item,
                        ((FormFilesEntity)entity).getAttachmentType(),
                        ((FormFilesEntity)entity).getMetadata());
                // Filling the passed-in map makes the next sorted load for this field use the
                // cached branch.
                attachments.put(entity.getServerFileName(), attachmentInfo);
                attachmentInfos[i] = attachmentInfo;
                i++;
            }
        }
        return attachmentInfos;
    }

    /** Queries the attachment entities of this form which have the given server file names and are not
     *  marked for delete.
     *
     * @return List of matching entities, or null if no server file names are given.
     */
    private List<BaseEntity> queryEntitiesByServerNames(List<String> serverFileNames) {
        String[] fileNames = null;
        int fileCount = (serverFileNames != null ? serverFileNames.size() : 0);
        // A null or empty list returns null before touching the database. Callers treat null as
        // nothing found.
        if (fileCount == 0) {
            logger.detail(tag, "Server file list is empty. No attachment found");
            return null;
        }

        fileNames = serverFileNames.toArray(new String[fileCount]);
        // query all entities having server File names received from fetch.
        String[] args = new String[fileCount + 2];
        System.arraycopy(fileNames, 0, args, 0, fileNames.length);
        // "0" binds markedForDelete, so rows flagged by removeAttachment no longer appear in
        // loads.
        args[args.length - 2] = "0";
        args[args.length - 1] = formEntity.getIdString();
        return attachmentDao.query("serverFileName in (" + TextUtils.join(",", Collections.nCopies(fileCount, "?"))
                + ") AND markedForDelete = ? AND parentId = ?", args, null);
    }

    /** Creates a new attachment of the given type for the field, saves it to DB and passes it to the listener. */
    public void addAttachment(final String fieldKey, final MediaType mediaType, final AttachmentListener listener) {
        new PriorityTask<Void, Void, SyncItem>() {
            @Override
            protected SyncItem doInBackground(Void... params) {
                SyncItem attachment = null;
                // The local name is a fresh UUID, while the server name comes from the form title
                // and the media type's extension.
                String localFileName = FileNameUtils.generateUuid();
                String serverFileName = FileNameUtils.generateFileName(formTitle, getFileExtension(mediaType));
                long id = saveAttachmentEntity(fieldKey, serverFileName, localFileName, mediaType);
                // saveAttachmentEntity returns -1 on any failure. The cache is then left unchanged
                // and the listener receives null.
                if (id == -1) {
                    logger.error("DB", "Failed to save attachment in DB.");
                } else {
                    if (!fieldKeyToAttachments.containsKey(fieldKey)) {
                        fieldKeyToAttachments.put(fieldKey, new HashMap<String, SyncItem>());
                    }
                    SFItem item = new SFItem();
                    item.setFileName(serverFileName);
                    // New items start as DEFER_UPSYNC with a position equal to the field's current
                    // size, which places them after the existing items.
                    attachment = new SyncItem(id, localFileName, serverFileName, BaseEntity.SyncState.DEFER_UPSYNC,
                            fieldKeyToAttachments.get(fieldKey).size(), item, mediaType, null);
                    fieldKeyToAttachments.get(fieldKey).put(serverFileName, attachment);
                }
                return attachment;
            }

            @Override
            protected void onPostExecute(SyncItem result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onAttachmentUpdated(result);
                }
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }

    public void deleteAttachment(final String fieldKey, final String localFileName) {
        new PriorityTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The row is flagged and submitted, and the cache entry removed, before the files
                // are touched. A failed file delete below is only logged and leaves the row
                // flagged.
                removeAttachment(localFileName, fieldKey);
                // delete attachment file
                File attachment = new File(getAttachmentFolder() + File.separator + localFileName);
                if (!attachment.delete()) {
                    logger.error(tag, "Failed to delete attachment: " + localFileName);
                }

                // The thumbnail shares the attachment's local file name inside the common
                // thumbnail folder.
                File thumbnail = new File(getThumbnailFolder() + File.separator + localFileName);
                if (!thumbnail.delete()) {
                    logger.error(tag, "Couldn't delete thumbnail for attachment: " + localFileName);
                }
                return null;
            }
        }.executeDefault();
    }

    /**
     * Method to get the order of the server file names.
     *
     * @param fieldKey FieldKey for which we need the ordering of the server file names.
     * @return List of server file names sorted in order.
     */
    public List<String> getServerFileNamesInOrder(String fieldKey) {
        // Reads only the in-memory cache, so it returns an empty list for a field that was never
        // loaded or added to.
        HashMap<String, SyncItem> attachments = fieldKeyToAttachments.get(fieldKey);
        List<String> serverFileNames = null;
        if (attachments == null) {
            logger.detail(tag, "Key doesn't exist for fieldKey: " + fieldKey);
            serverFileNames = new ArrayList<>();
        } else {
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<String, SyncItem> entry : attachments.entrySet()) {
                ids.add(entry.getValue().getPosition());
            }
            // Sorted positions map each item to a dense index. For example, positions {5, 1, 3}
            // sort to [1, 3, 5], and the item at position 5 lands at index 2, so gaps left by
            // deletes close up.
            Collections.sort(ids);
            serverFileNames = new ArrayList<>(Collections.nCopies(ids.size(), ""));
            for (Map.Entry<String, SyncItem> entry : attachments.entrySet()) {
                // If two items share a position, indexOf gives both the same index. One name then
                // overwrites the other and the last slot keeps its empty string.
                int index = ids.indexOf(entry.getValue().getPosition());
                if (index != -1)
                    serverFileNames.set(index, entry.getKey());
            }
        }
        return serverFileNames;
    }

    /**
     * Method to get ordered list of SFItems for upsync of attachments.
     *
     */
    public List<SFItem> getItemsInOrder(String fieldKey) {
        // Uses the same position-to-index scheme as getServerFileNamesInOrder, but returns the
        // SFItems used for upsync.
        HashMap<String, SyncItem> attachments = fieldKeyToAttachments.get(fieldKey);
        List<SFItem> items = null;
        if (attachments == null) {
            logger.detail(tag, "Key doesn't exist for fieldKey: " + fieldKey);
            items = new ArrayList<>();
        } else {
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<String, SyncItem> entry : attachments.entrySet()) {
                ids.add(entry.getValue().getPosition());
            }
            Collections.sort(ids);
            // nCopies fills every slot with one shared SFItem instance, and any slot not set below
            // returns that shared empty item.
            items = new ArrayList<>(Collections.nCopies(ids.size(), new SFItem()));
            for (Map.Entry<String, SyncItem> entry : attachments.entrySet()) {
                int index = ids.indexOf(entry.getValue().getPosition());
                if (index != -1)
                    items.set(index, entry.getValue().getSfItem());
            }
        }
        return items;
    }

    private void downloadAttachment(Context context, final SyncItem attachment, Boolean forceDownload) {
        long id = attachment.getLocalId();
        // The row is read fresh instead of trusting the cached state. A row already DONE returns
        // here without any callback.
        FormFilesEntity attachmentEntity = (FormFilesEntity) attachmentDao.getById(id);
        if (attachmentEntity.getSyncState() == BaseEntity.SyncState.DONE) {
            logger.detail("ViewEngine", "Attachment already downloaded.");
            return;
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            SyncItem.SyncItemListener callback = attachment.getCallback();

            // If the retry count has reached max, reset it to zero on force download.
            if (forceDownload &&
                    attachmentEntity.getSyncState() != BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS &&
                    attachmentEntity.getRetryCount() >= 3) {
                attachmentEntity.setRetryCount(0);
                attachmentDao.update(attachmentEntity);
            }

            // The in-memory state and UI change before the task starts. From then on, the observer
            // reports real progress from database changes.
            attachment.setSyncState(BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS);
            if (callback != null) callback.onItemUpdated(attachment);

            startDownloadObserver(context, attachment);
            // startDownloadTask checks the row's stored state, not the in-memory state just set
            // above.
            startDownloadTask(attachment, attachmentEntity);
        } else {
            // With no network, only the cached item is marked DOWNSYNC_ERROR and the row is left
            // as it was.
            SyncItem.SyncItemListener callback = attachment.getCallback();
            attachment.setSyncState(BaseEntity.SyncState.DOWNSYNC_ERROR);
            if (callback != null) callback.onItemUpdated(attachment);
        }
    }

    private void startDownloadObserver(final Context context, final SyncItem attachment) {
        final long id = attachment.getLocalId();
        // Registers at most one observer per row id, and none when no context is available.
        if (downloadObservers.get(id) == null && context != null) {
            final ChangeObserver changeObserver = new ChangeObserver(context, new Handler(), id);
            changeObserver.setListener(new ChangeObserver.OnChangeListener() {
                @Override
                public void onChanged(long id) {
                    // Each change reloads the row and copies its state into the captured SyncItem,
                    // which is the cached instance that UI listeners are attached to.
                    FormFilesEntity entity = (FormFilesEntity) attachmentDao.getById(id);
                    BaseEntity.SyncState state = entity.getSyncState();
                    attachment.setSyncState(state);
                    if (state == BaseEntity.SyncState.DONE) {
                        attachment.setMetadata(entity.getMetadata());
                        changeObserver.unregister();
                        downloadObservers.remove(attachment.getLocalId());
                        logger.debug(tag, "Download File complete");
                        // The containsKey check makes each tracked attachment decrement the
                        // pending count once, even if DONE is reported more than once.
                        if (serverNameToFieldKey.containsKey(entity.getServerFileName())) {
                            serverNameToFieldKey.remove(entity.getServerFileName());
                            notifyProgress(pendingCount.decrementAndGet());
                        }
                    } else if (state == BaseEntity.SyncState.DOWNSYNC_ERROR) {
                        // On error the observer is dropped and its map entry removed, so a later
                        // retry can register a fresh observer for the same id.
                        changeObserver.unregister();
                        downloadObservers.remove(attachment.getLocalId());
                    }
                    // The item's listener is told about every change, including intermediate
                    // states that are neither DONE nor error.
                    if (attachment.getCallback() != null) {
                        attachment.getCallback().onItemUpdated(attachment);
                    }
                }
            });
            changeObserver.register(ContentUris.withAppendedId(attachmentDao.getContentUri(), id), false);
            downloadObservers.put(id, changeObserver);
            // A row that is already DONE when the observer is registered is handled at once by
            // calling onChange directly, instead of waiting for a change notification.
            BaseEntity current = attachmentDao.getById(id);
            if (current != null && current.getSyncState() == BaseEntity.SyncState.DONE) {
                changeObserver.onChange(false, null);
            }
        }
    }

    public void downloadById(Context context, String fieldKey, long id) {
        // Downloads started by id are always forced, which allows the retry-count reset in
        // downloadAttachment.
        downloadByEntityId(context, fieldKey, id, true);
    }

    public void downloadByEntityId(Context context, String fieldKey, long id, Boolean forceDownload) {
        BaseEntity entity = attachmentDao.getById(id);
        if (entity != null) {
            // The SyncItem is found by the row's server file name in the field's cache, so the
            // field must have been loaded or added first.
            downloadAttachment(context, fieldKeyToAttachments.get(fieldKey).get(entity.getServerFileName()), forceDownload);
        } else {
            logger.error(tag, "can't download the attchment as file entity is null");
        }
    }

    /** Method to update the attachment callback when we refresh the adapter.
     * @param fieldKey FieldKey from where downloadListener is to be updated.
     * @param attachment SyncItem containing the local/server file name mappinng.
     * @param listener Update of listener as received from the caller on refresh method.
     */
    public void setDownloadListener(Context context, String fieldKey, SyncItem attachment, SyncItem.SyncItemListener listener) {
        // The field's cached item is found by attachment.getPath(). Only that cached instance gets
        // the listener, since the observers report through it.
        SyncItem targetAttachment = fieldKeyToAttachments.get(fieldKey).get(attachment.getPath());
        if (targetAttachment != null) {
            targetAttachment.setCallback(listener);
        }
    }

    public void markAttachmentForUpsync(String fieldKey, String localFileName) {
        // Marks the attachment for upsync and submits it right away.
        markForUpsync(fieldKey, localFileName, true);
    }

    public void markForUpsync(String fieldKey, String localFileName, boolean submit) {
        // The lookup returns null for zero matches as well as for several matches, so both cases
        // log and change nothing.
        BaseEntity attachmentEntity = findEntityByLocalName(localFileName);
        if (attachmentEntity == null) {
            logger.error(tag, "No entity or more than one entity found to mark for upsync for: "
                    + localFileName);
        } else {
            // Metadata is generated from the row before its state changes, then stored on the
            // cached item below.
            String metadata = MediaFileHelper.generateMetadata(attachmentEntity);
            HashMap<String, SyncItem> serverNameToAttachmentInfoHash = fieldKeyToAttachments.get(fieldKey);
            if (serverNameToAttachmentInfoHash == null || TextUtils.isEmpty(attachmentEntity.getServerFileName())) {
                logger.error(tag, "serverNameToAttachmentInfoHash or serverFileName is null.");
            } else {
                SyncItem attachment = serverNameToAttachmentInfoHash.get(attachmentEntity.getServerFileName());
                if (attachment != null) {
                    attachment.setSyncState(BaseEntity.SyncState.UPSYNC);
                    ((FormFilesEntity)attachmentEntity).setAttachmentType(attachment.getAttachment());
                    attachment.setMetadata(metadata);
                } else {
                    logger.error(tag, "AttachmentInfo is null.");
                }
            }
            // The row is set to UPSYNC even when the cached item was missing, so the upload still
            // proceeds.
            attachmentEntity.setSyncState(BaseEntity.SyncState.UPSYNC);

            // The file is encrypted before the row is saved, so the stored row reflects the update
            // made by CryptoHelper.
            CryptoHelper.encryptFile(attachmentDao, attachmentEntity);
            attachmentDao.update(attachmentEntity);

            CryptoHelper.encryptFile(attachmentDao, attachmentEntity);

            // With submit false, the row is saved as UPSYNC but not handed to SyncEngine here.
            if (submit) {
                submitAttachment(attachmentEntity);
            }
        }
    }

    /** Submit the current attachment for upsync. */
    private void submitAttachment(final BaseEntity attachment) {
        new PriorityTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The row's content URI is handed to SyncEngine in the background step.
                Uri attachmentUri = ContentUris.withAppendedId(attachmentDao.getContentUri(),
                        attachment.getId());
                SyncEngine.getInstance().handleContentUri(attachmentUri, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Reads the error code held on the same in-memory entity passed in. New rows start
                // at -1, and only positive codes are logged.
                int errorCode = attachment.getErrorCode();
                if (errorCode > 0) {
                    logger.error("SubmitEngine", "Attachment save failed on server. Error code: " + errorCode);
                }
            }
        }.executeWithPriority(Thread.MAX_PRIORITY);
    }


    private void startDownloadTask(final SyncItem attachment, BaseEntity attachmentEntity) {
        // Starts a task only when the stored state is DOWNSYNC or DOWNSYNC_ERROR. A row already
        // shown as DOWNSYNC_IN_PROGRESS gets no second task.
        if ((!(attachmentEntity.getSyncState() == BaseEntity.SyncState.DOWNSYNC
                || attachmentEntity.getSyncState() == BaseEntity.SyncState.DOWNSYNC_ERROR))) {
            logger.warning(tag, "File sync command is not downsync/downsyncError or retry count has been reached.");
        } else {
            FileDownloadTask downloadTask = new FileDownloadTask(
                    attachmentEntity,
                    attachmentDao, new PriorityTask.Callback<Boolean>() {
                @Override
                public void onError(Exception ex) {
                    logger.error(tag, "Attachment download failed. Error: " + ex.getMessage());
                }

                @Override
                public void onSuccess(Boolean result) {

                }
            }, sessionKey);
            downloadTask.executeWithPriority(Thread.MAX_PRIORITY);
        }
    }

    /**
     * @param localFileName local file name.
     * @return Server file name of the attachment, or null if none or more than one entity matches.
     */
    private String getServerFileNameForLocal(String localFileName) {
        String ret = null;
        String [] args = {localFileName, formEntity.getIdString()};
        // Matches by local name within this form. Zero or several matches both yield null.
        List<BaseEntity> results = attachmentDao.query("localFileName = ? AND parentId = ?", args, null);
        int count = (results == null ? 0 : results.size());
        if (count != 1) {
            logger.error(tag, "More than one entity returned for same local file name in same form. listSize: " + count);
        } else {
            ret = results.get(0).getServerFileName();
        }
        return ret;
    }

    private void loadFormTitle() {
        // formEntity is cast to FormsBaseEntity before the type check, so it must be that type
        // whenever it is non-null. Only FORMS_ENTITY forms get a title.
        if (formEntity != null && ((FormsBaseEntity) formEntity).getEntityType() == EntityType.FORMS_ENTITY) {
            String serverTemplateId = ((FormsEntity) formEntity).getServerTemplateId();
            if (!TextUtils.isEmpty(serverTemplateId)) {
                BaseEntity templateEntity = TemplatesDao.getInstance().findByServerId(serverTemplateId);
                if (templateEntity != null) {
                    this.formTitle = ((FormsBaseEntity)templateEntity).getTitle();
                }
            }
        }
    }

    private String getFileExtension(MediaType mediaType) {
        String extension = null;
        // Image and drawing share "png". Any other media type returns null as the extension.
        switch (mediaType) {
            case AUDIO:
                extension = "m4a";
                break;
            case IMAGE:
                extension = "png";
                break;
            case DRAWING:
                extension = "png";
                break;
            case VIDEO:
                extension = "mp4";
                break;
        }
        return extension;
    }

    private long saveAttachmentEntity(String fieldKey, String serverFileName, String localFile, MediaType mediaType) {
        FormFilesEntity attachmentEntity = new FormFilesEntity();
        attachmentEntity.setLocalFileName(localFile);
        attachmentEntity.setServerFileName(serverFileName);
        attachmentEntity.setFieldId(fieldKey);
        attachmentEntity.setAttachmentType(mediaType);
        // Rows start as DEFER_UPSYNC with error code -1, matching the state given to the new
        // in-memory SyncItem in addAttachment.
        attachmentEntity.setSyncState(BaseEntity.SyncState.DEFER_UPSYNC);
        attachmentEntity.setParentId(formEntity.getId());
        attachmentEntity.setErrorCode(-1);

        // The stored path is formFilesFolder plus the form's folder name and local name, without
        // the base directory. The folder checked below is resolved under the base directory.
        attachmentEntity.setLocalFilePath(StoragePaths.formFilesFolder + ((FormsBaseEntity)formEntity).getLocalFolderName() + File.separator + localFile);
        attachmentEntity.setCreationDate(DateFormatUtils.formatWithPattern(new DateTime(), "yyyy-MM-dd HH:mm:ss"));
        attachmentEntity.setMarkedForDelete(false);
        attachmentEntity.setEncryptionState(EncryptionState.METADATA_GENERATED);

        // The form folder is created if missing. If that fails, the method returns -1 before any
        // row is written.
        File formFolder = new File(StoragePaths.getBaseDir(), StoragePaths.formFilesFolder + ((FormsEntity)formEntity).getLocalFolderName());
        if (!formFolder.exists()) {
            if (!formFolder.mkdirs()) {
                logger.error(tag, "Failed to create folder for attachments.");
                return -1;
            }
        }

        long id = -1;
        try {
            id = attachmentDao.insert(attachmentEntity);
            // Only a positive insert id counts as success. Zero, negative values and exceptions
            // all become -1.
            if (id > 0) {
                attachmentEntity.setId(id);
                logger.debug(tag, "Successfully added attachment to DB. Local name: " + localFile + " Server name: " + serverFileName );
            } else {
                id = -1;
                logger.error("Forms", "Failed to create DB entry for attachment:" + localFile);
            }
        } catch (Exception e) {
            logger.error("Forms", "Failed to save file: " + localFile, e);
            id = -1;
        }
        return id;
    }

    /**
     * @param localFileName localFileName to be used to query from DB.
     * @return Entity of the attachment in this form, or null if none or more than one matches.
     */
    private BaseEntity findEntityByLocalName(String localFileName) {
        String [] args = {localFileName, formEntity.getIdString()};
        BaseEntity entityToReturn = null;
        // Rows are ordered by itemId, but a result is used only when exactly one row matches.
        List<BaseEntity> results = attachmentDao.query("localFileName = ? AND parentId = ?", args, "itemId ASC");
        int size = (results == null ? 0 : results.size());
        if (size != 1) {
            logger.error(tag, "More than one entry returned for same local file name in same form. " + size);
        } else {
            entityToReturn = results.get(0);
        }
        return entityToReturn;
    }

    public void removeAttachment(String localFileName, String fieldKey) {
        // The server name comes from the database, so the cache entry is removed by that key. The
        // field's map must already exist.
        String serverFileName = getServerFileNameForLocal(localFileName);
        fieldKeyToAttachments.get(fieldKey).remove(serverFileName);

        BaseEntity attachment = findEntityByLocalName(localFileName);
        if (attachment == null) {
            logger.error(tag, "No entity or more than one entity found to delete for local file name: " + localFileName);
        } else {
            ((FormFilesEntity)attachment).setMarkedForDelete(true);
            attachment.setSyncState(BaseEntity.SyncState.UPSYNC);
            attachmentDao.update(attachment);
            submitAttachment(attachment);
        }
    }

    public String getAttachmentFolder() {
        // The base directory, files folder and form folder name are joined by plain concatenation,
        // with the same segments used to create the folder in saveAttachmentEntity.
        return (StoragePaths.getBaseDir() + StoragePaths.formFilesFolder + ((FormsEntity)formEntity).getLocalFolderName());
    }

    public String getThumbnailFolder() {
        // Thumbnails for all forms share this folder and are named by each attachment's local file
        // name.
        return (StoragePaths.getBaseDir() + StoragePaths.thumbsFolder);
    }

    public int getAttachmentCount(String fieldKey) {
        int count = 0;
        if (fieldKeyToAttachments != null) {
            HashMap<String, SyncItem> attachments = fieldKeyToAttachments.get(fieldKey);
            // An unknown field gives 0 instead of failing.
            if (attachments != null) {
                count = attachments.size();
            }
        }
        return count;
    }

    /** Get number of attachments remaining for downsync.
     * @return Number of attachments remaining for downsync.
     */
    public int getPendingCount() {
        // Counts only attachments that were pending at load and have not yet reached DONE.
        return pendingCount.intValue();
    }

    private SFItem buildSFItem(BaseEntity attachment) {
        /* fill out properties of the SFItem object that exist */
        SFItem item = new SFItem();
        if (attachment != null) {
            item.setFileName(attachment.getServerFileName());
            // Id and url are set only when both are present. Otherwise the item carries just the
            // file name.
            if (attachment.getItemId() != null && attachment.getUrl() != null) {
                item.setId(attachment.getItemId());
                item.setUrl(attachment.getUrl());
            }
        }
        return item;
    }

    public void stopObservers() {
        // Observers are unregistered but left in the map. startDownloadObserver will therefore not
        // register these ids again on this instance.
        for (Map.Entry<Long, ChangeObserver> changeObserverEntry : downloadObservers.entrySet()) {
            changeObserverEntry.getValue().unregister();
        }
    }
}
