/*
 * ObjectBox entity for one album photo, whose upload progress lives in the persisted status int: 0
 * after reset, 1 while uploading, 2 once uploaded.
 */
package com.zalvevik.samaj.models;

import android.graphics.Bitmap;
import android.net.Uri;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.io.Serializable;

@Entity
public class AlbumPhoto implements Serializable {

	@Id
	public long iid;
	/**
	 * url defaults to "", while the other strings start as null.
	 */
	public String aid, uid, sid, url = "", uri, title, created;
	public int status = 0;

	public String getParams() {
		return "?aid=" + Uri.encode(aid) + "&uid=" + Uri.encode(uid) + "&sid=" + Uri.encode(sid) + "&title=" + Uri.encode(title);
	}

	@Transient
	public Bitmap bitmap = null;

	public boolean isUploading() {
		return status == 1;
	}

	public void setUploading() {
		status = 1;
	}

	public void reset() {
		status = 0;
	}

	public boolean isUploaded() {
		return status == 2;
	}

	public void setUploaded() {
		status = 2;
	}
}
