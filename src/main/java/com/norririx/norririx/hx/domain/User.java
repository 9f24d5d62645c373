package com.norririx.norririx.hx.domain;

/**
 * A chat contact, known by its chat user name.
 */
public class User {

	private String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
