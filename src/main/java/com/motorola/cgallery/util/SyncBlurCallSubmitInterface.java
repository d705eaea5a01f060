package com.motorola.cgallery.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Turns submit requests into call objects and hands them to a queue manager. The manager is held
 * only weakly, so after it has been collected every submit does nothing. Most methods lock the
 * manager, ask canQueue for the call's type, and add the call only if its provider is not
 * disabled. They return true whenever the type could be queued, even when a disabled provider kept
 * the call out. They return false when the manager is gone or the type is refused.
 */
public class SyncBlurCallSubmitInterface {
	   WeakReference<QueueManager> mQueueManager;

	   public SyncBlurCallSubmitInterface(final DripManager.QueueManagerImpl queueManager) {
		   mQueueManager = new WeakReference<QueueManager>(queueManager);
	   }

	/**
	 * Unlike the other submit methods, this one neither locks the manager nor checks canQueue, and
	 * it reports no result. If the manager was collected, the call is built with a null context
	 * and then dropped.
	 */
	public void getAlbumCountLive(final Context ctx, final String providerClass, final String userId) {
				final DrippableCall motherCall = new GetAlbumCountLiveCall(getWeakContext(ctx), providerClass, userId);
				if(!disabledProvider(providerClass, motherCall)) {
					addCall(motherCall);
				}
	}

	/**
	 * Reports false when the manager is gone. The caller then goes on to addCall, which also does
	 * nothing in that case.
	 */
	private boolean disabledProvider(final String providerClass, final DrippableCall motherCall) {
		final QueueManager queueManager = mQueueManager.get();
		if(queueManager != null) {
			return queueManager.disabledProvider(providerClass, motherCall);
		}
		return false;
	}

	/**
	 * Silently drops the call if the manager has been collected.
	 */
	private void addCall(final DrippableCall call) {
		QueueManager queueManager = mQueueManager.get();
		if(queueManager != null) {
			queueManager.addCall(call);
		}
	}

	private QueueManager getManager() {
		return mQueueManager.get();
	}

	private WeakReference<Context> getWeakContext(final Context ctx ) {
		final QueueManager manager =  mQueueManager.get();
		// Returns null once the manager is gone, so a call object built after that holds no
		// context.
		return manager != null ? manager.getWeakContext(ctx) : null;
	}

	/**
	 * Defaults sendBroadcast to true.
	 */
	public boolean getAlbumsLive(final Context ctx, final String providerClass, final String userId, final boolean sortByDate) {
		return getAlbumsLive(ctx, providerClass, userId, sortByDate, true);
	}

