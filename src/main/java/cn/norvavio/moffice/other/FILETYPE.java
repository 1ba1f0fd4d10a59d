/*
 * File types whose toString gives a lowercase suffix; security variants drop their "S_" prefix, so
 * S_DOC prints "doc" like DOC.
 */
package cn.norvavio.moffice.other;

public enum FILETYPE {
	DOC, PPTX, PPT, XLSX, XLS, ET, CSV, TXT, DOCX, PDF, HTML, RTF, PS, JPG, PNG, BMP,
	S_DOC(true), S_XLS(true), S_PPT(true);

	private boolean isSecurity;
	private String suffix;

	FILETYPE() 
	{
		this(false);
	}

	FILETYPE(boolean isSecurity) {
		this.isSecurity = isSecurity;
		this.suffix = this.isSecurity ? super.name().substring(2).toLowerCase()
				: super.name().toLowerCase();
	}

	@Override
	public String toString() {
		return suffix;
	}
}
