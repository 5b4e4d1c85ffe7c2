/*
 * A FileFilter for directory listings that decides on name suffixes alone, with String.endsWith's
 * case-sensitive match.
 */
package com.solrovia.wifimaster.lib.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts plain files whose name ends with one of the include suffixes (all files when there are
 * none) and with none of the exclude suffixes.
 */
public class FileListFilter implements FileFilter {
	private final String[] includes;
	private final String[] excludes;

	public FileListFilter(String[] includes, String[] excludes) {
		this.includes = includes;
		this.excludes = excludes;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName();
		// Example with includes {".apk"} and excludes {".tmp"}: "a.apk" passes and "b.tmp" fails
		// the include test. A null or empty exclude list excludes nothing.
		return (includes == null || includes.length == 0 || endsWithAny(name, includes))
				&& (excludes == null || !endsWithAny(name, excludes));
	}

	private static boolean endsWithAny(String name, String[] suffixes) {
		for (String suffix : suffixes) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
