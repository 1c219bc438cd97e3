/*
 * ObjectBox cursor that writes AlbumPhoto entities into the store. put sends aid, uid, sid and url
 * in a first native collect call flagged PUT_FLAG_FIRST. It then sends uri, title, created and the
 * status int in a second call flagged PUT_FLAG_COMPLETE, which returns the id the store used. That
 * id is written back into the entity's iid. The property ids come from AlbumPhoto_, and the nested
 * Factory is what AlbumPhoto_ hands out to create a cursor for each transaction.
 */
package com.zalvevik.samaj.models;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "AlbumPhoto".
 */
public final class AlbumPhotoCursor extends Cursor<AlbumPhoto> {
	private static final AlbumPhoto_.AlbumPhotoIdGetter ID_GETTER = AlbumPhoto_.__ID_GETTER;

	private final static int __ID_aid = AlbumPhoto_.aid.id;
	private final static int __ID_uid = AlbumPhoto_.uid.id;
	private final static int __ID_sid = AlbumPhoto_.sid.id;
	private final static int __ID_url = AlbumPhoto_.url.id;
	private final static int __ID_uri = AlbumPhoto_.uri.id;
	private final static int __ID_title = AlbumPhoto_.title.id;
	private final static int __ID_created = AlbumPhoto_.created.id;
	private final static int __ID_status = AlbumPhoto_.status.id;

	@Override
	public final long getId(AlbumPhoto entity) {
		return ID_GETTER.getId(entity);
	}

	public AlbumPhotoCursor(Transaction tx, long dbCursor,
			BoxStore boxStoreForEntities) {
		super(tx, dbCursor, AlbumPhoto_.__INSTANCE, boxStoreForEntities);
	}

	@Override
	public final long put(AlbumPhoto entity) {
		String aid = entity.aid;
		// A null string gets property id 0, so the native call skips that slot instead of storing
		// a value.
		int __id1 = aid != null ? __ID_aid : 0;
		String uid = entity.uid;
		int __id2 = uid != null ? __ID_uid : 0;
		String sid = entity.sid;
		int __id3 = sid != null ? __ID_sid : 0;
		String url = entity.url;
		int __id4 = url != null ? __ID_url : 0;

		collect400000(cursor, 0, PUT_FLAG_FIRST, __id1,
				aid, __id2, uid, __id3, sid, __id4, url);

		String uri = entity.uri;
		int __id5 = uri != null ? __ID_uri : 0;
		String title = entity.title;
		int __id6 = title != null ? __ID_title : 0;
		String created = entity.created;
		int __id7 = created != null ? __ID_created : 0;

		// The entity's current iid is passed as the id; with ObjectBox an id of 0 asks the store
		// to assign a new one. The trailing zero ids and values fill unused slots of this
		// fixed-arity call.
		long __assignedId = collect313311(cursor, entity.iid, PUT_FLAG_COMPLETE, __id5, uri, __id6,
				title, __id7, created, 0, null, __ID_status, entity.status, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

		// Writing the id back means a second put of the same object updates the stored row instead
		// of inserting a new one.
		entity.iid = __assignedId;
		return __assignedId;
	}

	@Internal
	final static class Factory implements CursorFactory<AlbumPhoto> {
		@Override
		public Cursor<AlbumPhoto> createCursor(Transaction tx,
				long dbCursor, BoxStore boxStoreForEntities) {
			return new AlbumPhotoCursor(tx, dbCursor, boxStoreForEntities);
		}
	}
}