	public boolean getAlbumsLive(final Context ctx, final String providerClass, final String userId, final boolean sortByDate, final boolean sendBroadcast) {
		QueueManager queueManager = getManager();
		// The local reference keeps the manager alive for the whole block. The later lookups in
		// disabledProvider and addCall therefore reach the same object, and Java's reentrant lock
		// lets them run while it is held.
		if(queueManager != null) {
			synchronized(queueManager) {
				final DrippableCall motherCall = new GetAlbumsLiveCall(getWeakContext(ctx), providerClass, userId, sortByDate, sendBroadcast);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					// True here means only that the type was accepted. It is also returned when
					// the provider is disabled and nothing was added.
					return true;
				}
			}	
		}
		return false;
	}

	public boolean getAlbumMediaLive(final Context ctx, final String providerClass, final String userId, final String albumId, final boolean sendBroadcast, final boolean fetchNextLevel, final boolean forceFetch) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// The fetch-next-level and force-fetch flags go straight into the call; this class
				// reads neither.
				final DrippableCall motherCall = new GetAlbumMediaLiveCall(getWeakContext(ctx), providerClass, userId, albumId, sendBroadcast, fetchNextLevel, forceFetch);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean getSingleAlbumMediaLive(final Context ctx, final String providerClass, final String userId, final String mediaId, final boolean sendBroadcast, final String providerAlbumId) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// The media id comes before the album id, matching the call's own constructor.
				final DrippableCall motherCall = new GetSingleAlbumMediaLiveCall(getWeakContext(ctx), providerClass, userId, mediaId, sendBroadcast, providerAlbumId);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}	
		}
		return false;
	}

	public boolean getMediaTagsMultipleLive(final Context ctx, final String providerClass, final String userId, final List<Map> lsTag, final boolean sendBroadcast) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
			// A null list makes the call's constructor throw IllegalArgumentException. That
			// happens while the manager lock is held, and the exception leaves this method.
			final DrippableCall motherCall = new GetMediaTagsMultipleLiveCall(getWeakContext(ctx), providerClass, userId, lsTag, sendBroadcast);
			if(queueManager.canQueue(motherCall.getCallType())) {
				if(!disabledProvider(providerClass, motherCall)) {
					addCall(motherCall);
				}
				return true;
			}
			}
		}
		return false;
	}

	public boolean getSingleAlbumMetaLive(final Context ctx, final String providerClass, final String userId, final String providerAlbumId, final boolean sendBroadcast) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// Built under the lock, so the canQueue answer and the add happen without other
				// submitters running between them.
				final DrippableCall motherCall = new GetSingleAlbumMetaLiveCall(getWeakContext(ctx), providerClass, userId, providerAlbumId, sendBroadcast);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}	
		}
		return false;
	}

	public boolean getMediaCommentsLive(final Context ctx, final String providerClass, final String userId,
					final String providerMediaId, final boolean sendBroadcast, final String providerAlbumId
					) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// Media id comes before album id here, matching the comments call's constructor.
				final DrippableCall motherCall = new GetMediaCommentsLiveCall(getWeakContext(ctx), providerClass, userId,
								providerMediaId, sendBroadcast, providerAlbumId);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean getMediaRatingsLive(Context ctx, String providerClass,
			String userId, String providerMediaId, boolean sendBroadcast) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// No album id is taken, since the ratings call holds none.
				final DrippableCall motherCall = new GetMediaRatingsLiveCall(getWeakContext(ctx),
								providerClass, userId, providerMediaId, sendBroadcast);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean getMediaTagsLive(final Context ctx, final String providerClass, final String userId,
									final String providerMediaId, final boolean sendBroadcast, final String providerAlbumId,
									final boolean isForceFetched
									) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// The ids are swapped into album-then-media order, which is what the tags call's
				// constructor expects. Passing them unchanged would mix up the two ids.
				final DrippableCall motherCall = new GetMediaTagsLiveCall(getWeakContext(ctx), providerClass, userId,
								providerAlbumId, providerMediaId, sendBroadcast, isForceFetched);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(providerClass, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean uploadAlbum(Context ctx, String provider, String title,
			String caption, String userId, String sdcardId, String localAlbumId, CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// Upload calls follow the same canQueue and disabled-provider steps as the fetch
				// calls above.
				DrippableCall motherCall = new UploadAlbumCall(getWeakContext(ctx), provider, title, caption, userId, sdcardId, localAlbumId, mediaMetaHolder);
				   if(queueManager.canQueue(motherCall.getCallType())) {
					   if(!disabledProvider(provider, motherCall)) {
						   addCall(motherCall);
					   }
					   return true;
				   }
			   }
		 }
		return false;
	}

	public boolean uploadMediaMetadata(Context ctx, String provider, String userId,
						  String galleryId, String fileId, String localGalleryId, String localFileId, CMPGallery.Gallery.MediaMetaHolder mmh
						  ) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// Differs from the next overload only by leaving out the tag map.
				DrippableCall motherCall = new UploadMediaMetaDataCall(getWeakContext(ctx), provider, userId, galleryId,
								fileId, localGalleryId, localFileId, mmh);
				if(queueManager.canQueue(motherCall.getCallType())) {
				  if(!disabledProvider(provider, motherCall)) {
					  addCall(motherCall);
				  }
				  return true;
			  }
		  }
		}
	 return false;
	}

	public boolean uploadMediaMetadata(Context ctx, String provider, String userId,
									   String galleryId, String fileId, String localGalleryId, String localFileId, CMPGallery.Gallery.MediaMetaHolder mmh, Map<String, ?> tagMap
									   ) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// The tag map is passed through to the call unchanged.
				DrippableCall motherCall = new UploadMediaMetaDataCall(getWeakContext(ctx), provider, userId, galleryId,
								fileId, localGalleryId, localFileId, mmh, tagMap);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(provider, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean uploadMediaComment(Context ctx, String provider, String userId,
									  String fileId, String sdcardId, String localFileId, String comment, String providerAlbumId
			) {
		QueueManager queueManager = getManager();
		if(queueManager != null) {
			synchronized(queueManager) {
				// The comment text and both local and provider ids all go into the call.
				DrippableCall motherCall = new UploadMediaCommentCall(getWeakContext(ctx), provider, userId,
						fileId, sdcardId, localFileId, comment, providerAlbumId);
				if(queueManager.canQueue(motherCall.getCallType())) {
					if(!disabledProvider(provider, motherCall)) {
						addCall(motherCall);
					}
					return true;
				}
			}
		}
		return false;
	}
}
