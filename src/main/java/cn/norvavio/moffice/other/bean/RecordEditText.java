/*
 * EditText that, when VersionManager.isRecord() is on at construction, looks for a UiEventListener
 * in its Context, either the Context itself or the base of a ContextThemeWrapper, announces itself
 * to it and reports text changes to it. After each edit, if the listener is active and this field
 * has focus, the full non-empty text and the cursor position go to onStringAction. Every
 * constructor stores context before calling init, which depends on it.
 */
package cn.norvavio.moffice.other.bean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import cn.norvavio.moffice.other.UiEventListener;
import cn.norvavio.moffice.other.VersionManager;

/**
 * 登记全文编辑的输入操作.
 * 
 */
public class RecordEditText extends EditText {
	/** 登记事件的编辑控件. */
	private EditText editText;
	/** 上下文环境. */
	private Context context;
	/** 事件接收者. */
	private UiEventListener recordHost;
	/** 当前状态是否在使用事件接收者. */
	private boolean hostAttached = false;
	/** 当前状态是否登记了事件. */
	private boolean watcherAttached = false;
	/** 插入文本的事件响应. */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing.
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing.
		}

		@Override
		public void afterTextChanged(Editable e) {
			// Edits made while the listener is inactive or while another view has focus, such as a
			// setText on an unfocused field, are not reported.
			if (!recordHost.isActive() || !editText.hasFocus())
				return;
			String editable = e.toString();
			// Empty text, as after clearing the field, is never sent.
			if (!editable.equals("")) {
				int cursor = editText.getSelectionStart();
				// The whole text is sent each time, not only the changed span; the cursor is the
				// selection start, which is -1 when there is no selection.
				recordHost.onStringAction(editable, cursor, 4);
			}
		}

	};
	
	/**
	 * 初始化.
	 * @param context	上下文件环境
	 */
	public RecordEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * 初始化.
	 * @param context	上下文件环境
	 * @param attrs		xml属性集
	 */
	public RecordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * 初始化.
	 * @param context	上下文件环境
	 * @param attrs		xml属性集
	 * @param defStyle	样式
	 */
	public RecordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * 初始化.
	 * @param context	上下文件环境
	 * @param attrs		xml属性集
	 * @param defStyleAttr	样式
	 * @param defStyleRes	样式资源(未使用)
	 */
	public RecordEditText(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}
	
	/**
	 * 判断接收者是否可用.
	 */
	private void resolveHost() {
		// Application contexts are rejected even if they implement the listener, and only one
		// level of ContextThemeWrapper is unwrapped.
		if(context == null){
			hostAttached=false;
		}
		else if (context instanceof Application) {
			hostAttached = false;
		} else if (context instanceof UiEventListener) {
			hostAttached = true;
		} else {
			Context ctx = context instanceof ContextThemeWrapper
					? ((ContextThemeWrapper) context).getBaseContext() : null;
			if (ctx instanceof UiEventListener) {
				hostAttached = true;
			} else {
				hostAttached = false;
			}
		}
	}
	
	/**
	 * 初始化.
	 */
	private void init() {
		if (VersionManager.isRecord()) {
			resolveHost();
			if (hostAttached) {
				// An Activity is cast directly; any other attached case is taken as a
				// ContextThemeWrapper whose base context is the listener, as resolveHost found.
				if (context instanceof Activity)
					recordHost = (UiEventListener) context;
				else {
					recordHost = (UiEventListener) ((ContextThemeWrapper) context)
							.getBaseContext();
				}
				this.editText = this;
				// The listener hears about this field once, at construction, not on later focus
				// changes.
				recordHost.onEditTextFocused(this);
				addTextWatcher();
			}
		}
	}
	
	/**
	 * 添加文本改变的响应事件.
	 */
	public void addTextWatcher() {
		// watcherAttached stops repeated calls from registering the same watcher twice; with no
		// listener resolved this does nothing.
		if (VersionManager.isRecord() && hostAttached && !watcherAttached) {
			addTextChangedListener(textWatcher);
			watcherAttached = true;
		}
	}
}
