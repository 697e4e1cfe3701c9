/*
 * Turns a form template and its saved submission into ordered pages of fields, builds a matching
 * view for each field, and keeps a per-page list of error flags with an error count in step with
 * the field data. Field kinds come from the runtime class name of each field model, and that
 * decides how data is checked, saved, restored and summarised. The order of use is buildPages,
 * then validatePage, and only after that setFieldError, saveFieldValues and locateError, because
 * those read the flag list by field index. The pages then feed buildSubmission and
 * buildFormSummary. The rest maps activity and permission types to request codes and back, so a
 * result reaching FormsPageActivity can be routed by its code.
 */
package com.bradarex.customworkflow.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.media.server.MediaServerUtils;
import com.pelvaro.media.video.MovieActivity;
import com.pelvaro.workflows.R;
import com.google.android.gms.common.api.Status;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.zxing.integration.android.IntentIntegrator;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.activity.DrawingActivity;
import com.bradarex.customworkflow.activity.FormsPageActivity;
import com.bradarex.customworkflow.activity.ImageSlideShowActivity;
import com.bradarex.customworkflow.activity.ListContactActivity;
import com.bradarex.customworkflow.activity.SignatureFieldActivity;
import com.bradarex.customworkflow.activity.VideoPlayerActivity;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.controller.ControllerListener;
import com.bradarex.customworkflow.database.model.ActivityType;
import com.bradarex.customworkflow.database.model.CoverPage;
import com.bradarex.customworkflow.database.model.CustomDataBase;
import com.bradarex.customworkflow.database.model.CustomFieldBase;
import com.bradarex.customworkflow.database.model.CustomFormObject;
import com.bradarex.customworkflow.database.model.CustomPage;
import com.bradarex.customworkflow.database.model.CustomSaveResult;
import com.bradarex.customworkflow.database.model.FieldType;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.database.model.FormSaveMode;
import com.bradarex.customworkflow.database.model.FormsBaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;
import com.bradarex.customworkflow.database.model.PermissionType;
import com.bradarex.customworkflow.model.ContentChangeState;
import com.bradarex.customworkflow.model.DocumentState;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.DateFormatUtils;
import com.bradarex.customworkflow.utils.MediaUtils;
import com.bradarex.customworkflow.utils.NumberFormatUtils;
import com.bradarex.customworkflow.utils.SetJoiner;
import com.bradarex.customworkflow.view.BarCodeFieldView;
import com.bradarex.customworkflow.view.CheckBoxFieldView;
import com.bradarex.customworkflow.view.CurrencyFieldView;
import com.bradarex.customworkflow.view.CustomFormFieldView;
import com.bradarex.customworkflow.view.DateRangeFieldView;
import com.bradarex.customworkflow.view.DrawingFieldView;
import com.bradarex.customworkflow.view.DropDownFieldView;
import com.bradarex.customworkflow.view.EmbeddedImageFieldView;
import com.bradarex.customworkflow.view.LabelFieldView;
import com.bradarex.customworkflow.view.LocationFieldView;
import com.bradarex.customworkflow.view.NumberFieldView;
import com.bradarex.customworkflow.view.PhoneNumberFieldView;
import com.bradarex.customworkflow.view.ProgressBarFieldView;
import com.bradarex.customworkflow.view.SelectionItem;
import com.bradarex.customworkflow.view.SignatureFieldView;
import com.bradarex.customworkflow.view.TextFieldView;
import com.bradarex.customworkflow.view.contact.ContactFieldView;
import com.bradarex.customworkflow.view.filefield.FileFieldView;

import io.swagger.client.model.Data;
import io.swagger.client.model.DateRangeData;
import io.swagger.client.model.DateRangeDataValue;
import io.swagger.client.model.DateRangeField;
import io.swagger.client.model.DateRangeFieldConfig;
import io.swagger.client.model.Field;
import io.swagger.client.model.FileListData;
import io.swagger.client.model.Form;
import io.swagger.client.model.ListData;
import io.swagger.client.model.LocationData;
import io.swagger.client.model.MoneyData;
import io.swagger.client.model.NumberData;
import io.swagger.client.model.Option;
import io.swagger.client.model.Page;
import io.swagger.client.model.Principal;
import io.swagger.client.model.PrincipalListData;
import io.swagger.client.model.SFItem;
import io.swagger.client.model.SignData;
import io.swagger.client.model.Submission;
import io.swagger.client.model.TextData;
import io.swagger.client.model.User;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Holds only static methods and no state of its own. All the shared state lives in the CustomPage
 * objects that callers pass in: the field list, the error flag list and the error count. Methods
 * that read or change the flags lock on the page's error flag list.
 */
public class CustomFormHelper {

    /**
     * Used where a field or entity is missing and the work goes on anyway, such as file items
     * without a name, a null form entity or an unsupported field type.
     */
    private static final Logger LOG = Logger.forClass( CustomFormHelper.class );

    /**
     * Gets the field kind from a Class.toString() value. "class
     * io.swagger.client.model.DateRangeField" is cut after the last dot to "DateRangeField".
     * Removing "Field" leaves "DateRange", and upper-casing it gives DATERANGE. The upper-casing
     * uses Locale.ROOT so it does not depend on the device language. Enum.valueOf throws
     * IllegalArgumentException when no constant has the resulting name. A null input gives
     * UNKNOWN.
     */
    static FieldType.ViewType parseViewType(String fieldClassName ) {
        FieldType.ViewType type = FieldType.ViewType.UNKNOWN;

        if ( fieldClassName != null ) {
            String view = fieldClassName.substring( fieldClassName.lastIndexOf( "." ) + 1 ).replace( "Field", "" );

            if ( view != null ) {
                type = FieldType.ViewType.valueOf( view.toUpperCase( Locale.ROOT ) );
            }
        }

        return  type;
    }

    /**
     * Picks the view class from the parsed field kind and passes the same context, mode, container
     * and listener to it. Only some view classes also take the FragmentManager. LABEL and
     * EMBEDDEDIMAGE views do not get the container. A null field, null model, or a kind with no
     * case falls through to a placeholder view inflated from dummy_field_view, so the method never
     * returns null.
     */
    public static View createFieldView(Context context, CustomFieldBase field, FormMode formMode, ViewGroup cntContainer, FragmentManager fragmentManager, ControllerListener controllerListener ) {

        View fieldView = null;

        if ( field != null && field.getField() != null && field.getField().getClass() != null )
        {
            FieldType.ViewType type = parseViewType( field.getField().getClass().toString() );

            switch ( type ) {
                case TEXT:
                    fieldView = new TextFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case NUMBER:
                    fieldView = new NumberFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case LOCATION:
                    fieldView = new LocationFieldView( context, field, formMode, cntContainer, controllerListener, fragmentManager );
                    break;

                case BARCODE:
                    fieldView = new BarCodeFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case DATERANGE:
                    fieldView = new DateRangeFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case CURRENCY:
                    fieldView = new CurrencyFieldView( context, field, formMode, cntContainer, fragmentManager, controllerListener );
                    break;

                case CHECKBOX:
                    fieldView = new CheckBoxFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case DROPDOWN:
                    fieldView = new DropDownFieldView( context, field, formMode, cntContainer, fragmentManager, controllerListener );
                    break;

                case PHONENUMBER:
                    fieldView = new PhoneNumberFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case PROGRESS:
                    fieldView = new ProgressBarFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case SIGN:
                    fieldView = new SignatureFieldView( context, field, formMode, cntContainer, controllerListener, fragmentManager );
                    break;

                case LABEL:
                    fieldView = new LabelFieldView( context, field, formMode );
                    break;

                case DRAWING:
                    fieldView = new DrawingFieldView( context,field, formMode, cntContainer, controllerListener, fragmentManager );
                    break;

                case CONTACT:
                    fieldView = new ContactFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;

                case FILE:
                    fieldView = new FileFieldView( context, field, formMode, cntContainer, controllerListener );
                    break;
                case EMBEDDEDIMAGE:
                    fieldView = new EmbeddedImageFieldView(context, field, formMode, controllerListener);
                    break;
                default:
                    break;

            }
        }

        if ( fieldView == null ) {
            fieldView = View.inflate( context, R.layout.dummy_field_view, null );
        }


        return fieldView;
    }

