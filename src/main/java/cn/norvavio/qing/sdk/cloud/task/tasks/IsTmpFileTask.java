/*
 * Decides whether a local id is a temporary file. It first checks the roaming list item found
 * through the file id mapped from the local id, and then the local list item for the same local
 * id. Either source reporting isTemp makes the result true.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

public class IsTmpFileTask extends FileTask
{
    public IsTmpFileTask( String localId )
    {
        setFid( localId );
    }

    @Override
    protected int getExecuteType()
    {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute( String userServer, Session session ) throws QingException
    {
        QingLog.d( "IsTmpFileTask.onExecute() begin." );

        boolean data = false;
        String fileId;

        fileId = LocalFileDao.getFileId( userServer, session.getUserId(), getLocalId() );

        // A null or empty file id skips the roaming list lookup and goes straight to the local
        // list check.
        if ( !TextUtils.isEmpty( fileId ) )
        {
            RoamingListItem item = RoamingListOperator.getRoamingItemByFileId( userServer, session.getUserId(), fileId );
            if ( item != null )
                data = item.isTemp();
        }
        
        // The fallback also runs when a roaming item exists but is not temporary; for example, a
        // non-temp roaming item plus a temp local list item gives true.
        if ( !data )
        {
            LocalListItem localItem = LocalListDao.getItemByLocalId(userServer, session, getLocalId());
            if ( localItem != null )
                data = localItem.isTemp();
        }

        setData( data );
        QingLog.d( "IsTmpFileTask.onExecute() end." );
    }

    @Override
    public int getFileTaskType()
    {
        return TaskDef.NONE;
    }

}
