/*
 * Filters a directory listing by filename suffix. With a non-empty suffix array, directories
 * always pass. Other names pass when they end in a suffix, or in a suffix followed by
 * ".encrypted", and the reverse flag inverts that test. A null or empty array rejects every entry,
 * directories included.
 */
package cn.rennevex.fileexplorer;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtensionFilter implements FilenameFilter {
	private String[] types;

	private boolean isReverse;

	public FileExtensionFilter(String[] types) {
		this.types = types;
		isReverse = false;
	}

	public FileExtensionFilter(String[] types, boolean isReverseFilter) {
		this.types = types;
		isReverse = isReverseFilter;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (types == null || types.length == 0)
			return false;
		File file = new File(String.format("%s/%s", dir, filename));
		if (file.exists() && file.isDirectory()) {
			return true;
		} else {
			if (isReverse) {
				for (String suffixs : types) {
					if (filename.endsWith(suffixs)) {
						return false;
					}
					if (filename.endsWith(suffixs + ".encrypted")) {
						return false;
					}
				}
				return true;
			} else {
				for (String suffixs : types) {
					if (filename.endsWith(suffixs)) {
						return true;
					}
					if (filename.endsWith(suffixs + ".encrypted")) {
						return true;
					}
				}
				return false;
			}
		}
	}
}