    /**
     * Validates every page in list order. A null list throws NullPointerException from the
     * for-each loop, but null pages inside it are skipped by validatePage.
     */
    public static void validatePages( ArrayList<CustomPage> customPages ) {
        for ( CustomPage customPage : customPages ) {
            validatePage( customPage );
        }
    }

    public static void validatePage( CustomPage page ) {
        //
        // validate a specific page based on specific rules, specify if the field is 'required'
        // field does not contain data set etc.
        //

        if ( page == null ) {
            return;
        }

        List<Boolean> errorFieldList = page.geterrorFieldList();

        // The flags and the error count are cleared before the field list is checked. A page
        // without fields therefore ends up with an empty flag list.
        errorFieldList.clear();
        // Brings the counter down one step at a time through the page's own decrement method,
        // because the page has no setter for it. After this loop the count is zero.
        while ( page.getCurrentErrorCount() > 0 ) {
            page.decrementCurrentErrorCount();
        }

        if ( page.getcltFieldList() != null ) {

            // Holding the flag list's lock while rebuilding it keeps setFieldError,
            // saveFieldValues and locateError, which lock the same object, from seeing a
            // half-built list.
            synchronized ( page.geterrorFieldList() ) {

                boolean required = false;

                // Adds exactly one flag per field, in field order, so flag i always describes
                // field i. The other methods in this class rely on that when they index the flags.
                for ( int i = 0; i < page.getcltFieldList().size(); i++ ) {

                    // Calls getField() and getDataBase() on every entry without a null check, so
                    // each CustomFieldBase must have both set, as buildPages does.
                    FieldType.ViewType type = parseViewType( page.getcltFieldList().get( i ).getField().getClass().toString() );

                    boolean errorInFileEditing = false;
                    CustomFieldBase customFieldBase = ( page.getcltFieldList().get( i ) );
                    boolean isRequiredLocal = customFieldBase.getField().getIsRequired();
                    // Collects whether any field on the page is required, whether or not it holds
                    // data. It is written to the page as 1 or 0 after the loop.
                    required = isRequiredLocal || required;

                    // Each case casts the stored data to the model type for that field kind, so
                    // data stored under another type would throw ClassCastException. An empty
                    // value counts as an error only when the field is required. For example, a
                    // required TEXT field holding "" is flagged, while an optional one holding
                    // nothing is not.
                    switch ( type ) {
                        case TEXT:
                        case PHONENUMBER:
                        case BARCODE:
                            TextData textData = (TextData) customFieldBase.getDataBase().getData();

                            if ( textData == null || TextUtils.isEmpty( textData.getValue() ) ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        case DROPDOWN:
                        case CHECKBOX:
                            ListData listData = (ListData) customFieldBase.getDataBase().getData();

                            if ( listData == null || listData.getValue() == null || listData.getValue().isEmpty() ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        case NUMBER:
                        // NUMBER and PROGRESS only check that a value exists, so a stored 0 counts
                        // as filled.
                        case PROGRESS: {
                            NumberData numberData = (NumberData)customFieldBase.getDataBase().getData();

                            if ( numberData == null || numberData.getValue() == null ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;
                        }
                        case CURRENCY:
                            MoneyData moneyData = (MoneyData) customFieldBase.getDataBase().getData();

                            if ( moneyData == null || moneyData.getValue() == null || moneyData.getValue().getAmount() == null  ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        case DATERANGE:
                            DateRangeData datePicker = (DateRangeData)customFieldBase.getDataBase().getData();
                            // The range config is read here but not used. A DATERANGE field counts
                            // as filled only when both start and end are set, even if the form
                            // shows no end date.
                            DateRangeFieldConfig rangeConfig = ( (DateRangeField)( customFieldBase.getField() ) ).getConfig();
                            DateRangeDataValue value = null;

                            if (datePicker != null) {
                                value = datePicker.getValue();
                            }

                            if ( value == null || value.getStart() == null || value.getEnd() == null ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        case LOCATION:
                            LocationData location = (LocationData)customFieldBase.getDataBase().getData();

                            // Only the typed or chosen entry text is checked, not any coordinates
                            // the location value may hold.
                            if ( location == null || location.getValue() == null || location.getValue().getUserEntry() == null )  {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        case SIGN:
                            SignData signatureData = (SignData)customFieldBase.getDataBase().getData();

                            // A signature counts as present only when its Base64 text is non-null
                            // and non-empty.
                            if ( signatureData == null || signatureData.getValue() == null || signatureData.getValue().getBase64EncodedSignature() == null || signatureData.getValue().getBase64EncodedSignature().isEmpty() ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                        // LABEL and EMBEDDEDIMAGE fields hold no user input, so their flag is
                        // always false.
                        case LABEL:
                            break;

                        case DRAWING:
                        case FILE:
                            // DRAWING and FILE share the FileListData model. An empty item list
                            // fails a required check just like null data does.
                            FileListData fileData = (FileListData)customFieldBase.getDataBase().getData();

                            if ( fileData == null || fileData.getValue() == null || fileData.getValue().isEmpty() ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;
                        case EMBEDDEDIMAGE:
                            break;
                        case CONTACT:
                            PrincipalListData principalData = (PrincipalListData)customFieldBase.getDataBase().getData();

                            if ( principalData == null || principalData.getValue() == null || principalData.getValue().isEmpty() ) {
                                if ( isRequiredLocal ) {
                                    errorInFileEditing = true;
                                }
                            }

                            break;

                    }    // end of switch cases.

                    // Example: three fields where only the second is required and empty. The page
                    // ends with flags [false, true, false], an error count of 1 and a required
                    // marker of 1.
                    errorFieldList.add( errorInFileEditing );
                    if ( errorInFileEditing ) {
                        // Only flagged fields raise the page's error count.
                        page.incrementCurrentErrorCount();
                    }
                }

                page.setIsRequiredFieldPresent( required ? 1 : 0 );
            }
        }
    }

    /**
     * Sets the error flag of the field whose id matches and moves the page count by at most one.
     * Going from false to true adds one. Going from true to false takes one away. Setting the same
     * value again changes nothing. The flag list must already have one entry per field, which
     * validatePage provides. List.set throws IndexOutOfBoundsException for an index past the end.
     */
    public static CustomPage setFieldError(CustomPage page, String fieldId, Boolean bSetError) {

        if ( page == null || fieldId == null || page.getcltFieldList() == null ) {
            return page;
        }

        final int numOfFields = page.getcltFieldList().size();

        Boolean wasError = false;

        synchronized ( page.geterrorFieldList() ) {

            final List<Boolean> errorFlags = page.geterrorFieldList();

            // Go through all fields until we find the one we're looking for
            for ( int i = 0; i < numOfFields; i++ ) {
                // Every field with the id is updated. If ids repeat, wasError holds the old flag
                // of the last match, and only that decides the count change.
                if ( fieldId.equals( page.getcltFieldList().get( i ).getFieldId() ) ) {

                    // Check if this record has error flag set
                    wasError = (errorFlags.size() > i) ? errorFlags.get(i) : false;

                    // Set the flag
                    errorFlags.set( i, bSetError );
                }
            }

            // Comparing old and new values, instead of adding blindly, keeps the count equal to
            // the number of true flags when the same field is reported twice.
            if ( wasError != bSetError ) {
                if ( bSetError ) {
                    page.incrementCurrentErrorCount();
                } else {
                    page.decrementCurrentErrorCount();
                }
            }
        }

        return page;
    }

    /**
     * Copies what the user entered from each field view on the screen back into the page model.
     * Views are matched to fields by their tag, which holds the field id. A view with a null or
     * unknown tag is ignored, and a field with no view keeps its data and flag. Each field's flag
     * and the page count are updated like in setFieldError, so validatePage must have filled the
     * flag list first.
     */
    public static CustomPage saveFieldValues(Context context, ViewGroup cntFormPage, FormMode mode, CustomPage page, FormSaveMode saveMode ) {

        if ( page == null ) {
            return null;
        }

        List<CustomFormFieldView> fieldViewList = findFieldViews( cntFormPage );

        synchronized ( page.geterrorFieldList() ) {

            List<Boolean> errorFlags = page.geterrorFieldList();

            for ( CustomFormFieldView fieldView : fieldViewList ) {

                String fieldId = (String)fieldView.getTag();

                for ( int i = 0; i < page.getcltFieldList().size(); i++ ) {

                    final CustomFieldBase fieldBase = page.getcltFieldList().get( i );

                    if ( fieldId == null || !fieldId.equals( fieldBase.getFieldId() ) ) {
                        continue;
                    }

                    FieldType.ViewType type = parseViewType( fieldBase.getField().getClass().toString() );

                    final CustomDataBase dataBase = fieldBase.getDataBase();

                    Boolean errorInFileEditing = false;

                    CustomSaveResult saveResult = null;

                    switch ( type ) {
                        case TEXT:
                        case PHONENUMBER:
                        case BARCODE:
                        case DROPDOWN:
                        case CHECKBOX:
                        case NUMBER:
                        case PROGRESS:
                        case CURRENCY:
                        case DATERANGE:
                        case LOCATION:
                        case SIGN:
                        case LABEL:
                        case DRAWING:
                        case FILE:
                        case EMBEDDEDIMAGE:
                        case CONTACT : {
                            // The view compares its current content with the stored data and
                            // reports the new data, a content state and whether the field is in
                            // error.
                            saveResult = fieldView.saveData( dataBase.getData(), mode, saveMode);

                            errorInFileEditing = saveResult.getFieldError();

                            // If the field was modified, then update data and state
                            if ( saveResult.getContentState() != ContentChangeState.CONTENT_NOT_CHANGED &&
                                    saveResult.getContentState() != ContentChangeState.CONTENT_NOT_CHANGED_AND_EMPTY ) {

                                dataBase.setData( saveResult.getData() );
                                dataBase.setContentState( saveResult.getContentState() );
                            }

                            break;
                        }

                        default :
                            break;
                    }

                    // Keeps the count equal to the number of true flags. A field that was flagged
                    // and now saves cleanly is cleared and takes one off the count.
                    if ( errorFlags.get( i ) != errorInFileEditing ) {
                        if ( errorInFileEditing ) {
                            errorFlags.set( i, true );
                            page.incrementCurrentErrorCount();
                        } else {
                            errorFlags.set( i, false );
                            page.decrementCurrentErrorCount();
                        }
                    }

                }
            }
        }

        return page;
    }

    /**
     * Looks only at the direct children of the container. Field views nested inside another layout
     * are not found, so scrolling, saving and restoring all expect field views to be placed
     * straight into this container.
     */
    private static List<CustomFormFieldView> findFieldViews( ViewGroup cntFormPage ) {

        final int numOfChildren = cntFormPage.getChildCount();

        List<CustomFormFieldView> fieldViewList = new ArrayList<>();

        // Collect instances of fieldViews
        for ( int i = 0; i < numOfChildren; i++ ) {
            if ( cntFormPage.getChildAt( i ) instanceof CustomFormFieldView ) {
                CustomFormFieldView fieldView = (CustomFormFieldView)cntFormPage.getChildAt( i );
                fieldViewList.add( fieldView );
            }
        }

        return fieldViewList;
    }

    /**
     * Maps each DRAWING or FILE field to the names of its attached items. The key is the field id
     * stored on the data object, not the one on CustomFieldBase. ArrayListMultimap keeps several
     * names per key and keeps duplicates. A null page or field list gives an empty map.
     */
    private static Multimap<String, String> collectFileNamesOfPage( CustomPage customPage ) {

        final Multimap<String,String> fileNames = ArrayListMultimap.create();

        if ( customPage == null || customPage.getcltFieldList() == null  ) {
            return fileNames;
        }

        FieldType.ViewType type;

        // Collect all names of the files in this page
        for ( int i = 0; i < customPage.getcltFieldList().size(); i++ ) {

            type = parseViewType( customPage.getcltFieldList().get( i ).getField().getClass().toString() );

            switch (type) {
                //
                // views with attached files
                //
                case DRAWING:
                case FILE:
                    FileListData drawingData = (FileListData)customPage.getcltFieldList().get( i ).getDataBase().getData();

                    List<SFItem> list = null;

                    if ( drawingData != null ) {
                        list = drawingData.getValue();
                    }

                    if ( list != null && !list.isEmpty() ) {
                        for ( SFItem item : list ) {
                            // An item is kept only when both the data's field id and the item's
                            // file name are non-empty. Anything else is logged and skipped, so one
                            // bad item does not stop the rest of the list.
                            if ( !TextUtils.isEmpty( drawingData.getFieldId() ) && !TextUtils.isEmpty( item.getFileName() ) ) {
                                fileNames.put( drawingData.getFieldId(), item.getFileName() );
                            }
                            else {
                                LOG.error( "ViewEngine", "fieldId or filename is null", new String[0] );
                            }
                        }
                    }

                    break;
            }
        }

        return fileNames;
    }

    public static List<String> extractFileNames(List<SFItem> items) {

        // Collects file names from the list into a list of strings

        List<String> fileNames = new ArrayList<>();

        // Give null or empty list, return empty list
        if ( items == null || items.isEmpty() ) {
            return fileNames;
        }

        for ( SFItem item : items ) {
            // Items without a file name are skipped, so the result can be shorter than the input.
            if ( item.getFileName() != null ) {
                fileNames.add( item.getFileName() );
            }
        }

        return fileNames;
    }

    /**
     * Merges the per-page maps in page order. If the same field id appears on two pages, its names
     * end up under one key. The result is an immutable copy, so callers cannot change it. The page
     * list itself must not be null.
     */
    public static ImmutableMultimap<String,String> collectAllFileNames( ArrayList<CustomPage> customPageList ) {

        final Multimap<String,String> fileNames = ArrayListMultimap.create();

        for (CustomPage page : customPageList ) {
            Multimap<String,String> pageNames = collectFileNamesOfPage( page );

            if ( !pageNames.isEmpty() ) {
                fileNames.putAll( pageNames );
            }
        }

        return ImmutableMultimap.copyOf( fileNames );
    }

    /**
     * Scrolls the matching view into view. It does not touch the field's data or its error flag.
     */
    public static void scrollToFieldByTag( ViewGroup cntFormPage, String fieldId ) {

        // Every matching view is scrolled, so if two views share a tag, the last one in child
        // order is scrolled last.
        List<CustomFormFieldView> fieldViewList = findFieldViews( cntFormPage );

        for ( CustomFormFieldView fieldView : fieldViewList ) {
            String tag = (String)fieldView.getTag();

            if ( tag == null || !tag.equals( fieldId ) ) {
                continue;
            }

            fieldView.scrollIntoView();
        }
    }

    /**
     * Converts a zero-based error number counted across all pages into a page position and a field
     * id. Example: page counts [2, 3] and errorIndex 3. Page 0 covers 0 and 1 and does not match.
     * The running total becomes 2. Page 1 covers 2 to 4, so the index is set to 2 and the local
     * number is 1, which gives the id of the field with the second true flag on that page. If no
     * page covers the number, the returned item is left as the SelectionItem constructor built it.
     */
    public static SelectionItem locateError(ArrayList<CustomPage> customPageList, int errorIndex ) {

        SelectionItem selectionItem = new SelectionItem();
        int errorCount = 0;

        if ( customPageList != null ) {

            int totalErrorCount = 0;

            for ( int p = 0; p < customPageList.size(); p++ ) {

                CustomPage page = customPageList.get( p );

                if ( errorIndex >= totalErrorCount && errorIndex < ( totalErrorCount + page.getCurrentErrorCount() ) ) {

                    // The page position is stored one-based, so the first page in the list is
                    // reported as 1.
                    selectionItem.setIndex( p + 1 );

                    List<Boolean> pageErrors = page.geterrorFieldList();

                    synchronized ( page.geterrorFieldList() ) {

                        // The global error number is changed into a position among this page's
                        // flags before the flags are walked.
                        errorIndex = errorIndex - totalErrorCount;

                        for ( int e = 0; e < page.getcltFieldList().size(); e++ ) {

                            // This walk counts true flags in field order, and it relies on the
                            // page count matching the number of true flags that validatePage,
                            // setFieldError and saveFieldValues maintain.
                            if ( pageErrors.get( e ) ) {

                                if ( errorCount == errorIndex ) {
                                    selectionItem.setLabel( page.getcltFieldList().get( e ).getFieldId() );
                                    break;
                                }

                                errorCount++;
                            }
                        }
                    }

                    // Stops after the first matching page, so errorCount is only ever used for one
                    // page.
                    break;
                }

                totalErrorCount+= customPageList.get( p ).getCurrentErrorCount();
            }
        }

        return selectionItem;
    }

    /**
     * Passes a result Bundle, for example one returned from another activity, to the field view
     * tagged with fieldId. The view receives the field's stored data object and the mode. Error
     * flags and counts are not touched. The page is only read once a view matches, so a null page
     * is only a problem if a matching view exists.
     */
    public static void restoreFieldState(ViewGroup cntFormPage, FormMode mode, CustomPage page, String fieldId, Bundle data  ) {

        List<CustomFormFieldView> fieldViewList = findFieldViews( cntFormPage );

        for ( CustomFormFieldView fieldView : fieldViewList ) {
            String tag = (String)fieldView.getTag();

            if ( TextUtils.isEmpty( tag ) || TextUtils.isEmpty( fieldId ) || !tag.equals( fieldId ) ) {
                continue;
            }

            for ( int i = 0; i < page.getcltFieldList().size(); i++ ){

                if ( !tag.equals( page.getcltFieldList().get( i ).getFieldId() ) ) {
                    continue;
                }

                FieldType.ViewType type = parseViewType(page.getcltFieldList().get(i).getField().getClass().toString());

                switch (type) {
                    case TEXT:
                    case NUMBER:
                    case PROGRESS:
                    case CURRENCY:
                    case DROPDOWN:
                    case CHECKBOX:
                    case BARCODE:
                    case PHONENUMBER:
                    case DATERANGE:
                    case LOCATION:
                    case SIGN:
                    case LABEL:
                    case DRAWING:
                    case FILE:
                    case EMBEDDEDIMAGE:
                    case CONTACT : {
                        fieldView.handleResult( page.getcltFieldList().get( i ).getDataBase(), mode, data );
                        break;
                    }

                    default :
                        break;
                }
            }
        }
    }

    /**
     * Builds one CustomPage per template page and one CustomFieldBase per template field, both in
     * ascending order, and attaches any saved value whose field id matches. In NEW mode saved
     * values are ignored, so every field starts empty. When two saved values share a field id, the
     * later one replaces the earlier in the map.
     */
    public static List<CustomPage> buildPages( CustomFormObject customFormObject, FormMode formMode ) {

        List<CustomPage> pageList = new ArrayList<>();

        final Form formObject = customFormObject.getFormObject();
        final Submission submissionObject = customFormObject.getSubmissionObject();

        CustomPage customPage;

        // need to fill the datamodel up
        Map<String, Data> datamap = new HashMap<>();

        // populate data map
        if ( submissionObject != null && formMode != FormMode.NEW ) {
            for ( Data fieldData : AppUtils.orEmptyList(submissionObject.getValues() )) {
                if ( fieldData != null ) {
                    datamap.put(fieldData.getFieldId(), fieldData);
                }
            }
        }

        // Sorting happens before the null check, which is fine because sortPages returns early on
        // a null list.
        List<Page> pages = formObject.getPages();

        // Make sure pages are sorted by order
        sortPages( pages );

        if ( pages == null || pages.size() == 0 ) {
            return pageList;
        }

        for ( Page page : pages ) {

            customPage = new CustomPage();

            // The field list is sorted without a null check, so each template page must provide a
            // field list, even an empty one.
            List<Field> fields = page.getFields();

            // Make sure fields are sorted by order
            sortFields(fields);

            customPage.setPageTitle( page.getName() != null ? page.getName() : "" );

            List<CustomFieldBase> fieldList = new ArrayList<>();

            for ( Field field : fields ) {
                CustomFieldBase clsFieldBase = new CustomFieldBase();
                // Every field gets its own data holder, even without saved data, so later code can
                // call getDataBase() without checking it. Data that is never set stays null until
                // the user saves the field.
                CustomDataBase clsDataBase = new CustomDataBase();
                clsFieldBase.setField( field );
                clsFieldBase.setFieldId( field.getId() );

                if ( datamap.containsKey( field.getId() ) ) {
                    clsDataBase.setData( datamap.get( field.getId() ) );
                }

                clsFieldBase.setDataBase( clsDataBase );

                fieldList.add( clsFieldBase );
            }

            customPage.setcltFieldList( fieldList );
            pageList.add( customPage );
        }

        return  pageList;
    }

    /**
     * Flattens the data of all fields into the submission's value list, page by page and field by
     * field, skipping fields whose data is null. With a null page list the values are left as
     * createSubmission made them. The entity and template go to createSubmission, and formObject
     * is passed along unchanged.
     */
    public static Submission buildSubmission( ArrayList<CustomPage> customPageList, FormsBaseEntity entity, Form formObject ) {
        final Submission submission = createSubmission( entity, formObject );

        if ( customPageList != null ) {

            List<Data> valueList = new ArrayList<>();
            List<CustomFieldBase> fieldBaseList;

            for (CustomPage page : customPageList) {
                fieldBaseList = page.getcltFieldList();

                for (CustomFieldBase base : fieldBaseList) {
                    if (base.getDataBase().getData() != null) {
                        valueList.add(base.getDataBase().getData());
                    }
                }
            }

            submission.setValues( valueList );
        }

        return  submission;
    }

    /**
     * Fills the name, template id and destination folder from the entity. The entity is cast to
     * FormsEntity, so any other FormsBaseEntity subtype throws ClassCastException. A null entity
     * is only logged, and an otherwise empty Submission is still returned.
     */
    public static Submission createSubmission(FormsBaseEntity entity, Form formObject) {
        final Submission submission = new Submission();

        if ( entity != null ) {

            submission.setName( entity.getTitle() );
            submission.setFormId(((FormsEntity)entity).getServerTemplateId());

            // The folder is a new SFItem holding just the entity's item id and URL.
            SFItem destination = new SFItem();

            destination.setId( entity.getItemId() );
            destination.setUrl( entity.getUrl() );

            submission.setFolder( destination );
        }
        else {
            LOG.error( "FormLoader", "failed to populate submission object, form entity is null.", new String[0] );
        }

        return submission;
    }


    /**
     * Joins the short text of every field into one line. Example: text "Alpha" and number 3 give "
     * Alpha, 3,", which trimSummaryComma turns into "Alpha, 3". An empty result marks the summary
     * read-only. The modified flag becomes true if any field's content state says it changed since
     * the last reset.
     */
    public static DocumentState buildFormSummary(Context context, ArrayList<CustomPage> customPageList ) {
        final DocumentState formSummary = new DocumentState();

        if ( customPageList != null ) {

            List<CustomFieldBase> fieldBaseList;

            for (CustomPage page : customPageList) {
                fieldBaseList = page.getcltFieldList();

                for ( CustomFieldBase base : fieldBaseList ) {
                    appendFieldSummary( context, base, formSummary );
                }
            }

            // The trimmed text replaces the builder that appendFieldSummary wrote into, and the
            // read-only check reads that trimmed text.
            formSummary.setContent( trimSummaryComma( formSummary.getContent().toString() ) );
            formSummary.setReadOnly( TextUtils.isEmpty( formSummary.getContent().toString() ) );
        }
        return formSummary;
    }

    /**
     * Removes at most one trailing comma and at most one leading space, which is the wrapping
     * wrapSummaryItem adds. Both checks read the untrimmed input. Deleting the last character
     * first does not move index 0. " a, b," becomes "a, b". An empty input is returned as an empty
     * builder.
     */
    private static StringBuilder trimSummaryComma(String input ) {
        // delete comma in the end, ie 1,2,3,
        StringBuilder trimmedText = new StringBuilder( input );

        if ( !TextUtils.isEmpty( input ) && input.length() > 0 ) {

            if ( input.charAt( input.length() - 1 ) == ',' ) {
                trimmedText.deleteCharAt( trimmedText.length() - 1);
            }

            if ( input.charAt( 0 ) == ' ' ) {
                trimmedText.deleteCharAt( 0  );
            }
        }

        return  trimmedText;
    }

    /**
     * Appends the field's formatted text to the shared builder in DocumentState. The modified flag
     * only goes from false to true, so one changed field marks the whole document however many
     * unchanged fields follow.
     */
    private static void appendFieldSummary( Context context, CustomFieldBase field, DocumentState documentState ) {

        FieldType.ViewType type = parseViewType(field.getField().getClass().toString());
        final String formatText = formatFieldValue(type, field.getDataBase().getData(), field.getField(), context);

        documentState.getContent().append( formatText );

        if ( !documentState.isModified() && ( field.getDataBase().getContentState() == ContentChangeState.CONTENT_CHANGED
                || field.getDataBase().getContentState() == ContentChangeState.CONTENT_CHANGED_AND_EMPTY ) ) {
            documentState.setModified( true );
        }
    }

    /**
     * Returns the summary piece for one field, either "" or one " value," item from
     * wrapSummaryItem. Data is cast to the model type for its kind, so a mismatched type throws
     * ClassCastException. Null data, empty values, and the LABEL and EMBEDDEDIMAGE kinds all give
     * "".
     */
    static String formatFieldValue(FieldType.ViewType type, Data data, Field field, Context context) {

        String summaryText = "";
        String valueText = null;

        switch ( type ) {
            case TEXT:
                TextData textData = (TextData) data;

                if ( textData != null ) {
                    valueText = textData.getValue();
                }

                if ( !TextUtils.isEmpty( valueText ) ) {
                    // Only text before the first line break is used. "Line one\nLine two" gives
                    // "Line one".
                    final String textItem = valueText.contains( "\n" ) ? valueText.substring( 0, valueText.indexOf( '\n' ))
                    : valueText;
                    summaryText += wrapSummaryItem( textItem );
                }
                break;

            case PHONENUMBER:
            case BARCODE:
                TextData barcodeData = (TextData) data;

                if ( barcodeData != null ) {
                    valueText = barcodeData.getValue();
                }

                if ( !TextUtils.isEmpty( valueText ) ) {
                    final String barcodeValue = valueText;
                    summaryText += wrapSummaryItem( barcodeValue );
                }

                break;

            case DROPDOWN:
                ListData listData = (ListData) data;

                String listValue = null;

                if ( listData != null && listData.getValue() != null && !listData.getValue().isEmpty() ) {
                    // A dropdown shows only the first stored value, even if the list holds more
                    // than one.
                    listValue = listData.getValue().get( 0 );
                }

                if ( !TextUtils.isEmpty( listValue ) ) {
                    summaryText+= wrapSummaryItem( listValue );
                }

                break;

            case NUMBER:
                NumberData numberData = (NumberData) data;

                Double numberValue = null;

                if ( numberData != null ) {
                    numberValue = numberData.getValue();
                }

                if ( numberValue != null  ) {
                    // BigDecimal.valueOf keeps the double's shortest decimal form, and
                    // stripTrailingZeros with toPlainString drops useless zeros without scientific
                    // notation. 12.50 becomes "12.5" and 100.0 becomes "100". The result then goes
                    // through NumberFormatUtils.normalizeNumberString.
                    final String stripNumberValue = NumberFormatUtils.normalizeNumberString(BigDecimal.valueOf( numberValue ).stripTrailingZeros().toPlainString());
                    summaryText+= wrapSummaryItem( stripNumberValue );
                }

                break;

            case PROGRESS:
                NumberData progressData = (NumberData) data;

                if ( progressData != null && progressData.getValue() != null ) {
                    // longValue cuts off the fraction, so 42.9 is shown as "42".
                    summaryText+= wrapSummaryItem( String.valueOf( progressData.getValue().longValue() ) );
                }

                break;

            case CURRENCY:
                MoneyData currencyData = (MoneyData)data;


                if ( currencyData != null && currencyData.getValue() != null && currencyData.getValue().getAmount() != null ) {
                    final String unformattedNumberValue = currencyData.getValue().getAmount().toString();
                    final String formattedNumberValue = NumberFormatUtils.formatNumberToTwoDecimals(unformattedNumberValue);
                    summaryText+= wrapSummaryItem( formattedNumberValue );
                }

                break;

            case LOCATION:
                LocationData loc = (LocationData) data;

                String address = null;

                if ( loc != null && loc.getValue() != null && !TextUtils.isEmpty( loc.getValue().getUserEntry() ) )  {
                    address = loc.getValue().getUserEntry();
                }
                if ( !TextUtils.isEmpty( address ) ) {
                    summaryText+= wrapSummaryItem( address );
                }

                break;

            case DATERANGE:
                DateRangeData datePicker = (DateRangeData) data;

                DateRangeDataValue value = null;

                if ( datePicker != null) {
                    value = datePicker.getValue();
                }

                DateTime startDate = null;

                if ( value != null ) {
                    startDate = value.getStart();
                }

                DateTime endDate = null;

                if ( value != null ) {
                    endDate = value.getEnd();
                }

                // The cast assumes the caller passed the DateRangeField that goes with this data.
                // Without a config the field adds nothing to the summary, even when dates are
                // stored.
                DateRangeFieldConfig rangeConfig = ( (DateRangeField) field ).getConfig();

                if ( rangeConfig != null ) {

                    Boolean isRangeVisible = false;

                    if ( rangeConfig.getShowEndDate() != null ) {
                        isRangeVisible = rangeConfig.getShowEndDate();
                    }

                    String combinedDate = "";

                    if ( startDate != null ) {
                        combinedDate = DateFormatHelper.formatDate( context, startDate, rangeConfig.getShowTime() );
                    }

                    // The end date is added only when showEndDate is true and an end exists. With
                    // an end but no start the text begins with "-".
                    if ( isRangeVisible ) {
                        if ( endDate != null ) {
                            combinedDate += "-";

                            combinedDate += DateFormatHelper.formatDate( context, endDate, rangeConfig.getShowTime() );
                        }
                    }

                    if ( !TextUtils.isEmpty( combinedDate )) {
                        summaryText+= wrapSummaryItem( combinedDate );
                    }
                }

                break;

            case CHECKBOX:
                ListData checkListData = (ListData) data;
                List<String> selectedCheckItemList = null;

                if ( checkListData != null ) {
                    selectedCheckItemList = checkListData.getValue();
                }

                if ( selectedCheckItemList != null && selectedCheckItemList.size() != 0 ) {

                    // Copying into a HashSet removes repeated selections, but the set has no
                    // defined order, so joined items may appear in a different order than they
                    // were selected.
                    final Set<String> uniqueCheckItems = new HashSet<>();

                    uniqueCheckItems.addAll( selectedCheckItemList );

                    summaryText+= wrapSummaryItem( SetJoiner.join( uniqueCheckItems ) );
                }

                break;

            case SIGN:
                SignData signatureData = (SignData)data;
                if ( signatureData != null && signatureData.getValue() != null && signatureData.getValue().getSigned() != null ) {

                    final Resources resources = context.getResources();

                    // The sign_preview_format string is filled with the short form of the signing
                    // date. Only the date is shown, not the signature itself.
                    final String format = resources.getString( R.string.sign_preview_format );
                    final String date = DateFormatUtils.formatShortDate(signatureData.getValue().getSigned());
                    final String dateDisplayValue = String.format( format, date );

                    summaryText+= wrapSummaryItem( dateDisplayValue );
                }
                break;

            case DRAWING:
                FileListData drawingListData = (FileListData) data;

                // Here and for FILE, a null value list inside non-null data adds nothing.
                if ( drawingListData != null && drawingListData.getValue() != null && drawingListData.getValue().size() != 0 ) {
                    // This text comes from the app-wide context in SecureForm, not from the
                    // context argument.
                    summaryText += wrapSummaryItem( SecureForm.getAppContext().getString( R.string.user_annotations ) );
                }

                break;

            case FILE:
                FileListData fileListData = (FileListData) data;

                if ( fileListData != null && fileListData.getValue() != null && fileListData.getValue().size() != 0 ) {
                    final int numOfFiles = fileListData.getValue().size();
                    // The plural resource picks the right wording for the count and fills it in.
                    // Three files use the "other" form with 3.
                    final String fileTitle = context.getResources().getQuantityString( R.plurals.file_attachment,
                            numOfFiles, numOfFiles);
                    summaryText += wrapSummaryItem( fileTitle );
                }

                break;

            case CONTACT:
                PrincipalListData principalData = (PrincipalListData)data;

                // only single selection for contact selection.

                if ( principalData != null && principalData.getValue() != null && principalData.getValue().size() == 1 ) {
                    Principal principal = principalData.getValue().get( 0 );

                    // Only a User gets a name. Any other Principal, or a list with zero or several
                    // entries, adds nothing.
                    if ( principal instanceof User ) {
                        final String fullName = formatUserName( (User)principal );
                        summaryText += wrapSummaryItem( fullName );
                    }
                    else {
                        summaryText += "";
                    }
                }

                break;

            case LABEL:
                break;
            case EMBEDDEDIMAGE:
                break;
            default:
                break;
        }

        return summaryText;
    }

    /**
     * Builds an upper-case first initial with a dot and the last name as stored. "john" and
     * "Smith" give "J. Smith". Without a last name only "J." is returned. Without a first name the
     * result starts with a space, as in " Smith".
     */
    private static String formatUserName( User user ) {

        final String firstName = user.getFirstName();
        final String lastName = user.getLastName();

        final String upperCaseInitial = TextUtils.isEmpty( firstName ) ? "" : String.valueOf( firstName.charAt( 0 ) ).toUpperCase().concat( "." );
        final String fullLastName = TextUtils.isEmpty( lastName ) ? "" : " ".concat( lastName );

        return upperCaseInitial.concat(fullLastName);

    }

    /**
     * Every non-empty piece gets a leading space and a trailing comma. This is how the pieces are
     * joined, and trimSummaryComma relies on exactly this shape.
     */
    private static String wrapSummaryItem( String itemValue ) {
        return " " + itemValue + ",";
    }

    /**
     * The page title always comes from the cover_page_title resource. Template name, description,
     * logo file name and id are only set when both the template and its config are present. Null
     * name, detail or logo file name become "".
     */
    public static CoverPage createCoverPage(Context context, Form templateObject) {
        CoverPage coverPage = new CoverPage();

        final Resources resources = context.getResources();

        coverPage.setPageTitle( resources.getString( R.string.cover_page_title ) );

        if ( templateObject != null && templateObject.getConfig() != null ) {

            coverPage.setTemplateTitle( templateObject.getName() != null ? templateObject.getName() : "" );
            coverPage.setTemplateDescription( templateObject.getConfig().getDetail() != null ? templateObject.getConfig().getDetail() : "" );

            SFItem img = templateObject.getConfig().getLogo();

            if ( img != null ) {
                coverPage.setTemplateLogo( img.getFileName() != null ? img.getFileName() : "" );
            }

            coverPage.setTemplateId( templateObject.getId() );
        }

        return  coverPage;
    }

    public static void openFormsPage( Context context, FormMode mode, long mountId ) {
        FormsPageActivity.start( context, mode, mountId );
    }

    /**
     * Sends each ActivityType to the method that starts it. Request codes used here must match
     * activityTypeFromCode so that FormsPageActivity can tell which result came back. A null type,
     * or one with no case, starts nothing.
     */
    public static void launchActivity( FormsPageActivity activity, ActivityType type, Bundle data ) {

        if ( type == null ) {
            return;
        }

        switch ( type ) {
            case IMAGE_SLIDER_ACTIVITY :
                ImageSlideShowActivity.launchForResult( activity, data );
                break;

            case VIDEO_CAPTURE_ACTIVITY:
                captureVideo( activity, data );
                break;

            case DRAWING_ACTIVITY:
                DrawingActivity.start( activity, data );
                break;

            case VIDEO_PLAY_ACTIVITY:
                playVideo( activity, data );
                break;

            case GALLERY_VIDEO_ACTIVITY:
                launchGalleryVideoPicker(activity, data);
                break;

            case BARCODE_ACTIVITY:
                launchBarcodeScanner( activity, data );
                break;

            case IMAGE_CAPTURE_ACTIVITY :
                captureImage( activity, data );
                break;

            case GALLERY_IMAGE_ACTIVITY:
                launchGalleryImagePicker( activity, data );
                break;

            case LIST_CONTACT_ACTIVITY:
                ListContactActivity.start( activity, data );
                break;

            case ENABLE_LOCATION_SETTINGS:
                resolveLocationSettings( activity, data );
                break;

            case SIGNATURE_CAPTURE_ACTIVITY:
                SignatureFieldActivity.start( activity, data );

                break;
        }
    }

    /**
     * The scan runs in the ZXing integration's own screen with rotation allowed and no beep. Its
     * result comes back under IntentIntegrator.REQUEST_CODE, which activityTypeFromCode maps to
     * BARCODE_ACTIVITY.
     */
    private static void launchBarcodeScanner( FormsPageActivity activity, Bundle data ) {

        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setOrientationLocked( false );
        integrator.setBeepEnabled( false );
        integrator.setPrompt(activity.getString(R.string.barcode_field_camera_view_help));
        integrator.initiateScan();
    }

    private static void launchGalleryImagePicker( FormsPageActivity activity, Bundle data ) {
        Intent photoPickerIntent = new Intent( Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
        // Code 8 is mapped back to GALLERY_IMAGE_ACTIVITY in activityTypeFromCode.
        activity.startActivityForResult( photoPickerIntent, 8 );
    }

    private static void launchGalleryVideoPicker( FormsPageActivity activity, Bundle data ) {
        Intent videoPickerIntent = new Intent( Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
        // Code 16 is mapped back to GALLERY_VIDEO_ACTIVITY in activityTypeFromCode.
        activity.startActivityForResult(videoPickerIntent, 16);
    }

    /**
     * Needs a file path under "videoFieldPlayVideo". When MdxPolicyConfig reports the app as
     * wrapped, the file URI is replaced by a media server URI and MovieActivity plays it.
     * Otherwise the plain file URI goes to VideoPlayerActivity. The result uses code 15, which
     * maps back to VIDEO_PLAY_ACTIVITY.
     */
    private static void playVideo( FormsPageActivity activity, Bundle data ) {
        String FileName = data.getString( "videoFieldPlayVideo" );

        File attachedfile = new File( FileName );

        Uri playUri = Uri.fromFile( attachedfile );

        if ( MdxPolicyConfig.isAppWrapped( SecureForm.getAppContext() ) ) {
            playUri = MediaServerUtils.toMediaServerUri(playUri, "video/*", SecureForm.getAppContext(), false);
        }

        Intent videoIntent;

        if ( MdxPolicyConfig.isAppWrapped( SecureForm.getAppContext() ) ) {
            videoIntent = new Intent( activity, MovieActivity.class );
        }
        else {
            videoIntent = VideoPlayerActivity.createIntent(activity, false);
        }

        videoIntent.setDataAndType( playUri, "video/*" );
        activity.startActivityForResult( videoIntent, 15 );
    }


    /**
     * The reverse of the request codes used by the launch methods, resolveLocationSettings and the
     * activities they start. Any other code gives null. Java does not allow two equal constants in
     * one switch, so a new code that clashes with an existing one, including
     * IntentIntegrator.REQUEST_CODE, will not compile.
     */
    public static ActivityType activityTypeFromCode( int intActivityCode ) {

        ActivityType type = null;

        switch ( intActivityCode ) {

            case IntentIntegrator.REQUEST_CODE:
                type = ActivityType.BARCODE_ACTIVITY;
                break;

            case 3:
                type = ActivityType.IMAGE_CAPTURE_ACTIVITY;
                break;

            case 2 :
                type = ActivityType.IMAGE_SLIDER_ACTIVITY;
                break;

            case 14 :
                type = ActivityType.VIDEO_CAPTURE_ACTIVITY;
                break;

            case 15 :
                type = ActivityType.VIDEO_PLAY_ACTIVITY;
                break;

            case 16 :
                type = ActivityType.GALLERY_VIDEO_ACTIVITY;
                break;

            case 8:
                type = ActivityType.GALLERY_IMAGE_ACTIVITY;
                break;

            case 9:
                type = ActivityType.ENABLE_LOCATION_SETTINGS;
                break;

            case 11:
                type = ActivityType.SIGNATURE_CAPTURE_ACTIVITY;
                break;

            case 13:
                type = ActivityType.DRAWING_ACTIVITY;
                break;

            case 17:
                type = ActivityType.LIST_CONTACT_ACTIVITY;
                break;


        }

        return type;

    }

    /**
     * Camera output is written to the Uri stored under "imageFieldNewFileName", and the write flag
     * lets the camera app use that Uri. Code 3 maps back to IMAGE_CAPTURE_ACTIVITY.
     */
    private static void captureImage( FormsPageActivity activity, Bundle data ) {
        Intent imageCaptureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        imageCaptureIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        imageCaptureIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        Uri photoFileName = data.getParcelable( "imageFieldNewFileName" );
        imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoFileName );

        activity.startActivityForResult( imageCaptureIntent, 3 );
    }


    /**
     * Reads the target Uri, a length limit and a quality string from the Bundle. The quality key
     * must be present, because a null string throws on contentEquals. The result uses code 14,
     * which maps back to VIDEO_CAPTURE_ACTIVITY.
     */
    private static void captureVideo( FormsPageActivity activity, Bundle data ) {

        Intent videoCaptureIntent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );

        videoCaptureIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
        videoCaptureIntent . addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );

        Uri videoFileName = data.getParcelable( "videoFieldNewFileName" );

        int maxDuration = data.getInt( "videoFieldMaxDurationLimit" );

        String strVideoQuality = data.getString( "videoFieldVideoQuality" );

        // Only the exact string "low" picks quality 0, the low setting in MediaStore. Any other
        // value picks 1, the high setting.
        if ( strVideoQuality.contentEquals( "low" ) )  {
            videoCaptureIntent.putExtra( MediaStore . EXTRA_VIDEO_QUALITY, 0);
        }
        else {
            videoCaptureIntent .putExtra( MediaStore . EXTRA_VIDEO_QUALITY, 1);
        }

        // On devices where MediaUtils.isSamsung() is true, no output Uri is given, so the camera
        // app picks where to store the video.
        if ( !MediaUtils.isSamsung() ) {
            videoCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, videoFileName );
        }

        // EXTRA_DURATION_LIMIT is in seconds, so the Bundle value is taken as minutes. A value of
        // 2 allows 120 seconds. A missing key reads as 0.
        videoCaptureIntent.putExtra( MediaStore.EXTRA_DURATION_LIMIT, maxDuration * 60 );

        activity.startActivityForResult( videoCaptureIntent, 14 );

    }

    /**
     * Asks for the permission that belongs to each type, using the codes that
     * permissionTypeFromCode maps back. For LOCATION the request is only made when
     * ensureLocationEnabled returns true.
     */
    public static void requestPermission( FormsPageActivity activity, PermissionType type ) {

        if ( type == null ) {
            return;
        }

        switch ( type ) {

            case CAMERA :
                activity.requestPermissionIfNeeded(Manifest.permission.CAMERA, 12 );
                break;

            case AUDIO :
                activity.requestPermissionIfNeeded(Manifest.permission.RECORD_AUDIO, 5 );
                break;

            case READ_EXTERNAL_STORAGE :
                activity.requestPermissionIfNeeded(Manifest.permission.READ_EXTERNAL_STORAGE, 4 );
                break;

            case LOCATION :
                if ( activity.ensureLocationEnabled( activity ) ) {
                    activity.requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, 6);
                }
                break;
        }

    }

    /**
     * The reverse of the codes in requestPermission. Any other code, including the activity
     * request codes, gives null.
     */
    public static PermissionType permissionTypeFromCode( int intPermissionCode ) {

        PermissionType type = null;

        switch ( intPermissionCode ) {

            case 12 :
                type = PermissionType.CAMERA;
                break;

            case 5:
                type = PermissionType.AUDIO;
                break;

            case 6:
                type = PermissionType.LOCATION;
                break;

            case 4:
                type = PermissionType.READ_EXTERNAL_STORAGE;
                break;
        }
        return type;
    }

    /**
     * A null type gives -1. Every other type gives the same default message resource, because the
     * switch cases do nothing.
     */
    public static int getPermissionMessage( PermissionType type ) {

        int messageId = -1;

        if ( type == null ) {
            return messageId;
        }

        switch ( type ) {
            case CAMERA :
                break;
            case AUDIO:
                break;
            case READ_EXTERNAL_STORAGE:
                break;
            case LOCATION:
                break;
        }

        return R.string.request_permission_default_messageId;
    }

    /**
     * Works like getPermissionMessage: -1 for null and the default message resource for any type.
     */
    public static int getPermissionMessageFallback( PermissionType type ) {

        int messageId = -1;

        if ( type == null ) {
            return messageId;
        }

        switch ( type ) {
            case CAMERA :
                break;
            case AUDIO:
                break;
            case READ_EXTERNAL_STORAGE:
                break;
            case LOCATION:
                break;
        }

        return R.string.request_permission_default_messageId;
    }

    /**
     * Expects a Google Play services Status under "keyLocationSettings" and starts its resolution
     * with code 9, which maps back to ENABLE_LOCATION_SETTINGS. With no Bundle or no Status
     * nothing starts. If sending the intent fails, the exception is swallowed and no result comes
     * back.
     */
    private static void resolveLocationSettings( Activity activity, Bundle data ) {

        try {
            if ( data != null ) {
                Status status = data.getParcelable( "keyLocationSettings" );

                if ( status != null )  {
                    status.startResolutionForResult( activity, 9 );
                }
            }
        } catch ( IntentSender.SendIntentException exp ) {
            // Ignore the error.
        }
    }


    /**
     * Sorts ascending by order value. Collections.sort is stable, so pages with equal order keep
     * their list order. A null entry compares as equal to anything.
     */
    static void sortPages( List<Page> pages ) {
        if ( pages == null ) {
            return;
        }
        Collections.sort(pages, new Comparator<Page>() {
            @Override
            public int compare(Page lhs, Page rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                return lhs.getOrder() - rhs.getOrder();
            }
        });
    }


    /**
     * Uses the same ordering rule as sortPages but has no null check on the list itself, so
     * callers must pass a list.
     */
    static void sortFields( List<Field> fields ) {
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                return lhs.getOrder() - rhs.getOrder();
            }
        });
    }

    /**
     * Uses the same ascending order rule for options, and the list must not be null.
     */
    public static void sortOptions( List<Option> options ) {
        Collections.sort(options, new Comparator<Option>() {
            @Override
            public int compare(Option lhs, Option rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                return lhs.getOrder() - rhs.getOrder();
            }
        });
    }

    /**
     * Marks every field of every page as unchanged, so buildFormSummary reports the document as
     * not modified until a later save changes a field. Data and error flags stay as they are. A
     * field whose kind has no case here, such as UNKNOWN, is logged and left as it was.
     */
    public static void resetContentStates( ArrayList<CustomPage> customPageList ) {

        if ( customPageList == null ) { return; }

        for ( CustomPage page : customPageList ) {

            for ( int fieldIdx = 0; fieldIdx < page.getcltFieldList().size(); fieldIdx++ ) {

                CustomFieldBase fieldBase = page.getcltFieldList().get( fieldIdx );

                FieldType.ViewType type = CustomFormHelper.parseViewType( fieldBase.getField().getClass().toString() );

                CustomDataBase dataBase = fieldBase.getDataBase();

                switch ( type ) {
                    case TEXT:
                    case NUMBER:
                    case CURRENCY:
                    case FILE:
                    case EMBEDDEDIMAGE:
                    case PHONENUMBER:
                    case BARCODE:
                    case PROGRESS:
                    case SIGN:
                    case LABEL:
                    case CONTACT:
                    case DRAWING:
                    case LOCATION:
                    case DATERANGE:
                    case CHECKBOX:
                    case DROPDOWN:
                        dataBase.setContentState( ContentChangeState.CONTENT_NOT_CHANGED );
                        break;

                    default:
                        LOG.error( "Field", "unsupported field.", new String[0] );
                        break;
                }

            }
        }
    }
}
