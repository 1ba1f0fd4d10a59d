/*
 * Renderer lookup for sectioned adapters. Callers register a holder class per integer view type,
 * and findHolder creates a new instance of that class, passing the listener stored at construction
 * to a constructor typed by getListenerType().
 */
package cn.norvavio.work.addressbook.ui.adapter;

import android.util.SparseArray;

import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;
import cn.norvavio.work.base.widget.adapter.sectioned.SectionedAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class HolderFactory<SEC extends DataSource, CONTACT, LISTENER> extends SectionedAdapter<SEC, CONTACT> {
	/**
	 * Keyed by view type; registering a type twice keeps only the last class.
	 */
	private SparseArray<Class<?>> holderClasses = new SparseArray<Class<?>>();

	private LISTENER listener;

	public HolderFactory(LISTENER listener) {
		this.listener = listener;
	}

	@Override
	public int typeOf(SEC category, CONTACT contact) {
		// Type 0 for every row unless a subclass overrides this.
		return 0;
	}

	// Instantiates the holder registered for the view type through its listener-typed constructor.
	@Override
	public SectionItemRenderer findHolder(Object type) {
		int viewType = (Integer) type;
		Class<?> clazz = holderClasses.get(viewType);
		try{
			if (clazz != null) {
				// getConstructor finds only public constructors whose parameter type equals the
				// listener type exactly; any failure here or in newInstance is printed and null is
				// returned.
				Constructor constructor = clazz.getConstructor(getListenerType());
				try {
					return (SectionItemRenderer) constructor.newInstance(listener);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} 
		}catch(NoSuchMethodException e){
			e.printStackTrace();
		}

		return null;
	}

	public abstract Class<?> getListenerType();

	public void registerHolder(int type, Class clazz) {
		holderClasses.put(type, clazz);
	}
}
