/*
 * Records a sync failure on a database entity. applySyncFailure sorts the exception into a numeric
 * error code by searching its whole cause chain with isCausedBy. It then increments the entity's
 * retry count, sets the sync state the caller passes in, and writes the entity through the DAO.
 * FormsEntity rows get a partial update naming only the changed fields, while other entities are
 * updated in full. The boolean result reports whether the DAO said any row was written, letting
 * callers detect a failed save.
 */
package com.bradarex.customworkflow.exception;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.pelvaro.sharefile.api.exceptions.InvalidOrMissingParameterException;
import com.pelvaro.sharefile.api.exceptions.SFCanceledException;
import com.pelvaro.sharefile.api.exceptions.SFConnectionException;
import com.pelvaro.sharefile.api.exceptions.SFInvalidStateException;
import com.pelvaro.sharefile.api.exceptions.SFJsonException;
import com.pelvaro.sharefile.api.exceptions.SFNotAuthorizedException;
import com.pelvaro.sharefile.api.exceptions.SFNotFoundException;
import com.pelvaro.sharefile.api.exceptions.SFOAuthTokenRenewException;
import com.pelvaro.sharefile.api.exceptions.SFOtherException;
import com.pelvaro.sharefile.api.exceptions.SFSDKException;
import com.pelvaro.sharefile.api.exceptions.SFServerException;
import com.bradarex.customworkflow.database.dao.BaseEntityDao;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormsEntity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

public class ExceptionMapper {

    /**
     * Walks from e down through getCause() and returns true at the first link that is an instance
     * of expectedCause, subclasses included. isInstance(null) is false and the recursion stops
     * once the cause is null, so a null e returns false. For example, a RuntimeException wrapping
     * an IOException matches IOException.class.
     */
    public static boolean isCausedBy( final Class<? extends Throwable> expectedCause, final Throwable e )
    {
        return expectedCause.isInstance( e ) || ( e != null && isCausedBy( expectedCause, e.getCause() ) );
    }

    /**
     * Mutates entity in place and persists it. Returns false only when the DAO reports zero or
     * fewer affected rows. With a null exception the error code is left untouched, and only the
     * retry count and sync state change.
     */
    public static boolean applySyncFailure(Exception exception, BaseEntityDao dao, BaseEntity entity, BaseEntity.SyncState syncErrorOccurred)
    {
        boolean status = true;
        if (exception == null)
        {
            entity.setRetryCount(entity.getRetryCount() + 1);
            entity.setSyncState(syncErrorOccurred);
            if (entity instanceof FormsEntity)
            {
                // Only the two fields changed in this branch are named, so the partial update does
                // not include errorCode.
                if (dao.updatePartial(entity, new ArrayList<>(Arrays.asList("syncState", "retryCount"))) <= 0)
                {
                    status = false;
                }
            }
            else
            {
                if (dao.update(entity) <= 0)
                {
                    status = false;
                }
            }
        }
        else
        {
            // The checks run in order and the first match wins. Order therefore decides the code
            // when the cause chain holds several types. A FileNotFoundException (an IOException
            // subclass) gets 130116 because it is tested before IOException's 130118. A
            // DBException wrapping an IOException gets 130103.
            if (isCausedBy(DBException.class, exception)
                    || isCausedBy(RemoteException.class, exception)
                    || isCausedBy(OperationApplicationException.class, exception))
            {
                entity.setErrorCode(130103);
            }
            else if (isCausedBy(InvalidConfigException.class, exception))
            {
                entity.setErrorCode(130120);
            }
            else if (isCausedBy(InvalidOrMissingParameterException.class, exception))
            {
                entity.setErrorCode(130104);
            }
            else if (isCausedBy(SFCanceledException.class, exception))
            {
                entity.setErrorCode(130105);
            }
            else if (isCausedBy(SFConnectionException.class, exception))
            {
                entity.setErrorCode(130106);
            }
            else if (isCausedBy(SFInvalidStateException.class, exception))
            {
                entity.setErrorCode(130107);
            }
            else if (isCausedBy(SFJsonException.class, exception))
            {
                entity.setErrorCode(130108);
            }
            else if (isCausedBy(SFNotAuthorizedException.class, exception))
            {
                entity.setErrorCode(130109);
            }
            else if (isCausedBy(SFNotFoundException.class, exception))
            {
                entity.setErrorCode(130110);
            }
            else if (isCausedBy(SFOAuthTokenRenewException.class, exception))
            {
                entity.setErrorCode(130111);
            }
            else if (isCausedBy(SFOtherException.class, exception))
            {
                entity.setErrorCode(130112);
            }
            else if (isCausedBy(SFSDKException.class, exception))
            {
                entity.setErrorCode(130113);
            }
            else if (isCausedBy(SFServerException.class, exception))
            {
                entity.setErrorCode(130114);
            }
            else if (isCausedBy(FileNotFoundException.class, exception))
            {
                entity.setErrorCode(130116);
            }
            else if (isCausedBy(IllegalAccessException.class, exception) || isCausedBy(InvocationTargetException.class, exception) || isCausedBy(NoSuchMethodException.class, exception) )
            {
                entity.setErrorCode(130117);
            }
            else if (isCausedBy(IOException.class, exception))
            {
                entity.setErrorCode(130118);

            }
            else
            {
                // Fallback code for any exception whose chain matches none of the listed types.
                entity.setErrorCode(130115);
            }
            // Same bookkeeping as the null branch, but errorCode is also included in the partial
            // update below because it was just set.
            entity.setRetryCount(entity.getRetryCount() + 1);
            entity.setSyncState(syncErrorOccurred);
            if (entity instanceof FormsEntity)
            {
                if (dao.updatePartial(entity, new ArrayList<>(Arrays.asList("syncState", "retryCount", "errorCode")))<=0)
                {
                    status = false;
                }
            }
            else
            {
                if (dao.update(entity)<=0)
                {
                    status = false;
                }
            }
        }
        // True unless the selected update call returned zero or less.
        return status;
    }
}
