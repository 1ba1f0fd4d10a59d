/*
 * A fixed map from member field names to the DataFormat used for each field, filled in the
 * constructor. It holds string fields, one boolean, three longs, two string arrays and one
 * operation format.
 */
package cn.norvavio.work.contact.loaders.request.analysispackage;

import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.ArrayFormat;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.BooleanFormat;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.DataFormat;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.LongFormat;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.OperationFormat;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.StringFormat;

import java.util.HashMap;

final class MembersFields$1 extends HashMap<String, DataFormat>
{

	/**
	 * capacity only sizes the backing HashMap. The same fifteen entries are put whatever its
	 * value, so a small capacity only means the map resizes while it is filled.
	 */
	MembersFields$1(final int capacity) {
		super(capacity);
		
		put("department", new StringFormat());
		put("userId", new StringFormat());
		put("partTime", new BooleanFormat());
		put("job", new StringFormat());
		put("note", new StringFormat());
		put("careerDate", new LongFormat());
		put("modifyDate", new LongFormat());
		put("watermark", new LongFormat());
		put("realName", new StringFormat());
		put("nickname", new StringFormat());
		put("emails", new ArrayFormat(StringFormat.class));
		put("phones", new ArrayFormat(StringFormat.class));
		put("company", new StringFormat());
		put("avatar", new StringFormat());
		put("operation", new OperationFormat());
	}
    
}
