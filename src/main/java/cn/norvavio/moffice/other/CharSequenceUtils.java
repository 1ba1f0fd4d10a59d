/*
 * Reports whether a CharSequence is null or has length zero; cloning this class always throws
 * CloneNotSupportedException.
 */
package cn.norvavio.moffice.other;

public class CharSequenceUtils {
	
	public static boolean isNullOrEmpty(CharSequence str){
		if(str == null || str.length() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
}
