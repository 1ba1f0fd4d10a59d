/*
 * Maps each of the three app types to a directory name string, which callers read from the final
 * dirName field.
 */
package cn.norvavio.moffice.other;

public class SaveHelper {

	public static enum AppType {
		SpreadSheet("Spreadsheet"), Writer("writer"), Presentation("Presentation");

		public final String dirName;

		private AppType(String dirName) {
			this.dirName = dirName;
		}
	}


}
