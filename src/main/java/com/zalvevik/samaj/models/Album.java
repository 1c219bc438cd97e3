/*
 * Plain album model holding ids, a name, an image reference and an image count; getParams turns
 * uid, sid and name into a URL query string.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

public class Album {

	/**
	 * Only image gets an initial value (""); the other strings start as null.
	 */
	public String uid, sid, aid, name, image = "";
	public int total;

	public Album() {
	}

	public Album(String aid) {
		this.aid = aid;
	}

	public Album(String name, int numOfImages, int image) {
		super();
		this.name = name;
		this.total = numOfImages;
		// The int is stored as its decimal text, so 5 becomes "5".
		this.image = image + "";
	}

	public String getParams() {
		// Each value passes through Uri.encode, so spaces or '&' in the name cannot break the
		// query.
		return "?uid=" + Uri.encode(uid) + "&sid=" + Uri.encode(sid) + "&name=" + Uri.encode(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumOfImages() {
		return total;
	}

	public void setNumOfImages(int numOfImages) {
		this.total = numOfImages;
	}

}
