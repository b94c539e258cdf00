package com.parse;

/** Lets the tests' Application reset Parse, whose initialize runs once per JVM. */
public class ParseReset {

	public static void destroy() {
		Parse.destroy();
	}
}
