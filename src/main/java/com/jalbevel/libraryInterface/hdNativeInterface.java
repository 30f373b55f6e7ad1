package com.jalbevel.libraryInterface;

/**
 * Values shared between the Java layer and the native engine.
 */
public class hdNativeInterface
{
	/** Folder the resources are unpacked to, ending with a separator. */
	public static String m_resourcePath = null;
}
