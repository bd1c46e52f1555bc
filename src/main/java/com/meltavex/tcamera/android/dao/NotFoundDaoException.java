/*
 * A checked exception whose constructor only logs the given id at debug level.
 */
package com.meltavex.tcamera.android.dao;

import android.util.Log;

public class NotFoundDaoException extends Exception{

	public NotFoundDaoException(Object id) {
		Log.d("NotFoundDAOException", id + "not found in DAOFactory");
	}
}
