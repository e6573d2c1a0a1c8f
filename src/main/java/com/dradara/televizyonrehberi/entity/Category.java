package com.dradara.televizyonrehberi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A row of the Categories table. Channel holds one, so it is Serializable too.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}
}
