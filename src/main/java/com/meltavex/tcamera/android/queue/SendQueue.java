/*
 * Keeps a single process-wide queue of upload groups, each a QueueItem keyed by its start time,
 * and drives them from enqueue to final server request. modelMap and the ordered groupIds list
 * change together under dataLock; sendQueueRequests2 walks groupIds and starts each enabled group
 * through sendGroupRequest, which submits the group's first UploadItem to HttpResponseHandler.
 * Each upload reply enters onUploadResponse, which records the returned data and calls
 * onPublishResult; that either submits the next upload or, once a group has none left, finishes it
 * through sendGroup, removeGroup or checkEmptyGroup. Status changes reach listeners through
 * dispatchEvent and the user through showNotification2.
 */
package com.meltavex.tcamera.android.queue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.sdk.talk.xml.model.Album;
import com.meltavex.sdk.talk.xml.model.Photo;
import com.meltavex.sdk.talk.xml.model.Photos;
import com.meltavex.tcamera.android.base.TCameraApplication;
import com.meltavex.tcamera.android.dao.DaoFactory;
import com.meltavex.tcamera.android.dao.DaoType;
import com.meltavex.tcamera.android.dao.NotFoundDaoException;
import com.meltavex.tcamera.android.img.recycling.ImageFetcher;
import com.meltavex.tcamera.android.publisher.ProductInfo;
import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.http.HttpResponseHandler;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SendQueue {

	public static Object LOCK = new Object();
	public static boolean ready = false;

	// 用于加载用于显示的缩略图
	public static final Bitmap loadBitmap(Context context, String filePath) {
		// Decodes twice: a bounds-only pass to read the image size, then a subsampled decode;
		// returns null for a null path, a missing file, or any Throwable, which is printed and
		// reported.
		Bitmap result = null;
		if (filePath != null) {
			final File file = new File(filePath);
			InputStream inputStream = null;
			try {

				if (!file.exists()) {
				} else {
					final Uri uri = Uri.parse("file://" + filePath);
					inputStream = context.getContentResolver().openInputStream(uri);
					final BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream, null, opts);
					// The bounds pass consumes the stream, so it is closed here and a fresh one is
					// opened before the real decode.
					AppUtils.closeQuietly(inputStream);
					// 缩放倍率
					final float density = context.getResources()
							.getDisplayMetrics().density;
					// THUMB_SIZE is 60 density-independent pixels rounded to whole pixels: density
					// 2.0 gives 120.5, stored as 120.
					final int THUMB_SIZE = (int) (density * 60 + 0.5f);
					// Both operands are int, so the quotient is truncated before Math.ceil sees
					// it: a 4000 by 3000 image at THUMB_SIZE 120 gives 33 and 25.
					final int SC_WIDTH = (int) Math.ceil(opts.outWidth
							/ THUMB_SIZE);
					final int SC_HEIGHT = (int) Math.ceil(opts.outHeight
							/ THUMB_SIZE);
					// Only when either ratio exceeds 1 is inSampleSize set, and it takes the
					// larger ratio, 33 in the example above; smaller images keep the default
					// sample size.
					if (SC_WIDTH > 1 || SC_HEIGHT > 1) { // inSampleSize
															// needed.
						if (SC_WIDTH > SC_HEIGHT) {
							opts.inSampleSize = SC_WIDTH;
						} else {
							opts.inSampleSize = SC_HEIGHT;
						}
					}
					opts.inJustDecodeBounds = false;
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inDither = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					inputStream = context.getContentResolver().openInputStream(
							uri);
					result = BitmapFactory.decodeStream(inputStream, new Rect(
							0, 0, THUMB_SIZE, THUMB_SIZE), opts);
				}

			} catch (Throwable th) {
				// Catching Throwable also covers OutOfMemoryError from the decode, leaving result
				// null.
				th.printStackTrace();
				AppUtils.reportException(th);
			} finally {
				// Closes whichever stream is current, the second one on the normal path.
				if (inputStream != null) {
					AppUtils.closeQuietly(inputStream);
				}
			}
		}

		return result;
	}

	/**
	 * Ordered list of group keys (boxed Long start times); its order decides which group
	 * sendQueueRequests2 and getModels visit first.
	 */
	private ArrayList groupIds;
	/**
	 * Map from group key to QueueItem; every insert and removal here is paired with the same
	 * change to groupIds under the write lock.
	 */
	private Map modelMap;
	/**
	 * Bound to the main looper; clearRelativeData posts its delayed cleanup through it.
	 */
	private Handler mainHandler;
	/**
	 * Created eagerly at class load, so the constructor's Handler needs the main looper to exist
	 * by then.
	 */
	private static SendQueue INSTANCE = new SendQueue();
	/**
	 * Write lock guards paired updates of modelMap and groupIds; read lock guards walks and
	 * snapshots of them.
	 */
	ReentrantReadWriteLock dataLock;
	/**
	 * Set through setListener; receives events only for items outside the photo, vip and sharing
	 * types, and only when the item is cancelable.
	 */
	private QueueCallback shareListener;
	/**
	 * Built over modelMap and handed out by getCallback to items when binding and preparing
	 * uploads.
	 */
	private FakeFeedMatcher stateMap;
	/**
	 * Holds start times as decimal strings, so every check and removal builds the key with "" +
	 * value rather than a Long.
	 */
	ArrayList sendingGroupIds;
	/**
	 * 是否结束队列
	 */
	boolean stopped;
	private QueueCallback feedListener;
	private QueueCallback photoListener;
	private QueueCallback albumListener;
	/**
	 * Replaced on every upload reply whose photo_total is 0, holding one object with the returned
	 * URLs and large dimensions.
	 */
	private JsonArray photoArray;

	public static final SendQueue getInstance() {
		return INSTANCE;
	}

	 /**
	  * Maps an event code to a callback: 6 onAdded, 7 onSending, 8 onSuccess, 9 onFailed, 16
	  * onDropped; any other code notifies nobody. Photo types go to the feed and album listeners,
	  * vip and sharing types to photoListener, the rest to shareListener. Example: an item with
	  * retry count 20004 and code 9 reaches photoListener.onFailed.
	  */
	 private void dispatchEvent(QueueItem item, int status) {
		switch (status) {
		case 16:
			if (isPhotoType(item)) {
				if (this.feedListener != null) {
					feedListener.onDropped(item);
				}
				if (this.albumListener != null) {
					albumListener.onDropped(item);
				}
			} else if (isVipType(item) || isSharingType(item)) {
				if (this.photoListener != null) {
					photoListener.onDropped(item);
				}
			} else {
				if (item.isCancelable() && this.shareListener != null) {
					shareListener.onDropped(item);
				}
			}
			break;
		case 9:
			if (isPhotoType(item)) {
				if (this.feedListener != null) {
					feedListener.onFailed(item);
				}
				if (this.albumListener != null) {
					albumListener.onFailed(item);
				}
			} else if (isVipType(item) || isSharingType(item)) {
				if (this.photoListener != null) {
					photoListener.onFailed(item);
				}
			} else {
				if (item.isCancelable() && this.shareListener != null) {
					shareListener.onFailed(item);
				}
			}
			break;
		case 6:
			if (isPhotoType(item)) {
				// Only the added event also requires isEnabled, so a disabled item is queued
				// without being announced.
				if ((this.feedListener != null) && item.isEnabled()) {
					feedListener.onAdded(item);
				}
				if ((this.albumListener != null) && item.isEnabled()) {
					albumListener.onAdded(item);
				}
			} else if (isVipType(item) || isSharingType(item)) {
				if ((this.photoListener != null) && item.isEnabled()) {
					photoListener.onAdded(item);
				}
			} else {
				if ((item.isCancelable()) && (this.shareListener != null)
						&& item.isEnabled()) {
					shareListener.onAdded(item);
				}
			}
			break;
		case 7:
			if (isPhotoType(item)) {
				if (this.feedListener != null) {
					feedListener.onSending(item);
				}
				if (this.albumListener != null) {
					albumListener.onSending(item);
				}
			} else if (isVipType(item) || isSharingType(item)) {
				if (this.photoListener != null) {
					photoListener.onSending(item);
				}
			} else {
				if (item.isCancelable() && (this.shareListener != null)) {
					shareListener.onSending(item);
				}
			}
			break;

		case 8:
			if (isPhotoType(item)) {
				if (this.feedListener != null) {
					feedListener.onSuccess(item);
				}
				if (this.albumListener != null) {
					albumListener.onSuccess(item);
				}
			} else if (isVipType(item) || isSharingType(item)) {
				if (this.photoListener != null) {
					photoListener.onSuccess(item);
				}
			} else {
				if (item.isCancelable() && (this.shareListener != null)) {
					shareListener.onSuccess(item);
				}
			}
			break;

		}
		// Runs for every code, including ones no case matched.
		QueueDataHelper.getInstance().refreshData();
	}

	/**
	 * Marks the model status 3 and reports success before stamp processing; refreshData runs again
	 * after the log line.
	 */
	private void onSendFeedSuccess2(GroupRequestModel model) {

		AppUtils.logDebug("onSendFeedSuccess()");

		model.setStatus(3);
		dispatchEvent(model, 8);
		processVipStamps(model);

		AppUtils.log(
				"QueueCommendLog",
				" hasShareTask(model) = "
						+ model.isSilent()
						+ "isAppOnForceground = "
						+ AppUtils.isAppOnForeground(TCameraApplication
								.getInstance()));
		QueueDataHelper.getInstance().refreshData();
	}


	private void processVipStamps(GroupRequestModel model) {
		AppUtils.log("QueueCommendLog", ">> processVipStampAndFilter");
		// Does anything only while DeviceInfo.initialized is false; each comma-separated id is
		// logged, not stored.
		if (!DeviceInfo.initialized) {
			if ((model.requestName != null)
					&& (model.requestName.length() > 0)) {
				String[] ids = model.requestName.split(",");
				if (ids != null && ids.length > 0){

					for (String id : ids) {
						AppUtils.log("QueueCommendLog", "UploadImageUtil.setVipStampUsed(" + id
								+ ", true)");
					}
				}
			} else {
				AppUtils.log("QueueCommendLog", "model.mVipStampIds 为空");
			}

			if ((model.ownerName != null) && (model.ownerName.length() > 0)) {
				// Each ownerName piece goes through Integer.valueOf, so a non-numeric piece throws
				// NumberFormatException out to the calling response callback.
				String[] ids = model.ownerName.split(",");
				if (ids != null && ids.length > 0){


					for (String id : ids) {
						AppUtils.log("QueueCommendLog", "UploadImageUtil.setVipFilterUsed " + " filterId = "
								+ Integer.valueOf(id));
					}
				}
			}
		}
	}


	/**
	 * Sends the feed with flag 1 plus the model's height and sequence number; result 1 marks
	 * status 3 and removes the model, any other result or a failed response marks status 2 with a
	 * failure event. A null or non-object reply changes no status but still reaches the
	 * notification step.
	 */
	private void sendShareRequest(String filterId, long groupId,
			final GroupRequestModel model) {

		ResultCallback callback = new ResultCallback() {
			@Override
			public void onResult(RequestContext requestContext,
					JsonValue jsonValue) {
				if (jsonValue != null && jsonValue instanceof JsonObject) {
					JsonObject json = (JsonObject) jsonValue;

					if (AppUtils.isResponseOk(requestContext, json)) {
						int result = (int) json.getNum("result");
						if (result == 1) {
							model.setStatus(3);
							processVipStamps(model);
							dispatchEvent(model, 8);
							// The success event is dispatched while the model is still in
							// modelMap; removal follows.
							removeModel(model);
						} else {
							model.setStatus(2);
							dispatchEvent(model, 9);
						}
					} else {
						model.setStatus(2);
						dispatchEvent(model, 9);
						AppUtils.showToast(json.getString("error_msg"), true);
					}
				}

				if (!stopped) {
					showNotification2(model);
				}
			}
		};
		ApiClient.sendFeed(filterId, groupId, 1, model.getHeight(), model.getSeqNumber(),
				callback);
	}
	
	/**
	 * Schedules the delayed item and DAO cleanup, then drops the key from both collections and
	 * from sendingGroupIds.
	 */
	private void removeModel(GroupRequestModel model) {
		clearRelativeData(model, true);
		dataLock.writeLock().lock();
		modelMap.remove(model.getStartTime());
		// A long argument cannot widen to int, so this boxes to Long and calls remove(Object),
		// removing by value rather than by index.
		groupIds.remove(model.getStartTime());
		dataLock.writeLock().unlock();
		// sendingGroupIds is a plain ArrayList outside dataLock, touched here without any lock.
		if (sendingGroupIds.contains("" + model.getStartTime())) {
			sendingGroupIds.remove("" + model.getStartTime());
		}
	}
	
	/**
	 * Final request for a retry-24 group with no uploads left: sends isClear true and clearTime 0
	 * with the model's filter info and sequence number. A positive photo_id is stored and
	 * removeFromQueue called before the result is checked; result 1 goes to onSendFeedSuccess2.
	 */
	private void sendClearRequest(QueueItem item) {
		final GroupRequestModel model = (GroupRequestModel) item;
		ApiClient.sendFeed(model.getFilterInfo(),
				model.getStartTime(), model.getSeqNumber(), true, 0, new ResultCallback() {
					@Override
					public void onResult(RequestContext requestContext,
							JsonValue jsonValue) {
						if (jsonValue != null
								&& jsonValue instanceof JsonObject) {

							JsonObject json = (JsonObject) jsonValue;

							if (AppUtils.isResponseOk(requestContext, json)) {

								int result = (int) json.getNum("result");
								long databaseId = json
										.getNum("photo_id");

								if (databaseId > 0) {
									model.databaseId = databaseId;
									model.removeFromQueue();
								}

								if (result == 1) {
									onSendFeedSuccess2(model);
								} else {
									model.setStatus(2);
									dispatchEvent(model, 9);
								}
							} else {

								AppUtils.log("QueueCommendLog",
										"error_msg : "
												+ json.getString(
														"error_msg"));

								model.setStatus(2);
								dispatchEvent(model, 9);
								AppUtils.showToast(json.getString(
												"error_msg"), true);
							}
						}
						
						// Unlike the other callbacks, this notification is shown even when the
						// queue is stopped.
						showNotification2(model);
					}
				});
	}
	
	/**
	 * Runs the closing request of a group whose uploads are all done, chosen by retry count under
	 * the item's monitor: 24 sends a feed (or a share when width is 1) and 28 sends
	 * sendGroupPhoto.
	 */
	private final void sendGroup(final long groupId, final String filterId,
			final long seqNum, final boolean isClear, final int clearTime) {
		if (modelMap.containsKey(groupId)) {
			final QueueItem item = (QueueItem) modelMap.get(groupId);
			synchronized (item) {

				if (item.getRetryCount() == 24) {
					final GroupRequestModel model = (GroupRequestModel) item;
					if (model.getWidth() == 1) {
						sendShareRequest(filterId, groupId, model);
					} else {
						ApiClient.sendFeed(filterId,
								groupId, seqNum, isClear, clearTime,
								new ResultCallback() {
									public void onResult(RequestContext request,
											JsonValue result) {
										if (result != null
												&& result instanceof JsonObject) {
											JsonObject json = (JsonObject) result;

											if (AppUtils.isResponseOk(request, json)) {

												// The reply's "result" number decides the outcome;
												// only 1 counts as success.
												int groupType = (int) json
														.getNum("result");
												long databaseId = json
														.getNum("photo_id");

												if (databaseId > 0) {
													model.databaseId = databaseId;
													model.removeFromQueue();
												}

												if (groupType == 1) {
													onSendFeedSuccess2(model);
												} else {
													item.setStatus(2);
													dispatchEvent(item, 9);
												}
											} else {
												item.setStatus(2);
												dispatchEvent(item, 9);
												AppUtils.showToast(
														json.getString("error_msg"),
														true);
											}
										}

										if (!stopped) {
											showNotification2(item);
										}
									}
								});
					}

				} else if (item.getRetryCount() == 28) {
					// Status 1 is set before the request goes out and stays until the reply
					// arrives.
					item.setStatus(1);
					final GroupRequestModel model = (GroupRequestModel) item;
					ApiClient
							.sendGroupPhoto(
									model.getTimestamp(),
									Integer.valueOf(filterId),
									model.getCameraFilter(),
									groupId,
									model.getSendCount(),
									new ResultCallback() {
										public void onResult(
												RequestContext requestContext,
												JsonValue jsonValue) {
											// A null or non-object response marks the group
											// failed so it can be retried.
											if (jsonValue == null
													|| !(jsonValue instanceof JsonObject)) {
												item.setStatus(2);
												sendingGroupIds.remove("" + item.getStartTime());
												dispatchEvent(item, 9);
												return;
											}
											Log.d("group_album", jsonValue.toJsonString());
											JsonObject json = (JsonObject) jsonValue;
											// The failure event is dispatched before error_code is
											// read, so both branches below report onFailed.
											if (!AppUtils.isResponseOk(
													requestContext, json)) {
												dispatchEvent(
														item,
														9);
												AppUtils.showToast(
														json.getString("error_msg"), true);

												final int errorCode = (int) json
														.getNum("error_code");
												AppUtils.log(
														"QueueCommendLog",
														"error_code = "
																+ errorCode);
												// Codes -97 and -99 leave the group queued at status
												// 2 and out of sendingGroupIds so a later pass sends
												// it again; any other code disables it, sets status
												// 3 and removes it from both collections.
												if (errorCode != -97
														&& errorCode != -99) {
													model.setEnabled2(false);

													showNotification2(item);
													item.setStatus(3);
													clearRelativeData(item, true);
													dataLock.writeLock()
															.lock();
													modelMap.remove(groupId);
													groupIds.remove(groupId);
													dataLock.writeLock()
															.unlock();

													if (sendingGroupIds
															.contains(""
																	+ item.getStartTime())) {
														sendingGroupIds
																.remove("" + item.getStartTime());
													}
												} else {
													item.setStatus(2);
													sendingGroupIds.remove("" + item.getStartTime());
												}

												return;
											}

											// A missing count reads as 0; with 0 nothing below
											// runs, so the item keeps status 1 and remains in
											// modelMap and sendingGroupIds.
											int img_total = (int) json.optNum(
													"count", 0L);

											if (img_total > 0) {
												// Only cancelable items rebuild an Album from
												// group_photo_list; the first entry supplies the
												// album id and, when non-empty, its title.
												if (item.isCancelable()) {
													final JsonArray mResponseJsonArray = json
															.getJsonArray("group_photo_list");
													Album mAlbum = new Album();
													mAlbum.photos = new Photos();
													for (int i = 0; i < mResponseJsonArray
															.size(); i++) {
														JsonObject photoInfo = (JsonObject) mResponseJsonArray
																.get(i);
														Photo photo = new Photo();
														photo.photoId = String
																.valueOf(photoInfo
																		.getNum("photo_id"));
														photo.mainImageUrl = photoInfo
																.getString("main_url");
														photo.largeImageUrl = photoInfo
																.getString("large_url");
														mAlbum.photos.photoList
																.add(photo);

														if (i == 0) {
															mAlbum.albumId = String.valueOf(photoInfo.getNum("album_id"));

															final String albumName = photoInfo.getString("album_name");
															String.valueOf(photoInfo.getNum("action_id"));
															if (!TextUtils
																	.isEmpty(albumName)) {
																mAlbum.title = albumName;
															}
														}
													}

													if (mResponseJsonArray
															.size() == 1) {
														String.valueOf(((Photo) mAlbum.photos.photoList
																.get(0)).photoId);
													}

													// Album info goes to a preferences file named per
													// model timestamp; with an empty group_photo_list
													// albumId is never set and Integer.valueOf throws.
													SharedPreferences albumInfoPref = TCameraApplication
															.getInstance().getSharedPreferences(
																	"lbs_album_info_"
																			+ model.getTimestamp(),
																	Context.MODE_PRIVATE);
													albumInfoPref
															.edit()
															.putInt("album_id",
																	Integer.valueOf(mAlbum.albumId))
															.commit();
													boolean isSuccess = albumInfoPref
															.edit()
															.putString("album_name",
																	mAlbum.title).commit();
													Log.d("lbs", "Update Lbs Album Info " + (isSuccess ? "Success" : "Fail") + " albumId:" + mAlbum.albumId + " albumName:" + mAlbum.title);

												}

												// 处理 vip 模板和滤镜
												processVipStamps(model);
												// Success order: status 3, notification, delayed
												// cleanup, removal under the write lock, success
												// event, then sendingGroupIds.
												item.setStatus(3);
												showNotification2(item);
												clearRelativeData(item, true);
												dataLock.writeLock()
														.lock();
												modelMap.remove(groupId);
												groupIds.remove(groupId);
												dataLock.writeLock()
														.unlock();
												dispatchEvent(item, 8);

												if (sendingGroupIds
														.contains(""
																+ item.getStartTime())) {
													sendingGroupIds
															.remove("" + item.getStartTime());
												}

											}

										}
									});
				} else if (item.getRetryCount() != 20003 && item.getRetryCount() != 20005
						&& item.getRetryCount() != 20002 && item.getRetryCount() == 34) {
					
				}
			}
		}
	}

	/**
	 * Finishes a group that needs no closing request: status 3, uploads cleared, key removed,
	 * duration set to the group key, success event, then a notification unless stopped.
	 */
	private final void removeGroup(long groupId) {
		if (modelMap.containsKey(groupId)) {
			QueueItem item = ((QueueItem) modelMap.get(groupId));
			synchronized (item) {
				item.setStatus(3);
				item.getItems().clear();
				dataLock.writeLock().lock();
				modelMap.remove(groupId);
				groupIds.remove(groupId);
				dataLock.writeLock().unlock();
				item.setDuration(groupId);
				dispatchEvent(item, 8);
				if (!stopped) {
					showNotification2(item);
				}
				if (sendingGroupIds
						.contains("" + item.getStartTime())) {
					sendingGroupIds
							.remove(""
									+ item.getStartTime());
				}
			}
		}
	}
	
	private final void checkEmptyGroup(long groupId) {
		if (modelMap.containsKey(groupId)) {
			QueueItem item = ((QueueItem) modelMap.get(groupId));
			synchronized (item) {
				if (item.getRetryCount() == 11) {
				}
			}
		}
	}
	
	/**
	 * Sends the head upload of a retry-11 or retry-12 group. Progress 11 is prepared through the
	 * item, progress 12 is resent as is, any other progress keeps the freshly built UploadItem; a
	 * null request or null data fails the item, otherwise it is submitted and code 8 dispatched.
	 */
	private void sendFirstRequest2(QueueItem item) {

		UploadItem newRequest;

		if (item != null && item.getItems() != null && item.getItems().size() > 0 && !stopped) {
			item.onFailed();
			UploadItem request = (UploadItem) item.getItems().get(0);
			// firstRequest is static, so only the first upload sent through either send path is
			// marked selected; onUploadResponse later passes the selection on.
			if (firstRequest) {
				firstRequest = false;
				request.setSelected(true);
			}
			newRequest = new UploadItem();
			if (request.getProgress() == 11) {
				newRequest = item.prepare(request, getCallback());
			} else {
				if (request.getProgress() == 12) {
					newRequest = request;
				}
			}

			if (newRequest == null) {
				AppUtils.log("QueueCommendLog", ">>>sendFirstRequest()  newRequest 为空");
				dispatchEvent(item, 9);
			} else {
				if (newRequest.getData() == null) {
					AppUtils.log("QueueCommendLog", ">>>sendFirstRequest() newRequest.initData() 为空");
					AppUtils.showToast("图片读取失败", false);

					item.setStatus(2);
					item.onStatusChanged(2);

					dispatchEvent(item, 9);
				} else {
					AppUtils.log("QueueCommendLog", "ThreadId : " + Thread.currentThread().getId() + "    send request id = " + request.getStartTime());
					HttpResponseHandler.getInstance().submit(newRequest);
					dispatchEvent(item, 8);
				}
			}
		}
	}

	/**
	 * Same flow for other retry counts, always going through prepareWithFlag; stopped is checked
	 * only after onFailed and selection have run, and a successful submit dispatches no event.
	 */
	private void sendFirstRequestWithFlag(QueueItem item, boolean hmdrUserSet) {

		UploadItem newRequest;

		if (item != null && item.getItems() != null && item.getItems().size() > 0) {
			item.onFailed();
			UploadItem request = (UploadItem) item.getItems().get(0);
			if (firstRequest) {
				firstRequest = false;
				request.setSelected(true);
			}

			if (!stopped) {
				newRequest = item.prepareWithFlag(request, getCallback(), hmdrUserSet);
				if (newRequest == null) {
					AppUtils.log("QueueCommendLog", ">>>sendFirstRequest()  newRequest 为空");
					dispatchEvent(item, 9);
				} else {
					if (newRequest.getData() == null) {
						AppUtils.log("QueueCommendLog", ">>>sendFirstRequest() newRequest.getData() 为空");
						AppUtils.showToast("图片读取失败", false);
						item.setStatus(2);
						item.onStatusChanged(2);
						dispatchEvent(item, 9);
					} else {
						AppUtils.log("QueueCommendLog", "ThreadId : " + Thread.currentThread().getId() + "    send request id = " + request.getStartTime());
						HttpResponseHandler.getInstance().submit(newRequest);
					}
				}
			}
		}
	}
	
	/**
	 * Runs one second later on the main thread, so callers have usually already removed the item
	 * from modelMap when its uploads are cleared.
	 */
	final void clearRelativeData(final QueueItem item, final boolean isClearDAO) {
		AppUtils.log("QueueCommendLog", "ThreadId : " + Thread.currentThread().getId() + "    >> clearAllRelativeData() isClearDAO = " + isClearDAO);
		this.mainHandler.postDelayed(new Runnable() {
			public void run() {
				item.getItems().clear();
				if (isClearDAO) {
					item.scheduleCancel();
					item.onStarted();
					item.setDuration(item.getStartTime());
				}
			}
		}, 1000L);
	}
	
	/**
	 * The notification id is the start time cast to int: 1700000000000 keeps its low 32 bits and
	 * becomes -807049216. cancelNotifications uses the same cast so both match.
	 */
	final void showNotification2(QueueItem item) {
		if (item != null) {
			
			Context context = TCameraApplication.getInstance();
			int notificationId = (int) item.getStartTime();
			String notificationText = item.getStatusText();
			item.getStatus();

			AppUtils.log("QueueCommendLog",
					">>showNotification() " + notificationText + "send status : " + item.getStatus());
			item.getThumbnail();

			Intent broadcastIntent = new Intent(context, QueueBroadcastReceiver.class);
			// 根据状态调整点击通知时调整跳转的页面
			if ((item.getStatus() == 3 && !item.isSilent())|| item.getStatus() == 5) {
				broadcastIntent.putExtra("isSendSuccess", true);
			} else {
				broadcastIntent.putExtra("isSendSuccess", false);
			}

			long when = System.currentTimeMillis();
			new SimpleDateFormat("yy-MM-dd HH:mm").format(when);

			NotificationManager iNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			item.getRemoteViews();
			// 默认通知设置

			Notification iNotification = item.getNotification2();

			iNotification.tickerText = notificationText;
			broadcastIntent.putExtra("id", notificationId);
			broadcastIntent.setAction("com.meltavex.android.QUEUE_NOTIFICATION");
			broadcastIntent.setFlags(0);
			// The notification id is the request code, so each group keeps its own PendingIntent
			// and FLAG_UPDATE_CURRENT only replaces that group's extras.
			iNotification.contentIntent = PendingIntent.getBroadcast(context,
					notificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// A failing notify is reported and swallowed so the send flow continues.
			try {
				iNotificationManager.notify(notificationId, iNotification);
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.reportException(e);
			}

			// Status 3 or 4 on a non-silent item, or status 5, gets its notification cancel
			// scheduled.
			if ((item.getStatus() == 3 && !item.isSilent()) || item.getStatus() == 5
					|| (item.getStatus() == 4 && !item.isSilent())) {
				item.scheduleCancel();
			}
		}
	}

	/**
	 * Starts a group only when the queue is running and the key exists: an item not at status 1
	 * with uploads left moves to status 1, joins sendingGroupIds and sends its head upload, with
	 * required passed as the flag outside retry counts 11 and 12.
	 */
	final void sendGroupRequest(long groupId, boolean required) {
		if (!stopped && modelMap.containsKey(groupId)) {
			QueueItem item = (QueueItem) modelMap.get(groupId);
			synchronized (item) {
				AppUtils.log("QueueCommendLog", " sendGroupRequest: requestList.size() = "
						+ item.getItems().size() + " sendStatus = "
						+ item.getStatus());
				if (item.getStatus() != 1 && item.getItems().size() > 0) {
					item.setStatus(1);
					item.onStop();
					if (!sendingGroupIds
							.contains("" + item.getStartTime())) {
						sendingGroupIds.add(""
								+ item.getStartTime());
					}

					if (item.getRetryCount() != 11 && item.getRetryCount() != 12) {
						sendFirstRequestWithFlag(item, required);
					} else {
						sendFirstRequest2(item);
					}
					dispatchEvent(item, 7);
				}

				// A retry-24 or retry-11 group with no uploads left and neither status 3 nor
				// silent goes to status 1; only retry 24 then sends the clear request.
				if (((item.getRetryCount() == 24) || (item
						.getRetryCount() == 11))
						&& ((item.getItems().size() == 0))) {

					if ((item.getStatus() == 3)
							|| (item.isSilent())) {
					} else {
						item.setStatus(1);
						if (item.getRetryCount() == 24){
							// 发送清除接口
							sendClearRequest(item);
						}
					}
				}

				// Notifications are shown here only while the app is in the background.
				if (AppUtils.isAppOnForeground(TCameraApplication.getInstance())) {
					AppUtils.log("QueueCommendLog", "needShowShareDialog");
				} else if (!stopped) {
					showNotification2(item);
				}
			}
		}
	}
	
	/**
	 * The matcher wraps the same map instance, so it sees every later insert and removal.
	 */
	private SendQueue() {
		this.dataLock = new ReentrantReadWriteLock();
		this.modelMap = Collections.synchronizedMap(new LinkedHashMap());
		this.groupIds = new ArrayList();
		
		this.stateMap = new FakeFeedMatcher(modelMap);
		this.sendingGroupIds = new ArrayList();
		this.mainHandler = new Handler(Looper.getMainLooper());

	}

	/**
	 * Binds the shared matcher, resets an item saved at status 1 to 2 so a later pass picks it up
	 * again, and skips items without an upload list or at status 3 and not silent.
	 */
	public void enqueue(QueueItem item) {
		if (item != null) {
			item.onBind(getCallback());
		}

		if (item.getStatus() == 1) {
			item.setStatus(2);
		}

		if (!((item.getItems() == null)
				|| ((item.getStatus() == 3) && (!item
						.isSilent())))) {
			addToQueue(item, true);
		}
	}

	/**
	 * A duplicate start time keeps the existing entry, yet the added event still fires for the new
	 * item. enqueue passes true, so queuing alone never triggers sendQueueRequests2.
	 */
	final void addToQueue(QueueItem item, boolean isAddToDAO) {

		long groupId = item.getStartTime();
		dataLock.writeLock().lock();
		if (!modelMap.containsKey(groupId)) {
			modelMap.put(groupId, item);
			groupIds.add(groupId);
		}
		dataLock.writeLock().unlock();

		dispatchEvent(item, 6);

		if (!isAddToDAO) {
			sendQueueRequests2();
		}
	}

	/**
	 * Synchronized on the queue and then on the item, so replies for different uploads are handled
	 * one at a time. After the upload is removed, an empty group takes its closing step by retry
	 * count; otherwise the next upload is sent.
	 */
	final synchronized void onPublishResult(final UploadItem uploadItem) {
		long groupId = uploadItem.getGroupId();
		if (modelMap.containsKey(groupId)) {
			QueueItem item = (QueueItem) modelMap.get(groupId);
			synchronized (item) {
				item.onPublished(uploadItem);
				item.onTimeout(uploadItem.getId());

				item.getItems().remove(uploadItem);

				item.onMessage(item.getExtraText());

				if (item.getItems().size() == 0) {
					if (item.getRetryCount() == 24) {
						GroupRequestModel model = (GroupRequestModel) item;
						sendGroup(groupId, model.getFilterInfo(), model.getSeqNumber(), true, 0);
					} else if (item.getRetryCount() != 28 && item.getRetryCount() != 34) {
						if (item.getRetryCount() == 11) {
							checkEmptyGroup(groupId);
						} else if (item.getRetryCount() != 20003
								&& item.getRetryCount() != 20005
								&& item.getRetryCount() != 20002) {
							removeGroup(groupId);
						} else {
							sendGroup(groupId, "", 0L, false, 0);
						}
					} else {
						GroupRequestModel model = (GroupRequestModel) item;
						sendGroup(groupId, model.getFilterInfo(), model.getSeqNumber(), false, 0);
					}
				} else {
					// Gives up when attempts reach the remaining upload count: with 2 uploads left
					// and 2 attempts the group fails at status 2 instead of sending again.
					if (item.getAttempts() >= item.getItems().size()) {
						if (sendingGroupIds
								.contains("" + groupId)) {
							sendingGroupIds.remove("" + groupId);
						}
						item.setStatus(2);
						dispatchEvent(item, 9);
						if (!stopped) {
							showNotification2(item);
						}
					} else {
						if ((item.getRetryCount() != 11) && (item.getRetryCount() != 12)) {
							sendFirstRequestWithFlag(item, false);
						} else {
							sendFirstRequest2(item);
						}
						QueueDataHelper.getInstance().refreshData();

						showNotification2(item);
					}
				}
			}
		}
	}

	FakeFeedMatcher getCallback() {
		return this.stateMap;
	}

	/**
	 * The group key here is the upload's group id, which is matched against the item start times
	 * used as keys in modelMap.
	 */
	final void onUploadResponse(UploadItem request, JsonObject result) {
		String img_main = null;
		String img_large = null;
		long groupId = request.getGroupId();
		long databaseId = 0;
		// A photo_total of 0 rebuilds photoArray from this reply's image URLs and large size.
		long total = result.getNum("photo_total");

		if (total == 0) {
			photoArray = new JsonArray();
			JsonObject jObject = new JsonObject();
			jObject.putString("main_url",result.getString("img_main"));
			jObject.putString("large_url",result.getString("img_large"));
	        jObject.putString("origin_url",result.getString("img_xlarge"));
	        jObject.putNum("large_width",result.getNum("img_large_width"));
	        jObject.putNum("large_height",result.getNum("img_large_height"));
	        photoArray.add(jObject);
	        AppUtils.log("fbdl", "jArray: "+photoArray.toJsonString());
		}
		

		if (modelMap.containsKey(groupId)) {
			QueueItem item = (QueueItem) modelMap.get(groupId);
			// The group hook sees every reply, successful or not.
			if (item.getGroup() != null) {
				item.getGroup().onRequestAdded(request, result, item);
			}
		}

		if (!AppUtils.isResponseOk(request, result)) {
			Log.d("FakeFeedMatcher", getClass().getSimpleName()
					+ "upload response error");

			if (modelMap.containsKey(groupId)) {
				QueueItem item = (QueueItem) modelMap.get(groupId);
				synchronized (item) {

					final int errorCode = (int) result
							.getNum("error_code");
					AppUtils.log("QueueCommendLog",
							"error_code = " + errorCode);
					// Codes -97 and -99 keep the item enabled and store "2:" plus the code; any
					// other disables it and stores "4:" plus the code, e.g. -50 gives "4:-50".
					if (errorCode == -97
							|| errorCode == -99) {
						request.setFilePath("2:" + errorCode);
					} else {
						item.setEnabled(false);
						request.setFilePath("4:" + errorCode);
					}

					item.handleResult(false);

					if (sendingGroupIds
							.contains("" + groupId)) {
						sendingGroupIds.remove("" + groupId);
					}
					item.setStatus(2);
					// A disabled item is reported dropped (16) and cancelled; an enabled one is
					// reported failed (9).
					if (!item.isEnabled()) {
						dispatchEvent(item, 16);
						item.onCancelled();

					} else {
						dispatchEvent(item, 9);
					}

					if (!stopped) {
						showNotification2(item);
					}
				}
			}
		} else {
			// 如果成功，获取服务器返回的数据
			if (request != null) {
				// Only type-24 uploads record URLs. The first photo_id seen sets databaseId,
				// because -1 means none yet.
				if (request.getType() == 24) {
					if (result.has("img_large")) {
						img_large = result.getString("img_large");
					}

					if (result.has("img_main")) {
						img_main = result.getString("img_main");
					}

					if (result.has("photo_id")) {
						databaseId = result.getNum("photo_id");
					}

					if (!TextUtils.isEmpty(img_large)) {
						if (modelMap.containsKey(groupId)) {
							GroupRequestModel model = ((GroupRequestModel) modelMap.get(groupId));
							model.appendGroupId(img_large);
							// Only the first reply with an image URL sets databaseId and
							// stampInfo; later ones just append their URL.
							if (model.databaseId == -1) {
								model.databaseId = databaseId;
								model.stampInfo = img_main;
								model.removeFromQueue();
							}
							ImageFetcher.bindUrl(((ProductInfo) request).getName(), img_large);
						}
					} else {
						Log.d("FakeFeedMatcher", getClass().getSimpleName() + " image_large " + img_large);
					}
				}
			}

			// When the finished upload was the selected one, the selection moves to the head
			// upload of the first item at status 1, in groupIds order.
			if (request.isSelected()) {
				// Iterates a snapshot taken by getModels, so no item monitor is taken while the
				// read lock is held.
				Vector models = getModels();
				for (int i = 0; i < models.size(); i++) {
					QueueItem item = (QueueItem) models.get(i);
					synchronized (item) {
						if (item.getStatus() == 1) {
							if (item.getItems().size() > 0) {
								UploadItem selectedItem = (UploadItem) item.getItems().get(0);
								selectedItem.setSelected(true);
							}
							break;
						}
					}
				}
			}
			this.dataLock.readLock().lock();
			if (modelMap.containsKey(groupId)) {
				((QueueItem) modelMap.get(groupId)).onFinished();
			}
			this.dataLock.readLock().unlock();

			// "1" is stored as the success value in the same field that failures fill with "2:" or
			// "4:" plus the code.
			request.setFilePath("1");
			AppUtils.log("QueueCommendLog", "result = 1");

			onPublishResult(request);
		}
	}
	
	/**
	 * Retry counts 28, 29, 31, 32, 33 and 34 count as photo type for event routing.
	 */
	private boolean isPhotoType(QueueItem item) {
		return 28 == item.getRetryCount()
				|| 34 == item.getRetryCount()
				|| 29 == item.getRetryCount()
				|| 31 == item.getRetryCount()
				|| 32 == item.getRetryCount()
				|| 33 == item.getRetryCount();
	}
	
	private boolean isVipType(QueueItem item) {
		return 20003 == item.getRetryCount()
				|| 20005 == item.getRetryCount();
	}
	
	private boolean isSharingType(QueueItem item) {
		return 20004 == item.getRetryCount();
	}
	
	/**
	 * Cancels one id, or for null every queued group's start time cast to int, matching the ids
	 * showNotification2 posts.
	 */
	public final void cancelNotifications(Integer id) {
		NotificationManager iNotificationManager = (NotificationManager) (TCameraApplication.getInstance()).getSystemService(Context.NOTIFICATION_SERVICE);
		if (id != null){
			iNotificationManager.cancel(id.intValue());
		}else {
			if (groupIds.size() > 0) {
				Iterator<Long> iterator = groupIds.iterator();
				Long groupId;
				// The update clause cancels each id right after the body reads it.
				for (; iterator.hasNext(); iNotificationManager.cancel((int) groupId.longValue())) {
					groupId = (Long) iterator.next();
				}
			}
		}
	}
	
	/**
	 * Sets stopped for the whole call so sendGroupRequest and the callbacks skip work, then drops
	 * the head group until groupIds is empty; any Throwable ends the loop and is reported, and
	 * stopped is reset to false either way.
	 */
	final void removeAllGroups(boolean removeCompletely) {
		stopped = true;
		try {
			if (modelMap != null && groupIds.size() > 0) {
				do {
					QueueItem item = (QueueItem) modelMap.get(groupIds.get(0));
					synchronized (item) {
						if (item != null) {
							long groupId = item.getStartTime();
							AppUtils.log("QueueCommendLog", "ThreadId : " + Thread.currentThread().getId() + "    remove the model groupId" + groupId);
							cancelNotifications(Integer.valueOf((int) groupId));
							dropGroup(groupId, removeCompletely);
						}
					}
				} while (groupIds.size() > 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			AppUtils.reportException(e);
		}
		stopped = false;
	}
	
	/**
	 * Schedules cleanup, cancels the notification and releases the sending marker only at status
	 * 1; removal takes the write lock after the item monitor is released, and the dropped event
	 * fires last.
	 */
	final void dropGroup(long groupId, boolean force) {
		AppUtils.log("QueueCommendLog", ">>>>dropOneGroupRequest");
		if (modelMap.containsKey(groupId)) {
			QueueItem item = (QueueItem) modelMap.get(groupId);
			synchronized (item) {
				clearRelativeData(item, force);
				cancelNotifications(Integer.valueOf((int) groupId));

				if (item.getStatus() == 1) {
					sendingGroupIds.remove("" + groupId);
				}
			}

			dataLock.writeLock().lock();
			modelMap.remove(groupId);
			groupIds.remove(groupId);
			AppUtils.log("QueueCommendLog", "ThreadId : " + Thread.currentThread().getId() + "  >>>>dropOneGroupRequest ok, rest: "
					+ groupIds.size());
			dataLock.writeLock().unlock();

			dispatchEvent(item, 16);
		}
	}
	
	private static boolean firstRequest = true;
	
	/**
	 * Refills only an empty queue: clears both collections, loads every stored group from the
	 * QUEUE_GROUP DAO and enqueues each; a missing DAO leaves the empty vector, and enqueue starts
	 * no sending.
	 */
	public void recoverFromDAO2() {
		AppUtils.log("QueueTest", "-----------------recoverFromDAO()----------");
		Application context = TCameraApplication.getInstance();
		
		if (size2() <= 0) {
			dataLock.writeLock().lock();
			modelMap.clear();
			groupIds.clear();
			dataLock.writeLock().unlock();

			Vector groups = new Vector();
			try {
				groups = ((QueueGroupDao)DaoFactory.getInstance().getDao(DaoType.QUEUE_GROUP)).queryAll(context);
			} catch (NotFoundDaoException e){
				
				e.printStackTrace();
			}

			if (groups != null) {
				Iterator<GroupRequestModel> iterator = groups.iterator();
				GroupRequestModel item;
				while (iterator.hasNext()) {
					item = (GroupRequestModel) iterator.next();
					enqueue(item);
				}
			}
		}
	}
	
	public final void setListener(QueueCallback callback) {
		this.shareListener = callback;
	}
	
	/**
	 * Counts groupIds without taking the read lock.
	 */
	public final int size2() {
		return this.groupIds.size();
	}
	
	/**
	 * Copies items into a new Vector under the read lock; the items themselves are the live
	 * objects.
	 */
	public final Vector getModels() {
		Vector models = new Vector();
		new QueueItem();
		this.dataLock.readLock().lock();
		if (this.groupIds != null) {
			for (int i = 0; i < this.groupIds.size(); i++) {
				models.add((QueueItem) this.modelMap.get(this.groupIds.get(i)));
			}
		}
		this.dataLock.readLock().unlock();
		return models;
	}
	
	/**
	 * Walks groups in order under the read lock, stops at the first key without an item, returns
	 * at once when stopped, and sends every enabled group at status 0 or 2 with required true.
	 */
	final void sendQueueRequests2() {
		AppUtils.log("QueueCommendLog", ">> sendQueueRequests()");
		this.dataLock.readLock().lock();
		int i = 0;
		while (i < this.groupIds.size()) {
			long groupId = ((Long) this.groupIds.get(i)).longValue();
			QueueItem item = (QueueItem) this.modelMap.get(groupId);
			if (item == null) {
				break;
			} else if (this.stopped) {
				this.dataLock.readLock().unlock();
				return;
			} else {
				if (item.isEnabled()) {
					if (item.getStatus() == 0 || item.getStatus() == 2){
						sendGroupRequest(groupId, true);
					}
				}
				i++;
			}
		}

		this.dataLock.readLock().unlock();
	}
}
