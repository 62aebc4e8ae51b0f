// Stand-in for the notification library's asit.not.store.data.StyleSheetHistory: one version of a style sheet,
// kept as a file.
package asit.not.store.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StyleSheetHistory {

	private final File file_;

	public StyleSheetHistory(File file) {
		file_ = file;
	}

	public InputStream getStyleSheetStream() throws IOException {
		return new FileInputStream(file_);
	}
}
