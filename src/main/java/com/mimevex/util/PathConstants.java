package com.mimevex.util;

import java.io.File;

/**
 * Path pieces shared by the converter.
 */
public class PathConstants
{
	/**
	 * The file-name separator of the platform, used to split absolute source paths.
	 */
	public static final String SEPARATOR = File.separator;
}
