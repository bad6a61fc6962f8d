/*
 * Holds one public, non-final static flag, so any class in the process can read or change it.
 */
package com.raldalor.unityplugin;

/**
 * Settings shared by the plug-in. DEBUG starts true, so the first launch logs the Crittercism id
 * read from the manifest; RaldalorActivity.onCreate then sets it false.
 */
public class UnityConfig {
	public static boolean DEBUG = true;
}
