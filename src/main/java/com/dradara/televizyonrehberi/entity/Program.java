/*
 * Carries one program's guide data: the constructor sets every field but the id, the getters read
 * the fields back, and only the id and the definition change afterwards through their setters.
 */
package com.dradara.televizyonrehberi.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One program of a channel's guide. It travels as an intent extra, so it is Serializable. The id
 * is the Programs row id, set once the program is saved.
 */
public class Program implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 after the constructor until setId is called.
	 */
	private int id;
	private String name;
	/**
	 * The day and the end are Date values, while the start and end hours are kept as the strings
	 * they were given.
	 */
	private Date date;
	private String startHour;
	private String endHour;
	private String category;
	private String summary;
	private String definition;
	private String img;
	private String href;
	/**
	 * Serializing a program also writes its channel, so the channel goes with the program in an
	 * intent extra.
	 */
	private Channel channel;
	private Date endDate;

	public Program(String name, Date date, String startHour, String endHour, String category,
				   String summary, String definition, String img, String href, Channel channel,
				   Date endDate) {
		this.name = name;
		this.date = date;
		this.startHour = startHour;
		this.endHour = endHour;
		this.category = category;
		this.summary = summary;
		this.definition = definition;
		this.img = img;
		this.href = href;
		this.channel = channel;
		this.endDate = endDate;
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

	public Date getDate() {
		return date;
	}

	public String getStartHour() {
		return startHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public String getCategory() {
		return category;
	}

	public String getSummary() {
		return summary;
	}

	public String getDefinition() {
		return definition;
	}

	/**
	 * The definition is the one guide field that can be filled in or replaced after construction.
	 */
	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getImg() {
		return img;
	}

	public String getHref() {
		return href;
	}

	public Channel getChannel() {
		return channel;
	}

	public Date getEndDate() {
		return endDate;
	}
}
