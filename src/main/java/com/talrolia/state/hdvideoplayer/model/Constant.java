/*
 * A single shared string constant whose value equals its name.
 */
package com.talrolia.state.hdvideoplayer.model;

public class Constant {
	public static final String PREF_LAST_OPSEN_PAGE = "PREF_LAST_OPSEN_PAGE";
}
