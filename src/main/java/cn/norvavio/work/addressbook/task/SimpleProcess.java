/*
 * Returns null from doProcess and ignores onResult and cancel; ExecutorProcess's ProcessCall
 * extends it and returns that null.
 */
package cn.norvavio.work.addressbook.task;

/**
 * 默认不做任何操作的Process；子类根据需要重写方法
 */
public class SimpleProcess<T> implements Process<T>{

	@Override
	public T doProcess() throws InterruptedException {
		return null;
	}

	@Override
	public void onResult(T v) {
		
	}


    @Override
    public void cancel() {

    }
}
