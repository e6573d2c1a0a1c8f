/*
 * Holds one TV channel's id, name, guide and stream URLs, category, site and drawable name as a
 * mutable bean. Gson maps each field from the JSON key given in its SerializedName. The class is
 * Serializable, so channels can be written with Java serialization. The constructor sets every
 * field, and each setter replaces one field afterwards.
 */
package com.dradara.televizyonrehberi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable {

	/**
	 * Keeping this value fixed lets instances serialized earlier still be read after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -3797315789648568044L;

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	/**
	 * A null or empty guideUrl makes the channel grid open the live stream instead of the program
	 * list.
	 */
	@SerializedName("guideUrl")
	private String guideUrl;

	@SerializedName("streamUrl")
	private String streamUrl;

	@SerializedName("category")
	private Category category;

	@SerializedName("site")
	private String site;

	@SerializedName("drawable")
	private String drawable;

	public Channel(int id, String name, String guideUrl, String streamUrl,
				   Category category, String site, String drawable) {
		this.id = id;
		this.name = name;
		this.guideUrl = guideUrl;
		this.streamUrl = streamUrl;
		this.category = category;
		this.site = site;
		this.drawable = drawable;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGuideUrl() {
		return guideUrl;
	}

	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDrawable() {
		return drawable;
	}

	public void setDrawable(String drawable) {
		this.drawable = drawable;
	}
}
